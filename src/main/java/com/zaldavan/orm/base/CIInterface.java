/*
 * Declares what a host page offers its plugins: access to the fragment, activity, web view and
 * thread pool, calls that run script callbacks in the page, activity launching, and control of the
 * title bar, menus, status bar and dialogs. It also covers permission requests. CIPlugin keeps one
 * as cipCxt and sends its launches, script callbacks, toasts and permission requests through it.
 */
package com.zaldavan.orm.base;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.base.utils.PermissionUtils;

import java.util.concurrent.ExecutorService;

@NotProguard
public interface CIInterface {
    @NotProguard
    public BaseFragment getCIFragment();

    @NotProguard
    public BaseFragmentActivity getCIActivity();

    /**
     * Runs the named page callback with any number of string arguments; CIPlugin passes JSON text
     * here as those arguments.
     */
    @NotProguard
    public void execJs(String eventName, String... args);

    /**
     * CIPlugin.errorCallback calls this with a first argument made of the plugin name, a dot, the
     * method name and a trailing colon, and the raw message as the second.
     */
    @NotProguard
    public void execJsError(String eventName, String msg);

    @NotProguard
    public void startActivity(Intent intent);

    @NotProguard
    public void startActivity(Intent intent, int flag);

    /**
     * CIPlugin passes itself as who, so each launch carries the plugin that asked for it; flag and
     * flag2 arrive unchanged from the plugin's own arguments.
     */
    @NotProguard
    public void startActivityForResult(CIPlugin who, Intent intent, int flag);

    @NotProguard
    public void startActivityForResult(CIPlugin who, Intent intent, int flag, int flag2);

    @NotProguard
    public void jumpCorpImageActivity(CIPlugin who, String path, double ratio, boolean needCrop, int flag);

    @NotProguard
    public boolean isActivityPaused();

    @NotProguard
    public void setActivityResultCallback(CIPlugin callback);

    @NotProguard
    public void jumpOtherAppScheme(Context context, String type, String pkgName, String url);

    @NotProguard
    public void setCiNavBackBtnImg(String imgUrl);

    @NotProguard
    public void setCiNavBackBtn(String title);

    @NotProguard
    public void setCiNavMenu(String menu, String title);

    @NotProguard
    public void setCiTitleBarBg(String barBg);

    @NotProguard
    public void showCiLeftMenu(String type, String args);

    @NotProguard
    public void hiddenCiLeftMenu();

    @NotProguard
    public void setCiTitle(String title, String subTitle);

    @NotProguard
    public void showCiTitleBar(String flag);

    @NotProguard
    public String getErroUrl();

    @NotProguard
    public void logout(int flag);

    @NotProguard
    public Object onMessage(String id, Object data);

    @NotProguard
    public void setSelectedTab(String type);

    @NotProguard
    public String getSelectedTab();

    @NotProguard
    public String getWebViewUrl();

    @NotProguard
    public ExecutorService getThreadPool();

    @NotProguard
    public ViewGroup getWebView();

    @NotProguard
    public ViewGroup getRLTitleMainLayout();

    @NotProguard
    public int getWebViewWidth();

    @NotProguard
    public int getWebViewHeight();

    @NotProguard
    public int getWebViewContentHeight();

    @NotProguard
    public float getWebViewScale();

    /**
     * CIPlugin.requestPermission and requestMultiPermission forward here unchanged, so the grant
     * callback is whatever the plugin supplied.
     */
    @NotProguard
    public void requestPermission(PermissionUtils.REQUESTCODE requestcode, PermissionUtils.PermissionGrant grant);

    @NotProguard
    public void requestMultiPermission(PermissionUtils.REQUESTCODE[] recodeList, PermissionUtils.PermissionGrant grant);

    @NotProguard
    public void setStatusBarHoldTxtColorType(String type);

    @NotProguard
    public void setStatusBarHoldBgColor(String holdColor);

    @NotProguard
    public void setStatusBarExtend(boolean destroyIfExit);

    @NotProguard
    public void doClickBackBtnBeforeFinish(String callback, int param);

    @NotProguard
    public void showCiBufferDialog();

    @NotProguard
    public void dismissCiBufferDialog();

    @NotProguard
    public String getPageBundle();

}
