/*
 * Routes link navigation in the web view and tracks page-load state. The two
 * shouldOverrideUrlLoading forms both lead to handleUrl. It sends tel, geo, mailto, sms and market
 * links to activities and hands other non-web schemes to ciInterface.jumpOtherAppScheme. Web and
 * file URLs are loaded through ciWebView. Page callbacks keep the pageOk and loadError flags and
 * record analytics events. After each finished page they inject the bridge scripts. On a load
 * error the client picks a configured error page, then the bundled orm404/404.html, and otherwise
 * shows a text naming the failing URL.
 */
package com.zaldavan.orm.lib.ci.cic;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.count.OrmCountUtil;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.cibase.BaseApplication;

import java.io.File;
import java.io.IOException;

public class CIWebViewClient extends WebViewClient {

    /**
     * Host the client calls back into for starting activities, the fragment's URLs and page id,
     * the configured error page and app-scheme jumps.
     */
    protected CIInterface ciInterface;

    /**
     * View that loads routed URLs, error pages and error text, and that decides whether focus is
     * requested after the first load.
     */
    protected CIWebView ciWebView;

    /**
     * Cleared in onPageStarted and set in onPageFinished, so it is true only between a finish and
     * the next start.
     */
    private boolean pageOk = false;

    /**
     * Set in onReceivedError; no method of this class clears it, so once true it stays true for
     * this client.
     */
    private boolean loadError = false;

    /**
     * Makes the focus request in onPageFinished happen at most once per client instance.
     */
    private boolean focusRequested = false;

    /**
     * Text that showErrorPage renders when the bundled 404 asset is absent; it stays empty until
     * onReceivedError records a failing URL.
     */
    private String errorPageText = "";

    @NotProguard
    public CIWebViewClient(CIInterface ciInterface, CIWebView ciWebView) {
        this.ciInterface = ciInterface;
        this.ciWebView = ciWebView;
    }

    /**
     * Returns the fragment's source URL, or an empty string when the lookup throws, so the
     * page-count call still gets a string.
     */
    private String sourceUrl() {
        try {
            return ciInterface.getCIFragment().getSourceUrl();
        } catch (Exception e) {
            logger.e(e);
        }
        return "";
    }


    /**
     * Returns false only when StringUtils.isNull reports the URL empty, which leaves that load to
     * the WebView. Every other URL returns true, because it is either handed to another app or
     * loaded by ciWebView itself. A failure to start an activity is logged and still returns true.
     */
    private boolean handleUrl(WebView webview, String url) {
        logger.e("shouldOverrideUrlLoading--->start");
        if (StringUtils.isNull(url)) {
            logger.e("------webview----loadurl----isnull----");
            return false;
        } else {
            if (url.startsWith("tel:")) {
                //提示跳转电话
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    ciInterface.startActivity(intent);
                } catch (Exception e) {
                    logger.e(e);
                }
                return true;
            } else if (url.startsWith("geo:0,0?q=")) {
                //跳转地图
                try {
                    // Only geo URLs starting with 0,0?q= match this branch; other geo: URLs fall
                    // through to the app-scheme jump below.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    ciInterface.startActivity(intent);
                } catch (Exception e) {
                    logger.e(e);
                }
                return true;
            } else if (url.startsWith("mailto:")) {
                //跳转邮箱
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    ciInterface.startActivity(intent);
                } catch (Exception e) {
                    logger.e(e);
                }
                return true;
            } else if (url.startsWith("sms:")) {
                //跳转短信
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String address = null;
                    // The address is the text after the four-character sms: prefix, up to the
                    // first ? if there is one. For sms:12345?body=hi the address is 12345, and a
                    // query that starts with body= supplies the message text after those five
                    // characters.
                    int parmIndex = url.indexOf('?');
                    if (parmIndex == -1) {
                        address = url.substring(4);
                    } else {
                        address = url.substring(4, parmIndex);
                        Uri uri = Uri.parse(url);
                        String query = uri.getQuery();
                        if (query != null) {
                            if (query.startsWith("body=")) {
                                intent.putExtra("sms_body", query.substring(5));
                            }
                        }
                    }
                    intent.setData(Uri.parse("sms:" + address));
                    // The number is passed both in the data URI and as the address extra.
                    intent.putExtra("address", address);
                    intent.setType("vnd.android-dir/mms-sms");
                    ciInterface.startActivity(intent);
                } catch (Exception e) {
                    logger.e(e);
                }
                return true;
            } else if (url.startsWith("market:")) {
                try {
                    // 打开应用市场
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    ciInterface.startActivity(intent);
                } catch (Exception e) {
                    logger.e(e);
                }
                return true;
            } else if (!url.startsWith("file://") && !url.startsWith("http://") && !url.startsWith("https://")) {//打开其他应用
                // Any scheme not matched above and not file, http or https goes to the host's
                // app-scheme jump with empty extra arguments.
                ciInterface.jumpOtherAppScheme(ciInterface.getCIActivity(), url, "", "");
                return true;
            } else {
                // Web and file URLs are loaded through ciWebView instead of returning false, so
                // these loads go through its logging call.
                ciWebView.loadUrlPrintLog(url);
                return true;
            }
        }
    }

    /**
     * Same pattern as sourceUrl: an empty string when the fragment lookup throws.
     */
    private String ccUrl() {
        try {
            return ciInterface.getCIFragment().getCcUrl();
        } catch (Exception e) {
            logger.e(e);
        }
        return "";
    }


    /**
     * Probes the bundled orm404/404.html by opening and closing it. If the asset exists it is
     * loaded; otherwise errorPageText is rendered directly as the page.
     */
    private void showErrorPage() {
        boolean useDefaultErrorPg = false;
        try {
            ciInterface.getCIActivity().getAssets().open("orm404/404.html").close();
            useDefaultErrorPg = true;
        } catch (IOException e) {
            logger.e("asset 没有配置 orm404/401.html ！！！！");
        }

        if (useDefaultErrorPg) {
            logger.e("出现错误后加载 defaultErrorPage");
            ciWebView.loadUrlPrintLog("file:///android_asset/orm404/404.html");
        } else {//直接加载错误响应体
            logger.e("出现错误后加载 recordErrorUrlInfo");
            ciWebView.loadText(errorPageText);
        }
    }

    @NotProguard
    public boolean isLoadError() {
        return loadError;
    }

    @NotProguard
    public boolean isPageOk() {
        return pageOk;
    }

    @Override
    @NotProguard
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    @NotProguard
    public void onPageFinished(WebView view, String url) {
        logger.i("----onPageFinished-----" + url);

        // Cookies are read and logged only for http and https pages.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            CookieManager cookieManager = CookieManager.getInstance();
            String tmpCookies = cookieManager.getCookie(url);
            logger.e("cookie end: " + tmpCookies);
        }

        // 当网页加载完毕后再加载JS进网页
        view.loadUrl(CIPScript.F_CIP_DISPATCHER_SCRIPT);
        // Injected after every finished load, right after the dispatcher script, so each new
        // document gets both scripts before handOnCreate runs.
        view.loadUrl(CIPScript.F_CIP_SCRIPT);
        ciWebView.handOnCreate();
        super.onPageFinished(view, url);

        // Set only after the scripts are queued and handOnCreate has run.
        pageOk = true;

        // Records a finishLoad event, then counts a page switch using this fragment's URLs and
        // page id.
        CIMUtil.recordEvent(BaseApplication.getInstance(), "", "Webview", "finishLoad", url);
        //每一次切换页面，进行页面切换计数统计
        OrmCountUtil.ormPage(ciInterface.getCIActivity(), ccUrl(), 2, sourceUrl(), ccUrl(), 2, 3, ciInterface.getCIFragment().pageId);

        // The flag is set before the check, so a view that declines focus on the first load is not
        // asked again on later loads.
        if (!focusRequested) {
            focusRequested = true;
            if (ciWebView.shouldRequestFocusOnInit()) {
                ciWebView.requestFocusFromTouch();
            }
        }

    }

    @Override
    @NotProguard
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        logger.i("----onPageStarted-----" + url);

        // Reset so isPageOk reads false while a load is in progress; loadError is not touched
        // here.
        pageOk = false;

        CIMUtil.recordEvent(BaseApplication.getInstance(), "", "Webview", "startLoad", url);
    }

    @Override
    @NotProguard
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        CIMUtil.recordEvent(BaseApplication.getInstance(), "", "Webview", "faildLoad", failingUrl);

        // Set before any error-page handling, so isLoadError is true even if the handling below
        // throws.
        loadError = true;

        try {

            logger.e("错误地址: " + failingUrl);
            logger.e("错误编码: " + errorCode);
            logger.e("错误信息: " + description);
            // 获取在http错误的时候需要加载的页面
            String configErrorPage = ciInterface.getErroUrl();

            logger.e("configErrorPage: " + configErrorPage);

            if (failingUrl != null
                    && !failingUrl.equals(configErrorPage)
                    && !failingUrl.equals("file:///android_asset/orm404/404.html")) {
                String txt = "Error Page : " + failingUrl;
                txt = txt.replace(DirUtils.getInstance().getTemplateDir(), "");
                txt = txt.replace("file:///android_asset/", "");
                errorPageText = txt;
            }

            boolean useDefaultErrorPg = false;

            // An empty configured page skips straight to showErrorPage.
            if (StringUtils.notNull(configErrorPage)) {
                // An absolute path is loaded as a file URL only if the file exists; a missing file
                // falls through to showErrorPage.
                if (configErrorPage.startsWith("/")) {
                    File f = new File(configErrorPage);
                    if (f.exists()) {
                        ciWebView.loadUrl("file://" + configErrorPage);
                        return;
                    }
                } else {
                    try {
                        String path = configErrorPage.replace("file:///android_asset/", "");
                        ciInterface.getCIActivity().getAssets().open(path).close();
                        configErrorPage = "file:///android_asset/" + path;
                        useDefaultErrorPg = true;
                    } catch (IOException e) {
                        logger.e("asset 没有配置 orm404/401.html ！！！！");
                    }
                }
            }

            if (useDefaultErrorPg) {
                logger.e("出现错误后加载 defaultErrorPage");
                ciWebView.loadUrlPrintLog(configErrorPage);
            } else {
                showErrorPage();
            }
        } catch (Exception e) {
            logger.e(e);
        }

    }

    /**
     * Converts the request's URL to a string and delegates, so both callback forms share
     * handleUrl.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    @NotProguard
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        logger.e("shouldOverrideUrlLoading--->" + request);
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }


    /**
     * Logs the URL and returns handleUrl's decision; true means the WebView does not load the URL
     * itself.
     */
    @Override
    @NotProguard
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        logger.e("shouldOverrideUrlLoading--->" + url);
        return handleUrl(view, url);
    }

}
