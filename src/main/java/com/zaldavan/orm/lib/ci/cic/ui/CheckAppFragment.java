/*
 * Runs the startup screen's update check, then the login checks, then hands control to the hosting
 * activity. After the view is built, a version request goes to the server, and its callback
 * records the app and H5 template versions. The app then either offers an APK update (market link
 * or in-app download and install) or moves on to the H5 template download, md5 check and unzip.
 * Every path ends in startAppChecks and finishCheck, which calls StartActivity.goFirstPage.
 * Downloads run on worker threads and report back through messages 4 to 7 on the main-thread
 * handler and through posted progress updates. dialogState and h5Download decide what the shared
 * dialog buttons do.
 */
package com.zaldavan.orm.lib.ci.cic.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.http.HttpBean;
import com.zaldavan.orm.base.http.HttpFactory;
import com.zaldavan.orm.base.http.HttpTask;
import com.zaldavan.orm.base.http.NetworkUtil;
import com.zaldavan.orm.base.iapp.OnAllCheckOverListener;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.prefer.PreferPJUtils;
import com.zaldavan.orm.base.three.ICountFactory;
import com.zaldavan.orm.base.ui.dialog.ChooseDialog;
import com.zaldavan.orm.base.ui.dialog.ChooseDialogFragment;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.DeviceUtils;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.base.utils.FileUtils;
import com.zaldavan.orm.base.utils.JsonUtils;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.UrlChange;
import com.zaldavan.orm.base.utils.UserAgent;
import com.zaldavan.orm.base.utils.ZipUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.CIGlobalXmlManager;
import com.zaldavan.orm.lib.ci.cic.CIPluginXmlManager;
import com.zaldavan.orm.lib.ci.cic.LoadingView;
import com.zaldavan.orm.lib.ci.http.CIMHttp;
import com.zaldavan.orm.lib.cibase.BaseApplication;
import com.zaldavan.orm.lib.cibase.iapp.AppCheckFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 检查更新
 */

public class CheckAppFragment extends BaseFragment {
    /**
     * 对话框状态 0为app更新，1为下载失败，2为安装apk
     */
    private int dialogState = 0;
    private LoadingView loadingView = null;
    /**
     * Random id created once per view, so that every tracked event of one check run carries the
     * same value.
     */
    private String uuid = null;
    /**
     * Set just before the version request or the offline shortcut; finishCheck uses it to keep the
     * screen up for at least 2000 ms.
     */
    private long startTime = 0;
    /**
     * The pending delayed jump to the first page; it is kept so that a repeated finishCheck or
     * onDestroy can cancel it before it runs.
     */
    private Runnable jumpRunnable = null;
    private ImageView topImage = null;
    private ImageView backgroundImage = null;
    private TextView progressText = null;
    private WebView webView = null;
    /**
     * True when the native layout is shown, false when a WebView page acts as the custom UI and
     * receives progress through callJs.
     */
    private boolean nativeUi = true;
    /**
     * 0 is the native layout with the animated loading view, 2 is a full-screen background image,
     * and any other value with a non-empty URL selects the WebView; 2 falls back to 0 when the
     * image cannot be loaded.
     */
    private int uiType = 0;
    private String appDownUrl;
    private String appVerCode;
    private String appDesc;
    private String h5DownUrl;
    private String h5VerCode;
    private String h5Desc;
    /**
     * Expected md5 of the H5 zip from the server; when empty, downloadH5Template skips the check.
     */
    private String h5Md5;
    private String clientVersion;
    private ChooseDialog forceUpdateDialog = null;
    private ChooseDialog installDialog = null;
    private ChooseDialog errorDialog = null;
    private ChooseDialog forceExitDialog;
    /**
     * Set once an H5 download has started, so that the retry button on the error dialog retries
     * the template instead of the APK.
     */
    private boolean h5Download = false;

    /**
     * Shared by the force-update, install and error dialogs; dialogState tells it which dialog was
     * tapped, because all three use this one listener.
     */
    private ChooseDialog.OnChooseDialogListener dialogListener = new ChooseDialog.OnChooseDialogListener() {

        @Override
        public boolean onChooseDialog(ChooseDialog dialog, int which) {
            if (which == ChooseDialog.DIALOG_OK) {
                // OK on the update dialog, or on the error dialog after a failed APK download,
                // starts or restarts the APK download; returning keeps the activity alive.
                if (dialogState == 0 || (dialogState == 1 && !h5Download)) {
                    startApkDownload();
                    return false;
                } else if (dialogState == 1) {
                    checkH5Update();
                    return false;
                } else if (dialogState == 2) {
                    trackCheckEvent("开始安装apk", "1", "");
                    showProgress(2);
                    FileUtils.installAPK(getApkPath(), getRLActivity());
                } else {
                    return false;
                }
            } else if (dialogState == 0) {
                checkH5Update();
                return false;
            }
            getRLActivity().finish();
            return false;
        }

    };
    /**
     * Bound to the main looper, so that worker threads can show dialogs and continue the flow only
     * through these message codes.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Code 4 comes from a successful APK download; the state is set before show so
                // that the dialog's button installs.
                if (msg.what == 4) {
                    // Skips showing a dialog once the fragment has left its activity.
                    if (isDetached()) {
                        return;
                    }
                    dialogState = 2;
                    installDialog.show();
                } else if (msg.what == 5) {
                    if (isDetached()) {
                        return;
                    }
                    dialogState = 1;
                    errorDialog.show();
                } else if (msg.what == 6) {
                    // 启动启动页检测服务
                    startAppChecks();
                } else if (msg.what == 7) {
                    // Code 7 follows a failed unzip of the H5 template; the activity closes with a
                    // toast instead of starting with a broken template.
                    RLToast.showRLToast(getRLActivity(), getRLActivity().getString(R.string.install_h5_error));
                    getRLActivity().finish();
                }
            } catch (Exception e) {
                logger.e(e);
            }
        }
    };

    /**
     * 不需要count
     */
    @NotProguard
    @Override
    public boolean needCount() {
        return false;
    }

    @NotProguard
    @Override
    public int getLayoutId() {
        return R.layout.check_main;
    }

    @NotProguard
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 弹窗创建
     */
    @NotProguard
    @Override
    protected DialogFragment onCreateDialog(int id, Bundle dialogBundle) {
        // Id 10009 builds a dialog from the bundle keys content, comfirm and nav; with no nav text
        // the cancel button is hidden.
        if (id == 10009) {
            String content = dialogBundle.getString("content");
            String nav = dialogBundle.getString("nav");
            ChooseDialogFragment dialog = ChooseDialogFragment.newInstance(content,
                    getRLActivity().getString(R.string.cw_caf_update));
            dialog.setCancelable(false);
            ChooseDialog chooseDialog = dialog.getCssDialog(getRLActivity());
            chooseDialog.getOKTxt().setVisibility(View.VISIBLE);
            chooseDialog.getOKTxt().setText(StringUtils.nullToString(dialogBundle.getString("comfirm")));
            if (StringUtils.notNull(nav)) {
                chooseDialog.getCancelTxt().setVisibility(View.VISIBLE);
                chooseDialog.getCancelTxt().setText(nav);
            } else {
                chooseDialog.getCancelTxt().setVisibility(View.GONE);
            }
            // Follows the shared listener, except that OK in state 1 sends the version request
            // again instead of restarting a download.
            chooseDialog.setListener(new ChooseDialog.OnChooseDialogListener() {

                @Override
                public boolean onChooseDialog(ChooseDialog dialog, int which) {
                    if (which == ChooseDialog.DIALOG_OK) {
                        if (dialogState == 0) {
                            startApkDownload();
                            return false;
                        } else if (dialogState == 1) {
                            requestVersionCheck();
                            return false;
                        } else if (dialogState == 2) {
                            showProgress(2);
                            FileUtils.installAPK(getApkPath(), getRLActivity());
                        } else {
                            return false;
                        }
                    } else if (dialogState == 0) {
                        checkH5Update();
                        return false;
                    }
                    getRLActivity().finish();
                    return false;
                }
            });
            return dialog;
        }
        return super.onCreateDialog(id, dialogBundle);
    }

    @NotProguard
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new id for each view creation groups this run's tracked events.
        uuid = UUID.randomUUID().toString();
        setStatusBarHoldTxtColorType("1");
        setRLTitle(R.string.cw_check_app_title);
        // The client version compared later against the server's appVersion verCode.
        clientVersion = DeviceUtils.getUpdateClientVersion(getRLActivity());
        loadingView = (LoadingView) mainView.findViewById(R.id.loadingView);
        // 首页
        topImage = (ImageView) mainView.findViewById(R.id.imageView);
        webView = (WebView) mainView.findViewById(R.id.webView);
        // A stored flag of "1" clears the WebView cache before any custom UI page is loaded.
        if ("1".equals(PreferCIUtils.getInstance(getRLActivity()).getDefaultValueByKey("defaultCleanBrowserCache"))) {
            webView.clearCache(true);
        }
        backgroundImage = (ImageView) mainView.findViewById(R.id.background);
        progressText = (TextView) mainView.findViewById(R.id.progressText);
        // 获取自定义ui的url
        String url = PreferCIUtils.getInstance(getRLActivity()).getCheckAppUIUrl();
        // 获取自定义ui类型
        uiType = PreferCIUtils.getInstance(getRLActivity()).getCheckAppUIType();
        // 默认显示原生ui
        if (StringUtils.isNull(url) || uiType == 0 || uiType == 2) {
            // Native UI is used when no custom URL is stored or the type is 0 or 2; only other
            // types with a URL use the WebView.
            nativeUi = true;
        } else {
            nativeUi = false;
        }
        if (nativeUi) {
            if (uiType == 0) {
                mainView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
                // The top image takes 80 percent of the height reported by the loading view, for
                // example 1920 px gives 1536 px.
                param.height = (int) (loadingView.getScreenHeight() * 0.8F);
                topImage.setLayoutParams(param);
                String uri = PreferCIUtils.getInstance(getRLActivity()).getDefaultStartUpPageTopBg();
                if (!StringUtils.isNull(uri)) {
                    int defaultId = R.drawable.orm_app_background;
                    IImage.loadImage(uri, topImage, defaultId, defaultId);
                }
                backgroundImage.setVisibility(View.GONE);
                mainView.findViewById(R.id.iLayout).setVisibility(View.GONE);
            } else {
                mainView.findViewById(R.id.layout).setVisibility(View.GONE);
                mainView.findViewById(R.id.iLayout).setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.VISIBLE);
                // For type 2 the stored URL is a drawable path, not a page.
                Drawable draw = CIMUtil.getDrawableFromPath(getRLActivity(), url);
                if (draw != null) {
                    backgroundImage.setImageDrawable(draw);
                } else {
                    // Falls back to type 0 so that onResume and onPause still drive the loading
                    // view.
                    uiType = 0;
                    backgroundImage.setVisibility(View.GONE);
                }
            }
            webView.setVisibility(View.GONE);
        } else {
            mainView.findViewById(R.id.layout).setVisibility(View.GONE);
            mainView.findViewById(R.id.iLayout).setVisibility(View.GONE);
            // A formatted URL beginning with "/" is a local file path, so the file scheme is added
            // before loading.
            String formatUrl = UrlChange.formatURL(url);
            if (formatUrl.startsWith("/")) {
                formatUrl = "file://" + formatUrl;
            }
            // 加载URL
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            // Keeps every navigation inside this WebView; both overloads are needed because the
            // request-based one is only called on API 21 and later.
            webView.setWebViewClient(new WebViewClient() {

                @TargetApi(21)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    view.loadUrl(request.getUrl().toString());
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.loadUrl(formatUrl);
        }
        // Dialogs must exist before the request, because the HTTP callbacks and worker messages
        // show them directly.
        createDialogs();
        // Refreshes the cached network state that getIS_CONNECTED reads on the next line.
        NetworkUtil.getNetworkInfo(getRLActivity());
        boolean success = NetworkUtil.getIS_CONNECTED();
        startTime = System.currentTimeMillis();
        // Without a connection the version request is skipped and the login checks start at once.
        if (success) {
            showProgress(0);
            // 发送http到服务器
            requestVersionCheck();
        } else {
            startAppChecks();
        }

    }

    @NotProguard
    @Override
    public void onResume() {
        super.onResume();
        // Only type 0 shows the loading view, so only it is started and stopped with the
        // lifecycle.
        if (uiType == 0) {
            loadingView.start();
        }
    }

    @NotProguard
    @Override
    public void onPause() {
        super.onPause();
        if (uiType == 0) {
            loadingView.stop();
        }
    }

    @Override
    public void onDetach() {
        try {
            if (webView != null) {
                // Destroyed on detach; errors are logged so that detaching still completes.
                webView.destroy();
            }
        } catch (Exception e) {
            logger.e(e);
        }
        super.onDetach();
    }

    @NotProguard
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a delayed jump to the first page from running after the fragment is gone.
        if (jumpRunnable != null) {
            handler.removeCallbacks(jumpRunnable);
            jumpRunnable = null;
        }
        // Dismisses any dialog still showing so that none outlives the fragment's window.
        if (forceUpdateDialog != null && forceUpdateDialog.isShowing()) {
            forceUpdateDialog.dismiss();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
        }
        if (forceExitDialog != null && forceExitDialog.isShowing()) {
            forceExitDialog.dismiss();
        }
    }

    @NotProguard
    public static void accessIn(Activity activity) {
        // Opens StartActivity, the host that finishCheck casts the activity to.
        activity.startActivity(new Intent(activity, StartActivity.class));
    }

    /**
     * 版本检测结束后执行登录等检测
     */
    private void startAppChecks() {
        // 判断是否存在登录操作,存在的话就先去做登录的检测
        int defaultLogin = PreferPJUtils.getInstance(getRLActivity()).getSaveLoginStatus();
        // 未保存登录状态
        if (defaultLogin == 0) {
            // With no saved login there is nothing to verify, so the flow finishes with result 0.
            finishCheck(0);
            return;
        }
        showProgress(7);
        // Runs the app-check items from the plugin XML; the listener fires once all of them are
        // over.
        AppCheckFactory.init(getRLActivity(), CIPluginXmlManager.getInstance(getRLActivity()).getAppCheckItems(),
                new OnAllCheckOverListener() {

                    @Override
                    public void onAllCheckOver(boolean success, String loginFailedMsg) {
                        try {
                            if (success) {
                                finishCheck(1);
                            } else {
                                // 检测失败，替换状态为未登录状态
                                RLToast.showRLToast(getRLActivity(), loginFailedMsg);
                                // A failed login check clears both the login status and the
                                // saved-login flag, so the next start takes the result-0 path.
                                PreferPJUtils.getInstance(getRLActivity()).storeLoginStatus(0);
                                PreferPJUtils.getInstance(getRLActivity()).storeSaveLoginStatus(0);
                                finishCheck(2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * @param resultCode 0为未登录，1为登录成功，2为登录失败
     */
    private void finishCheck(final int resultCode) {
        // Time spent since startTime, used to hold the startup screen for at least 2000 ms.
        long egTime = System.currentTimeMillis() - startTime;
        // Example: a check finished after 700 ms posts the jump with a 1300 ms delay; after 2500
        // ms it jumps at once. Any earlier pending jump is removed first so only one runs.
        if (egTime < 2000) {
            if (jumpRunnable != null) {
                handler.removeCallbacks(jumpRunnable);
                jumpRunnable = null;
            }
            jumpRunnable = new Runnable() {
                @Override
                public void run() {
                    if (getRLActivity() != null) {
                        trackCheckEvent("版本检测完成,跳转到首页,1," + resultCode, "1", "");
                        ((StartActivity) getRLActivity()).goFirstPage();
                    }
                }
            };
            // The runnable checks the activity again because it may be gone when the delay ends;
            // the cast requires the host to be StartActivity.
            handler.postDelayed(jumpRunnable, (2000 - egTime));
        } else {
            if (jumpRunnable != null) {
                handler.removeCallbacks(jumpRunnable);
                jumpRunnable = null;
            }
            if (getRLActivity() != null) {
                trackCheckEvent("版本检测完成,跳转到首页,2," + resultCode, "1", "");
                ((StartActivity) getRLActivity()).goFirstPage();
            }
        }
    }

    /**
     * Builds a non-cancelable dialog on the shared listener; an empty cancel text hides the cancel
     * button, which is how single-button dialogs are made.
     */
    private ChooseDialog createChoiceDialog(String content, String cancel, String ok) {
        ChooseDialog dialog = new ChooseDialog(getRLActivity(), content);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getOKTxt().setVisibility(View.VISIBLE);
        dialog.getOKTxt().setText(ok);
        if (StringUtils.isNull(cancel)) {
            dialog.getCancelTxt().setVisibility(View.GONE);
        } else {
            dialog.getCancelTxt().setVisibility(View.VISIBLE);
            dialog.getCancelTxt().setText(cancel);
        }
        dialog.setListener(dialogListener);
        return dialog;
    }

    /**
     * 执行检测更新请求
     */
    private void requestVersionCheck() {
        trackCheckEvent("发送版本检测HTTP请求", "1", "");
        HttpBean dHttpBean = new HttpBean();
        // Short read timeout in HttpBean's units, so that a slow server does not hold the startup
        // screen for long.
        dHttpBean.setReadTimeout(5);
        dHttpBean.setArgs("h5Code", PreferCIUtils.getInstance(getRLActivity()).getH5LastVersion());
        dHttpBean.setArgs("appCode", clientVersion);
        dHttpBean.setArgs("platform", "android");
        dHttpBean.setArgs("type", UserAgent.getUserAgent(getRLActivity()).getTestType());
        // Tells the server whether the H5 zip should be encrypted: "1" when the local encryption
        // setting is on, otherwise "2".
        String encryptType = "2";
        if (PreferCIUtils.getInstance(getRLActivity()).getDefaultWWWZipEncrypt()) {
            encryptType = "1";
        }
        dHttpBean.setArgs("encryptType", encryptType);
        dHttpBean.setArgs("channel", "appmum");
        dHttpBean.setArgs("bundleId",
                BaseApplication.getInstance().getPackageName());
        dHttpBean.setNoCacheRequest(true);
        // Type 1 marks this request; every httpCallback method acts only on beans of this type.
        dHttpBean.setUniqueType(1);
        dHttpBean.setBaseUrl(PreferCIUtils.getInstance(getRLActivity()).getCheckUpdateUrl());
        // Runs the request with httpCallback; the outcome arrives in onHttpExecuteSuccess or
        // onHttpExecuteFailed.
        new HttpTask(dHttpBean, httpCallback, this);
    }

    /**
     * Its status and message fields persist on this one callback object, so the failure handler
     * can read the status parsed in the background.
     */
    CIMHttp httpCallback = new CIMHttp() {

        String status = null;
        String message = null;

        @Override
        public boolean doHttpInBackground(HttpBean dBean, Object waitingInfo) {
            // The base class decides whether the HTTP exchange itself succeeded; success is then
            // narrowed to a status of "1000".
            boolean mark = super.doHttpInBackground(dBean, waitingInfo);// 判断是否成功
            if (dBean.getUniqueType() == 1) {
                logHttpBean(dBean);
                if (mark) {
                    mark = false;
                    // The response must be model.data; any other shape leaves mark false and leads
                    // to the failure path.
                    JSONObject mResult = dBean.getResponseJson();
                    if (mResult != null) {
                        JSONObject obj = mResult.optJSONObject("model");
                        if (obj != null) {
                            obj = obj.optJSONObject("data");
                            if (obj != null) {
                                status = JsonUtils.getString(obj, "status");
                                message = StringUtils.getDecodeText(JsonUtils.getString(obj, "message"));
                                // 针对两种json结构
                                if (StringUtils.isNull(status)) {
                                    // When data has no status, the status and message are read
                                    // from model instead, to support both response layouts.
                                    status = JsonUtils.getString(mResult.optJSONObject("model"), "status");
                                    message = StringUtils.getDecodeText(
                                            JsonUtils.getString(mResult.optJSONObject("model"), "message"));
                                }
                                // Only "1000" fills the version fields and returns true; other
                                // statuses such as "1001" return false with status kept for the
                                // failure handler.
                                if ("1000".equals(status)) {
                                    JSONObject h5Version = obj.optJSONObject("h5Version");
                                    if (h5Version != null) {
                                        h5DownUrl = JsonUtils.getString(h5Version,
                                                "downUrl");
                                        h5VerCode = JsonUtils.getString(h5Version,
                                                "verCode");
                                        h5Desc = JsonUtils.getString(h5Version,
                                                "desc");
                                        h5Md5 = JsonUtils.getString(h5Version,
                                                "md5");
                                    }
                                    JSONObject appVersion = obj.optJSONObject("appVersion");
                                    if (appVersion != null) {
                                        appDownUrl = JsonUtils.getString(appVersion,
                                                "downUrl");
                                        appVerCode = JsonUtils.getString(appVersion,
                                                "verCode");
                                        appDesc = JsonUtils.getString(appVersion,
                                                "desc");
                                    }
                                    return true;
                                }
                            }
                        }
                    } else {
                        // The HTTP layer reported success but gave no JSON, which is tracked as a
                        // timeout.
                        trackCheckEvent("版本检测超时", "0", "");
                    }
                }
            }
            return mark;
        }

        @Override
        public void onHttpExecuteSuccess(HttpBean dBean, Object waitingInfo) {
            // Runs after doHttpInBackground returned true, so the version fields have been filled.
            if (dBean.getUniqueType() == 1) {
                checkUpdateDialog();
                trackCheckEvent("版本检测HTTP请求成功", "1", "");
            }
        }

        @Override
        public void onHttpExecuteFailed(HttpBean dBean, Object waitingInfo) {
            if (dBean.getUniqueType() == 1) {
                // Status "1001" shows the server message with only a confirm button, and
                // confirming exits the whole app.
                if ("1001".equals(status)) {
                    trackCheckEvent("版本检测HTTP请求成功，状态1001", "1", "");
                    forceExitDialog = createChoiceDialog(message, "",
                            getString(R.string.aa_orm_confirm));
                    forceExitDialog.setListener(new ChooseDialog.OnChooseDialogListener() {
                        @Override
                        public boolean onChooseDialog(ChooseDialog dialog, int which) {
                            if (which == ChooseDialog.DIALOG_OK) {
                                BaseApplication.getInstance().exitApp();
                            }
                            return false;
                        }
                    });
                    forceExitDialog.show();
                } else {
                    // Any other failure shows the bean's desc if present and still continues to
                    // the login checks, so a failed version check never blocks startup.
                    if (dBean.getOtherData().get("desc") != null) {
                        RLToast.showRLToast(getRLActivity(), dBean.getOtherData().get("desc").toString());
                        startAppChecks();
                        trackCheckEvent("版本检测HTTP请求失败", "0", dBean.getOtherData().get("desc").toString());
                    } else {
                        trackCheckEvent("版本检测HTTP请求失败", "0", "");
                        startAppChecks();
                    }
                }
            }

        }
    };

    /**
     * 更新进度文字
     */
    private void showProgress(int progerss) {
        // Percent is always 0 here; only download stages use it.
        updateProgressText(progerss, 0);
    }

    /**
     * 比较两个数值大小(int) return值为1表示第一个参数为较小;为-1表示第一个参数为较大;为0表示两个参数一样大
     */
    private int compareInt(int istr, int ivelue) {
        // Returns 1 when the first value is smaller, -1 when it is larger and 0 when they are
        // equal, the reverse of Integer.compare.
        if (istr == ivelue) {
            return 0;
        }
        if (istr > ivelue) {
            return -1;
        }
        return 1;
    }

    /**
     * 判断服务端H5版本是否高于本地版本
     */
    private boolean isNewerVersion(String oldgroups, String newgroups) {
        try {
            // The first argument is the server version and the second the local one; the result is
            // true only when the first is strictly higher. A null or empty server version means no
            // update.
            if (!StringUtils.notNull(oldgroups)) {
                return false;
            }
            int aa = 0;
            int bb = 0;
            int cc = 0;
            // A part that fails to parse stops parsing here and leaves it and later parts at 0;
            // for example "2.x.3" becomes 2.0.0.
            try {
                // 获取当前最新版本
                String[] groups = oldgroups.split("\\.");
                if (groups != null) {
                    if (groups.length > 0) {
                        aa = Integer.parseInt(groups[0]);
                    }
                    if (groups.length > 1) {
                        bb = Integer.parseInt(groups[1]);
                    }
                    if (groups.length > 2) {
                        cc = Integer.parseInt(groups[2]);
                    }
                }
            } catch (Exception e) {
                logger.e(e);
            }
            int ee = 0;
            int ff = 0;
            int gg = 0;
            try {
                String[] groups2 = newgroups.split("\\.");
                if (groups2 != null) {
                    if (groups2.length > 0) {
                        ee = Integer.parseInt(groups2[0]);
                    }
                    if (groups2.length > 1) {
                        ff = Integer.parseInt(groups2[1]);
                    }
                    if (groups2.length > 2) {
                        gg = Integer.parseInt(groups2[2]);
                    }
                }
            } catch (Exception e) {
                logger.e(e);
            }
            // Compared part by part up to three parts, missing parts are 0. Example: "2.1" against
            // "2.0.9" gives 2 = 2, then 1 > 0, so true.
            int aa1 = compareInt(aa, ee);
            if (aa1 == 1) {
                return false;
            } else if (aa1 == -1) {
                return true;
            }
            int bb1 = compareInt(bb, ff);
            if (bb1 == 1) {
                return false;
            } else if (bb1 == -1) {
                return true;
            }
            int cc1 = compareInt(cc, gg);
            if (cc1 == 1) {
                return false;
            } else if (cc1 == -1) {
                return true;
            }
        } catch (Exception e) {
            logger.e(e);
        }
        // Equal versions, and any exception, count as not newer.
        return false;
    }

    /**
     * 判断当前客户端版本是否过低，过低则需要更新APP
     */
    private boolean isOlderVersion(String serviceGroups, String clientGroups) {
        try {
            // The first argument is the server app version and the second the client's. Up to four
            // dot parts are compared, and true means the server is strictly higher. A null or
            // empty server version means no update.
            if (!StringUtils.notNull(serviceGroups)) {
                return false;
            }
            int aa = 0;
            int bb = 0;
            int cc = 0;
            int dd = 0;
            // 获取当前最新版本
            String[] groups = serviceGroups.split("\\.");
            // Any unparsable part in either string reaches the outer catch and returns false,
            // unlike isNewerVersion, which keeps the parts parsed so far.
            if (groups != null) {
                if (groups.length > 0) {
                    aa = Integer.parseInt(groups[0]);
                }
                if (groups.length > 1) {
                    bb = Integer.parseInt(groups[1]);
                }
                if (groups.length > 2) {
                    cc = Integer.parseInt(groups[2]);
                }
                if (groups.length > 3) {
                    dd = Integer.parseInt(groups[3]);
                }
            }
            int ee = 0;
            int ff = 0;
            int gg = 0;
            int hh = 0;
            String[] groups2 = clientGroups.split("\\.");
            if (groups2 != null) {
                if (groups2.length > 0) {
                    ee = Integer.parseInt(groups2[0]);
                }
                if (groups2.length > 1) {
                    ff = Integer.parseInt(groups2[1]);
                }
                if (groups2.length > 2) {
                    gg = Integer.parseInt(groups2[2]);
                }
                if (groups2.length > 3) {
                    hh = Integer.parseInt(groups2[3]);
                }
            }
            int aa1 = compareInt(aa, ee);
            if (aa1 == 1) {
                return false;
            } else if (aa1 == -1) {
                return true;
            }
            int bb1 = compareInt(bb, ff);
            if (bb1 == 1) {
                return false;
            } else if (bb1 == -1) {
                return true;
            }
            int cc1 = compareInt(cc, gg);
            if (cc1 == 1) {
                return false;
            } else if (cc1 == -1) {
                return true;
            }
            int dd1 = compareInt(dd, hh);
            if (dd1 == 1) {
                return false;
            } else if (dd1 == -1) {
                return true;
            }
        } catch (Exception e) {
            logger.e(e);
        }
        return false;
    }

    /**
     * 是否有app更新或者h5更新,更新则弹框显示
     */
    private void checkUpdateDialog() {
        // 检测app的服务器版本号是否比当前高
        if (isOlderVersion(appVerCode, clientVersion)) {
            // State 0 makes the dialog's OK start the update and its cancel continue with the H5
            // check.
            dialogState = 0;
            // A missing or non-http download URL is treated as a store or market link: the button
            // opens it through openMarket and no in-app download happens.
            if (StringUtils.isNull(appDownUrl) || !(appDownUrl.startsWith("http") || appDownUrl.startsWith("https"))) {
                forceUpdateDialog.getOKTxt().setText(getString(R.string.cw_update_market));
                forceUpdateDialog.setListener(new ChooseDialog.OnChooseDialogListener() {
                    @Override
                    public boolean onChooseDialog(ChooseDialog dialog, int which) {
                        if (which == ChooseDialog.DIALOG_OK) {
                            openMarket(appDownUrl);
                        }
                        return false;
                    }
                });
            } else {
                // An http download URL uses the shared listener, so OK downloads the APK in-app.
                forceUpdateDialog.setListener(dialogListener);
                forceUpdateDialog.getOKTxt().setText(getString(R.string.cw_ca_update));
            }
            forceUpdateDialog.show();
        } else {
            checkH5Update();
        }
    }

    /**
     * 更新弹出框的进度数据
     */
    private void updateProgressText(int progress, int percent) {
        // Maps stages 0 to 7 to text, and stages 1 and 3 insert the percent. It touches views, so
        // it must run on the main thread, and worker threads go through postProgress.
        String str = getRLActivity().getString(R.string.cw_check_app_start_check);
        switch (progress) {
            case 0:
                str = getRLActivity().getString(R.string.cw_check_app_start_check);
                break;
            case 1:
                str = String.format(getRLActivity().getString(R.string.cw_check_app_download_apk), "" + percent);
                break;
            case 2:
                str = getRLActivity().getString(R.string.cw_check_app_download_apk_complete);
                break;
            case 3:
                str = String.format(getRLActivity().getString(R.string.cw_check_app_download_h5), "" + percent);
                break;
            case 4:
                str = getRLActivity().getString(R.string.cw_check_app_download_h5_complete);
                break;
            case 5:
                str = getRLActivity().getString(R.string.cw_check_app_update_h5);
                break;
            case 6:
                str = getRLActivity().getString(R.string.cw_check_app_update_h5_complete);
                break;
            case 7:
                str = getRLActivity().getString(R.string.cw_check_app_start_check_complete);
                break;
        }
        // The web UI receives the stage, text and percent as strings through window.cbOnCheckApp.
        if (!nativeUi) {
            callJs("window.cbOnCheckApp", progress + "", str, percent + "");
        }
        progressText.setText(str);
    }

    /**
     * evaluateJs执行在主线程,需要执行切换
     */
    private void postProgress(final int state, final int progress) {
        // Used by the download threads so that view updates and JS calls happen on the main
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateProgressText(state, progress);
            }
        });
    }

    /**
     * 获取apk更新文件名
     */
    private String getApkPath() {
        // The file name comes from the URL's hash, so the same URL maps to the same file, and the
        // hash may be negative, as in "app_-42.apk". appDownUrl must not be null here.
        return DirUtils.getInstance().getBigFileDir() + "app_" + appDownUrl.hashCode() + ".apk";
    }

    /**
     * 创建弹出框
     */
    private void createDialogs() {
        // Update and install dialogs have no cancel button (empty cancel text); the error dialog
        // has cancel, which closes the activity, and retry.
        forceUpdateDialog = createChoiceDialog(getString(R.string.cw_update_force),
                "", getString(R.string.cw_ca_update));
        installDialog = createChoiceDialog(getString(R.string.cw_install_apk),
                "", getString(R.string.cw_ca_install));
        errorDialog = createChoiceDialog(getString(R.string.cw_error_apk),
                getString(R.string.aa_orm_cancel), getString(R.string.aa_orm_try_again));
    }

    /**
     * 开始下载更新文件
     */
    private void startApkDownload() {
        // With no download URL the error dialog is shown at once through message 5.
        if (appDownUrl != null) {
            downloadApk();
        } else {
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * 下载APK更新
     */
    private void downloadApk() {
        // Called from a dialog click on the main thread, so the progress text can be set directly
        // before the worker starts.
        updateProgressText(1, 0);
        trackCheckEvent("开始下载apk", "1", "");
        new Thread() {
            @Override
            public void run() {
                Response response = null;
                try {
                    String path = getApkPath();
                    File fApk = new File(path);
                    // Old APK and temp files are deleted so that a failed download never leaves an
                    // earlier file to be installed.
                    if (fApk.exists()) {
                        fApk.delete();
                    }
                    String tmpfile = path + ".tmp";
                    File tmp = new File(tmpfile);
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                    // A client with longer timeouts than the version request, since the APK is a
                    // large file.
                    OkHttpClient client = HttpFactory.getInstance(getRLActivity()).getClient(30L, 60L, 60L);
                    if (client != null) {
                        Request.Builder builder = new Request.Builder();
                        builder.url(appDownUrl);
                        Call call = client.newCall(builder.build());
                        response = call.execute();
                        if (response.isSuccessful()) {
                            // The body is written to the .tmp file and renamed afterwards, so the
                            // final path only ever holds a completed download.
                            saveResponseBody(response, tmp, 1);
                            logger.d("download---success :" + appDownUrl);
                            // 下载完成后 重命名回去
                            FileUtils.renameFile(tmpfile, path);
                            logger.d("rename---success :" + path);
                            // fApk refers to the final path, so it reflects the renamed file.
                            // Anything under 1 MiB (1048576 bytes) is not taken as an APK, and the
                            // URL is opened in a browser instead.
                            if (fApk.length() < 1024 * 1024) {
                                openBrowser(appDownUrl);
                            } else {
                                // Message 4 switches to the main thread and shows the install
                                // dialog.
                                handler.sendEmptyMessage(4);
                                trackCheckEvent("下载apk成功", "1", "");
                            }
                        } else {
                            logger.e("----response--error--");
                            // A non-2xx response, a missing client or any exception all end in the
                            // error dialog through message 5.
                            handler.sendEmptyMessage(5);
                            trackCheckEvent("下载apk失败", "0", appDownUrl + "请求失败");
                        }
                    } else {
                        logger.e("----response--error--");
                        handler.sendEmptyMessage(5);
                        trackCheckEvent("下载apk失败", "0", "client失败");
                    }
                } catch (Exception e) {
                    logger.e(e);
                    handler.sendEmptyMessage(5);
                    if (e != null) {
                        if (e.getCause() != null) {
                            trackCheckEvent("下载apk失败", "0", e.getCause().toString());
                        } else {
                            trackCheckEvent("下载apk失败", "0", e.toString());
                        }
                    } else {
                        trackCheckEvent("下载apk失败", "0", "发生异常");
                    }
                } finally {
                    try {
                        // Closes the response body on every path, including after a failure.
                        if (response != null && response.body() != null) {
                            response.body().close();
                        }
                    } catch (Exception e2) {
                        logger.e(e2);
                    }
                }
            }

        }.start();
    }

    private void saveResponseBody(Response response, File tmp, final int state) throws IOException {
        // Copies the body to tmp in 8 KiB chunks, posting percent updates for the given stage (1
        // for the APK, 3 for the H5 zip).
        InputStream is = response.body().byteStream();
        BufferedOutputStream buff = new BufferedOutputStream(new FileOutputStream(tmp));
        try {
            byte[] data = new byte[1024 * 8];
            long total = 0;
            int count = 0;
            // contentLength is -1 when the server sends no length; then no percent is posted, and
            // the check below also avoids dividing by zero.
            long rtotal = response.body().contentLength();
            while ((count = is.read(data, 0, data.length)) != -1) {
                buff.write(data, 0, count);
                total += count;
                // Example: 4194304 of 8388608 bytes gives 4194304 * 100 / 8388608 = 50; the
                // product is computed in long so that large files do not overflow.
                if (rtotal > 0) {
                    postProgress(state, (int) (total * 100 / rtotal));
                }
                buff.flush();
            }
        } finally {
            // The nested finally closes the input stream even if closing the output throws.
            try {
                buff.close();
            } finally {
                is.close();
            }
        }
    }

    /**
     * 计算文件的md5值(小写十六进制)
     */
    private String getFileMd5(String path) throws IOException, NoSuchAlgorithmException {
        // Reads the whole file in 8 KiB blocks into an MD5 digest.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream is = new FileInputStream(path);
        try {
            byte[] buf = new byte[1024 * 8];
            int n;
            while ((n = is.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
        } finally {
            is.close();
        }
        StringBuilder sb = new StringBuilder();
        // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters.
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 获取H5模板路径
     */
    private String getH5ZipPath() {
        // Named like the APK path, from the hash of h5DownUrl, which must not be null.
        return DirUtils.getInstance().getBigFileDir() + "h5_" + h5DownUrl.hashCode() + ".zip";
    }

    /**
     * 下载H5更新
     */
    private void downloadH5Template() {
        // Runs on the worker thread started by checkH5Update, so every UI step is posted to the
        // handler.
        trackCheckEvent("开始模板升级", "1", "");
        Response response = null;
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showProgress(3);
                }
            });
            handler.sendMessage(handler.obtainMessage(2, Integer.valueOf(0)));
            logger.d("download---start:" + h5DownUrl);
            trackCheckEvent("模板升级地址:" + h5DownUrl, "1", "");
            // Like the APK path, old zip and temp files are removed first, and the download goes
            // to a .tmp file that is renamed once complete.
            String path = getH5ZipPath();
            File fzip = new File(path);
            if (fzip.exists()) {
                fzip.delete();
            }
            String tmpfile = path + ".tmp";
            File tmp = new File(tmpfile);
            if (tmp.exists()) {
                tmp.delete();
            }
            OkHttpClient client = HttpFactory.getInstance(getRLActivity()).getClient(30L, 60L, 60L);
            if (client != null) {
                Request.Builder builder = new Request.Builder();
                builder.url(h5DownUrl);
                Call call = client.newCall(builder.build());
                response = call.execute();
                if (response.isSuccessful()) {
                    // Stage 3 reports the download percent; stage 4 follows once the body is
                    // saved.
                    saveResponseBody(response, tmp, 3);
                    postProgress(4, 0);
                    trackCheckEvent("模板下载成功", "1", "");
                    logger.d("download---end:" + h5DownUrl);
                    // 下载完成后 重命名回去
                    FileUtils.renameFile(tmpfile, path);
                    // When the server gave an md5, the file's md5 must match it, ignoring case and
                    // surrounding spaces. On a mismatch the zip is deleted and the error dialog
                    // offers a retry, which runs the H5 check again because h5Download is set.
                    if (StringUtils.notNull(h5Md5) && !h5Md5.trim().equalsIgnoreCase(getFileMd5(path))) {
                        FileUtils.deleteFile(path);
                        logger.e("----md5--error--");
                        handler.sendEmptyMessage(5);
                        trackCheckEvent("模板校验失败", "0", h5DownUrl + "md5不一致");
                        return;
                    }
                    logger.d("unzip---start:" + h5DownUrl);
                    postProgress(5, 0);
                    trackCheckEvent("解压模板", "1", "");
                    try {
                        // Unpacks into the template folder, with the same encryption setting that
                        // requestVersionCheck reported to the server.
                        ZipUtils.unZip(path, DirUtils.getInstance()
                                .getTemplateDir(), PreferCIUtils.getInstance(getRLActivity())
                                .getDefaultWWWZipEncrypt());
                        FileUtils.deleteFile(path);
                        logger.d("unzip---end:" + h5DownUrl);
                        // Re-obtains the global XML manager with its flag set to true, after the
                        // new files are in place.
                        CIGlobalXmlManager.getInstance(getRLActivity(), true);
                        // 修改配置
                        PreferCIUtils.getInstance(getRLActivity()).storeH5LastVersion(
                                PreferCIUtils.getInstance(getRLActivity()).getH5Version());
                        // The stored last version is set to getH5Version's value, and
                        // requestVersionCheck sends it as h5Code next time.
                        postProgress(6, 0);
                        trackCheckEvent("模板更新成功", "1", "");
                        // Message 6 resumes the flow on the main thread with the login checks.
                        handler.sendEmptyMessage(6);
                    } catch (Exception ze) {
                        logger.w(ze);
                        // 解压失败，标志h5更新失败
                        PreferCIUtils.getInstance(getRLActivity()).setH5Installed(false);
                        // After marking the H5 template as not installed, message 7 shows a toast
                        // and closes the activity; unzip failures get no retry.
                        handler.sendEmptyMessage(7);
                        trackCheckEvent("模板解压失败", "0", h5DownUrl + "请求失败");
                    }
                } else {
                    // 下载h5模板又HTTP连接错误
                    logger.e("----response--error--");
                    // Failures before the unzip step, such as an HTTP error, a missing client or
                    // any exception, show the retryable error dialog through message 5.
                    handler.sendEmptyMessage(5);
                    trackCheckEvent("模板下载失败", "0", h5DownUrl + "请求失败");
                }
            } else {
                logger.e("----response--error--");
                handler.sendEmptyMessage(5);
                trackCheckEvent("下载模板失败", "0", "client失败");
            }
        } catch (Exception e) {
            logger.e(e);
            handler.sendEmptyMessage(5);
            if (e != null) {
                if (e.getCause() != null) {
                    trackCheckEvent("下载模板失败", "0", e.getCause().toString());
                } else {
                    trackCheckEvent("下载模板失败", "0", e.toString());
                }
            } else {
                trackCheckEvent("下载模板失败", "0", "发生异常");
            }
        } finally {
            try {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            } catch (Exception e2) {
                logger.e(e2);
            }
        }
    }

    /**
     * 打开浏览器
     */
    private void openBrowser(final String path) {
        // Posted to the main looper because the caller is the APK download thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse(path);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // The activity closes after handing the URL to the browser, so the update
                    // continues outside the app.
                    getRLActivity().finish();
                } catch (Exception e) {
                    logger.e(e);
                }
            }
        });
    }

    /**
     * 开始浏览器市场下载
     */
    public void openMarket(String url) {
        try {
            // Runs on the main thread from a dialog click; on success the activity closes.
            Intent intent = new Intent("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getRLActivity().finish();
        } catch (ActivityNotFoundException e) {
            logger.e("===未安装市场===");
            // With no app able to open the URL, a single-button dialog is shown, and confirming it
            // closes the activity.
            ChooseDialog dialog = new ChooseDialog(
                    getRLActivity(), getString(R.string.cw_error_market));
            dialog.getCancelTxt().setVisibility(View.GONE);
            dialog.getOKTxt().setText(R.string.aa_orm_confirm);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setListener(new ChooseDialog.OnChooseDialogListener() {
                @Override
                public boolean onChooseDialog(ChooseDialog dialog, int which) {
                    if (which == ChooseDialog.DIALOG_OK) {
                        getRLActivity().finish();
                    }
                    return false;
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds one text record of the request URL, request headers, status, response headers and
     * body, and records it as an event.
     */
    private void logHttpBean(HttpBean bean) {
        try {
            StringBuffer buff = new StringBuffer();
            buff.append("[url]==");
            buff.append(bean.getBaseUrl());
            buff.append("\n[header]==");
            if (bean.getmHeaderData() != null) {
                Iterator<String> iterator = bean.getmHeaderData().keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    buff.append(key);
                    buff.append("=");
                    buff.append(bean.getmHeaderData().get(key));
                    buff.append("&");
                }
            }
            // A status code of 0 means no HTTP response was received, so an error line replaces
            // the code.
            if (bean.getStatusCode() == 0) {
                buff.append("\n[responseError]==请求超时或者网络不通");
            } else {
                buff.append("\n[responseCode]==");
                buff.append(bean.getStatusCode());
            }
            buff.append("\n[responseHeader]==");
            if (bean.getResponseHeader() != null) {
                Iterator<String> iterator = bean.getResponseHeader().keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    buff.append(key);
                    buff.append("=");
                    buff.append(bean.getResponseHeader().get(key));
                    buff.append("&");
                }
            }
            buff.append("\n[responseData]==");
            buff.append(bean.getResponsetext());
            CIMUtil.recordEvent(BaseApplication.getInstance(), "", "加载页", "检查更新日志", buff.toString());
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 判断当前H5模板内容是否需要更新
     */
    private void checkH5Update() {
        // 检测h5版本号是否需要更新
        if (isNewerVersion(h5VerCode, PreferCIUtils.getInstance(
                getRLActivity()).getH5Version())) {
            // Set before the thread starts, so a later error dialog retries the H5 download rather
            // than the APK.
            h5Download = true;
            // The template download does blocking network and file work, so it runs on its own
            // thread.
            new Thread() {
                public void run() {
                    downloadH5Template();
                }
            }.start();
        } else {
            // No newer template, or an unreadable server version, goes straight to the login
            // checks.
            startAppChecks();
        }
    }

    /** 以下的内容是webView的本地化的通信 */
    /**
     * evaluateJavascript执行有返回值了
     */
    private void evaluateJs(final String js) {
        // API 19 (KitKat) and later evaluate the script directly and log its return value; older
        // versions load the javascript: URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, new ValueCallback() {

                private void logResult(String mResult) {
                    logger.e("exec : " + js + " return : " + mResult);
                }

                @Override
                public void onReceiveValue(Object value) {
                    logResult((String) value);
                }
            });
        } else {
            webView.loadUrl(js);
        }
    }

    // native给js自定义ui的传输数据
    public void callJs(final String method, final String... args) {
        // An empty method name, or the literal text "null", is ignored.
        if (StringUtils.isNull(method) || "null".equals(method)) {
            logger.e("method is null");
            return;
        }
        // Posts to the main thread, because WebView calls must happen there.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.d("---start--exec---" + method + "----");
                String errorMessage = "";
                // In debug builds, a missing JS function makes the page log an error to its
                // console; otherwise the else branch is empty.
                if (logger.debugFlag) {
                    errorMessage = "console.log('error:error = not define the method : " + method + "');";
                }
                // With no arguments, the script calls the function with no parameters, only if the
                // function exists.
                if (args == null || args.length == 0) {
                    String error = "javascript:if(" + method + "){" + method + "();}else{" + errorMessage + "};";
                    evaluateJs(error);
                } else {
                    // Each argument is wrapped in single quotes and joined with commas; for
                    // example "1", "text", "40" become '1','text','40'.
                    StringBuffer buff = new StringBuffer();
                    buff.append("'");
                    buff.append(args[0]);
                    buff.append("'");
                    for (int i = 1; i < args.length; i++) {
                        buff.append(",'");
                        buff.append(args[i]);
                        buff.append("'");
                    }
                    // Gives, for example,
                    // javascript:if(window.cbOnCheckApp){window.cbOnCheckApp('1','text','40');}else{};
                    String error = "javascript:if(" + method + "){" + method + "(" + buff.toString() + ");}else{"
                            + errorMessage
                            + "};";
                    evaluateJs(error);
                }
                logger.d("----end--exec---" + method + "----");
            }
        });
    }

    // 检测事件
    private void trackCheckEvent(String title, String result, String error) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            JSONObject obj = new JSONObject();
            obj.put("title", title);
            // The run's uuid lets the tracking side group all events from one check.
            obj.put("uuid", uuid);
            obj.put("result", result);
            obj.put("error", error);

            // Time with milliseconds, so that close steps of one run keep their order.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String date = format.format(new Date(System.currentTimeMillis()));
            obj.put("time", date);
            obj.put("User-Agent", UserAgent.getUserAgent(getRLActivity()).getUserAgent());
            map.put("data", obj.toString());
            // The whole record is sent as one JSON string under the key "data" of the
            // "checkUpdate" event; any error is only logged, so tracking never interrupts the
            // check.
            ICountFactory.getInstance(getRLActivity()).onEvent(getRLActivity(), "checkUpdate", map);
        } catch (Exception e) {
            logger.e(e);
        }
    }
}
