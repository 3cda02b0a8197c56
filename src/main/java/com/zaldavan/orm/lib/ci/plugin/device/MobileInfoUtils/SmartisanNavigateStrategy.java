package com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils;

import android.content.Context;
import android.util.Pair;

import com.zaldavan.orm.lib.ci.plugin.device.R;

import java.util.Arrays;

public class SmartisanNavigateStrategy extends VendorNavigateStrategy {

    public SmartisanNavigateStrategy(Context context) {
        super(context, R.string.cipdevice_auto_start_tip_smartisan,
                Arrays.<Pair>asList(
                        Pair.create("com.smartisanos.security", "com.smartisanos.security.invokeHistory.InvokeHistoryActivity")),
                Arrays.<Pair>asList(
                        Pair.create("com.smartisanos.security", "com.smartisanos.security.PowerManagerActivity")));
    }
}
