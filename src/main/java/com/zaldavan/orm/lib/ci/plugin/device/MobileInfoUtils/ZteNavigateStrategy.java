package com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils;

import android.content.Context;
import android.util.Pair;

import com.zaldavan.orm.lib.ci.plugin.device.R;

import java.util.Arrays;

public class ZteNavigateStrategy extends VendorNavigateStrategy {

    public ZteNavigateStrategy(Context context) {
        super(context, R.string.cipdevice_auto_start_tip_zte,
                Arrays.<Pair>asList(
                        Pair.create("com.zte.heartyservice", "com.zte.heartyservice.autorun.AppAutoRunManager")),
                Arrays.<Pair>asList(
                        Pair.create("com.zte.heartyservice", "com.zte.heartyservice.setting.ClearAppSettingsActivity")));
    }
}
