/*
 * Base for page plugins: each instance is bound to one host through cipCxt. Subclasses supply a
 * name and four lifecycle callbacks that return a boolean. The helpers here forward launches,
 * script callbacks, toasts and permission requests to that host. The optional hooks for back
 * presses, results, new intents, handler messages and Uri remapping do nothing unless a subclass
 * overrides them. The constructor reads the host's activity, so a host must be available when a
 * plugin is built.
 */
package com.zaldavan.orm.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.utils.PermissionUtils;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.c;
import com.zaldavan.orm.base.utils.logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件基类
 */
@NotProguard
public abstract class CIPlugin {
    /**
     * The host every helper forwards to; the constructor calls getCIActivity on it, so it must be
     * non-null when the plugin is constructed.
     */
    public CIInterface cipCxt;
    protected c mHandler;

    protected boolean mStopped;
    protected boolean mDestroyed;
    protected ResUtils finder;

    public CIPlugin(CIInterface frag) {
        cipCxt = frag;
        mHandler = new c(Looper.getMainLooper());
        finder = ResUtils.getRes(cipCxt.getCIActivity());
    }

    /**
     * Result flags with the same text as RLConst.F_C_SUCCESS and F_C_FAILED: "1" for success, "0"
     * for failure.
     */
    public final static String F_C_SUCCESS = "1";
    public final static String F_C_FAILED = "0";

    protected String pluginName;

    public abstract String getPluginName();

    public abstract boolean onCreate();

    public abstract boolean onResume();

    public abstract boolean onPause();

    public abstract boolean onDestroy();

    /**
     * 返回键按下时插件是否拦截该事件<br>
     *
     * @return true-拦截, false-不拦截（默认）
     */
    public boolean holdBackBtnPress() {
        return false;
    }

    ;

    public void reset() {
    }

    ;

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    ;

    public void onNewIntent(Intent intent) {
    }

    ;

    public void onHandleMessage(Message msg) {
    }

    ;

    /**
     * Shows the toast over the host's activity, so it depends on cipCxt being set.
     */
    public final void showToast(String msg) {
        RLToast.showRLToast(this.cipCxt.getCIActivity(), msg);
    }

    /**
     * 在接口定义不能直接重写startactivity，因为cipCxt可能为null
     */
    public final void startActivity(Intent intent) {
        if (cipCxt == null) {
            return;
        }
        cipCxt.startActivity(intent);
    }

    public final void startActivity(Intent intent, int flag) {
        if (cipCxt == null) {
            return;
        }
        cipCxt.startActivity(intent, flag);
    }

    public final void startActivityForResult(Intent intent, int flag) {
        if (cipCxt == null) {
            return;
        }
        cipCxt.startActivityForResult(this, intent, flag);
    }

    public final void startActivityForResult(Intent intent, int flag, int option) {
        if (cipCxt == null) {
            return;
        }
        cipCxt.startActivityForResult(this, intent, flag, option);
    }

    protected void execJs(String callbackname, String... jsonstr) {
        cipCxt.execJs(callbackname, jsonstr);
    }

    @Deprecated
    protected void execJsSuccess(String callbackname, String jsonImitate) {
        cipCxt.execJs(callbackname, jsonImitate);
    }

    @Deprecated
    protected void execJsSuccess(String jsstr, JSONArray overlays) {
        try {
            // If overlays is null, the exception is thrown inside the try and only logged, so no
            // callback runs in that case.
            cipCxt.execJs(jsstr, overlays.toString());
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @Deprecated
    protected void execJsFail(String jsstr, String error) {
        cipCxt.execJs(jsstr, error);
    }

    @Deprecated
    protected void execJsSuccess(String jsstr, JSONObject json) {
        try {
            cipCxt.execJs(jsstr, json.toString());
        } catch (Exception e) {
            logger.e(e);
        }

    }

    /**
     * Example: with plugin name Camera, jsname open and errMsg denied, this logs "Camera.open :
     * denied" and calls execJsError with "Camera.open : " and "denied".
     */
    public final void errorCallback(String jsname, String errMsg) {
        logger.e(this.getPluginName() + "." + jsname + " : " + errMsg);
        cipCxt.execJsError(this.getPluginName() + "." + jsname + " : ", errMsg);
    }

    ;

    public void requestPermission(PermissionUtils.REQUESTCODE requestcode, PermissionUtils.PermissionGrant grant) {
        cipCxt.requestPermission(requestcode, grant);
    }

    public void requestMultiPermission(PermissionUtils.REQUESTCODE[] recodeList, PermissionUtils.PermissionGrant grant) {
        cipCxt.requestMultiPermission(recodeList, grant);
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public Uri remapUri(Uri uri) {
        return null;
    }

    ;
}
