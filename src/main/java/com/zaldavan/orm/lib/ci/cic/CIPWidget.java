/*
 * Bridges calls from an H5 page to native Android features. Each @ORMPluginInteface method
 * receives the page's arguments as a String array and checks how many there are, reporting bad
 * input through errorCallback. It then reads or writes preference singletons, drives the page
 * chrome through cipCxt, or launches other screens and apps. Many methods answer twice: they
 * return a value and also pass it to execJs under a cipWidget.cb* callback name. jumpPage launches
 * with request code 54700, and onActivityResult matches that code to send cbJumpPage back. Refresh
 * changes are posted to the UI thread, while logout runs on cipCxt's thread pool.
 */
package com.zaldavan.orm.lib.ci.cic;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPlguinConsts;
import com.zaldavan.orm.base.annotation.ORMPluginAction;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.count.OrmCountIml;
import com.zaldavan.orm.base.prefer.PreferBadgedUtils;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.prefer.PreferPJUtils;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.DeviceUtils;
import com.zaldavan.orm.base.utils.FileUtils;
import com.zaldavan.orm.base.utils.JsonUtils;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.UrlChange;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.cic.ui.CIJumpPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类主要是对当前H5页面的一些主要方法实现的插件
 */
@ORMPlguinConsts.Consts({
        // Each entry pairs a short key with a fully qualified class name. The action entry below
        // ties the id CI to CIFragment, the type the refresh methods cast cipCxt.getCIFragment()
        // to.
        @ORMPlguinConsts(key = "fit", value = "com.zaldavan.orm.lib.ci.fit.FitImpl"),
        @ORMPlguinConsts(key = "http", value = "com.zaldavan.orm.lib.cibase.http.HttpExec"),
        @ORMPlguinConsts(key = "download", value = "com.zaldavan.orm.lib.cibase.download.DownloadManager")
})
@ORMPluginAction.Actions(@ORMPluginAction(actionId = "CI", actionValue = "com.zaldavan.orm.lib.ci.cic.CIFragment"))
public class CIPWidget extends CIPlugin {

    // The cipCxt object used throughout is not declared in this class, so it comes from CIPlugin.
    // Nearly every method delegates its work to it or to the preference singletons.
    @NotProguard
    public CIPWidget(CIInterface cip) {
        super(cip);
    }

    @NotProguard
    @Override
    public String getPluginName() {
        // This name matches the cipWidget prefix of every callback name passed to execJs in this
        // class.
        return "cipWidget";
    }

    @NotProguard
    @Override
    public boolean onCreate() {
        // Each lifecycle hook here only logs and returns false. onActivityResult is the only
        // override that does more.
        logger.e("cipwidget onCreate！！！");
        return false;
    }

    @NotProguard
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first. The branch below then reacts only to request
        // code 54700, the code jumpPage passes to startActivityForResult, so results from other
        // launches are ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        //1. 返回跳转结果
        if (requestCode == 54700) {
            try {
                String actionID = "";
                String requestCode1 = "";
                String pageArg = "";
                // A null result intent ends handling after a log line, so the page gets no
                // cbJumpPage callback when the launched screen returns without data.
                if (data != null) {
                    actionID = data.getStringExtra("extra_frag_action");
                    requestCode1 = data.getStringExtra("extra_url");
                    pageArg = data.getStringExtra("extra_page_args");
                } else {
                    logger.e(" intent is null");
                    return;
                }
                if (StringUtils.notNull(actionID)) {
                    // The extras go back in this order: action id, the extra_url value held in
                    // requestCode1, then the page arguments. A missing action id suppresses the
                    // callback entirely.
                    execJs("cipWidget.cbJumpPage", actionID, requestCode1, pageArg);
                } else {
                    logger.e(" actionID is null");
                }
            } catch (Exception e) {
                logger.e(e);
            }
        }
    }

    @NotProguard
    @Override
    public boolean onPause() {
        logger.e("cipwidget onPause！！！");
        return false;
    }

    @NotProguard
    @Override
    public boolean onResume() {
        logger.e("cipwidget onResume！！！");
        return false;
    }

    @NotProguard
    @Override
    public boolean onDestroy() {
        logger.e("cipwidget onDestroy！！！");
        return false;
    }

    /**
     * 1. 获取全局配置信息
     *
     * @param params key可选的值：rootUrl、h5Version、checkUpdateUrl
     *               回调 cbGetGlobalConfig(key, value)
     * @return key对应的value
     */
    @NotProguard
    @ORMPluginInteface
    public String getGlobalConfig(String[] params, CIArgs args) {
        // Missing or empty params are reported through errorCallback and return an empty string,
        // with no cbGetGlobalConfig callback.
        if (params == null || params.length < 1) {
            errorCallback("getGlobalConfig", "getGlobalConfig has error params!!!");
            return "";
        }
        try {
            String key1 = params[0];
            String value = "";
            // Only the three listed keys are looked up. Any other key still triggers the callback
            // with an empty value, e.g. key "foo" sends ("foo", "") and returns "".
            if ("rootUrl".equals(key1)) {
                value = PreferCIUtils.getInstance(cipCxt.getCIActivity()).getRootUrl();
            } else if ("h5Version".equals(key1)) {
                value = PreferCIUtils.getInstance(cipCxt.getCIActivity()).getH5Version();
            } else if ("checkUpdateUrl".equals(key1)) {
                value = PreferCIUtils.getInstance(cipCxt.getCIActivity()).getCheckUpdateUrl();
            }
            execJs("cipWidget.cbGetGlobalConfig", key1, value);
            return value;
        } catch (Exception e) {
            logger.e(e);
        }
        return "";
    }

    /**
     * 1.1 获取app信息，回调 cbGetAppInfo(json)
     */
    @NotProguard
    @ORMPluginInteface
    public String getAppInfo(String[] params, CIArgs args) {
        try {
            // The JSON combines device utilities, stored preferences and the activity's package
            // name. If any lookup or put throws, the error is logged and "" is returned without a
            // callback.
            JSONObject appInfo = new JSONObject();
            appInfo.put("appVersion", DeviceUtils.getUpdateClientVersion(cipCxt.getCIActivity()));
            appInfo.put("appVersionName", DeviceUtils.getAppVersionName(cipCxt.getCIActivity()));
            appInfo.put("appBuildCode", DeviceUtils.getAppVersionCode(cipCxt.getCIActivity()));
            appInfo.put("h5Version", PreferCIUtils.getInstance(cipCxt.getCIActivity()).getH5Version());
            appInfo.put("appName", DeviceUtils.getAppName(cipCxt.getCIActivity()));
            appInfo.put("appBundleId", cipCxt.getCIActivity().getPackageName());
            appInfo.put("appChannel", CIMUtil.getOrmChannel(cipCxt.getCIActivity()));
            // The same serialized JSON string goes to cbGetAppInfo and is returned, so the page
            // can use either path.
            execJs("cipWidget.cbGetAppInfo", appInfo.toString());
            return appInfo.toString();
        } catch (Exception e) {
            logger.e(e);
        }
        return "";
    }

    /**
     * 2. 存储业务key value
     *
     * @param params 格式：key value(数组下标0，下标1)
     */
    @NotProguard
    @ORMPluginInteface
    public void setKeyValue(String[] params, CIArgs args) {
        if (params == null || params.length < 2) {
            errorCallback("setKeyValue", "error params!!!");
            return;
        }
        // Only the key goes through nullToString. The value is stored exactly as received, so a
        // null params[1] reaches storeKeyValue unchanged.
        String key = StringUtils.nullToString(params[0]);
        String value = params[1];
        try {
            // A storage failure is only logged. This method sends no callback on success or
            // failure.
            PreferPJUtils.getInstance(cipCxt.getCIActivity()).storeKeyValue(key, value);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 3. 获取缓存的key对应的value值
     *
     * @param params 格式：key
     * @return key对应的value值，同时回调 cbGetKeyValue(key, value)
     */
    @NotProguard
    @ORMPluginInteface
    public String getKeyValue(String[] params, CIArgs args) {
        if (params == null || params.length < 1) {
            errorCallback("getKeyValue", "error params!!!");
            return "";
        }
        // The key is normalized the same way as in setKeyValue, so both methods address the same
        // stored entry for a given input.
        String key = StringUtils.nullToString(params[0]);
        String value = "";
        try {
            value = PreferPJUtils.getInstance(cipCxt.getCIActivity()).getKeyValue(key);
            // The callback fires only after a successful lookup. If getKeyValue throws, the method
            // logs and returns the initial empty string without calling cbGetKeyValue.
            execJs("cipWidget.cbGetKeyValue", key, value);
            return value;
        } catch (Exception e) {
            logger.e(e);
        }
        return value;
    }

    /**
     * 4. 修改标题栏背景
     */
    @NotProguard
    @ORMPluginInteface
    public void setTitleBarBg(String[] params, CIArgs args) {
        if (params == null || params.length < 1) {
            errorCallback("setTitleBarBg", "error: no args ");
            return;
        }
        try {
            // The raw first parameter is forwarded without parsing, and any exception from the
            // title bar update is logged instead of reaching the caller.
            cipCxt.setCiTitleBarBg(params[0]);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 5. 修改标题栏展示与否
     */
    @NotProguard
    @ORMPluginInteface
    public void hiddenTitleBar(String[] params, CIArgs args) {
        if (params == null || params.length < 1) {
            errorCallback("hiddenTitleBar", "error: no args ");
            return;
        }
        try {
            cipCxt.showCiTitleBar(params[0]);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 6. 隐藏返回按钮
     */
    @NotProguard
    @ORMPluginInteface
    public void hiddenBackBtn(String[] params, CIArgs args) {
        if (params == null || params.length < 1) {
            errorCallback("hiddenBackBtn", "error: no args ");
            return;
        }
        try {
            cipCxt.setCiNavBackBtn(params[0]);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 6.0 设置返回按钮图片
     */
    @NotProguard
    @ORMPluginInteface
    public void setBackBtnImg(String[] params, CIArgs args) {
        if (params == null || params.length < 1) {
            // Errors from this method are reported under the name setCiNavBackBtnImg.
            errorCallback("setCiNavBackBtnImg", "setCiNavBackBtnImg has error params!!!");
            return;
        }
        try {
            cipCxt.setCiNavBackBtnImg(params[0]);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 6.1 隐藏左边菜单
     */
    @NotProguard
    @ORMPluginInteface
    public void hiddenLeftBtn(String[] params, CIArgs args) {
        // Unlike most methods here, params are not checked because nothing is read from them.
        cipCxt.hiddenCiLeftMenu();
    }

    /**
     * 6.2 设置菜单
     *
     * @param params 格式：菜单项目字符串(数组下标0)，可选的菜单参数(数组下标1)
     */
    @NotProguard
    @ORMPluginInteface
    public void setMenu(String[] params, CIArgs args) {
        if (params == null || params.length < 1) {
            errorCallback("setMenu", "error: no args ");
            return;
        }
        String menuStr = params[0];
        // The menu argument is optional; with a single param, null is passed in its place.
        String menuArg = params.length > 1 ? params[1] : null;
        cipCxt.setCiNavMenu(menuStr, menuArg);
    }

    /**
     * 6.3 清除菜单
     */
    @NotProguard
    @ORMPluginInteface
    public void cleanMenu(String[] params, CIArgs args) {
        // Passing null for both the menu string and its argument is how the menu is cleared
        // through the same call setMenu uses.
        cipCxt.setCiNavMenu(null, null);
    }

    /**
     * 8. 修改状态栏背景颜色
     */
    @NotProguard
    @ORMPluginInteface
    public void setStatusBarBgColor(String[] params, CIArgs args) {
        if (params == null || params.length < 1) {
            errorCallback("setStatusBarBgColor", "setStatusBarBgColor has error params!!!");
            return;
        }
        try {
            cipCxt.setStatusBarHoldBgColor(params[0]);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 8.1 修改状态栏字体颜色
     */
    @NotProguard
    @ORMPluginInteface
    public void setStatusBarTxtColorType(String[] params, CIArgs args) {
        if (params == null || params.length < 1) {
            errorCallback("setStatusBarTxtColorType", "setStatusBarTxtColorType has error params!!!");
            return;
        }
        try {
            cipCxt.setStatusBarHoldTxtColorType(params[0]);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 8.2 设置内容页是否扩展内容（"0" 表示扩展）
     */
    @NotProguard
    @ORMPluginInteface
    public void setStatusBarExtend(String[] params, CIArgs args) {
        if (params == null || params.length < 1) {
            errorCallback("setStatusBarExtend", "setStatusBarExtend has error params!!!");
            return;
        }
        try {
            // Only the exact string "0" enables extension. "1", "", "false" or any other value
            // pass false.
            cipCxt.setStatusBarExtend("0".equals(params[0]));
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 9. 获取当前选中的Tab值，回调 cbGetSelectedTab(tab)
     */
    @NotProguard
    @ORMPluginInteface
    public String getSelectedTab(String[] params, CIArgs args) {
        try {
            // The selected tab is read twice, once for the callback and once for the return value,
            // so both normally carry the same tab.
            execJs("cipWidget.cbGetSelectedTab", cipCxt.getSelectedTab());
            return cipCxt.getSelectedTab();
        } catch (Exception e) {
            logger.e(e);
        }
        return "";
    }

    /**
     * 10. 设置当前选中的Tab值
     *
     * @param params 对应的tabItem下标值
     */
    @NotProguard
    @ORMPluginInteface
    public void setSelectedTab(String[] params, CIArgs args) {
        if (params == null || params.length < 1) {
            errorCallback("setSelectedTab", "setSelectedTab has error params!!!");
            return;
        }
        try {
            // The tab index is forwarded as a string without parsing.
            cipCxt.setSelectedTab(params[0]);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 11. 显示左侧按钮
     */
    @NotProguard
    @ORMPluginInteface
    public void showLeftBtn(String[] params, CIArgs args) {
        if (params == null || params.length < 1) {
            errorCallback("showLeftBtn", "error params!!!");
            return;
        }
        String menuStr = params[0];
        // Optional second argument is handled as in setMenu: a missing menuArg becomes null.
        String menuArg = params.length > 1 ? params[1] : null;
        cipCxt.showCiLeftMenu(menuStr, menuArg);
    }

    /**
     * 12. 设置标题
     *
     * @param params 格式：title(头标题文字), subTitle(副标题文字，可选)
     */
    @NotProguard
    @ORMPluginInteface
    public void setTitle(String[] params, CIArgs args) {
        if (params == null || params.length < 1) {
            errorCallback("setTitle", "error: no args ");
            return;
        }
        // With one param the subtitle is passed as null, so a title can be set without a subtitle.
        if (params.length > 1) {
            cipCxt.setCiTitle(params[0], params[1]);
        } else {
            cipCxt.setCiTitle(params[0], null);
        }
    }

    /**
     * 13. 开始刷新当前页面
     */
    @NotProguard
    @ORMPluginInteface
    public void startRefresh(String[] params, CIArgs args) {
        // The fragment call is posted with runOnUiThread so the refresh view is changed on the UI
        // thread. It requires the current fragment to be a CIFragment, because the cast inside the
        // runnable throws otherwise.
        cipCxt.getCIActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CIFragment) cipCxt.getCIFragment()).startRefreshUpdate();
            }
        });
    }

    /**
     * 13.1 开始加载更多
     */
    @NotProguard
    @ORMPluginInteface
    public void startLoadMore(String[] params, CIArgs args) {
        // Same UI-thread posting and CIFragment requirement as startRefresh.
        cipCxt.getCIActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CIFragment) cipCxt.getCIFragment()).startLoadmore();
            }
        });
    }

    /**
     * 13.2 停止刷新
     */
    @NotProguard
    @ORMPluginInteface
    public void stopRefresh(String[] params, CIArgs args) {
        // Same UI-thread posting and CIFragment requirement as startRefresh.
        cipCxt.getCIActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CIFragment) cipCxt.getCIFragment()).stopRefreshUpdate();
            }
        });
    }

    /**
     * 13.3 停止加载
     */
    @NotProguard
    @ORMPluginInteface
    public void stopLoadMore(String[] params, CIArgs args) {
        // Same UI-thread posting and CIFragment requirement as startRefresh.
        cipCxt.getCIActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CIFragment) cipCxt.getCIFragment()).stopLoadmore();
            }
        });
    }

    /**
     * 13.4 设置当前刷新模式，取值 0~3，超出范围按 0 处理
     */
    @NotProguard
    @ORMPluginInteface
    public void setRefreshMode(String[] params, CIArgs args) {
        // Errors from this method are reported under the name setMode.
        if (params == null || params.length <= 0) {
            errorCallback("setMode", "error params!!!!");
            return;
        }
        int mode = 0;
        try {
            // A non-numeric value leaves mode at 0 after logging. The range check then folds
            // anything outside 0..3 to 0: "2" gives 2, while "7", "-1" and "abc" all give 0.
            mode = Integer.parseInt(params[0]);
        } catch (Exception e) {
            logger.e(e);
        }
        if (mode < 0 || mode > 3) {
            mode = 0;
        }
        // The final copy is needed because mode is reassigned above, and Java lets the anonymous
        // Runnable capture only final or effectively final locals.
        final int finalMode = mode;
        cipCxt.getCIActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CIFragment) cipCxt.getCIFragment()).setMode(finalMode);
            }
        });

    }

    /**
     * 13.5 判断当前app是否可以打开第三方的app
     *
     * @param params JSON串，取其中的 android 协议
     * @return "1" 可以打开，"0" 不可以；同时回调 cbCanOpen(协议, 结果)
     */
    @NotProguard
    @ORMPluginInteface
    public String canOpen(String[] params, CIArgs args) {
        if (params == null || params.length <= 0) {
            errorCallback("canOpen", "error params");
            return "0";
        }
        try {
            // params[0] must be a JSON object, and only its android field is used. For example,
            // {"android":"geo:0,0"} builds an ACTION_VIEW intent for that URI.
            JSONObject jsonObject = new JSONObject(params[0]);
            String android = JsonUtils.getString(jsonObject, "android");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(android));
            // resolveActivity returns null when no installed activity can handle the intent, which
            // maps to "0". The same flag is both returned and sent to cbCanOpen with the protocol.
            if(intent.resolveActivity(cipCxt.getCIActivity().getPackageManager()) != null) {
                execJs("cipWidget.cbCanOpen", android, "1");
                return "1";
            } else {
                execJs("cipWidget.cbCanOpen", android, "0");
                return "0";
            }
        } catch (Exception e) {
            // Malformed JSON and any other failure land here. The callback then carries an empty
            // protocol with "0".
            logger.e(e);
            execJs("cipWidget.cbCanOpen", "", "0");
            return "0" ;
        }
    }


    /**
     * 14. 获取登录相关状态
     *
     * @param params 取值：loginStatus，recordLoginStatus 和 userId
     * @return 对应的值，同时回调 cbGetLoginStatus(key, value)
     */
    @NotProguard
    @ORMPluginInteface
    public String getLoginStatus(String[] params, CIArgs args) {
        if (params == null || params.length < 1) {
            errorCallback("getLoginStatus", "error params!!!");
            return "";
        }
        String type = params[0];
        // Each supported key reads a different stored value. An unknown key, or a read that
        // throws, returns "" with no cbGetLoginStatus callback.
        if ("loginStatus".equals(type)) {
            try {
                // Concatenating with "" turns the stored value into text, so a stored 1 is both
                // returned and sent as "1".
                String loginStatus = "" + PreferPJUtils.getInstance(cipCxt.getCIActivity()).getLoginStatus();
                execJs("cipWidget.cbGetLoginStatus", type, loginStatus);
                return loginStatus;
            } catch (Exception e) {
                logger.e(e);
            }
        } else if ("recordLoginStatus".equals(type)) {
            try {
                String loginStatus = "" + PreferPJUtils.getInstance(cipCxt.getCIActivity()).getSaveLoginStatus();
                execJs("cipWidget.cbGetLoginStatus", type, loginStatus);
                return loginStatus;
            } catch (Exception e) {
                logger.e(e);
            }
        } else if ("userId".equals(type)) {
            try {
                String loginStatus = "" + PreferPJUtils.getInstance(cipCxt.getCIActivity()).getRLUserId();
                execJs("cipWidget.cbGetLoginStatus", type, loginStatus);
                return loginStatus;
            } catch (Exception e) {
                logger.e(e);
            }
        } else {
            logger.e("--not---support--this---key--");
        }
        return "";
    }

    /**
     * 14.2 设置登录状态
     *
     * @param params 格式：loginStatus, saveLoginStatus, userId
     */
    @NotProguard
    @ORMPluginInteface
    public void setLoginStatus(String[] params, CIArgs args) {
        if (params == null || params.length < 3) {
            errorCallback("setLoginStatus", "error params!!!");
            return;
        }
        // Each number falls back to 0 when it cannot be parsed. For example, params ("x", "1",
        // "u7") store login status 0, save-login status 1 and user id "u7".
        int loginStatus = 0;
        try {
            loginStatus = Integer.parseInt(params[0]);
        } catch (Exception e) {
            logger.e(e);
        }
        int saveLoginStatus = 0;
        try {
            saveLoginStatus = Integer.parseInt(params[1]);
        } catch (Exception e) {
            logger.e(e);
        }
        String userId = "";
        try {
            userId = params[2];
        } catch (Exception e) {
            logger.e(e);
        }
        //保存登录的用户id
        PreferPJUtils.getInstance(cipCxt.getCIActivity()).storeRLUserId(userId);
        PreferPJUtils.getInstance(cipCxt.getCIActivity()).storeLoginStatus(loginStatus);
        PreferPJUtils.getInstance(cipCxt.getCIActivity()).storeSaveLoginStatus(saveLoginStatus);
    }

    /**
     * 15. 跳转到指定的界面
     *
     * @param params 取值：actionID, url, pageArgs(可含jumpMode), requestCode
     */
    @NotProguard
    @ORMPluginInteface
    public void jumpPage(String[] params, CIArgs args) {
        try {
            if (params == null || params.length < 1) {
                errorCallback("jumpPage", "error: no actionID ");
                return;
            }
            String actionID = params[0];
            // Only the action id is required. url and pageArgs default to null when absent.
            String url = params.length > 1 ? params[1] : null;
            String pageArgs = params.length > 2 ? params[2] : null;
            String requestCode = params.length > 3 ? params[3] : null;
            int jumpMode = 0;
            // jumpMode comes from the jumpMode field of the page-argument JSON, e.g.
            // {"jumpMode":2} gives 2. optInt yields 0 when the field is absent, and invalid JSON
            // is printed and also leaves 0.
            if (StringUtils.notNull(pageArgs)) {
                try {
                    JSONObject jsonObject = new JSONObject(pageArgs);
                    jumpMode = jsonObject.optInt("jumpMode");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //调转页面的实现逻辑
            Intent intent = null;
            intent = CIJumpPage.getJumpIntent(cipCxt.getCIActivity(), actionID, url, pageArgs, null);
            // A null intent from CIJumpPage means nothing is launched and no error reaches the
            // page.
            if (intent != null) {
                // Request code 54700 is the value onActivityResult matches in order to send
                // cbJumpPage back to the page.
                startActivityForResult(intent, 54700, jumpMode);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 16. 获取jumpPage传入当前页面的参数，回调 cbGetJumpPageArgs(args)
     */
    @NotProguard
    @ORMPluginInteface
    public String getJumpPageArgs(String[] params, CIArgs args) {
        // The page bundle is read twice, so the callback and the return value carry the same text
        // unless it changes between the reads.
        execJs("cipWidget.cbGetJumpPageArgs", cipCxt.getPageBundle());
        return cipCxt.getPageBundle();
    }

    /**
     * 17. 登出该app的当前账户
     *
     * @param params 登出类型：0~3，其他按 0 处理
     */
    @NotProguard
    @ORMPluginInteface
    public void logout(final String[] params, CIArgs args) {
        if (params == null || params.length < 1) {
            errorCallback("logout", "error: no args ");
            return;
        }
        // Logout runs on cipCxt's thread pool, so this bridge call returns before logout finishes.
        // params is declared final so the Runnable can read it.
        cipCxt.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String type = params[0];
                // Type "0" and any unrecognized value call logout(0) and fire cbLogout, so "9"
                // behaves like "0". Types "1", "2" and "3" log out with their own number but send
                // no callback.
                if ("0".equals(type)) {
                    cipCxt.logout(0);
                    execJs("cipWidget.cbLogout");
                } else if ("1".equals(type)) {
                    cipCxt.logout(1);
                } else if ("2".equals(type)) {
                    cipCxt.logout(2);
                } else if ("3".equals(type)) {
                    cipCxt.logout(3);
                } else {
                    cipCxt.logout(0);
                    execJs("cipWidget.cbLogout");
                }
                // After every logout type, the user id held by OrmCountIml is cleared to "".
                OrmCountIml.getInstance(cipCxt.getCIActivity()).setUserId("");
                logger.e("cipWidget.logout is call !");
                return;
            }
        });
    }

    /**
     * 18. 跳转到主页面，可选参数会先保存起来
     */
    @NotProguard
    @ORMPluginInteface
    public void jumpHome(String[] params, CIArgs args) {
        try {
            // With no params it jumps directly. Otherwise params[0] is stored through
            // storeMyJumpHomeArgs before the same jump.
            if (params == null || params.length == 0) {
                CIGlobalXmlManager.getInstance(cipCxt.getCIActivity()).jumpHome(cipCxt.getCIActivity());
            } else {
                PreferPJUtils.getInstance(cipCxt.getCIActivity()).storeMyJumpHomeArgs(params[0]);
                CIGlobalXmlManager.getInstance(cipCxt.getCIActivity()).jumpHome(cipCxt.getCIActivity());
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 19. 跳转到登录页面
     */
    @NotProguard
    @ORMPluginInteface
    public void jumpLogin(String[] params, CIArgs args) {
        // No params are read; navigation is left entirely to CIGlobalXmlManager.
        CIGlobalXmlManager.getInstance(cipCxt.getCIActivity()).jumpLogin(cipCxt.getCIActivity());
    }

    /**
     * 20. 检测更新（Android 端无实现）
     */
    @NotProguard
    @ORMPluginInteface
    public void checkUpdate(String[] params, CIArgs args) {
    }

    /**
     * 21. 安装apk
     *
     * @param params apk地址，assets中的apk会先复制到外部存储再安装
     */
    @NotProguard
    @ORMPluginInteface
    public void installApp(String[] params, CIArgs args) {
        try {
            if (params == null || params.length < 1) {
                errorCallback("installApp", "installApp has error params!!!");
                return;
            }
            String apkPath = params[0];
            if (StringUtils.notNull(apkPath)) {
                // The path is formatted before the asset-prefix test, so the test sees the
                // formatted form of the input.
                apkPath = UrlChange.formatURL(apkPath);
                if (apkPath.startsWith("file:///android_asset/")) {//assets里面的路径
                    // Copied into the app's own cache (external before N, where the installer reads a file URI).
                    String filePath = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? cipCxt.getCIActivity().getCacheDir()
                            : cipCxt.getCIActivity().getExternalCacheDir()).getPath() + "/temp.apk";
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        inputStream = cipCxt.getCIActivity().getAssets().open(apkPath.replace("file:///android_asset/", ""));
                        int length = -1;
                        File file = new File(filePath);
                        // createNewFile returns false without error when temp.apk already exists.
                        // The FileOutputStream, opened without append, truncates it, so older
                        // contents are overwritten.
                        file.createNewFile();
                        fileOutputStream = new FileOutputStream(file);
                        byte[] mByte = new byte[8192];
                        // read returns -1 at end of stream, which ends the loop. Each chunk of up
                        // to 8192 bytes is written with its actual length, so the last partial
                        // chunk is copied exactly.
                        while ((length = inputStream.read(mByte)) > 0) {
                            fileOutputStream.write(mByte, 0, length);
                        }
                    } finally {
                        // The nested finally blocks close the output stream first, and they still
                        // close the input stream if closing the output throws.
                        try {
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                    }
                    // From here on, the installer receives the copied file path instead of the
                    // asset URL.
                    apkPath = filePath;
                }
                // Paths outside assets skip the copy and go to installAPK in their formatted form.
                // An empty or null path does nothing.
                FileUtils.installAPK(apkPath, cipCxt.getCIActivity());
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 22. 通过协议调用其他(第三方)程序
     *
     * @param params 0 android 协议; 1 iOS 参数(可选); 2 传递的数据(可选)
     */
    @NotProguard
    @ORMPluginInteface
    public void loadApp(String[] params, CIArgs args) {
        try {
            if (params == null || params.length < 1) {
                errorCallback("loadApp", "loadApp has error params!!!");
                return;
            }
            // Missing optional arguments are passed as empty strings rather than null.
            String iOSID = params.length > 1 ? params[1] : "";
            String Udata = params.length > 2 ? params[2] : "";
            cipCxt.jumpOtherAppScheme(cipCxt.getCIActivity(), params[0], iOSID, Udata);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 26. 关闭当前页面
     *
     * @param params 0 url(可选); 1 关闭的页面数(可选，默认1)
     */
    @NotProguard
    @ORMPluginInteface
    public void closePage(String[] params, CIArgs args) {
        String url = null;
        // The defaults are no url and one page. A non-numeric count keeps 1 after printing the
        // error, while ("", "3") passes url "" and count 3.
        int count = 1;
        if (params != null && params.length > 0) {
            url = params[0];
            try {
                if (params.length > 1) {
                    count = Integer.parseInt(params[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The pre-finish hook receives url and count before the activity is finished with
            // finish(true).
            cipCxt.doClickBackBtnBeforeFinish(url, count);
            cipCxt.getCIActivity().finish(true);
        } catch (Exception e) {
            logger.e(e);
        }
    }


    /**
     * 27. 启动app
     *
     * @param params 0 启动类型：0 根据包名启动，1 根据action启动;
     *               1 类型为0时是包名，类型为1时是action;
     *               2 类型为0时是Activity类名(为空时取启动页)，类型为1时是Intent的JSON配置(category、data);
     *               3 Extra 数据JSON;
     *               4 类型为0时的data地址
     *               启动失败时回调 cbStartApp(错误信息)
     */
    @NotProguard
    @ORMPluginInteface
    public void startApp(String[] params, CIArgs args) {
        if (params == null || params.length < 2) {
            errorCallback("startApp", "startApp has error params!!!");
            return;
        }
        String type = params[0];
        Intent intent = null;
        // An empty or null type leaves intent null, so the check below reports
        // cw_widget_open_error.
        if (TextUtils.isEmpty(type)) {
            // 类型为空时 intent 保持为 null，下面按打开失败处理
        } else if ("0".equals(type)) {
            String pkg = params[1];

            String scheme = null;
            if (params.length > 4) {
                scheme = params[4];
            }
            // For type "0", an empty package fails at once with cw_widget_open_error, before any
            // lookup.
            if (TextUtils.isEmpty(pkg)) {
                execJs("cipWidget.cbStartApp", ResUtils.getRes(cipCxt.getCIActivity()).getString("cw_widget_open_error"));
                return;
            }
            String activWidget = null;
            if (params.length > 2) {
                activWidget = params[2];
            }
            // Without an explicit class name, the package's launcher activity is looked up. A null
            // result, e.g. when the package is not installed, reports cw_widget_app_not_exist.
            if (TextUtils.isEmpty(activWidget)) {
                activWidget = getLauncherActivity(pkg);
            }
            if (TextUtils.isEmpty(activWidget)) {
                execJs("cipWidget.cbStartApp", ResUtils.getRes(cipCxt.getCIActivity()).getString("cw_widget_app_not_exist"));
                return;
            }
            ComponentName componentName = new ComponentName(pkg, activWidget);
            intent = new Intent();
            // The optional fifth param becomes the intent's data URI only when it is present.
            if (scheme != null) {
                intent.setData(Uri.parse(scheme));
            }
            intent.setComponent(componentName);
        } else if ("1".equals(type)) {
            String actionName = params[1];
            // For type "1", the second param is the intent action. The optional third param is
            // JSON applied by applyIntentJson.
            intent = new Intent(actionName);
            String options = null;
            if (params.length > 2) {
                options = params[2];
            }
            if (!TextUtils.isEmpty(options)) {
                intent = applyIntentJson(intent, options);
            }
        } else {
            execJs("cipWidget.cbStartApp", ResUtils.getRes(cipCxt.getCIActivity()).getString("cw_widget_open_error"));
            return;
        }
        if (intent == null) {
            execJs("cipWidget.cbStartApp", ResUtils.getRes(cipCxt.getCIActivity()).getString("cw_widget_open_error"));
            return;
        }
        // Extras from the optional fourth param are added to either kind of intent before launch.
        if (params.length > 3) {
            String dataJsonArr = params[3];
            if (!TextUtils.isEmpty(dataJsonArr)) {
                intent = putExtrasFromJson(intent, dataJsonArr);
            }
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed to start the target as a new task. The message of
            // an ActivityNotFoundException goes to cbStartApp instead of being thrown.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cipCxt.getCIActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            execJs("cipWidget.cbStartApp", e.getMessage());
            return;
        }
    }

    /**
     * 27.1 跳转到欢迎页面
     *
     * @param params 可选参数，传给欢迎页面
     */
    @NotProguard
    @ORMPluginInteface
    public void jumpWelcome(String[] params, CIArgs args) {
        String userId = "";
        // userId stays "" when no param is given.
        if (params != null && params.length > 0) {
            userId = params[0];
        }
        CIGlobalXmlManager.getInstance(cipCxt.getCIActivity()).jumpWelcome(cipCxt.getCIActivity(), userId);
    }


    /**
     * 28. 修改角标数量
     *
     * @param params 格式：key, num
     */
    @NotProguard
    @ORMPluginInteface
    public void updateBadged(String[] params, CIArgs args) {
        // Unlike most methods, a null array or a short one returns silently, without
        // errorCallback.
        if (params == null) {
            return;
        }
        if (params.length < 2) {
            return;
        }
        int num = 0;
        try {
            // An empty or non-numeric count stores 0. For example, ("mail", "5") stores 5 under
            // mail, while ("mail", "x") stores 0.
            if (StringUtils.notNull(params[1])) {
                num = Integer.parseInt(params[1]);
            }
        } catch (Exception e) {
            logger.e(e);
        }
        PreferBadgedUtils.getInstance(cipCxt.getCIActivity()).storeBadgedCount(params[0], num);
    }

    /**
     * 29. 获取WebView宽高，回调 cbGetWindowBounds(width, height)
     */
    @NotProguard
    @ORMPluginInteface
    public void getWindowBounds(String[] params, CIArgs args) {
        try {
            // Width and height are concatenated with "" so they reach the callback as strings.
            execJs("cipWidget.cbGetWindowBounds", "" + cipCxt.getWebViewWidth(), "" + cipCxt.getWebViewHeight());
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 30. 仅 iOS 支持
     */
    @NotProguard
    @ORMPluginInteface
    public void forbidWebViewAtt(String[] params, CIArgs args) {
        logger.e("only support ios device...");
    }

    /**
     * 31. 切换入口
     */
    @NotProguard
    @ORMPluginInteface
    public void testMode(String[] params, CIArgs args) {
        String entry = null;
        String extra = null;
        if (params != null) {
            // Missing entries become null, and a null params array passes both as null.
            entry = params.length >= 1 ? params[0] : null;
            extra = params.length >= 2 ? params[1] : null;
        }
        CIMUtil.changeEntry(cipCxt.getCIActivity(), entry, extra, false);
    }

    /**
     * 32. 显示提示
     *
     * @param params 0 提示内容; 1 位置：top、bottom、center(默认); 2 时长：short(默认)、long
     */
    @NotProguard
    @ORMPluginInteface
    public void toast(String[] params, CIArgs args) {
        if (params == null || params.length <= 0) {
            errorCallback("toast", "error: no args ");
            return;
        }
        String message = params[0];
        String position = params.length > 1 ? params[1] : null;
        String duration = params.length > 2 ? params[2] : null;
        int gravity;
        // An unknown or missing position centers the toast, and only the exact string "long"
        // selects the long duration. For example, ("Saved", "top") shows at the top center for the
        // short duration.
        if ("top".equals(position)) {
            gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if ("bottom".equals(position)) {
            gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else {
            gravity = Gravity.CENTER;
        }
        int length = "long".equals(duration) ? RLToast.LENGTH_LONG : RLToast.LENGTH_SHORT;
        // The text and background colors are taken from the default title bar colors stored in
        // PreferCIUtils.
        RLToast.showRLToast(cipCxt.getCIActivity(), message,
                PreferCIUtils.getInstance(cipCxt.getCIActivity()).getDefaultTitleBarTitleColor(),
                PreferCIUtils.getInstance(cipCxt.getCIActivity()).getDefaultTitleBarBg(), length, gravity);
    }

    /**
     * 33. 关闭提示
     */
    @NotProguard
    @ORMPluginInteface
    public void closeToast(String[] params, CIArgs args) {
        // No params are read.
        RLToast.closeToast();
    }


    /**
     * 获取指定包名应用的启动Activity类名，找不到时返回null
     */
    private String getLauncherActivity(String packageName) {
        PackageInfo pi = null;
        try {
            // Flags of 0 request only basic package info. A missing package throws
            // NameNotFoundException, which is logged, and the method returns null.
            pi = cipCxt.getCIActivity().getPackageManager().getPackageInfo(
                    packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            logger.e(e);
        }
        if (pi == null) {
            return null;
        }
        // The query is limited to MAIN/LAUNCHER activities inside the given package.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pi.packageName);
        PackageManager pManager = cipCxt.getCIActivity().getPackageManager();
        List<ResolveInfo> apps = pManager.queryIntentActivities(intent, 0);
        // A null or empty result list means no launchable activity, so null is returned.
        if (apps != null) {
            if (apps.size() == 0) {
                return null;
            }
        } else {
            return null;
        }
        Iterator<ResolveInfo> it = apps.iterator();
        String activityName = null;

        // Only the first match is used. When a package declares several launcher activities, the
        // one PackageManager lists first wins.
        ResolveInfo ri = it.next();
        if (ri != null) {
            activityName = ri.activityInfo.name;
        }
        return activityName;
    }

    /**
     * 按逗号拆分后逐段解析JSON，把非空的键值放入Intent的Extra
     */
    private Intent putExtrasFromJson(Intent intent, String source) {
        // The source is split on commas and each piece is parsed as its own JSON object, so
        // {"a":"1"},{"b":"2"} adds extras a=1 and b=2. A piece that fails to parse is logged and
        // skipped, and the others still apply.
        String[] params = source.split(",");
        for (int i = 0; i < params.length; i++) {
            try {
                JSONObject jsonObject = new JSONObject(params[i]);
                Iterator<String> keyIterator = jsonObject.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    // optString gives "" for a null value, and any non-string value is added as
                    // its string form. Keys or values that are empty are skipped, and every extra
                    // is added as a String.
                    String value = jsonObject.optString(key);
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        continue;
                    } else {
                        intent.putExtra(key, value);
                    }
                }
            } catch (Exception e) {
                logger.e(e);
            }
        }
        // The same Intent object is changed in place and returned.
        return intent;
    }

    /**
     * 将JSON串拆分填充为Intent，支持数据取值、取类型、取category
     *
     * @param intent
     * @param source
     * @return
     */
    private Intent applyIntentJson(Intent intent, String source) {
        try {
            JSONObject jsonObject = new JSONObject(source);
            // category must be a JSON array; each element's string form is added as a category
            // unless it is empty. If the field is not an array, getJSONArray throws JSONException,
            // which ends parsing.
            if (jsonObject.has("category")) {
                JSONArray category = jsonObject.getJSONArray("category");
                if (category != null) {
                    for (int i = 0; i < category.length(); i++) {
                        Object o = category.opt(i);
                        String ca = o.toString();
                        if (!TextUtils.isEmpty(ca)) {
                            intent.addCategory(ca);
                        }
                    }
                }
            }
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    String mimetype = null;
                    String scheme = null;
                    if (data.has("mimeType")) {
                        mimetype = data.getString("mimeType");
                    }
                    if (data.has("scheme")) {
                        scheme = data.getString("scheme");
                    }

                    // On Android, setData clears any type and setType clears any data, so
                    // setDataAndType is the only way to keep both when both are given. With
                    // neither value set, the intent's data and type are left unchanged.
                    if ((TextUtils.isEmpty(mimetype)) && !(TextUtils.isEmpty(scheme))) {
                        intent.setData(Uri.parse(scheme));
                    } else if ((!TextUtils.isEmpty(mimetype)) && (!TextUtils.isEmpty(scheme))) {
                        intent.setDataAndType(Uri.parse(scheme), mimetype);
                    } else if (!(TextUtils.isEmpty(mimetype)) && (TextUtils.isEmpty(scheme))) {
                        intent.setType(mimetype);
                    }
                }
            }
        } catch (JSONException e) {
            // On malformed JSON, any categories or data applied before the error stay on the
            // intent, which is still returned.
            logger.e(e);
        }
        return intent;
    }
}
