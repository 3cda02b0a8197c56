/*
 * Process-wide, lazily created entry point for opening manufacturer-specific auto-start and
 * background settings. On first use it asks ManufacturerUtils for the device's ManufacturerType
 * and builds the matching NavigateStrategy once. The three public methods only delegate to that
 * strategy. The context given to the first successful getInstance call is the one held by the
 * strategy for the life of the process; contexts passed later are ignored.
 */
package com.zaldavan.orm.lib.ci.plugin.device.PermissionInternalUtils;

import android.content.Context;

import com.zaldavan.orm.lib.ci.plugin.device.ManufacturerUtils.ManufacturerType;
import com.zaldavan.orm.lib.ci.plugin.device.ManufacturerUtils.ManufacturerUtils;
import com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils.CoolpadNavigateStrategy;
import com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils.DefaultStrategy;
import com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils.HuaweiNavigateStrategy;
import com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils.LenovoNavigateStrategy;
import com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils.LetvNavigateStrategy;
import com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils.MeizuNavigateStrategy;
import com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils.NavigateStrategy;
import com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils.OppoNavigateStrategy;
import com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils.SamsungNavigateStrategy;
import com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils.SmartisanNavigateStrategy;
import com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils.VivoNavigateStrategy;
import com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils.XiaomiNavigateStrategy;
import com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils.ZteNavigateStrategy;

public class PermissionHelper {


    private NavigateStrategy strategy;

    /**
     * Private so that instances come only from getInstance; the strategy is fixed here and never
     * replaced.
     */
    private PermissionHelper(Context context){

        ManufacturerType type = ManufacturerUtils.getManufacturerType();
        // 创建 导航策略
        strategy = createStrategy(type, context);
    }

    /**
     * Maps each listed type to its strategy; any other type falls through to DefaultStrategy,
     * whose component lists are empty. The type must be non-null, since switching on a null enum
     * throws NullPointerException.
     */
    private NavigateStrategy createStrategy(ManufacturerType type, Context context){

        switch (type){
            case HUAWEI:
                return new HuaweiNavigateStrategy(context);
            case VIVO:
                return new VivoNavigateStrategy(context);
            case OPPO:
                return new OppoNavigateStrategy(context);
            case XIAOMI:
                return new XiaomiNavigateStrategy(context);
            case MEIZU:
                return new MeizuNavigateStrategy(context);
            case SAMSUNG:
                return new SamsungNavigateStrategy(context);
            case LETV:
                return new LetvNavigateStrategy(context);
            case SMARTISAN:
                return new SmartisanNavigateStrategy(context);
            case LENOVO:
                return new LenovoNavigateStrategy(context);
            case COOLPAD:
                return new CoolpadNavigateStrategy(context);
            case ZTE:
                return new ZteNavigateStrategy(context);
            default:
                return new DefaultStrategy(context);
        }
    }

    private static PermissionHelper instance;

    /**
     * The outer check skips locking once the instance exists. The inner check, under the class
     * lock, stops two threads that both saw null from each building a helper.
     */
    public static PermissionHelper getInstance(Context context){

        if(null == instance){
            synchronized (PermissionHelper.class){
                if(null == instance){
                    instance = new PermissionHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * 打开 自启动 页面
     */
    public boolean openAutoStartSettings(){

        // Result is the strategy's: false only when opening the components threw.
        return strategy.openAutoStartSettings();
    }

    /**
     * 打开 后台 页面
     */
    public boolean openBackgroundSettings(){

        return strategy.openBackgroundSettings();
    }

    /**
     * Resolved from a string resource by the chosen strategy, so it depends on the manufacturer
     * detected at creation.
     */
    public String getAutoStartTip(){

        return strategy.getAutoStartTip();
    }
}
