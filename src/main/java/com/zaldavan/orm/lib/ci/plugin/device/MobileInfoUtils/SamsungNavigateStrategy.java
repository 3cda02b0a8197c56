package com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils;

import android.content.Context;
import android.util.Pair;

import com.zaldavan.orm.lib.ci.plugin.device.R;

import java.util.Arrays;

public class SamsungNavigateStrategy extends VendorNavigateStrategy {

    public SamsungNavigateStrategy(Context context) {
        super(context, R.string.cipdevice_auto_start_tip_samsung,
                Arrays.<Pair>asList(
                        Pair.create("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity")),
                Arrays.<Pair>asList(
                        Pair.create("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
                        Pair.create("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity")));
    }
}
