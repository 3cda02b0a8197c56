/*
 * Base activity that styles a translucent status bar and a title bar from stored preferences,
 * shows a loading dialog, passes runtime permission results to a callback, and wraps activity
 * launches and finishes with JumpMode calls. Settings are read in onCreate and applied when
 * setContentView(int) runs initBars, so the statusBarTranslucent flag is set before any layout is
 * inflated. Launches go through startActivity(Intent, int), which adds to the intent the class of
 * the fragment stored under the tag "tag". Back presses and the title bar back button both end in
 * finish(true), which runs JumpMode's exit steps around finish(). Many title bar helpers look
 * views up by id and skip the work, or catch the error, when the layout lacks them.
 */
package com.zaldavan.orm.base.ui.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavan.orm.base.R;
import com.zaldavan.orm.base.abug.AndroidBug5497Workaround;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.three.ICountFactory;
import com.zaldavan.orm.base.ui.dialog.ChooseDialog;
import com.zaldavan.orm.base.ui.dialog.LoadingDialog;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.JsonUtils;
import com.zaldavan.orm.base.utils.JumpMode;
import com.zaldavan.orm.base.utils.PermissionUtils;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StatusBarUtil;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

import org.json.JSONObject;

/**
 * Framework基类Activity
 */
public class BaseFragmentActivity extends FragmentActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {
    
    /**
     * Created at the end of onCreate. It stays null if onCreate finishes early, and showLoading
     * and dismissLoading skip a null dialog.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Callback of the most recent permission request. Each request overwrites it, so only the
     * latest caller receives onRequestPermissionsResult.
     */
    private PermissionUtils.PermissionGrant permissionGrant;
    /**
     * Returned by getCurrentFragment. Nothing in this class assigns it, so it stays null unless a
     * subclass sets it.
     */
    @NotProguard
    protected Fragment currentFragment = null;
    /**
     * Read from preferences in onCreate. When false, the window flag, the workaround call, the
     * height adjustment, the hold colour and the text colour type are all skipped, and
     * setStatusBarExtend hides the status bar placeholder.
     */
    private boolean statusBarTranslucent = true;
    
    /**
     * Applies the stored bar and title preferences after the layout is inflated; called from
     * setContentView(int). The steps run in order inside one try, so an exception in any step
     * stops the remaining ones. The extend flag passed on is true only when the stored value is
     * exactly "0".
     */
    private void initBars(){
        try {
            logger.e("00000900000");
            if(statusBarTranslucent){
                AndroidBug5497Workaround.a(this);
            }
            adjustStatusBarHeight();
            setStatusBarExtend("0".equals(PreferCIUtils.getInstance(this)
                    .getDefaultStatusBarExtend()));
            setStatusBarHoldBgColor(PreferCIUtils.getInstance(this)
                    .getDefaultStatusBarBgColor());
            setStatusBarHoldTxtColorType(PreferCIUtils
                    .getInstance(this).getDefaultStatusBarTxtColorType());
            
            // The title bar background is applied only when the layout contains rl_titlebar_main.
            // The title colour and back image helpers do their own null checks.
            View titleBarBg = getRLTitleMainLayout();
            if (titleBarBg != null) {
                CIMUtil.setViewBackground(this.getRLActivity(), titleBarBg,
                        PreferCIUtils.getInstance(this)
                                .getDefaultTitleBarBg());

            }
            // 标题色
            setRLTitleColor(PreferCIUtils.getInstance(this.getRLActivity())
                    .getDefaultTitleBarTitleColor());
            // 返回按钮图片
            setBackBtnImg(PreferCIUtils.getInstance(this.getRLActivity())
                    .getDefaultTitleBarBackBtnImg());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * 打开三方scheme
     * 
     * @param context 上下文
     * @param url 目标url
     * @param toastMsg 提示语
     * @param downloadUrl 目标ppurl地址
     * @param urlParam 要附件的参数
     */
    @NotProguard
    public void jumpOtherAppScheme(Context context, String url,
            String toastMsg, String downloadUrl, String urlParam) {
        openAppScheme(context, url, toastMsg, downloadUrl, urlParam);
    }
    
    private void openAppScheme(Context context, String url,
            String toastMsg, String downloadUrl, String urlParam) {
        if (StringUtils.notNull(url)) {
            if (url.startsWith("{") && url.endsWith("}")) {
                try {
                    JSONObject jsonObject = new JSONObject(url);
                    url = JsonUtils.getString(jsonObject, "android");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        if (StringUtils.notNull(downloadUrl)) {
            if (downloadUrl.startsWith("{") && downloadUrl.endsWith("}")) {
                try {
                    JSONObject jsonObject = new JSONObject(downloadUrl);
                    downloadUrl = JsonUtils.getString(jsonObject, "android");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            if (StringUtils.notNull(url)) {
                /* 白名单 */
                String cip_appwhite = CIMUtil.getRLMetaDataValue(
                        context, "CIP_APPWHITE_KEY");
                boolean isWhite = false;
                if (StringUtils.notNull(cip_appwhite)) {
                    if (cip_appwhite.contains(",")) {
                        String[] urls = cip_appwhite.split(",");
                        for (String string : urls) {
                            if (url.startsWith(string)) {
                                isWhite = true;
                                break;
                            }
                        }
                    } else {
                        if (url.startsWith(cip_appwhite)) {
                            isWhite = true;
                        }
                    }
                } 
                // market:, http: and https: URLs are always allowed, even when no list is
                // configured.
                if(!isWhite&&(url.startsWith("market://")||url.startsWith("http://")||url.startsWith("https://"))){
                    isWhite=true;
                }
                
                if (isWhite) {
                    try {
                        if (StringUtils.notNull(urlParam)) {
                            // The parameters are concatenated as-is, so the caller supplies any
                            // "?" or "&".
                            url += urlParam;
                        }
                        logger.e(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        final Uri rawUri = Uri.parse(url);
                        intent.setData(rawUri);
                        // Launch failures, such as no installed app handling the scheme, fall
                        // through to the catch below.
                        context.startActivity(intent);
                    } catch (Exception e) {
                        logger.e(e);
                        if (StringUtils.isNull(downloadUrl)) {
                            RLToast.showRLToast(context, StringUtils.isNull(toastMsg)?ResUtils.getRes(BaseFragmentActivity.this).getString("cw_bfa_app_not_install"):toastMsg);
                        } else {
                            // Only one ChooseDialog is kept; a showing one is dismissed before it
                            // is replaced.
                            if (null != chooseDialog && chooseDialog.isShowing()) {
                                chooseDialog.dismiss();
                                chooseDialog = null;
                            }

                            chooseDialog = new ChooseDialog(this.getRLActivity(),
                                    toastMsg);
                            chooseDialog.setCancelable(false);
                            // Copied into a final local because the anonymous listener cannot
                            // capture the reassigned parameter.
                            final String tmpDown = downloadUrl;
                            chooseDialog
                                    .setListener(new ChooseDialog.OnChooseDialogListener() {
                                        @Override
                                        public boolean onChooseDialog(
                                                ChooseDialog view, int whichButton) {
                                            // Only button 1 acts. It opens the download URL with
                                            // ACTION_VIEW through this activity's startActivity
                                            // override; a failure there is only printed.
                                            if (1 == whichButton) {
                                                try {
                                                    Intent in = new Intent();
                                                    in.setAction(Intent.ACTION_VIEW);
                                                    in.setData(Uri
                                                            .parse(tmpDown));
                                                    BaseFragmentActivity.this
                                                            .startActivity(in);
                                                } catch (Exception ee) {
                                                    ee.printStackTrace();
                                                }
                                            }
                                            return false;
                                        }
                                    });

                            chooseDialog.show();
                        }
                    }
                } else {
                    // Disallowed schemes are logged and answered with an error toast; nothing is
                    // launched.
                    logger.e("-------------不支持打开的应用scheme--url : " + url);
                    RLToast.showRLToast(context, ResUtils.getRes(BaseFragmentActivity.this).getString("cw_bfa_error_oper"));
                }
            } else {
                // A null or empty url is only logged, with no toast.
                logger.e("----------url 不能为空！");
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }
    
    /**
     * Shared by openAppScheme and onDestroy; onDestroy dismisses it and clears the reference.
     */
    ChooseDialog chooseDialog = null;
    
    /**
     * Sets the statusBarHold placeholder's height to the status bar height reported by
     * StatusBarUtil. It is skipped when the bar is not translucent or the view is missing.
     */
    private void adjustStatusBarHeight(){
        try{
            if(statusBarTranslucent){
                View view = findViewById(R.id.statusBarHold);
                if(view!=null){
                    ViewGroup.LayoutParams paramsView = view.getLayoutParams();
                    paramsView.height = StatusBarUtil.getStatusBarHeight(getRLActivity());
                    logger.e("---status bar height--"+paramsView.height);
                    view.setLayoutParams(paramsView);
                    view.invalidate();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * 获取当前Fragment
     * 
     * @return
     */
    @NotProguard
    public Fragment getCurrentFragment() {
        
        return currentFragment;
    }

    /**
     * 获取当前activity对象
     * @return 当前Activity对象
     */
    @NotProguard
    public Activity getRLActivity() {

        return this;
    }

    /**
     * 获取左边按钮 View
     * @return 按钮布局
     */
    @NotProguard
    public View getLeftLayout() {

        return findViewById(R.id.rl_left_layout);
    }

    /**
     * 获取左边按钮image
     * @return 按钮图片
     */
    @NotProguard
    public ImageView getLeftImage() {

        return (ImageView) findViewById(R.id.rl_left_image);
    }

    /**
     * 获取左边按钮文字
     * @return 按钮文字
     */
    @NotProguard
    public TextView getLeftText() {

        return (TextView) findViewById(R.id.rl_left_text);
    }

    /**
     * 获取标题布局
     * @return
     */
    @NotProguard
    public View getRLTitleMainLayout() {

        return findViewById(R.id.rl_titlebar_main);
    }

    /**
     * 获取右边按钮文字
     * @return
     */
    @NotProguard
    public TextView getRightText() {

        return (TextView) findViewById(R.id.rl_right_text);
    }

    /**
     * 获取右边按钮布局
     * @return
     */
    @NotProguard
    public View getRightLayout() {

        return findViewById(R.id.rl_right_layout);
    }

    /**
     * 获取右边按钮image
     * @return 按钮图片
     */
    @NotProguard
    public ImageView getRightImage() {

        return (ImageView) findViewById(R.id.rl_right_image);
    }

    /**
     * 显示等待框, 默认可以取消
     * 
     * @return void
     */
    @NotProguard
    public void showLoading() {
        
        // Defaults to cancelable, both by the back key and by touching outside.
        showLoading(true);
    }

    /**
     * 显示等待框
     * 
     * @param cancelable
     *            等待框是否能够取消
     * @return void
     */
    @NotProguard
    public void showLoading(boolean cancelable) {

        try {
            if (loadingDialog != null) {
                // When the dialog is already showing, the call only logs, so the visible dialog
                // keeps its cancelable setting.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.setCancelable(cancelable);
                    loadingDialog.setCanceledOnTouchOutside(cancelable);
                    loadingDialog.show();
                } else {
                    logger.e("loading dialog is show!!!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏等待框
     * 
     * @return void
     */
    @NotProguard
    public void dismissLoading() {

        try {
            if (loadingDialog != null) {
                // Calling this when nothing is shown only logs, so onDestroy can call it
                // unconditionally.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();

                } else {
                    logger.e("loading dialog not show!!!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 显示对话框
     */
    @NotProguard
    public void showRlDialog(int id, Bundle args) {
        try {
            // Removing first discards any cached managed dialog, so onCreateDialog builds a fresh
            // one with the new args instead of reusing the old instance.
            dismissRlDialog(id);
            showDialog(id, args);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 隐藏对话框
     */
    @NotProguard
    public void dismissRlDialog(int id) {
        try {
            removeDialog(id);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state before super.onCreate means no fragments are restored
        // from it.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
            savedInstanceState.remove("android:fragments");
        }

        super.onCreate(savedInstanceState);
        try {
            // An instance that is not the task root and was started with the launcher category and
            // an action matched against ACTION_MAIN finishes at once. It skips the rest of setup,
            // including loadingDialog creation. Exceptions in the check are only logged and setup
            // continues.
            if (!isTaskRoot()
                    && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.endsWith(getIntent().getAction())) {
                finish();
                return;
            }
        } catch (Exception e) {
            logger.e(e);
        }
        
        // 禁止应用截屏
        if ("1".equals(PreferCIUtils.getInstance(getRLActivity())
                .getDefaultValueByKey("defaultForbiddenScreenCap"))) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        
        //判断是否可以设置状态栏透明
        statusBarTranslucent = PreferCIUtils.getInstance(this).getSupportStatusBarTranslucent();
        if(statusBarTranslucent){
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        
        loadingDialog = new LoadingDialog(this); 
    }

    @Override
    @NotProguard
    protected void onDestroy() {
        
        // Dismissed before super.onDestroy so the dialog is not left attached to the window being
        // destroyed.
        dismissLoading();
        super.onDestroy();
        if (null != chooseDialog) {
            if (chooseDialog.isShowing()) {
                chooseDialog.dismiss();
            }
            chooseDialog = null;
        }
    }

    @Override
    @NotProguard
    protected void onResume() {

        super.onResume();
        // The counter may be null, so both lifecycle callbacks check before forwarding.
        ICountFactory counter = ICountFactory.getInstance(this);
        if (counter != null) {
            counter.onResume(this);
        }
    }

    @Override
    @NotProguard
    protected void onPause() {

        super.onPause();
        ICountFactory counter = ICountFactory.getInstance(this);
        if (counter != null) {
            counter.onPause(this);
        }
    }

    /**
     * 设置当前Activity的title text 工具方法
     * @param res 要显示的text的res
     */
    @NotProguard
    public void setRLTitle(int res) {
        TextView tv = (TextView) findViewById(R.id.rl_title);
        if (tv != null) {
            tv.setText(res);
        }
    }

    /**
     * 设置当前Activity的title text 工具方法
     * @param title 显示的text
     */
    @NotProguard
    public void setRLTitle(String title) {
        TextView tv = (TextView) findViewById(R.id.rl_title);
        if (tv != null) {
            tv.setText(title);
        }
    }

    /*
     * 设置标题文字颜色
     */
    @NotProguard
    public void setRLTitleColor(String titleColor) {
        try {
            // Uses the rl_title view of the current layout; a missing view makes the two-argument
            // form do nothing.
            setRLTitleColor(titleColor, (TextView) findViewById(R.id.rl_title));
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * Colour chain: the argument, else the stored default, else "#ffffff". Example: a null
     * argument and an empty stored value give white. A string Color.parseColor rejects is caught
     * and logged, leaving the colour unchanged.
     */
    @NotProguard
    public void setRLTitleColor(String titleColor, TextView titleTextView) {
        try {
            if (titleTextView != null) {
                if (StringUtils.isNull(titleColor)) {
                    titleColor = PreferCIUtils.getInstance(this)
                            .getDefaultTitleBarTitleColor();
                    if (StringUtils.isNull(titleColor)) {
                        titleColor = "#ffffff";
                    }
                }
                titleTextView.setTextColor(Color.parseColor(titleColor));
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 获取权限
     * @param request 要获取哪一项权限
     * @param pg 回调方法
     */
    @NotProguard
    public void requestPermission(PermissionUtils.REQUESTCODE request,PermissionUtils.PermissionGrant pg){
        // Stored so onRequestPermissionsResult can pass it on. A second request before the first
        // result replaces it.
        permissionGrant = pg;
        PermissionUtils.requestPermission(this 
                , request
                , permissionGrant);
    }
    
    /**
     * 获取多个权限的组合
     * @param requestArr 多个要获取的权限
     * @param pg 回调方法
     */
    @NotProguard
    public void requestMultiPermission(PermissionUtils.REQUESTCODE[] requestArr,PermissionUtils.PermissionGrant pg){
        permissionGrant = pg;
        PermissionUtils.requestMultiPermission(this, requestArr, permissionGrant);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.ActivityCompat.
     * OnRequestPermissionsResultCallback
     * #onRequestPermissionsResult(int, java.lang.String[], int[])
     */
    @Override
    @NotProguard
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are forwarded with whatever callback was stored last.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions
                , grantResults,permissionGrant);
    }

    /**
     * 以默认跳转类型启动Activity
     */
    @Override
    @NotProguard
    public void startActivity(Intent intent) {
        
        // Every plain startActivity call uses transition type 0. That includes calls from
        // subclasses and calls from openAppScheme when its context is this activity.
        startActivity(intent,0);
    }
    /**
     * 根据配置动态生成Activity
     * @param intent intent参数
     * @param aType 跳转类型
     */
    @NotProguard
    public void startActivity(Intent intent, int aType){
        
        // inPre runs before the launch and in after it. The fragment under the tag "tag" must be a
        // BaseFragment or the cast throws. When one exists and its class name does not end with
        // "CIFragment", that name is passed as extra_source_url.
        JumpMode.inPre(intent, aType);
        if(intent!=null){
            BaseFragment bf = (BaseFragment) this.getSupportFragmentManager().findFragmentByTag("tag");
            if(bf!=null){
                if(!(bf.getClass().getName().endsWith("CIFragment"))){
                    intent.putExtra("extra_source_url", bf.getClass().getName());
                }
            }
        }
            
        super.startActivity(intent);
        
        JumpMode.in(this, aType);
    }
    
    @Override
    @NotProguard
    public void startActivityForResult(Intent intent, int requestCode) {
        
        // Same JumpMode steps as startActivity, but no extra_source_url is added.
        startActivityForResult(intent, requestCode, 0);
    }
    
    /**
     * 根据配置决定是否加态过渡 根据配置动态生成Activity
     * @param intent intent 参数
     * @param requestCode 结果编码
     * @param aType 跳转类型
     */
    @NotProguard
    public void startActivityForResult(Intent intent, int requestCode, int aType) {

        JumpMode.inPre(intent, aType);
        super.startActivityForResult(intent, requestCode);
        JumpMode.in(this, aType);
    }

    /**
     * 程序标题栏返回按钮
     */
    @NotProguard
    public void doBack(View view) {
        logger.e("-------3--------");
        // Same path as the back key: finish with the JumpMode exit steps.
        finish(true);
    }

    /**
     * 设置返回按钮的显示状态
     * @param dis 是否可见 true：可见 显示图标 隐藏文字
     */
    @NotProguard
    public void setLeftBtnShow(boolean dis) {
        
        // Default type 2 shows the icon and hides the text.
        setLeftBtnShow(dis, 2);
    }
    
    /**
     * 设置返回按钮的显示状态
     * @param dis 是否可见 true：可见  false：隐藏
     * @param type 类型 1：隐藏图标 显示文字 2：显示图标 隐藏文字 3：显示图标和文字
     */
    @NotProguard
    public void setLeftBtnShow(boolean dis, int type) {
        // Types other than 2 and 3 behave as type 1. Hiding uses INVISIBLE, so the bar keeps the
        // button's space. When rl_left_layout exists, rl_left_image and rl_left_text must exist
        // too, or the visibility calls throw.
        View left = getLeftLayout();
        if (left != null) {
            if (dis) {
                left.setVisibility(View.VISIBLE);
                if (type == 3) {
                    getLeftImage().setVisibility(View.VISIBLE);
                    getLeftText().setVisibility(View.VISIBLE);
                } else if (type == 2) {
                    getLeftImage().setVisibility(View.VISIBLE);
                    getLeftText().setVisibility(View.GONE);
                } else {
                    getLeftImage().setVisibility(View.GONE);
                    getLeftText().setVisibility(View.VISIBLE);

                }
            }else{
                
                left.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * 设置右边控件show-hide
     * @param dis true 显示 false 隐藏
     */
    @NotProguard
    public void setRightBtnShow(boolean dis) {
        // Default type 1 shows only the text.
        setRightBtnShow(dis, 1);
    }

    /**
     *
     * @param dis 是否显示
     * @param type 显示 类型 1：显示文字 2：显示图片 3：显示图标和文字
     */
    @NotProguard
    public void setRightBtnShow(boolean dis, int type) {
        // Same rules as setLeftBtnShow: unknown types act as 1, hiding means INVISIBLE, and the
        // image and text views must exist with the layout.
        View right = getRightLayout();
        if (right != null) {
            if (dis) {
                right.setVisibility(View.VISIBLE);
                if (type == 3) {
                    getRightImage().setVisibility(View.VISIBLE);
                    getRightText().setVisibility(View.VISIBLE);
                } else if (type == 2) {
                    getRightImage().setVisibility(View.VISIBLE);
                    getRightText().setVisibility(View.GONE);
                } else {
                    getRightImage().setVisibility(View.GONE);
                    getRightText().setVisibility(View.VISIBLE);

                }
            }else{
                
                right.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * 关闭，可传递返回参数
     * @param args
     */
    @NotProguard
    public void finish(boolean args) {
        // With args true, the value from JumpMode.outPre is passed to JumpMode.out after finish();
        // false finishes plainly. setOrmBottomShow(true) runs in both cases.
        if(args){
            int jt=JumpMode.outPre(this);
            finish();
            JumpMode.out(this, jt);
        }
        else
            finish();
        setOrmBottomShow(true);
    }
    
    @Override
    @NotProguard
    public void finish(){
        super.finish();
    }
    
    @Override
    @NotProguard
    public void onBackPressed() {
        
        logger.e("onBackPressed-------");
        // Does not call super.onBackPressed; the back key always finishes through finish(true).
        finish(true);
    }
    
    @Override
    @NotProguard
    public void setContentView(int layoutResID) {
        
        super.setContentView(layoutResID);
        // Only this overload runs initBars; the View-based setContentView overloads do not apply
        // the bar settings.
        initBars();
    }
    
    /**
     * 是否需要状态栏 true 需要 false不需要
     * @return
     */
    @NotProguard
    public boolean isNeedBarExtend(){
        return false;
    }
    
    /**
     * Empty here. finish(boolean) calls it with true after every finish.
     */
    @NotProguard
    public void setOrmBottomShow(boolean show){
        
    }
    
    @NotProguard
    public void refreshDataOnTabSelect(Bundle bundle){
        logger.e(bundle);
    }
    
    /**
     * 是否需要隐藏状态栏
     * @return
     */
    @NotProguard
    public boolean supportHideStatusBar(){
        // Read by setStatusBarExtend. Returning false keeps the status bar placeholder visible
        // whenever the bar is translucent.
        return false;
    }
    
    /**
     * 刷新返回按钮的背景图
     */
    @NotProguard
    public void setBackBtnImg(String backImg){
        try{
        	String defaultImg = backImg;
        	if(StringUtils.isNull(defaultImg)){
        		defaultImg = PreferCIUtils.getInstance(this)
                        .getDefaultTitleBarBackBtnImg();
        	}
        	if (defaultImg != null) {
                if (defaultImg.startsWith("citp://")) {
                    setLeftImg(CIMUtil.getDrawableFromPath(getRLActivity(),
                    		defaultImg));
                } else {
                    logger.e("error backbtn img : " + defaultImg);
                }
            }
        	
        }catch (Exception e){
            logger.e(e);
        }
    }
    
    @NotProguard
    public void setLeftImg(Drawable d) {

        // A null drawable leaves the current image unchanged.
        if (getLeftImage() != null) {
            if (d != null) {
                getLeftImage().setImageDrawable(d);
            }
        }
    }
    
    /**
     * 设置标题栏的显示还是隐藏
     * @param show
     */
    @NotProguard
    public void showRLTitleBar(boolean show){
        try{
            // A layout without titleBarHold throws here; the exception is printed and nothing
            // changes.
            View holdView = findViewById(R.id.titleBarHold);
            if(show){
                holdView.setVisibility(View.VISIBLE);
            }else{
                holdView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * 状态栏透明，标题栏要往下移
     * @param show
     */
    @NotProguard
    public void setStatusBarExtend(boolean show){
        // Not translucent hides the placeholder. Translucent with supportHideStatusBar false
        // always shows it. Translucent with true follows show. Example: initBars passes true for a
        // stored "0", so the placeholder is shown in every translucent case.
        try{
            View holdView = findViewById(R.id.statusBarHold);
            if(holdView!=null){
                if(statusBarTranslucent){//如果支持状态栏透明
                    if(supportHideStatusBar()){//可以隐藏状态栏
                        if(show){
                            logger.e("显示");
                            holdView.setVisibility(View.VISIBLE);
                        }else{
                            logger.e("隐藏");
                            holdView.setVisibility(View.GONE);
                        }
                    }else{
                        logger.e("显示");
                        holdView.setVisibility(View.VISIBLE);
                    }
                    
                }else{//如果不支持状态栏透明，则直接隐藏
                    logger.e("隐藏");
                    holdView.setVisibility(View.GONE);
                }
                
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    @NotProguard
    public void setStatusBarHoldTxtColorType(String type){
        try{
            // Nothing happens unless the bar is translucent. Type "2" passes the fixed value 48 to
            // StatusBarUtil.addTranslucentView; any other type, including null, passes
            // Color.TRANSPARENT.
            if(statusBarTranslucent){
                if("2".equals(type)){
                    StatusBarUtil.addTranslucentView(getRLActivity(), 48);
                }else{
                    StatusBarUtil.addTranslucentView(getRLActivity(), Color.TRANSPARENT);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    @NotProguard
    public void setStatusBarHoldBgColor(String color){
        // A null or empty colour is ignored. A colour Color.parseColor rejects is caught and
        // printed.
        if(statusBarTranslucent){
            try{
                View holdView = findViewById(R.id.statusBarHold);
                if(holdView!=null){
                    if(StringUtils.notNull(color)){
                        holdView.setBackgroundColor(Color.parseColor(color));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
