/*
 * Provides an abstract base for the app's fragments: it inflates the subclass layout, looks up an
 * optional title bar by resource name, styles it and the status-bar placeholder from stored
 * preferences, and offers loading-dialog and tagged-dialog helpers. Lifecycle callbacks report
 * create, pause, resume and destroy to OrmCountUtil, all keyed by the same pageId. The order
 * matters: onCreate sets pageId, the loading dialog and modifyStatusBar; onCreateView fills the
 * title-bar fields; onViewCreated then uses them and derives ssUrl, ccUrl and countType before the
 * first count call. Subclasses supply getLayoutId and may override hooks such as onCreateDialog,
 * isCIFrag, needCount and supportHideStatusBar.
 */
package com.zaldavan.orm.base.ui.page;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.count.OrmCountUtil;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.ui.dialog.LoadingDialog;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.PermissionUtils;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StatusBarUtil;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

import java.util.List;

/**
 * Base Fragment类，所有自定义的Fragment基础此类
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set once in onCreate to a System.nanoTime() string, so each instance passes its own value to
     * every counting call.
     */
    @NotProguard
    public String pageId;
    @NotProguard
    protected View mainView;
    // 标题栏
    private ViewGroup titleBarLayout;
    /**
     * Each title-bar view field stays null when the layout has no title bar or no view with the
     * matching name.
     */
    private View leftLayout;
    private View rightLayout;
    private View leftMenuLayout;
    private TextView leftText;
    private TextView leftMenuText;
    private TextView rightText;
    private TextView centerText;
    private ImageView leftImage;
    private ImageView leftMenuImage;
    private ImageView rightImage;
    private View statusBarHoldView;
    private View titleBarHoldView;
    /**
     * Read from preferences in onCreate; onViewCreated, adjustStatusBarHeight and the status-bar
     * setters all depend on it.
     */
    @NotProguard
    public boolean modifyStatusBar;

    private LoadingDialog loadingDialog = null;
    /**
     * Lets onResume skip the first resume, which comes right after onViewCreated has already
     * reported the page as created.
     */
    private boolean firstResume = true;
    /**
     * Both URLs are set in onViewCreated only when arguments exist; otherwise they stay null and
     * countType stays 1.
     */
    @NotProguard
    protected String ccUrl;
    @NotProguard
    protected String ssUrl;
    /**
     * 1:Activity 2：H5
     */
    private int countType = 1;


    @NotProguard
    public TextView getCenterText() {
        return centerText;
    }

    @NotProguard
    public TextView getLeftText() {
        return leftText;
    }

    @NotProguard
    public TextView getLeftMenuText() {
        return leftMenuText;
    }

    @NotProguard
    public TextView getRightText() {
        return rightText;
    }

    @NotProguard
    public ImageView getRightImage() {
        return rightImage;
    }

    @NotProguard
    public ImageView getLeftMenuImage() {
        return leftMenuImage;
    }

    @NotProguard
    public ImageView getLeftImage() {
        return leftImage;
    }

    @NotProguard
    public View getRightLayout() {
        return rightLayout;
    }

    @NotProguard
    public View getLeftMenuLayout() {
        return leftMenuLayout;
    }

    @NotProguard
    public View getLeftLayout() {
        return leftLayout;
    }

    @NotProguard
    public ViewGroup getRLTitleMainLayout() {
        return titleBarLayout;
    }

    @NotProguard
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields set here are needed before onViewCreated runs, because that method reads
        // modifyStatusBar and may call the counting code.
        super.onCreate(savedInstanceState);
        pageId = System.nanoTime() + "";
        loadingDialog = new LoadingDialog(getActivity());
        // Requires the host to be a BaseFragmentActivity, since getRLActivity casts getActivity()
        // to that type.
        modifyStatusBar = PreferCIUtils.getInstance(getRLActivity()).getSupportStatusBarTranslucent();
    }

    /**
     * 供子类重写，来实现动态的dialog
     *
     * @param id
     * @param args 传递的参数
     * @return
     */
    @NotProguard
    protected DialogFragment onCreateDialog(int id, Bundle args) {
        // Returning null makes showRlDialog show nothing for that id.
        return null;
    }

    /**
     * 显示Dialog
     *
     * @param dialogId
     * @param args
     */
    @NotProguard
    public void showRlDialog(int dialogId, Bundle args) {

        try {
            // Dismisses any dialog already shown under the same tag, so repeated calls with one id
            // keep at most one copy open.
            dismissRlDialog(dialogId);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            if (args == null) {
                // Subclasses always receive a non-null Bundle, even when the caller passed null.
                args = new Bundle();
            }
            DialogFragment newFragment = onCreateDialog(dialogId, args);
            logger.e(newFragment);
            if (newFragment != null) {
                // The tag is the id as a decimal string, for example 7 becomes "7";
                // dismissRlDialog finds the dialog by the same tag.
                newFragment.show(ft, dialogId + "");
            }
        } catch (Exception e) {
            // Any failure here, such as no attached activity, is only logged and the dialog is not
            // shown.
            logger.e(e);
        }
    }

    /**
     * 关闭Dialog
     *
     * @param dialogId
     */
    @NotProguard
    public void dismissRlDialog(int dialogId) {
        try {
            // The cast assumes whatever fragment holds this tag is a DialogFragment.
            DialogFragment prev = (DialogFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag(dialogId + "");
            if (prev != null) {
                prev.dismiss();
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 是否为CI页面
     *
     * @return
     */
    @NotProguard
    public boolean isCIFrag() {
        return false;
    }

    /**
     * 获取布局文件的Id
     *
     * @return
     */
    @NotProguard
    public abstract int getLayoutId();

    @NotProguard
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root is not attached to the container here
        // and its layout_* attributes are not resolved against it.
        mainView = inflater.inflate(getLayoutId(), null);
        if (mainView != null) {
            initTitleBar();
        }
        initTitleBar();
        return mainView;
    }


    /**
     * 初始化导航栏
     */
    private void initTitleBar() {
        // 标题

        titleBarLayout = (ViewGroup) mainView
                .findViewById(ResUtils.getRes(getRLActivity()).getResIdID("rl_titlebar_main"));

        if (titleBarLayout != null) {
            // IDs are looked up by name at runtime through ResUtils, and each search is limited to
            // the title-bar subtree.
            leftLayout = titleBarLayout.findViewById(ResUtils.getRes(getRLActivity()).getResIdID("rl_left_layout"));
            leftMenuLayout = titleBarLayout.findViewById(ResUtils.getRes(getRLActivity()).getResIdID("rl_left_menu_layout"));
            rightLayout = titleBarLayout.findViewById(ResUtils.getRes(getRLActivity()).getResIdID("rl_right_layout"));
            leftText = (TextView) titleBarLayout.findViewById(ResUtils.getRes(getRLActivity()).getResIdID("rl_left_text"));
            leftMenuText = (TextView) titleBarLayout.findViewById(ResUtils.getRes(getRLActivity()).getResIdID("rl_left_menu_text"));
            rightText = (TextView) titleBarLayout.findViewById(ResUtils.getRes(getRLActivity()).getResIdID("rl_right_text"));
            centerText = (TextView) titleBarLayout.findViewById(ResUtils.getRes(getRLActivity()).getResIdID("rl_title"));
            leftImage = (ImageView) titleBarLayout.findViewById(ResUtils.getRes(getRLActivity()).getResIdID("rl_left_image"));
            leftMenuImage = (ImageView) titleBarLayout.findViewById(ResUtils.getRes(getRLActivity()).getResIdID("rl_left_menu_image"));
            rightImage = (ImageView) titleBarLayout.findViewById(ResUtils.getRes(getRLActivity()).getResIdID("rl_right_image"));
            statusBarHoldView = (View) titleBarLayout.findViewById(ResUtils.getRes(getRLActivity()).getResIdID("statusBarHold"));
            titleBarHoldView = (View) titleBarLayout.findViewById(ResUtils.getRes(getRLActivity()).getResIdID("titleBarHold"));
        }
    }


    /**
     * 显示加载框
     */
    @NotProguard
    public void showLoading() {
        showLoading(true);
    }

    /**
     * 显示加载框
     */
    @NotProguard
    public void showLoading(boolean cancel) {
        // Does nothing while the dialog is already showing, so calling it twice does not change
        // cancelability mid-display.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.setCancelable(cancel);
            loadingDialog.setCanceledOnTouchOutside(cancel);
            loadingDialog.show();
        }
    }


    /**
     * 显示加载框
     */
    @NotProguard
    public void showLoading(String text) {
        showLoading(text, true);
    }

    /**
     * 显示加载框
     */
    @NotProguard
    public void showLoading(String text, boolean cancel) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.setCancelable(cancel);
            // Only this overload sets the text, so a later showLoading() without text shows
            // whatever text was set last.
            loadingDialog.setRLText(text);
            loadingDialog.setCanceledOnTouchOutside(cancel);
            loadingDialog.show();
        }
    }

    /**
     * 隐藏加载框
     */
    @NotProguard
    public void dismissLoading() {
        // Relies on onCreate having created loadingDialog; onDestroy calls this so the dialog does
        // not outlive the fragment.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 取消选择时回调
     */
    @NotProguard
    public void onSelectCancel() {

    }

    /**
     * finish
     */
    @NotProguard
    public void doBack(View v) {
        // Both this and onBackPressed finish the whole host activity, not just this fragment.
        getRLActivity().finish();
    }


    /**
     * 获取包装后的activity
     *
     * @return
     */
    @NotProguard
    public BaseFragmentActivity getRLActivity() {
        // Throws ClassCastException if the host activity is not a BaseFragmentActivity, and
        // returns null when detached.
        return ((BaseFragmentActivity) getActivity());
    }


    @NotProguard
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Default key hooks report the event as not handled; subclasses override them to consume
        // keys.
        return false;
    }

    @NotProguard
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @NotProguard
    @Override
    public void onDestroy() {
        dismissLoading();
        if (needCount()) {
            // Closes the counting session that onViewCreated opened with the same pageId.
            OrmCountUtil.onCIDestory(getRLActivity(), ssUrl, ccUrl, countType, pageId);
        }
        super.onDestroy();
    }

    @NotProguard
    public void onNewIntent(Intent intent) {
    }

    @NotProguard
    public void onBackPressed() {
        getRLActivity().finish();
    }


    /**
     * 设置左上角返回按钮的图标
     *
     * @param src 图片资源文件路径
     */
    @NotProguard
    public void setBackBtnImg(String src) {
        try {
            if (StringUtils.isNull(src)) {
                // An empty source falls back to the preference default; a null result skips the
                // update.
                src = PreferCIUtils.getInstance(getRLActivity()).getDefaultTitleBarBackBtnImg();
            }
            if (src != null) {
                if (src.startsWith("citp://")) {
                    setLeftImg(CIMUtil.getDrawableFromPath(getRLActivity(), src));
                } else {
                    logger.e("error backbtn img : " + src);
                }
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }


    /**
     * 设置状态栏背景
     *
     * @param color 颜色值
     */
    @NotProguard
    public void setStatusBarHoldBgColor(String color) {
        // Does nothing unless the translucent status bar is enabled; a malformed color makes
        // Color.parseColor throw, which is caught and printed.
        if (modifyStatusBar) {
            try {
                if (statusBarHoldView != null) {
                    if (StringUtils.notNull(color)) {
                        statusBarHoldView.setBackgroundColor(Color.parseColor(color));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置状态栏背景字体颜色类型
     *
     * @param type 颜色类型
     *
     */
    @NotProguard
    public void setStatusBarHoldTxtColorType(String type) {
        try {
            getRLActivity().setStatusBarHoldTxtColorType(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置状态栏是否显示
     *
     * @param isShowHoldView 是否显示
     *
     */
    @NotProguard
    public void setStatusBarExtend(boolean isShowHoldView) {
        // Truth table: modifyStatusBar false gives GONE; modifyStatusBar true and
        // supportHideStatusBar false gives VISIBLE whatever the argument; both true gives VISIBLE
        // or GONE as isShowHoldView says.
        if (statusBarHoldView != null) {
            if (!modifyStatusBar) {
                logger.e("隐藏");
                statusBarHoldView.setVisibility(View.GONE);
            } else {
                if (supportHideStatusBar()) {
                    if (isShowHoldView) {
                        logger.e("显示");
                        statusBarHoldView.setVisibility(View.VISIBLE);
                    } else {
                        logger.e("隐藏");
                        statusBarHoldView.setVisibility(View.GONE);
                    }
                } else {
                    statusBarHoldView.setVisibility(View.VISIBLE);
                }


            }

        }
    }

    /**
     * Activity是否支持隐藏状态栏
     *
     */
    @NotProguard
    public boolean supportHideStatusBar() {
        // Default false, which makes setStatusBarExtend always show the placeholder when the
        // status bar is translucent.
        return false;
    }

    @NotProguard
    @Override
    public void onPause() {
        super.onPause();

        if (needCount()) {
            // Pause and resume are reported with the same pageId, so one instance's visits can be
            // paired.
            OrmCountUtil.onCIPause(getRLActivity(), ssUrl, ccUrl, countType, pageId);
        }
    }

    @Override
    @NotProguard
    public void onResume() {
        super.onResume();
        // Example: open the page, then come back from another screen; the first resume is skipped
        // and only the second calls onCIResume.
        if (firstResume) {
            firstResume = false;
        } else {
            if (needCount()) {
                OrmCountUtil.onCIResume(getRLActivity(), ssUrl, ccUrl, countType, pageId);
            }
        }

    }


    /**
     * 设置左上角移动端返回按钮颜色
     *
     * @param color 颜色
     */
    @NotProguard
    public void setRLLeftTextColor(String color) {
        try {
            // Each color setter shares the fallback rules of setRLTitleColor(String, TextView) and
            // only targets a different title-bar view.
            setRLTitleColor(color, leftText);
        } catch (Exception e) {
            logger.e(e);
        }
    }


    /**
     * 设置右上角按钮颜色
     *
     * @param color 颜色
     */
    @NotProguard
    public void setRLRightTextColor(String color) {
        try {
            setRLTitleColor(color, rightText);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 设置左二按钮颜色
     *
     * @param color 颜色
     */
    @NotProguard
    public void setRLLeftMenuTextColor(String color) {
        try {
            setRLTitleColor(color, leftMenuText);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 设置移动端头部标题字体颜色
     *
     * @param color
     */
    @NotProguard
    public void setRLTitleColor(String color) {
        try {
            setRLTitleColor(color, centerText);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @NotProguard
    public void setRLTitleColor(String color, TextView textView) {
        if (textView != null) {
            try {
                // Fallback chain: an empty argument uses the preferred title color; if that is
                // empty too, "#ffffff" (white) is used.
                if (StringUtils.isNull(color)) {
                    color = PreferCIUtils.getInstance(getRLActivity()).getDefaultTitleBarTitleColor();
                    if (StringUtils.isNull(color)) {
                        color = "#ffffff";
                    }
                }
                // An unparseable value such as "blue-ish" throws IllegalArgumentException here,
                // which is logged and leaves the old color.
                textView.setTextColor(Color.parseColor(color));
            } catch (Exception e) {
                logger.e(e);
            }
        }
    }


    /**
     * 设置移动端头部标题
     *
     * @param resId
     */
    @NotProguard
    public void setRLTitle(int resId) {
        if (centerText != null) {
            centerText.setText(resId);
        }
    }

    /**
     * 设置移动端头部标题
     *
     * @param value
     */
    @NotProguard
    public void setRLTitle(String value) {
        if (centerText != null) {
            centerText.setText(value);
        }
    }

    /**
     * 设置左键可见性
     *
     * @param isShow 当前可见
     * @param type   1：text 2:图片 3：图片和text
     */
    @NotProguard
    public void setLeftBtnShow(boolean isShow, int type) {
        // Type 3 shows image and text; type 2 shows only the image and returns early; any other
        // value, including 1, hides the image and shows the text.
        View leftLayout = getLeftLayout();
        if (leftLayout != null) {
            if (isShow) {
                leftLayout.setVisibility(View.VISIBLE);
                if (type == 3) {
                    // The image and text are looked up without null checks, so the layout needs
                    // both views wherever the left layout exists.
                    getLeftImage().setVisibility(View.VISIBLE);
                } else if (type == 2) {
                    getLeftImage().setVisibility(View.VISIBLE);
                    getLeftText().setVisibility(View.GONE);
                    return;
                } else {
                    getLeftImage().setVisibility(View.GONE);
                }
                getLeftText().setVisibility(View.VISIBLE);
            } else {
                leftLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置左键可见性
     */
    @NotProguard
    public void setLeftBtnShow(boolean isShow) {
        // With no type given, the left button shows its image only, while the left-menu and right
        // buttons default to text only.
        setLeftBtnShow(isShow, 2);
    }

    /**
     * 设置左二键可见性
     *
     * @param isShow 当前可见
     * @param type   1：text 2:图片 3：图片和text
     */
    @NotProguard
    public void setLeftMenuBtnShow(boolean isShow, int type) {
        View leftMenuLayout = getLeftMenuLayout();
        if (leftMenuLayout != null) {
            if (isShow) {
                leftMenuLayout.setVisibility(View.VISIBLE);
                if (type == 3) {
                    // Same visibility rules as setLeftBtnShow, applied to the second left button.
                    getLeftMenuImage().setVisibility(View.VISIBLE);
                } else if (type == 2) {
                    getLeftMenuImage().setVisibility(View.VISIBLE);
                    getLeftMenuText().setVisibility(View.GONE);
                    return;
                } else {
                    getLeftMenuImage().setVisibility(View.GONE);
                }
                getLeftMenuText().setVisibility(View.VISIBLE);
            } else {
                leftMenuLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置左二键可见性
     */
    @NotProguard
    public void setLeftMenuBtnShow(boolean isShow) {
        // Defaults to type 1, so the image is hidden and the text shown.
        setLeftMenuBtnShow(isShow, 1);
    }

    /**
     * 设置右键可见性
     *
     * @param isShow 当前可见
     * @param type   1：text 2:图片 3：图片和text
     */
    @NotProguard
    public void setRightBtnShow(boolean isShow, int type) {
        View rightLayout = getRightLayout();
        if (rightLayout != null) {
            if (isShow) {
                rightLayout.setVisibility(View.VISIBLE);
                if (type == 3) {
                    // Same visibility rules as setLeftBtnShow, applied to the right button.
                    getRightImage().setVisibility(View.VISIBLE);
                } else if (type == 2) {
                    getRightImage().setVisibility(View.VISIBLE);
                    getRightText().setVisibility(View.GONE);
                    return;
                } else {
                    getRightImage().setVisibility(View.GONE);
                }
                getRightText().setVisibility(View.VISIBLE);
            } else {
                rightLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置右键可见性
     */
    @NotProguard
    public void setRightBtnShow(boolean isShow) {
        // Defaults to type 1, text only.
        setRightBtnShow(isShow, 1);
    }

    /**
     * 设置左键图片
     */
    @NotProguard
    public void setLeftImg(Drawable drawable) {
        // A null drawable is ignored, so a failed load keeps the current icon.
        if (leftImage != null && drawable != null) {
            leftImage.setImageDrawable(drawable);
        }
    }

    /**
     * 隐藏显示头部
     *
     * @param isShow 是否显示
     */
    @NotProguard
    public void showRLTitleBar(boolean isShow) {
        try {
            if (isShow) {
                // Toggles titleBarHoldView rather than titleBarLayout; if the hold view was not
                // found, the exception is caught and printed.
                titleBarHoldView.setVisibility(View.VISIBLE);
            } else {
                titleBarHoldView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态刷新接口
     *
     * @param json
     */
    @NotProguard
    public void refresh(Bundle json) {
    }


    @Override
    @NotProguard
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Sizes the placeholder before the visibility and color calls below use it.
            adjustStatusBarHeight();

            // Fragments that report isCIFrag() true skip all default styling from preferences.
            if (isCIFrag()) {
                logger.e("  do nothing ......");
            } else {
                // A stored value of "0" means the placeholder is shown; any other value, including
                // null, passes false.
                setStatusBarExtend("0".equals(PreferCIUtils.getInstance(getRLActivity()).getDefaultStatusBarExtend()));
                setStatusBarHoldBgColor(PreferCIUtils.getInstance(getRLActivity()).getDefaultStatusBarBgColor());
                setStatusBarHoldTxtColorType(PreferCIUtils.getInstance(getRLActivity()).getDefaultStatusBarTxtColorType());
                ViewGroup titleBar = getRLTitleMainLayout();
                if (titleBar != null) {
                    CIMUtil.setViewBackground(getRLActivity(), titleBar, PreferCIUtils.getInstance(getRLActivity()).getDefaultTitleBarBg());// 设置Title背景色
                }
                // The title, right, left-menu and left texts all get the same preferred title
                // color.
                setRLTitleColor(PreferCIUtils.getInstance(getRLActivity()).getDefaultTitleBarTitleColor());
                setRLRightTextColor(PreferCIUtils.getInstance(getRLActivity()).getDefaultTitleBarTitleColor());
                setRLLeftMenuTextColor(PreferCIUtils.getInstance(getRLActivity()).getDefaultTitleBarTitleColor());//设置左二按钮字体色
                setRLLeftTextColor(PreferCIUtils.getInstance(getRLActivity()).getDefaultTitleBarTitleColor());
                // Passing the preference value makes setBackBtnImg fetch the same default again
                // when it is empty.
                setBackBtnImg(PreferCIUtils.getInstance(getRLActivity()).getDefaultTitleBarBackBtnImg());
            }


            if (getArguments() != null) {
                // Missing source URL becomes "", not null, once arguments exist.
                ssUrl = getArguments().getString("extra_source_url", "");
                // Classes whose names end in "CIFragment" are counted as type 2 with the page URL
                // from arguments; the rest as type 1 with their class name as the page key.
                if (getClass().getName().endsWith("CIFragment")) {
                    ccUrl = getArguments().getString("extra_url");
                    countType = 2;
                } else {
                    ccUrl = getClass().getName();
                    countType = 1;
                }
            }
            if (needCount()) {
                // Opens the counting session for pageId; onPause, onResume and onDestroy report
                // against it later.
                OrmCountUtil.onCICreate(getRLActivity(), ssUrl, ccUrl, countType, pageId);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only when the status bar is translucent and the placeholder exists.
     */
    private void adjustStatusBarHeight() {
        try {
            if (modifyStatusBar && statusBarHoldView != null) {
                ViewGroup.LayoutParams layoutParams = statusBarHoldView.getLayoutParams();
                // Sets the placeholder to the real status-bar height, so title-bar content starts
                // below the translucent bar.
                layoutParams.height = StatusBarUtil.getStatusBarHeight(getRLActivity());
                logger.e("---status bar height--" + layoutParams.height);
                statusBarHoldView.setLayoutParams(layoutParams);
                statusBarHoldView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 是否需要统计这个页面
     *
     * @return
     */
    @NotProguard
    public boolean needCount() {
        // Overriding this to false turns off all four counting calls: create, pause, resume and
        // destroy.
        return true;
    }


    /**
     * Empty hook; subclasses override it to receive a list of image strings.
     */
    @NotProguard
    public void showImageChangedCallback(List<String> imgs) {

    }


    @NotProguard
    public void requestPermission(PermissionUtils.REQUESTCODE requestCode, PermissionUtils.PermissionGrant grant) {
        // Permission requests are delegated to the host activity.
        getRLActivity().requestPermission(requestCode, grant);
    }

    @NotProguard
    public void requestMultiPermission(PermissionUtils.REQUESTCODE[] requestCode, PermissionUtils.PermissionGrant grant) {
        getRLActivity().requestMultiPermission(requestCode, grant);
    }


    @NotProguard
    public String getSourceUrl() {
        // Null until onViewCreated has run with arguments; "" when arguments lack a source URL.
        return ssUrl;
    }

    @NotProguard
    public String getCcUrl() {
        // Holds either the page URL from arguments (type 2) or the class name (type 1).
        return ccUrl;
    }
}
