package com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils;

import android.content.Context;
import android.util.Pair;

import com.zaldavan.orm.lib.ci.plugin.device.R;

import java.util.Arrays;

public class LenovoNavigateStrategy extends VendorNavigateStrategy {

    public LenovoNavigateStrategy(Context context) {
        super(context, R.string.cipdevice_auto_start_tip_lenovo,
                Arrays.<Pair>asList(
                        Pair.create("com.lenovo.security", "com.lenovo.security.purebackground.PureBackgroundActivity")),
                Arrays.<Pair>asList(
                        Pair.create("com.lenovo.powersetting", "com.lenovo.powersetting.ui.Settings$HighPowerApplicationsActivity")));
    }
}
