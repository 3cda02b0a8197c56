package com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils;

import android.content.Context;
import android.util.Pair;

import com.zaldavan.orm.lib.ci.plugin.device.R;

import java.util.Arrays;

public class HuaweiNavigateStrategy extends VendorNavigateStrategy {

    public HuaweiNavigateStrategy(Context context) {
        super(context, R.string.cipdevice_auto_start_tip_huawei,
                Arrays.<Pair>asList(
                        Pair.create("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                        Pair.create("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity")),
                Arrays.<Pair>asList(
                        Pair.create("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")));
    }
}
