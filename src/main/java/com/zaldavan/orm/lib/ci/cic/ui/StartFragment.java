/*
 * Drives the launch screen. When the view is created it shows or hides the splash image from the
 * app's start-type meta-data, may divert to a debug page, and resets stored config if the client
 * version changed. It then prepares the H5 templates on a background thread. That thread hands a
 * step number to messageHandler, which shows the privacy dialog first. Only after the dialog is
 * accepted, or skipped because none is due, does handleStartStep run: step 1 asks StartActivity to
 * show its fragment, and step 2 runs the app checks and then opens the first page.
 */
package com.zaldavan.orm.lib.ci.cic.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.fit.FitFactory;
import com.zaldavan.orm.base.iapp.OnAllCheckOverListener;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.prefer.PreferPJUtils;
import com.zaldavan.orm.base.ui.dialog.ChooseDialog;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.DeviceUtils;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.base.utils.JsonUtils;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.ZipUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.CIGlobalXmlManager;
import com.zaldavan.orm.lib.ci.cic.CIPluginXmlManager;
import com.zaldavan.orm.lib.cibase.BaseApplication;
import com.zaldavan.orm.lib.cibase.iapp.AppCheckFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartFragment extends BaseFragment {

    /**
     * Splash mode read from the CIP_APPSTART_TYPE meta-data in onViewCreated. It stays 0, which
     * hides the image, when the value is missing or not an integer.
     */
    private int startType = 0;

    /**
     * Messages 1 and 2 carry the start step from the preparation thread, and message 3 only toasts
     * the reset notice. Posting through this handler moves work off the background thread onto the
     * looper of the thread that created the fragment, where the dialog and navigation run.
     */
    private android.os.Handler messageHandler = new android.os.Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                case 2:
                    // 开启隐私提示
                    showPrivacyDialog(msg.what);
                    break;
                case 3:
                    RLToast.showRLToast(getRLActivity(), ResUtils.getRes(getRLActivity()).getString("cw_sf_reset"));
                    break;
            }
        }
    };

    /**
     * 未保存登录状态时直接进入首页，否则先执行应用检查再进入首页
     */
    private void adjustStatusBarHeight() {
        if (PreferPJUtils.getInstance(getRLActivity()).getSaveLoginStatus() == 0) {
            initTitleBar();
        } else {
            AppCheckFactory.init(getRLActivity(), CIPluginXmlManager.getInstance(getRLActivity()).getAppCheckItems(), new OnAllCheckOverListener() {
                @Override
                public void onAllCheckOver(boolean result, String msg) {
                    // A failed check still ends on the first page, but the saved login status is
                    // reset to 0, so the next launch goes straight there without checks.
                    if (!result) {
                        RLToast.showRLToast(getRLActivity(), msg);

                        // 检查未通过，清除保存的登录状态
                        PreferPJUtils.getInstance(getRLActivity()).storeSaveLoginStatus(0);
                    }


                    initTitleBar();
                }
            });
        }
    }

    /**
     * Runs after the privacy step. Step 1 calls showFragment(false, true) on StartActivity, step 2
     * goes through adjustStatusBarHeight to the login check and first page, and step 3 only toasts
     * the reset notice.
     */
    private void handleStartStep(int startStep) {
        if (startStep == 1) {
            ((StartActivity) getRLActivity()).showFragment(false, true);
        } else if (startStep == 2) {
            adjustStatusBarHeight();
        } else if (startStep == 3) {
            RLToast.showRLToast(getRLActivity(), ResUtils.getRes(getRLActivity()).getString("cw_sf_reset"));
        }
    }

    /**
     * Turns every occurrence of tag in content into an unstyled, coloured link that opens url
     * through FitFactory with request code 1000. content must be the builder's own text, since its
     * indexes become span positions. Matches do not overlap: for "A terms and terms" and tag
     * "terms", the spans cover 2–7 and 12–17, and the search resumes at 7 and then at 17.
     */
    private void addLinkSpan(SpannableStringBuilder builder, String content, String tag, final String url) {
        int fromIndex = 0;
        int clickStart;
        while ((clickStart = content.indexOf(tag, fromIndex)) != -1) {
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    FitFactory.getInstance(getRLActivity()).jumpPage(getRLActivity(), "CI", url, "", "", 1000);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, clickStart, clickStart + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getRLActivity().getResources().getColor(R.color.orm_widget_yinsi_link_color)), clickStart, clickStart + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            fromIndex = clickStart + tag.length();
        }
    }

    /**
     * 进入首页
     */
    private void initTitleBar() {
        ((StartActivity) getRLActivity()).goFirstPage();
    }

    @NotProguard
    @Override
    public int getLayoutId() {
        return R.layout.l_welcome_main;
    }

    /**
     * Shows the notice from the stored "privacy" JSON, shaped like
     * {"android":{"info":text,"version":n,"click":[{"tag":word,"url":target}]}}. If the value is
     * empty, lacks the android object or info, or checkYinsi(version) returns false, it goes
     * straight to handleStartStep. Any exception is logged and also continues, so startup does not
     * stall here.
     */
    private void showPrivacyDialog(final int startStep) {
        try {
            String privacyJson = PreferCIUtils.getInstance(getRLActivity()).getDefaultValueByKey("privacy");
            if (StringUtils.isNull(privacyJson)) {
                // 继续
                handleStartStep(startStep);
                return;
            }
            JSONObject json = new JSONObject(privacyJson);
            if (json == null) {
                handleStartStep(startStep);
                return;
            }
            JSONObject android_json = json.optJSONObject("android");
            if (android_json == null) {
                handleStartStep(startStep);
                return;
            }
            String info = JsonUtils.getString(android_json, "info");
            final JSONArray click = android_json.optJSONArray("click");
            final int version = JsonUtils.getInt(android_json, "version");
            if (!PreferPJUtils.getInstance(getRLActivity()).checkYinsi(version)) {
                handleStartStep(startStep);
                return;
            }

            if (StringUtils.isNull(info)) {
                handleStartStep(startStep);
                return;
            }

            ChooseDialog dialog = new ChooseDialog(getContext(), "", getString(R.string.orm_widget_yinsi_dialog_title), getString(R.string.orm_widget_yinsi_dialog_confirm), getString(R.string.orm_widget_yinsi_dialog_cancel));
            SpannableStringBuilder builder = new SpannableStringBuilder(info);
            if (click != null) {
                for (int i = 0; i < click.length(); i++) {
                    JSONObject jo = click.optJSONObject(i);
                    String tag = JsonUtils.getString(jo, "tag");
                    String url = JsonUtils.getString(jo, "url");
                    // Click entries lacking a tag or url are skipped, and the rest link their tag
                    // text inside info.
                    if (StringUtils.isNull(tag) || StringUtils.isNull(url)) {
                        continue;
                    }
                    addLinkSpan(builder, info, tag, url);
                }

            }
            // Made non-cancelable so that one of the two buttons decides whether startup
            // continues.
            dialog.setCancelable(false);
            dialog.getOKTxt().setTextColor(getRLActivity().getResources().getColor(R.color.orm_widget_yinsi_link_color));
            dialog.getContentTxt().setText(builder);
            dialog.getContentTxt().setHighlightColor(Color.TRANSPARENT);
            // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent
            // highlight hides the tint on a tapped link.
            dialog.getContentTxt().setMovementMethod(LinkMovementMethod.getInstance());
            dialog.setListener(new ChooseDialog.OnChooseDialogListener() {
                @Override
                public boolean onChooseDialog(ChooseDialog dialog, int which) {
                    // Declining exits the app. Accepting records the shown version and then
                    // continues with the same step.
                    if (which == ChooseDialog.DIALOG_CANCEL) {
                        // 退出APP
                        BaseApplication.getInstance().exitApp();
                    } else {
                        // 存储记录
                        PreferPJUtils.getInstance(getRLActivity()).storeYinsiStart(version);
                        handleStartStep(startStep);
                    }
                    return false;
                }
            });
            dialog.show();
        } catch (Exception e) {
            logger.e(e);
            handleStartStep(startStep);
        }
    }

    @NotProguard
    @Override
    public boolean needCount() {
        return false;
    }

    @NotProguard
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages, including the delayed start step, so no dialog or navigation
        // happens after the fragment is destroyed.
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(2);
        messageHandler.removeMessages(3);
    }

    @NotProguard
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @NotProguard
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = (ImageView) mainView.findViewById(R.id.imageView);
        try {
            // A meta-data value of "1" shows the image. "0", a missing value or non-numeric text
            // leaves startType at 0 and hides it.
            startType = Integer.parseInt(CIMUtil.getRLMetaDataValue(getRLActivity(), "CIP_APPSTART_TYPE"));
        } catch (Exception e) {
            logger.e(e);
        }
        if (startType == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        setStatusBarHoldTxtColorType("1");

        // The debug entry is taken by default, and a "data" argument of false skips it.
        boolean debug = true;
        if (getArguments() != null) {
            debug = getArguments().getBoolean("data", true);
        }
        if (CIMUtil.needX9X && debug) {
            // When the debug class loads, it opens in NtFragActivity and this activity finishes,
            // which ends the normal start. If loading fails, startup continues.
            try {
                Class<?> debugClazz = Class.forName("com.zaldavan.orm.lib.ci.cic.ui.X9XFragment");
                NtFragActivity.accessIn(getRLActivity(), debugClazz.getName(), null);
                getRLActivity().finish();
                return;
            } catch (Exception e) {
                logger.myerror("找不到调试入口，正常启动");
            }
        }

        // 版本变化时清理配置
        String version = DeviceUtils.getUpdateClientVersion(getRLActivity());

        if (!version.equals(PreferCIUtils.getInstance(getRLActivity()).getAppVersion())) {
            // 保存更新地址
            String rootUrl = PreferCIUtils.getInstance(getRLActivity()).getX9XRootUrl();
            String updateUrl = PreferCIUtils.getInstance(getRLActivity()).getX9XCheckUpdateUrl();
            PreferCIUtils.getInstance(getRLActivity()).clean();
            // 归位
            PreferCIUtils.getInstance(getRLActivity()).storeX9XRootUrl(rootUrl);
            PreferCIUtils.getInstance(getRLActivity()).storeX9XCheckUpdateUrl(updateUrl);
            // 清理
            PreferCIUtils.getInstance(getRLActivity()).setH5Installed(false);
            PreferCIUtils.getInstance(getRLActivity()).storeAppVersion(version);
        }

        new Thread() {
            @Override
            public void run() {
                // Step 2 is used only when templates are read straight from assets, where only the
                // XML managers need loading.
                int startStep = 1;
                if ("file:///android_asset/".equals(DirUtils.getInstance().getTemplateDir())) {
                    CIPluginXmlManager.getInstance(getRLActivity());
                    CIGlobalXmlManager.getInstance(getRLActivity(), true);
                    startStep = 2;
                } else {
                    long startTime = System.currentTimeMillis();
                    // A fresh install clears old templates and the WebView cache before unzipping.
                    // If unzipping fails, the installed flag stays false and the next launch tries
                    // again.
                    if (!PreferCIUtils.getInstance(getRLActivity()).isH5Installed()) {
                        DirUtils.getInstance().cleanAllTemplate();

                        DirUtils.getInstance().deleteWebviewCache();
                        if (CIMUtil.isTestMode(getRLActivity())) {
                            messageHandler.sendEmptyMessage(3);
                        }

                        try {
                            ZipUtils.unZipFromAsset(getRLActivity(), "www.zip", DirUtils.getInstance().getTemplateDir(), true);
                            PreferCIUtils.getInstance(getRLActivity()).setH5Installed(true);
                            CIGlobalXmlManager.getInstance(getRLActivity(), true);
                            PreferCIUtils.getInstance(getRLActivity()).storeH5LastVersion(PreferCIUtils.getInstance(getRLActivity()).getH5Version());
                        } catch (Exception e) {
                            logger.e(e);
                        }
                    } else {
                        CIGlobalXmlManager.getInstance(getRLActivity(), true);
                    }
                    logger.e("---start time--- : " + DirUtils.getInstance().getTemplateDir());
                    CIPluginXmlManager.getInstance(getRLActivity());
                    long duration = System.currentTimeMillis() - startTime;
                    logger.e("---start time--- : " + duration);
                    // Slow preparation skips the extra wait. With 1500 ms of work, step 1 is sent
                    // at once. With 300 ms of work, it is sent after a further 1000 ms, so the
                    // splash stays up about a second.
                    if (duration > 1000) {
                        messageHandler.sendEmptyMessage(1);
                        return;
                    }
                }

                messageHandler.sendEmptyMessageDelayed(startStep, 1000);
            }
        }.start();
    }

}
