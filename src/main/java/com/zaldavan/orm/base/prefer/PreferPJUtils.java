/*
 * Keeps per-user and session values in a second private SharedPreferences file, separate from the
 * app settings file. These include the privacy-policy version, a login token, push channel and
 * alias, login states and caller-keyed H5 values. It is reached through a lazily created shared
 * instance. clean() wipes the file but keeps the stored privacy-policy version.
 */
package com.zaldavan.orm.base.prefer;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldavan.orm.base.annotation.NotProguard;

@NotProguard
public class PreferPJUtils {
    private SharedPreferences settings;
    /**
     * Shared instance that getInstance builds on first use; its first Context decides which file
     * is opened.
     */
    private static PreferPJUtils prefer;
    private PreferPJUtils(Context ctx){
        // A different file from PreferCIUtils, so each class's clean() leaves the other's data
        // alone.
        settings = ctx.getSharedPreferences("sys_2017_12", Context.MODE_PRIVATE);
    }
    public static PreferPJUtils getInstance(Context ctx) {
        if (prefer == null) {
            prefer = new PreferPJUtils(ctx);
        }
        return prefer;
    }

    /**
     * 隐私协议版本
     */
    public void storeYinsiStart(int version) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("yinsi_version", version);
        editor.commit();
    }

    public int getYinsiStart() {
        // -1 means no privacy version has been stored yet.
        return settings.getInt("yinsi_version", -1);
    }

    public boolean checkYinsi(int oldVersion) {
        int newVersion = getYinsiStart();
        // True when the given version is newer than the stored one. With stored 2 and an argument
        // of 3 it returns true; with nothing stored, -1 makes any version of 0 or more return
        // true.
        return oldVersion > newVersion;
    }

    public void clean() {
        SharedPreferences.Editor editor = settings.edit();
        // The version is read before clearing because clear() would otherwise drop it.
        int version = getYinsiStart();
        editor.clear();
        editor.commit();
        // Writes the saved version back in a second commit. If none was stored, -1 is written,
        // which reads back the same as the default.
        storeYinsiStart(version);
    }

    /**
     * 根据Key 存储数据
     *
     * @param key   key
     * @param value value
     */
    public void storeKeyValue(String key, String value) {
        SharedPreferences.Editor editor = settings.edit();
        // Wraps the caller's key, so "abc" becomes "h5_abc_local". A null key is concatenated as
        // "h5_null_local".
        editor.putString("h5_" + key + "_local", value);
        editor.commit();
    }

    public String getKeyValue(String key) {
        return settings.getString("h5_" + key + "_local", "");
    }

    /**存储改变H5首页*/
    public void storeChangeMainTab(boolean changeMainTab) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("change_main_tab", changeMainTab);
        editor.commit();
    }
    public boolean getChangeMainTab() {
        return settings.getBoolean("change_main_tab", false);
    }

    public void storeTimeDuration(long TimeDuration) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("rl_TimeDuration", TimeDuration);
        editor.commit();
    }

    public long getTimeDuration() {
        // Returns -1 when no duration has been stored.
        return settings.getLong("rl_TimeDuration",-1L);
    }

    public String getRLUserId() {
        return settings.getString("rl_userId","");
    }
    public void storeRLUserId(String rl_userId) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("rl_userId", rl_userId);
        editor.commit();
    }
    public String getPushChanel() {
        return settings.getString("Push_Chanel","");
    }
    public void storePushChanel(String push_chanel) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Push_Chanel", push_chanel);
        editor.commit();
    }

    public String getPushAlias() {
        return settings.getString("push_alias","");
    }
    public void storePushAlias(String push_alias) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("push_alias", push_alias);
        editor.commit();
    }

    public String getToken() {
        // Returns "" when no token is stored.
        return settings.getString("X-TOKEN","");
    }

    public void storeToken(String token) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("X-TOKEN", token);
        editor.commit();
    }

    public void storeLoginStatus(int status) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("_login_status", status);
        editor.commit();
    }

    public int getLoginStatus() {
        // Returns 0 when no status has been stored.
        return settings.getInt( "_login_status", 0);
    }

    public void storeSaveLoginStatus(int status) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("save_login_status", status);
        editor.commit();
    }

    public int getSaveLoginStatus() {
        return settings.getInt( "save_login_status", 0);
    }

    public String getMyJumpHomeArgs() {
        return settings.getString("my_jump_home_args", "");
    }

    public void storeMyJumpHomeArgs(String jump_home_args) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("my_jump_home_args", jump_home_args);
        editor.commit();
    }
}
