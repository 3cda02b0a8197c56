package com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils;

import android.content.Context;
import android.util.Pair;

import com.zaldavan.orm.lib.ci.plugin.device.R;

import java.util.Arrays;

public class OppoNavigateStrategy extends VendorNavigateStrategy {

    public OppoNavigateStrategy(Context context) {
        super(context, R.string.cipdevice_auto_start_tip_oppo,
                Arrays.<Pair>asList(
                        Pair.create("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                        Pair.create("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")),
                Arrays.<Pair>asList(
                        Pair.create("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity")));
    }
}
