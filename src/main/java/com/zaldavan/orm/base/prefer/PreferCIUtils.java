/*
 * Keeps app-wide settings, most of them URLs and UI defaults, in one private SharedPreferences
 * file, reached through a lazily created shared instance. Each store method opens an editor, puts
 * one entry and commits it. Each getter reads one key and returns a fixed default when the key is
 * absent. Two getters layer their sources: getRootUrl prefers the X9X root URL over the plain one,
 * and getCheckUpdateUrl tries the X9X update URL, then the stored one, and then builds one through
 * RLConst when a root URL exists. clean() wipes the whole file.
 */
package com.zaldavan.orm.base.prefer;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldavan.orm.base.RLConst;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.utils.StringUtils;

@NotProguard
public class PreferCIUtils {
    /**
     * Backing store opened once in the constructor; every getter and store method reads or writes
     * through it.
     */
    private SharedPreferences settings;
    /**
     * Kept so that the update-check and upload-log URLs can be built through RLConst.getUrl when
     * nothing is stored.
     */
    private Context ctx;
    /**
     * Shared instance that getInstance fills on its first call; all callers then share one
     * settings object.
     */
    private static PreferCIUtils prefer;

    /**
     * 获取 PreferCIUtils实例对象
     */
    public static PreferCIUtils getInstance(Context ctx) {
        // Only the first call builds the instance, so only its Context is kept and later arguments
        // are ignored.
        if (prefer == null) {
            prefer = new PreferCIUtils(ctx);
        }
        return prefer;
    }
    private PreferCIUtils(Context ctx) {
        this.ctx = ctx;
        // MODE_PRIVATE limits the file to this app; the same file name must be used for values to
        // survive between runs.
        settings = ctx.getSharedPreferences("cim_20180607", Context.MODE_PRIVATE);
    }
    /**
     * 存储数据
     *
     * @param key   key
     * @param value value
     */
    public void storeDefaultValueByKey(String key, String value) {
        SharedPreferences.Editor editor = settings.edit();
        // The "ci_value_" prefix keeps caller keys apart from the fixed keys below, so key "theme"
        // is stored as "ci_value_theme".
        editor.putString("ci_value_" + key, value);
        // commit() writes synchronously before returning.
        editor.commit();
    }

    /**
     * 读取数据
     *
     * @param key key
     * @return String
     */
    public String getDefaultValueByKey(String key) {
        // A missing key yields "" rather than null, so callers cannot tell "never stored" from
        // "stored empty".
        return settings.getString("ci_value_" + key, "");
    }


    /**
     * 清除所有key对应value
     */
    public void clean() {
        SharedPreferences.Editor editor = settings.edit();
        // Removes every key in this file, including the root URLs, the first-start flag and all UI
        // defaults, not only the "ci_value_" entries.
        editor.clear();
        editor.commit();
    }

    public void storeCheckUpdateUrl(String check_update_url) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("CheckUpdate_url", check_update_url);
        editor.commit();
    }

    public String getCheckUpdateUrl() {
        // The X9X value takes precedence and may be null, since its getter defaults to null.
        String check_update_url = getX9XCheckUpdateUrl();
        if (StringUtils.notNull(check_update_url)) {
            return check_update_url;
        }
        // Only consulted when the X9X URL did not pass StringUtils.notNull.
        check_update_url = settings.getString("CheckUpdate_url", "");
        if (StringUtils.isNull(check_update_url)) {
            // The root-URL check goes through getInstance and getRootUrl, so an X9X root URL also
            // counts here. Without any root URL, the method falls back to "" rather than building
            // a path.
            if (StringUtils.notNull(PreferCIUtils.getInstance(ctx).getRootUrl())) {
                // Builds the default update-check address from the relative path through RLConst.
                // For example, with nothing stored and root set, the result comes from
                // RLConst.getUrl(ctx, "sword/x/version/checkUpdate").
                check_update_url = RLConst.getUrl(ctx, "sword/x/version/checkUpdate");
            } else {
                check_update_url = "";
            }
        }
        return check_update_url;
    }

    public void storeUploadOrmLogUrl(String upload_orm_url) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("UploadOrmLog_url", upload_orm_url);
        editor.commit();
    }

    public String getUploadOrmLogUrl() {
        String check_update_url = settings.getString("UploadOrmLog_url", "");
        // Unlike getCheckUpdateUrl, no root-URL check is made before building the default
        // statistics path.
        if (StringUtils.isNull(check_update_url)) {
            check_update_url = RLConst.getUrl(ctx, "sword/x/statistic/getData");
        }
        return check_update_url;
    }
    public void storeWelcomeVersion(String welcome_version) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("welcome_version", welcome_version);
        editor.commit();
    }

    public String getWelcomeVersion() {
        return settings.getString("welcome_version", "");
    }

    public void storeCheckAppUIType(int checkAppUIType) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("check_app_ui_type", checkAppUIType);
        editor.commit();
    }

    public int getCheckAppUIType() {
        // Returns 0 when nothing has been stored.
        return settings.getInt("check_app_ui_type", 0);
    }

    public void storeCheckAppUIUrl(String checkAppUIUrl) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("check_app_ui_url", checkAppUIUrl);
        editor.commit();
    }

    public String getCheckAppUIUrl() {
        return settings.getString("check_app_ui_url", "");
    }

    public String getDefaultTitleBarBg() {
        // Falls back to the colour string "#249CD3" until a title bar background is stored.
        return settings.getString("DefaultTitleBarBg", "#249CD3");
    }

    public void storeDefaultTitleBarBg(String defaultTitleBarBg) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("DefaultTitleBarBg", defaultTitleBarBg);
        editor.commit();
    }

    public String getAppVersion() {
        return settings.getString("APP_Version2", "");
    }

    public void storeAppVersion(String app_version) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("APP_Version2", app_version);
        editor.commit();
    }

    public String getRootUrl() {
        // An X9X root URL, when present, hides the value written by storeRootUrl.
        String root_url = getX9XRootUrl();
        if (StringUtils.notNull(root_url)) {
            return root_url;
        }
        return settings.getString("root_url", "");
    }

    public void storeRootUrl(String rootUrl) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("root_url", rootUrl);
        editor.commit();
    }

    public String getErrorPageUrl() {
        return settings.getString("errorPageUrl2", "");
    }

    public void storeErrorPageUrl(String errorPageUrl) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("errorPageUrl2", errorPageUrl);
        editor.commit();
    }


    public String getDefaultSupportCachePlay() {
        return settings.getString("support_cache_play", "");
    }

    public void storeDefaultSupportCachePlay(String default_support_cache_play) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("support_cache_play", default_support_cache_play);
        editor.commit();
    }

    /**
     * 获取 是否是第一次启动
     *
     */
    public boolean getFirstStart() {
        // Reads true until storeFirstStart has run, and reads true again after clean().
        return settings.getBoolean("first_time", true);
    }

    /**
     * 保存 是否是第一次启动
     */
    public void storeFirstStart() {
        SharedPreferences.Editor editor = settings.edit();
        // Always writes false, so this method cannot set the flag back to true; only clean()
        // brings back the default.
        editor.putBoolean("first_time", false);
        editor.commit();
    }

    /**
     * 获取h5 第一个级菜单id
     */
    public long getStartAppId() {
        // Returns 0 when no id has been stored.
        return settings.getLong("startAppId", 0);
    }

    /**
     * 保存 h5 首页第一个加载的框架id
     * @param startAppId h5 第一个级菜单id
     */
    public void storeStartAppId(long startAppId) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("startAppId", startAppId);
        editor.commit();
    }

    /**
     * 获取默认是否支持离线包加密
     */
    public boolean getDefaultWWWZipEncrypt() {
        // Defaults to true until a value is stored.
        return settings.getBoolean("defaultWWWZipEncrypt", true);
    }

    /**
     * 保存默认是否支持离线包加密
     * @param defaultWWWZipEncrypt 是否支持离线包加密
     */
    public void storeDefaultWWWZipEncrypt(boolean defaultWWWZipEncrypt) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("defaultWWWZipEncrypt", defaultWWWZipEncrypt);
        editor.commit();
    }

    /**
     * 获取是否h5离线包安装
     */
    public boolean isH5Installed() {
        // Defaults to false until setH5Installed writes a value.
        return settings.getBoolean("isH5Installed", false);
    }

    /**
     * 保存 是否h5离线包安装
     * @param h5Installed 是否h5离线包安装
     */
    public void setH5Installed(boolean h5Installed) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isH5Installed", h5Installed);
        editor.commit();
    }

    /**
     * 返回当前h5版本
     */
    public String getH5Version() {
        return settings.getString("H5Version", "");
    }

    public void storeH5Version(String version) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("H5Version", version);
        editor.commit();
    }

    /**
     * 返回最新h5版本
     */
    public String getH5LastVersion() {
        return settings.getString("H5LastVersion", "");
    }

    public void storeH5LastVersion(String version) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("H5LastVersion", version);
        editor.commit();
    }

    public String getJumpHomeArgs() {
        return settings.getString("jump_home_args", "");
    }

    public void storeJumpHomeArgs(String jump_home_args) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("jump_home_args", jump_home_args);
        editor.commit();
    }

    public String getJumpHomeDrawers() {
        return settings.getString("jump_home_drawers", "");
    }

    public void storeJumpHomeDrawers(String jump_home_drawers) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("jump_home_drawers", jump_home_drawers);
        editor.commit();
    }

    /**
     * 返回加载地址经 纬度
     */
    public String getLastLat() {
        return settings.getString("lat", "");
    }

    public void storeLastLat(String lat) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("lat", lat);
        editor.commit();
    }

    public String getLastLong() {
        return settings.getString("lon", "");
    }

    public void storeLastLong(String lon) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("lon", lon);
        editor.commit();
    }

    /**
     * 退出app时的提示方式
     */
    public int getNoticeWhenExitApp() {
        // Returns 0 when no type has been stored.
        return settings.getInt("noticeWhenExitApp", 0);
    }

    public void storeNoticeWhenExitApp(int type) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("noticeWhenExitApp", type);
        editor.commit();
    }

    /**
     * 返回X9X rootUrl
     */
    public String getX9XRootUrl() {
        // Defaults to null, not "", which lets getRootUrl detect an unset value and fall through
        // to "root_url".
        return settings.getString("X9X_root_url", null);
    }

    public void storeX9XRootUrl(String url) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("X9X_root_url", url);
        editor.commit();
    }

    /**
     * 返回X9X checkUpdateUrl
     */
    public String getX9XCheckUpdateUrl() {
        // Defaults to null, which getCheckUpdateUrl relies on to fall through to the stored update
        // URL.
        return settings.getString("X9X_checkupdate_url", null);
    }

    public void storeX9XCheckUpdateUrl(String url) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("X9X_checkupdate_url", url);
        editor.commit();
    }

    public int getDefaultNetTimeOut() {
        // Returns 0 when no timeout has been stored.
        return settings.getInt("DefaultNetTimeOut", 0);
    }

    public void storeDefaultNetTimeOut(int defaultNetTimeOut) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("DefaultNetTimeOut", defaultNetTimeOut);
        editor.commit();
    }

    /**
     * 获取默认状态栏文字颜色类型
     */
    public String getDefaultStatusBarTxtColorType() {
        // The colour type is stored as a string and defaults to "0" rather than "".
        return settings.getString("defaultStatusBarTxtColorType", "0");
    }

    /**
     * 保存默认状态栏文字颜色类型
     * @param state  状态栏文字颜色类型
     */
    public void storeDefaultStatusBarTxtColorType(String state) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("defaultStatusBarTxtColorType", state);
        editor.commit();
    }

    /**
     * 获取默认状态栏背景色
     */
    public String getDefaultStatusBarBgColor() {
        return settings.getString("defaultStatusBarBgColor", "");
    }

    /**
     * 保存默认状态栏背景色
     * @param color  状态栏背景色
     */
    public void storeDefaultStatusBarBgColor(String color) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("defaultStatusBarBgColor", color);
        editor.commit();
    }

    /**
     * 是不是 沉浸式状态
     */
    public boolean getSupportStatusBarTranslucent() {
        // Defaults to true until a value is stored.
        return settings.getBoolean("SupportStatusBarTranslucent", true);
    }

    /**
     * 是不是 沉浸式状态
     * @param translucent true:是，false:否
     */
    public void storeSupportStatusBarTranslucent(boolean translucent) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("SupportStatusBarTranslucent", translucent);
        editor.commit();
    }

    /**
     * 获取标题栏 返回按钮图片
     */
    public String getDefaultTitleBarBackBtnImg() {
        return settings.getString("defaultTitleBarBackBtnImg", "");
    }

    /**
     * 保存标题栏 返回按钮图片
     * @param imgUrl imgUrl
     */
    public void storeDefaultTitleBarBackBtnImg(String imgUrl) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("defaultTitleBarBackBtnImg", imgUrl);
        editor.commit();
    }

    /**
     * 获取标题栏 标题色值
     */
    public String getDefaultTitleBarTitleColor() {
        // Falls back to the colour string "#ffffff" for the title text.
        return settings.getString("defaultTitleBarTitleColor", "#ffffff");
    }

    /**
     * 保存标题栏 标题色值
     * @param color color
     */
    public void storeDefaultTitleBarTitleColor(String color) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("defaultTitleBarTitleColor", color);
        editor.commit();
    }

    /**
     * 获取 默认启动页顶部图片 "" 默认的图片
     */
    public String getDefaultStartUpPageTopBg() {
        return settings.getString("defaultStartUpPageTopBg", "");
    }

    /**
     * 保存 默认启动页顶部图片 "" 默认的图片
     * @param url 图片url
     */
    public void storeDefaultStartUpPageTopBg(String url) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("defaultStartUpPageTopBg", url);
        editor.commit();
    }

    /**
     * 获取 默认是否支持框架h5存在print输出
     */
    public String getDefaultSupportOrmLog() {
        // Stored as a string flag that defaults to "0".
        return settings.getString("defaultSupportOrmLog", "0");
    }

    /**
     * 保存 默认是否支持框架h5存在print输出
     * @param is 是否支持
     */
    public void storeDefaultSupportOrmLog(String is) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("defaultSupportOrmLog", is);
        editor.commit();
    }

    /**
     * 获取 默认是否隐藏标题栏状态
     */
    public String getDefaultHiddenTitleBar() {
        // Stored as a string flag that defaults to "0".
        return settings.getString("defaultHiddenTitleBar", "0");
    }

    /**
     * 保存 默认是否隐藏标题栏状态
     * @param status  是否隐藏
     */
    public void storeDefaultHiddenTitleBar(String status) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("defaultHiddenTitleBar", status);
        editor.commit();
    }

    /**
     * 获取 默认状态栏扩展
     */
    public String getDefaultStatusBarExtend() {
        // Stored as a string that defaults to "0".
        return settings.getString("defaultStatusBarExtend", "0");
    }

    /**
     * 保存 默认状态栏扩展
     * @param e  状态栏扩展
     */
    public void storeDefaultStatusBarExtend(String e) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("defaultStatusBarExtend", e);
        editor.commit();
    }
}
