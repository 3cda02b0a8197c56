/*
 * Static helpers shared across the app: loading view backgrounds and drawables from color strings,
 * resource, file and asset paths; wiping stored URLs and restarting the app; calling optional
 * debug and logging classes through reflection; and reading the channel, manifest meta-data and
 * classes by name. Optional classes are found by name at run time, and the static flags hasCiDebug
 * and needX9X gate each reflective call. A failure in showBtn, recordEvent or recordEventWebView
 * clears hasCiDebug, so later calls skip the lookup. ormChannel and isSimpleSafeMode are filled on
 * first request and then reused for the life of the process.
 */
package com.zaldavan.orm.base.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.fit.FitFactory;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.prefer.PreferPJUtils;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * ci module Util
 */
@NotProguard
public class CIMUtil {


    /**
     * Gate for the reflective debug calls; the static block sets it true, and it is set false when
     * showBtn, recordEvent or recordEventWebView throws, so no further lookups are attempted after
     * a failure.
     */
    public static boolean hasCiDebug;

    static {
        hasCiDebug = true;
    }

    /**
     * Default show flag for showBtn(Activity) and second gate for the event recording methods; it
     * starts false, supportX9X sets it false when its probe class is absent, and nothing in this
     * class sets it true.
     */
    public static boolean needX9X;
    /**
     * Cached result of simpleSafeMode; null means not yet computed, so the meta-data is read only
     * on the first call.
     */
    private static Boolean isSimpleSafeMode = null;

    /**
     * 显示slog 悬浮窗
     *
     * @param activity
     */
    public static void showBtn(Activity activity) {
        // Passes the current needX9X value as the show flag.
        showBtn(activity, needX9X);
    }


    public static final void setViewBackground(Context ctx, View view, String bg) {


        // A null view is only logged; every later failure, such as a bad color string or a missing
        // asset, is caught and logged by the outer catch, and the view keeps its old background.
        if (view == null) {
            logger.e("view is null");
            return;
        }
        try {
            if (!StringUtils.notNull(bg) || ctx == null) {
                return;
            }
            logger.d(bg);
            // Color strings are parsed before formatURL runs, so "#FF0000" paints red directly;
            // anything not starting with "#" is normalised as a URL first.
            if (bg.startsWith("#")) {
                view.setBackgroundColor(Color.parseColor(bg));
                return;
            }
            bg = UrlChange.formatURL(bg);
            logger.d(bg);
            if (bg.startsWith("res://")) {
                String name = bg.substring(bg.lastIndexOf("/") + 1, bg.lastIndexOf("."));
                logger.d(name);
                int i = ResUtils.getRes(ctx).getResDrawableID(name);
                view.setBackgroundResource(i);
            } else if (bg.startsWith("/")) {
                view.setBackgroundDrawable(Drawable.createFromPath(bg));
            } else if (bg.startsWith("file:///android_asset/")) {
                String name = bg.substring(bg.lastIndexOf("file:///android_asset/") + "file:///android_asset/".length());
                logger.d(name);
                InputStream inputStream = ctx.getAssets().open(name);
                try {
                    Drawable drawable = Drawable.createFromStream(inputStream, null);
                    view.setBackgroundDrawable(drawable);
                } finally {
                    inputStream.close();
                }
            } else {
                logger.e("not support : " + bg);
            }
        } catch (Exception e) {
            logger.e(e);
        }

    }


    public static final Drawable getDrawableFromPath(Context ctx, String path) {


        // Same path rules as setViewBackground but with no "#" color branch, and the drawable is
        // returned instead of applied; the result is null for empty input, a null context, an
        // unsupported scheme or any exception.
        try {
            if (!StringUtils.notNull(path) || ctx == null) {
                return null;
            }
            logger.d(path);
            path = UrlChange.formatURL(path);
            logger.d(path);
            if (path.startsWith("res://")) {
                String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                logger.d(name);
                // Here the name is resolved straight to a Drawable through ResUtils rather than to
                // a resource ID.
                return ResUtils.getRes(ctx).getDrawable(name);
            } else if (path.startsWith("/")) {
                return Drawable.createFromPath(path);
            } else if (path.startsWith("file:///android_asset/")) {
                String name = path.substring(path.lastIndexOf("file:///android_asset/") + "file:///android_asset/".length());
                logger.d(name);
                InputStream inputStream = ctx.getAssets().open(name);
                try {
                    return Drawable.createFromStream(inputStream, null);
                } finally {
                    inputStream.close();
                }
            } else {
                logger.e("not support : " + path);
            }
        } catch (Exception e) {
            logger.e(e);
        }
        return null;
    }


    /**
     * 支持重启 ，显示提示信息
     *
     * @param activity
     * @param rootUrl
     * @param checkUpdateUrl
     * @param isNeedChangeAction
     */
    public static void changeEntry(final BaseFragmentActivity activity, final String rootUrl, final String checkUpdateUrl, final boolean isNeedChangeAction) {

        // The template directory is cleaned on a new thread, then the preference and navigation
        // work is posted back to the UI thread, where toasts, startActivity and finish run;
        // changeEntry itself returns at once.
        try {

            new Thread() {

                @Override
                public void run() {


                    DirUtils.getInstance().cleanTeplate();

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            try {


                                // The CI preferences are wiped first and only then given the new
                                // root and update URLs, so the two new values survive the reset;
                                // the PJ preferences are then cleared outright.
                                PreferCIUtils.getInstance(activity).clean();

                                PreferCIUtils.getInstance(activity).storeX9XRootUrl(rootUrl);
                                PreferCIUtils.getInstance(activity).storeX9XCheckUpdateUrl(checkUpdateUrl);

                                PreferPJUtils.getInstance(activity).clean();

                                // With isNeedChangeAction the StartActivity class is looked up by
                                // name and opened with the extra "data" set to false; otherwise
                                // the app entry is rerun through FitFactory. In both branches the
                                // current activity finishes.
                                if (isNeedChangeAction) {
                                    String msg = ResUtils.getRes(activity).getString("aa_change_url_status");
                                    RLToast.showRLToast(activity, msg);
                                    Intent intent = new Intent(activity, getClassByName("com.zaldavan.orm.lib.ci.cic.ui.StartActivity"));
                                    intent.setPackage(activity.getPackageName());
                                    intent.putExtra("data", false);
                                    activity.startActivity(intent);
                                    activity.finish();

                                } else {
                                    String msg = ResUtils.getRes(activity).getString("aa_change_url_status2");
                                    RLToast.showRLToast(activity, msg);
                                    // The pages were deleted and the config cleared: the app
                                    // starts again, which unpacks them and reads global.xml.
                                    FitFactory.getInstance(activity).runApp(activity);
                                    activity.finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 是否显示测试设置
     *
     * @param activity
     * @return
     */
    public static boolean isTestMode(BaseFragmentActivity activity) {


        String url = PreferCIUtils.getInstance(activity).
                getX9XRootUrl();

        String url2 = PreferCIUtils.getInstance(activity).
                getX9XCheckUpdateUrl();


        // True when either override URL stored by changeEntry is non-empty; both must be empty for
        // false.
        boolean isNeedModify = StringUtils.notNull(url) || StringUtils.notNull(url2);
        return isNeedModify;
    }


    /**
     * @title:killBackgroundProcesses
     * @desc:关闭这个包名的所有的后台进程
     */
    public static void killBackgroundProcesses(Context context, @NonNull String processName) {

        try {

            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();

            if (infoList != null) {
                // Each running process whose package list contains processName triggers a kill
                // request for that name, so a package running in several processes gets one
                // request per matching process.
                for (ActivityManager.RunningAppProcessInfo appProcessInfo : infoList) {
                    List<String> pkgList = Arrays.asList(appProcessInfo.pkgList);
                    if (pkgList.contains(processName)) {
                        logger.d("[killBackgroundProcesses]：" + appProcessInfo.processName);
                        am.killBackgroundProcesses(processName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示slog 悬浮窗
     *
     * @param activity
     * @param show     显示隐藏
     */
    public static void showBtn(Activity activity, boolean show) {

        try {

            // The button class is resolved by name on each call and must expose a static
            // showBtn(Activity, Boolean), invoked with a null receiver; if the class or method is
            // missing, hasCiDebug is cleared and later calls do nothing.
            if (hasCiDebug) {

                logger.e("---init slog btn---");

                Method method = Class.forName("com.zaldavan.orm.lib.ci.slog.SLogButton").getMethod("showBtn", Activity.class, Boolean.class);
                method.invoke(null, activity, show);
            }
        } catch (Exception e) {
            hasCiDebug = false;
            logger.e(e);
        }
    }


    /**
     * 正常埋点
     *
     * @param ctx
     * @param category
     * @param label
     * @param action
     * @param data
     */
    public static void recordEvent(Context ctx, String category, String label, String action, String data) {

        try {
            // Both flags must be true. The target is a static log(Context, String, String, String,
            // String) that receives category, label, action and data in that order, and a failure
            // here also disables showBtn through hasCiDebug.
            if (hasCiDebug && needX9X) {
                logger.e("---record--log---");
                Method method = Class.forName("com.zaldavan.orm.lib.ci.slog.sreport.SLogUtil").getMethod("log", Context.class, String.class, String.class, String.class, String.class);
                method.invoke(null, ctx, category, label, action, data);
            }
        } catch (Exception e) {
            hasCiDebug = false;
            logger.myerror(e);
        }

    }


    /**
     * 正常埋点
     *
     * @param ctx
     * @param category
     * @param action
     * @param data
     */
    public static void recordEventWebView(Context ctx, String category, String action, String data) {

        try {
            if (hasCiDebug && needX9X) {
                String action2 = "";

                // A dotted action is split into label and action, so "page.click" gives label
                // "page" and action "click"; text after a second dot is dropped, and an action
                // with no dot keeps an empty label. An action ending in a dot splits into one
                // piece, so strings[1] throws and the catch clears hasCiDebug.
                if (action.contains(".")) {
                    String[] strings = action.split("\\.");
                    action2 = strings[0];
                    action = strings[1];
                }
                logger.e("---record--log---");

                Method method = Class.forName("com.zaldavan.orm.lib.ci.slog.sreport.SLogUtil").getMethod("log", Context.class, String.class, String.class, String.class, String.class);
                method.invoke(null, ctx, category, action2, action, data);
            }
        } catch (Exception e) {
            hasCiDebug = false;
            logger.e(e);
        }

    }

    /**
     * return  true : 主动调试包
     *
     * @return
     */
    public static boolean supportX9X() {

        // Probes for the X9XFragment class. When it is absent, needX9X is cleared and false is
        // returned; when it is present, true is returned and needX9X is left unchanged.
        try {
            Class.forName("com.zaldavan.orm.lib.ci.cic.ui.X9XFragment");
            return true;
        } catch (Exception e) {
            needX9X = false;
            logger.myerror("找不到调试入口，正常启动");
        }
        return false;
    }

    public static String getOrmChannel(Context ctx) {

        // The asset ormChannel.txt is read as UTF-8 only while no value is cached, then the result
        // is kept in ormChannel.
        if (ormChannel == null) {
            try {
                InputStream inputStream = ctx.getAssets().open("ormChannel.txt");
                try {
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    ormChannel = new String(buffer, "utf8");
                } finally {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs whether or not the read worked: a value judged empty by StringUtils.isNull
            // becomes "default", and any other is trimmed of surrounding whitespace.
            ormChannel = StringUtils.isNull(ormChannel) ? "default" : ormChannel.trim();
            logger.e("Orm Channel : " + ormChannel);
        }
        return ormChannel;
    }

    private static String ormChannel;


    /**
     * 获取meta-data节点下指定key的value
     *
     * @param mContext
     * @param key
     * @return
     */
    public static String getRLMetaDataValue(Context mContext, String key) {

        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A key missing from meta-data, or an app with no meta-data block, makes get or
            // toString throw, and the catch turns that into a null return; numeric or boolean
            // values come back in their toString form.
            return applicationInfo.metaData.get(key).toString();
        } catch (Exception e) {
            logger.myerror("Manifest中不存在 metaData ： " + key);
            return null;
        }
    }

    /**
     * 字符串ID 转String
     *
     * @param context
     * @param data
     * @return
     */
    public static String textIdToString(Context context, String data) {

        if (data != null) {
            // A value like "@title" is looked up as the string resource "xx_orm_title" (only the
            // first "@" is replaced); if the lookup fails or gives an empty string, the input is
            // returned unchanged, as are null and values without a leading "@".
            if (data.startsWith("@")) {
                String position = "";
                try {
                    position = ResUtils.getRes(context).getString(data.replaceFirst("@", "xx_orm_"));
                } catch (Exception e) {
                    logger.e(data + "资源string 不存在!!!");
                }
                if (!StringUtils.isNull(position)) {
                    return position;
                }
            }
        }

        return data;
    }


    /**
     * 通过反射读取系统内部 dimen 尺寸，失败返回0
     *
     * @return
     */
    public static int getInternalDimensionSize(Resources res, String key) {

        int statusBarHeightInternal = 0;
        try {
            // The dimen ID is read by field name from the platform's internal R$dimen class, e.g.
            // key "status_bar_height", then converted to pixels; an unknown key, an inaccessible
            // class or a non-positive ID leaves the result 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField(key);
            int x = Integer.parseInt(field.get(o).toString());
            if (x > 0) {
                statusBarHeightInternal = res.getDimensionPixelSize(x);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeightInternal;
    }


    /**
     * @return : 获取简单的安全模式
     */
    public static boolean simpleSafeMode(Context context) {

        if (isSimpleSafeMode == null) {
            // Only the exact meta-data value "true" for CIP_SCREEN_CAP enables this; a missing key
            // makes getRLMetaDataValue return null, which counts as false.
            isSimpleSafeMode = "true".equals(CIMUtil.getRLMetaDataValue(context, "CIP_SCREEN_CAP"));

        }
        return isSimpleSafeMode;
    }


    /**
     * 获取Class
     */
    public static Class<?> getClassByName(Context context, String clsName) {
        // Tries the context's class loader first, then falls back to Class.forName with this
        // class's loader; the result is null when both fail.
        ClassLoader classLoader = context.getClassLoader();
        Class<?> targetClass = getClassByName(classLoader, clsName);
        if (targetClass == null) {
            targetClass = getClassByName(clsName);
        }
        return targetClass;
    }

    @SuppressLint("NewApi")
    public static Class<?> getClassByName(ClassLoader cloader, String clsName) {
        try {
            Class<?> cls = cloader.loadClass(clsName);
            return cls;
        } catch (Exception e) {
            logger.myerror("找不到指定的类 : " + clsName);
            return null;
        }
    }

    public static Class<?> getClassByName(String clsName) {
        try {
            Class<?> cls = Class.forName(clsName);
            return cls;
        } catch (Exception e) {
            logger.e("####Didn't find class : " + clsName);
            return null;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 11dp at
        // density 1.5 is 16.5, plus 0.5 gives 17.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void stopAllRunningService(Context mContext) {
        try {
            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
            if (serviceList != null) {
                for (int i = 0; i < serviceList.size(); i++) {
                    // Only services whose package equals this app's are stopped. Each is resolved
                    // with Class.forName, so a class that cannot be loaded throws, the catch ends
                    // the loop, and the remaining services keep running.
                    if (mContext.getPackageName().equals((serviceList.get(i).service.getPackageName()))) {
                        logger.d("[stopService]:" + serviceList.get(i).service.getClassName());
                        Intent intent = new Intent(mContext, Class.forName(serviceList.get(i).service.getClassName()));
                        mContext.stopService(intent);
                    }
                }
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

}
