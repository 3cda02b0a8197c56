/*
 * Starts crash reporting with the key read from CIMUtil.getRLMetaDataValue under CIP_BUGLY_KEY,
 * using a built-in key when none is set and skipping reporting when the key is -1.
 */
package com.zaldavan.orm.lib.cibase.utils;

import android.app.Application;

import com.zaldavan.orm.base.prefer.PreferPJUtils;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.tencent.bugly.crashreport.CrashReport;

public class BuglyUtils {

    public static void initBugly(Application application) {
        //提供给app注册的Bugly key
        try {
            String buglyKey = CIMUtil.getRLMetaDataValue(application, "CIP_BUGLY_KEY");

            // 未配置CIP_BUGLY_KEY时使用默认appid
            if (StringUtils.isNull(buglyKey)) {
                logger.e("initBugly - soops中没有录入bugly统计appid,使用默认ORM3的appid......");
                buglyKey = "YOUR_BUGLY_APP_ID";
            }

            // Checked after the default is applied, so only an explicit -1 turns reporting off.
            if ("-1".equals(buglyKey)) {
                logger.e("initBugly - soops中录入bugly为-1,关闭bugly日志统计操作......");
                return;
            }

            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
            strategy.setAppChannel(application.getPackageName());//设置渠道
            strategy.setAppPackageName(application.getPackageName());
            CrashReport.setUserId(application, PreferPJUtils.getInstance(application).getRLUserId());
            // Channel and package name are both the app's package, and the debug flag follows
            // logger.debugFlag. Any exception is printed and startup continues.
            CrashReport.initCrashReport(application, buglyKey, logger.debugFlag, strategy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
