package com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils;

import android.content.Context;
import android.util.Pair;

import com.zaldavan.orm.lib.ci.plugin.device.R;

import java.util.Arrays;

public class MeizuNavigateStrategy extends VendorNavigateStrategy {

    public MeizuNavigateStrategy(Context context) {
        super(context, R.string.cipdevice_auto_start_tip_meizu,
                Arrays.<Pair>asList(
                        Pair.create("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity")),
                Arrays.<Pair>asList(
                        Pair.create("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity")));
    }
}
