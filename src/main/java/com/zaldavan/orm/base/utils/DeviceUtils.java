/*
 * Static helpers that read device, app and locale facts from Android system services and Build,
 * and that open phone, SMS and settings screens. Each telephony action first checks for a phone
 * type other than PHONE_TYPE_NONE, and its boolean result tells whether an intent was started.
 * Many readers catch their failures and fall back to an empty string, zero, false or a fixed
 * default. The only shared state is the uuid string, which getUUID fills and then reuses while it
 * is non-empty.
 */
package com.zaldavan.orm.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaldavan.orm.base.annotation.NotProguard;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 获取设备信息
 */
@NotProguard
public class DeviceUtils {


    /**
     * Cache for getUUID; an empty value means not yet computed, so each call recomputes until some
     * step yields a non-empty value.
     */
    private static String uuid = "";


    public static boolean call(Activity act, String phoneNum) {

        // 判断当前手机是否有手机功能
        TelephonyManager telManager = (TelephonyManager) act
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The CALL action places the call directly, unlike dial, which only opens the dialer with
        // the number filled in; a device without a phone radio starts nothing and returns false.
        if (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            Intent mIntent = new Intent();
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setAction("android.intent.action.CALL");
            mIntent.setData(Uri.parse("tel:" + phoneNum));
            act.startActivity(mIntent);
            return true;
        } else {
            return false;
        }
    }

    public static boolean dial(Activity act, String phoneNum) {

        // 判断当前手机是否有手机功能
        TelephonyManager telManager = (TelephonyManager) act
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            Intent mIntent = new Intent();
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setAction("android.intent.action.DIAL");
            mIntent.setData(Uri.parse("tel:" + phoneNum));
            act.startActivity(mIntent);
            return true;
        }
        return false;
    }

    public static boolean sendSMS(Activity act, String smsNum, String smsBody) {
        // 判断当前手机是否有手机功能
        TelephonyManager telManager = (TelephonyManager) act
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            // Null number or body values go through StringUtils.nullToString before they enter the
            // smsto: URI and the sms_body extra.
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                    + StringUtils.nullToString(smsNum)));
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("sms_body", StringUtils.nullToString(smsBody));
            act.startActivity(mIntent);
            return true;
        }
        return false;
    }

    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // The label is read through its resource ID, so an app label given as a literal string
            // (labelRes 0) makes getString throw, and the method returns an empty string.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.e(e);
            logger.i("-------current  version-----" + versionName);
        }
        return versionName;
    }

    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            logger.e(e);
            logger.i("-------current  version---code--" + versionCode);
        }
        return versionCode;
    }


    public static String getUpdateClientVersion(Context context) {
        return DeviceUtils.getAppVersionName(context) + "." + DeviceUtils.getAppVersionCode(context);
    }


    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure, such as a missing phone-state permission, gives an empty string; a null
            // device ID is returned as is.
            return tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getLanguage(Context context) {
        try {

            Locale locale;
            // From Android N the first entry of the locale list is used. The result is language
            // and country joined by a hyphen, e.g. "en-US", or "en-" when no country is set, and
            // "zh-CN" only if reading the configuration throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0有多语言设置获取顶部的语言
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }

            return locale.getLanguage() + "-" + locale.getCountry();
        } catch (Exception e) {
            logger.e(e);
        }
        return "zh-CN";
    }

    public static final String getModel() {
        return android.os.Build.MODEL;
    }

    public static final String getSDKVersion() {
        return "" + android.os.Build.VERSION.SDK_INT;
    }

    public static final String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static final String getProductName() {
        return android.os.Build.PRODUCT;
    }

    public static final String getTimeZoneID() {
        return TimeZone.getDefault().getID();
    }

    public static String getUUID(Context context) {
        if (StringUtils.isNull(uuid)) {
            try {
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    // Sources are tried in order, each only while uuid is still empty: the
                    // subscriber ID, then a UUID built from device, SIM and Android IDs, then
                    // Build.SERIAL, then a default based on the model name.
                    uuid = tm.getSubscriberId();
                } catch (Exception e) {
                    logger.e(e);
                }
                try {
                    if (StringUtils.isNull(uuid)) {
                        final String tmDevice, tmSerial, androidId;
                        // Prefixing "" turns a null ID into the text "null", so hashCode always
                        // succeeds. The Android ID hash fills the high 64 bits; the device hash is
                        // shifted into the top half of the low 64 bits and ORed with the SIM hash,
                        // whose sign extension sets that whole top half when the SIM hash is
                        // negative.
                        tmDevice = "" + tm.getDeviceId();
                        tmSerial = "" + tm.getSimSerialNumber();
                        androidId = ""
                                + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                        uuid = deviceUuid.toString();
                    }
                } catch (Exception e) {
                    logger.e(e);
                }
                try {
                    if (StringUtils.isNull(uuid)) {
                        uuid = Build.SERIAL;
                    }
                } catch (Exception e) {
                    logger.e(e);
                }
                if (StringUtils.isNull(uuid)) {
                    // Last resort, e.g. model "Model X1" gives "default_Model_X1".
                    uuid = "default_" + Build.MODEL.replace(" ", "_");
                }
            } catch (Exception e) {
                logger.e(e);
            }
        }

        logger.e("uuid=" + uuid);
        return uuid;
    }

    public static boolean isRoot() {
        boolean isRootSystem = false;
        try {
            // A device counts as rooted only when an su binary exists at one of these two system
            // paths; other locations are not checked.
            if ((!new File("/system/bin/su").exists())
                    && (!new File("/system/xbin/su").exists())) {
                isRootSystem = false;
            } else {
                isRootSystem = true;
            }
        } catch (Exception localException) {
        }
        return isRootSystem;
    }

    public static boolean isTablet(Context ctx) {
        // Size class 3 is large and 4 is extra-large, so both count as tablets, while small and
        // normal screens do not.
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3;
    }


    public static boolean isWifiProxy(Context context) {
        try {
            String proxyHost;
            int proxyPort;
            // From Ice Cream Sandwich on, the proxy comes from the http.proxyHost and
            // http.proxyPort system properties, with a missing port read as -1; older versions ask
            // android.net.Proxy. A proxy counts only with a host and a port other than -1, and a
            // non-numeric port throws and gives false.
            final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
            if (IS_ICS_OR_LATER) {
                proxyHost = System.getProperty("http.proxyHost");
                String portStr = System.getProperty("http.proxyPort");
                proxyPort = Integer.parseInt(!StringUtils.notNull(portStr) ? "-1" : portStr);
            } else {
                proxyHost = Proxy.getHost(context);
                proxyPort = Proxy.getPort(context);
            }
            return !TextUtils.isEmpty(proxyHost) && proxyPort != -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasGPSDevice(Context context) {
        final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only that a GPS provider exists, unlike isGPSOpen and isGPSEnable, which ask
        // whether it is switched on; of those two, only isGPSEnable catches failures.
        if (mgr == null) return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null) return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * 获取GPS是否开启
     *
     * @return
     */
    public static boolean isGPSOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * 跳转到定位设置页面
     *
     */
    public static void jumpToGPSSet(Activity activity) {
        Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 0 is reported to the calling activity's onActivityResult when the settings
        // screen closes.
        activity.startActivityForResult(gpsIntent, 0);
    }

    public static boolean isGPSEnable(Context context) {

        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            logger.e(e);
            return false;
        }

    }

    /**
     * 是否为双sim卡
     *
     * @param ctx
     * @return
     */
    public static boolean initIsDoubleTelephone(Context ctx) {
        try {
            TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // 反射调用双卡接口，调用失败则视为单卡
            Class<TelephonyManager> c = TelephonyManager.class;
            Method getSimState = c.getMethod("getSimStateGemini",
                    new Class[]{int.class});
            // The returned states are ignored; dual SIM is reported only when the queries for both
            // slots 0 and 1 succeed.
            getSimState.invoke(manager, 0);
            getSimState.invoke(manager, 1);

            return true;
        } catch (Exception e) {
            logger.e("single sim card");
            return false;
        }
    }

    // 判断应用是否已经安装.
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for basic package info only; NameNotFoundException leaves packageInfo
            // null, so the result is false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            logger.e(" App not install : " + packageName);
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
