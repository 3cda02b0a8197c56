package com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils;

import android.content.Context;
import android.util.Pair;

import com.zaldavan.orm.lib.ci.plugin.device.R;

import java.util.Arrays;

public class XiaomiNavigateStrategy extends VendorNavigateStrategy {

    public XiaomiNavigateStrategy(Context context) {
        super(context, R.string.cipdevice_auto_start_tip_xiaomi,
                Arrays.<Pair>asList(
                        Pair.create("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
                Arrays.<Pair>asList(
                        Pair.create("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")));
    }
}
