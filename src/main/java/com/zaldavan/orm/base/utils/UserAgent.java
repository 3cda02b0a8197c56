/*
 * Builds and caches a user agent of the form OriginalM/client version/H5 version/test
 * type(manufacturer model; Android OS version). One lazily created instance holds the application
 * context. The constructor settles testType before building the string because the string embeds
 * it. resetUserAgent rebuilds the string from current values, but testType is not recomputed.
 */
package com.zaldavan.orm.base.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.prefer.PreferCIUtils;

/**
 * 手机UA
 * 客户端更新版本替换{cv}
 * H5更新版本替换{html_version}
 *
 */
@NotProguard
@SuppressWarnings("ALL")
public class UserAgent {

    //OriginalM/{cv}/{html_version}/{mode}(Samsung GT-I9500; Android 4.4.2)
    private String ua = null;

    private Context activity = null;
    /**
     * One instance per process. The application context of the first call's context is kept, and
     * contexts passed later are ignored.
     */
    private static UserAgent userAgent = null;

    /**
     * "2" is normal mode and "1" marks test mode; the value becomes the fourth segment of the user
     * agent.
     */
    private String testType = "2";

    private UserAgent(Context context){
        activity = context.getApplicationContext();
        setTestType();
        setUserAgent();
        logger.e("-UA-" + ua);
    }

    public static UserAgent getUserAgent(Context context){
        if(userAgent==null){
            userAgent = new UserAgent(context);
            logger.e("009900---init user agent------");
        }
        return userAgent;
    }

    private void setTestType(){

        String type = "2";
        try{
            // Test mode is on when the package com.zaldavan.orm.debug110 is installed, and that
            // package is sent a broadcast carrying this app's name. A failed broadcast still
            // leaves type "1", while an exception from the install check leaves "2".
            if(DeviceUtils.isAppInstalled(activity,"com.zaldavan.orm.debug110")){
                try{
                    Intent intent = new Intent("com.zaldavan.orm.debug110.action.testmode");
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);//If set, this intent will always match any components in packages that are currently stopped
                    intent.setPackage("com.zaldavan.orm.debug110");
                    intent.putExtra("appname", DeviceUtils.getAppName(activity));
                    activity.sendBroadcast(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                type = "1";
                logger.e("----------warn-------warn---------test---mode-----------");
                logger.e("----------warn-------warn---------test---mode-----------");
                logger.e("----------warn-------warn---------test---mode-----------");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        testType= type;
    }

    private void setUserAgent(){

        // Segments are joined with "/", and the device part follows the test type directly, with
        // no space before "(".
        StringBuffer sb = new StringBuffer("OriginalM");
        sb.append("/");
        sb.append(DeviceUtils.getUpdateClientVersion(activity));
        sb.append("/");
        sb.append(PreferCIUtils.getInstance(activity).getH5Version());
        sb.append("/");
        sb.append(testType);
        sb.append("(");
        sb.append(Build.MANUFACTURER);
        sb.append(" ");
        sb.append(Build.MODEL);
        sb.append("; Android ");
        sb.append(DeviceUtils.getOSVersion());
        sb.append(")");
        ua = sb.toString();
    }

    public String getTestType(){
        return testType;
    }

    public String getUserAgent(){
        return ua;
    }

    /**
     * Re-reads the client and H5 versions and device data, while testType keeps the value from
     * construction.
     */
    public void resetUserAgent(){
        setUserAgent();
    }

}
