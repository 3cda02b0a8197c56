package com.zaldavan.orm.lib.ci.cic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.cic.CIGlobalXmlManager;
import com.zaldavan.orm.lib.ci.fit.FitImpl;
import com.zaldavan.orm.lib.cibase.utils.UIUtils;

@NotProguard
public class SchemeActivity extends BaseFragmentActivity {

    /** scheme 跳转页面 **/
    private void jumpToNext(final String url, final String args) {
        /** 根据跳转页面，跳转 **/
        new FitImpl().runApp(this);

        // The target page starts 200 ms later from a Handler on this thread, after onCreate has
        // already called finish().
        new Handler().postDelayed(new Runnable() {
            public void run() {
                SchemeActivity.this.startActivity(CIJumpPage.getJumpIntent(getRLActivity(), "CI", url, args, null));

            }
        }, 200);
    }

    /**
     * 以新任务栈启动主页面，并带上 scheme 参数
     **/
    private void jumpToHome(Intent intent, String url, String args) {
        // The home page gets the scheme url and args under these two extra keys.
        intent.putExtra("schemeUrl", url);
        intent.putExtra("schemeArgs", args);
        // NEW_TASK together with CLEAR_TASK removes the existing task, so the home page starts
        // from an empty back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityForResult(intent, 54700, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // The incoming scheme is lowercased before comparison, so a meta-data value with
            // uppercase letters never matches.
            String schemeComponent = CIMUtil.getRLMetaDataValue(this, "CIP_CITP_KEY");

            // Intents with any other action skip straight to finish().
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri data = getIntent().getData();
                logger.e(data);
                String scheme = data.getScheme();
                if (scheme != null) {
                    if (schemeComponent.equals(scheme.toLowerCase())) {
                        final String url = data.getQueryParameter("url");
                        final String args = data.getQueryParameter("args");
                        if (!StringUtils.notNull(url)) {
                            startActivityForPackage(getRLActivity(), getPackageName());
                        } else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("citp://")) {

                            try {
                                Intent homeIntent = CIGlobalXmlManager.getInstance(this).getJumpHomeIntent(this);
                                if (homeIntent != null) {

                                    String className = homeIntent.getComponent().getClassName();
                                    boolean needJump = false;
                                    // For these two host classes a jump needs
                                    // UIUtils.getApplicationSize to exceed 1; for any other home
                                    // class, UIUtils.isActivityLive decides.
                                    if ("com.zaldavan.orm.base.ui.page.NtFragActivity".equals(className)
                                            || "com.zaldavan.orm.lib.ci.cic.ui.CIFragActivity".equals(className)) {
                                        needJump = UIUtils.getApplicationSize(this, Class.forName(className)) > 1;
                                    } else {
                                        needJump = UIUtils.isActivityLive(this, Class.forName(className));
                                    }
                                    /** 主页跳转 **/
                                    if (needJump) {
                                        // Home counts as present, so only the target page is
                                        // started; otherwise home is rebuilt and given the url and
                                        // args.
                                        jumpToNext(url, args);
                                    } else {
                                        jumpToHome(homeIntent, url, args);
                                    }
                                } else {
                                    // A null home intent means the page type in the global XML
                                    // produced none; this is logged and the user sees an error
                                    // toast.
                                    logger.e("-------------------------------------------------");
                                    logger.e("-----pageType--- is error in -----global.xml-----");
                                    logger.e("-------------------------------------------------");
                                    RLToast.showRLToast(this, ResUtils.getRes(this).getString("cw_error_propety"));
                                }
                            } catch (Exception e) {
                                logger.e(e);
                            }

                        } else {
                            startActivityForPackage(getRLActivity(), getPackageName());
                        }

                    } else {
                        logger.e("scheme is error!!!!");
                    }
                }

            }

        } catch (Exception e) {
            logger.e(e);
        }
        // Runs after every branch, including caught exceptions, so this activity never stays on
        // screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * 启动程序
     *
     * @param packageName
     */
    public static void startActivityForPackage(Context context, String packageName) {
        try {
            // Any exception thrown while resolving or starting the launch intent is caught and
            // printed.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
