package com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils;

import android.content.Context;
import android.util.Pair;

import com.zaldavan.orm.lib.ci.plugin.device.R;

import java.util.Arrays;

public class CoolpadNavigateStrategy extends VendorNavigateStrategy {

    public CoolpadNavigateStrategy(Context context) {
        super(context, R.string.cipdevice_auto_start_tip_coolpad,
                Arrays.<Pair>asList(
                        Pair.create("com.yulong.android.security", "com.yulong.android.seccenter.tabbarmain")),
                Arrays.<Pair>asList(
                        Pair.create("com.yulong.android.security", "com.yulong.android.security.ui.activity.dataprotection.BackgroundAppManagerActivity")));
    }
}
