package com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils;

import android.content.Context;
import android.util.Pair;

import com.zaldavan.orm.lib.ci.plugin.device.R;

import java.util.Arrays;

public class VivoNavigateStrategy extends VendorNavigateStrategy {

    public VivoNavigateStrategy(Context context) {
        super(context, R.string.cipdevice_auto_start_tip_vivo,
                Arrays.<Pair>asList(
                        Pair.create("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
                        Pair.create("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
                Arrays.<Pair>asList(
                        Pair.create("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")));
    }
}
