package com.zaldavan.orm.lib.ci.cic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.utils.UserAgent;
import com.zaldavan.orm.base.utils.logger;

/**
 * The page's web view: its clients, the JavaScript bridge the injected script talks to
 * ("cipOrmJSBridge"), the plugin manager, and the calls back into the page.
 */
@NotProguard
public class CIWebView extends WebView {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    public CIManager pluginManager;
    private CIChromeClient chrome;
    private CIInterface ciInterface;

    public CIWebView(Context context) {
        super(context);
    }

    public CIWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CIWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the page up; forbidden "1" builds no plugins.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(CIInterface ci, String forbidden) {
        ciInterface = ci;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUserAgentString(UserAgent.getUserAgent(getContext()).getUserAgent());
        setWebViewClient(new CIWebViewClient(ci, this));
        chrome = new CIChromeClient(ci, this);
        setWebChromeClient(chrome);
        addJavascriptInterface(new JBrideJavascriptInterface(this), "cipOrmJSBridge");
        pluginManager = new CIManager(this, ci);
        pluginManager.addJavascriptInterface(forbidden);
    }

    public CIManager getCIManager() {
        return pluginManager;
    }

    public CIChromeClient getChromeClient() {
        return chrome;
    }

    public void loadUrlPrintLog(String url) {
        logger.i("loadUrl: " + url);
        loadUrl(url);
    }

    public void loadText(String text) {
        loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
    }

    public boolean shouldRequestFocusOnInit() {
        return true;
    }

    public void handOnCreate() {
        if (pluginManager != null) pluginManager.onCreate();
    }

    public void handPause() {
        if (pluginManager != null) pluginManager.onPause();
    }

    public void handResume() {
        if (pluginManager != null) pluginManager.onResume();
    }

    public void handDestroy() {
        if (pluginManager != null) pluginManager.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        if (pluginManager != null) pluginManager.onNewIntent(intent);
    }

    /**
     * Goes back in the page history; false when there is none.
     */
    public boolean backHistory() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * The title bar's back button: a plugin may keep it, then the page history goes back, then
     * the page closes.
     */
    public void doTitlebarBack() {
        if (pluginManager != null && pluginManager.holdBackBtnPress(true)) return;
        if (!backHistory() && ciInterface != null) {
            ciInterface.getCIActivity().finish(true);
        }
    }

    private static String quote(String arg) {
        if (arg == null) return "''";
        return "'" + arg.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'";
    }

    /**
     * Calls the page function `method` with the args as strings, when the page defines it; from
     * any thread, run on the main one.
     */
    public void execJs(final String method, final String... args) {
        StringBuilder call = new StringBuilder();
        for (int i = 0; args != null && i < args.length; i++) {
            if (i > 0) call.append(',');
            call.append(quote(args[i]));
        }
        String missing = logger.debugFlag ? "console.log('error:error = not define the method : " + method + "');" : "";
        run("javascript:if(typeof " + method + " === 'function'){" + method + "(" + call + ");}else{" + missing + "};");
    }

    /**
     * Tells the page's console of a plugin's error: event is "plugin.method : ".
     */
    public void execJsError(String event, String errorMsg) {
        run("javascript:console.error(" + quote(event + errorMsg) + ");");
    }

    private void run(final String script) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }
}
