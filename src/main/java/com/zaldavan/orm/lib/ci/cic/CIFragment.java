/*
 * Hosts a hybrid web page inside a fragment and serves as the native side of its script bridge.
 * onViewCreated reads the launch arguments, applies the page's JSON options to the status bar and
 * title bar, initialises the CIWebView with this fragment and the forbidden plugin list, wires
 * pull-to-refresh, and then loads the formatted URL. After that, script calls on the CIInterface
 * methods change the title, menu, left button, tabs and refresh state. User actions such as menu
 * taps, refresh gestures and keyboard changes flow back as execJs calls into cipWidget or window
 * callbacks. Activity results go to the plugin recorded by the last start-for-result call, and its
 * class name is saved so the plugin can be found again after recreation.
 */
package com.zaldavan.orm.lib.ci.cic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.count.OrmCountUtil;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.ui.dialog.ActionSheetListDialog;
import com.zaldavan.orm.base.ui.dialog.LoadingDialogFragment;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.JsonUtils;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.UrlChange;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.ui.CITabActivity;
import com.zaldavan.orm.lib.ci.cic.ui.DrawerActivity;
import com.zaldavan.orm.lib.cibase.image.crop.ImageCropperFragment;
import com.zaldavan.orm.lib.cibase.pulltorefresh.PtrClassicDefaultFooter;
import com.zaldavan.orm.lib.cibase.pulltorefresh.PtrClassicDefaultHeader;
import com.zaldavan.orm.lib.cibase.pulltorefresh.PtrDefaultHandler;
import com.zaldavan.orm.lib.cibase.pulltorefresh.PtrDefaultHandler2;
import com.zaldavan.orm.lib.cibase.pulltorefresh.PtrFrameLayout;
import com.zaldavan.orm.lib.cibase.pulltorefresh.PtrHandler2;
import com.zaldavan.orm.lib.cibase.utils.UIUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIFragment extends BaseFragment implements CIInterface {

	/**
	 * url and sourceUrl both take the extra_url argument in onViewCreated. sourceUrl is stamped on
	 * outgoing intents as extra_source_url, and url is handed back to the caller in
	 * doClickBackBtnBeforeFinish.
	 */
	private String url;
	private String sourceUrl;

	private String fragAction;
	private String pageArgs;
	private String callbackClass;
	/**
	 * Gates showCiBufferDialog and dismissCiBufferDialog. Both use dialog id 54501, which
	 * onCreateDialog turns into a LoadingDialogFragment.
	 */
	private boolean bufferDialogEnabled = true;
	/**
	 * Starts true, so the page reports itself paused until the first onResume. onPause and
	 * onResume flip it, and isActivityPaused exposes it to the bridge.
	 */
	private boolean activityPaused = true;

	private String title;
	private String titleColor;
	private String pageForbiddenPlugin;
	private String titleBarBg;
	private String hiddenTitleBar;
	private String hiddenBackBtn;
	private String backBtnImg;
	private String menu;
	private String menuTextColor;
	// 状态条设置
	private String statusBarTxtColorType; // 状态条字体颜色
	private String statusBarBgColor; // 状态条背景颜色
	private String statusBarExtend; // 状态拦是否悬浮<br/>0代表悬浮

	/**
	 * Built on the first tap of the multi-item menu and then reused. onPause only dismisses it,
	 * while onDestroy also drops the reference.
	 */
	private ActionSheetListDialog menuDialog = null;
	/**
	 * Receives the next onActivityResult. It is set by the start-for-result and crop methods, and
	 * rebuilt from the saved class name after recreation.
	 */
	private CIPlugin activityResultPlugin = null;
	private CIPlugin extraPlugin = null;

	/**
	 * Cached pool handed to plugins through getThreadPool for background work.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	private CIWebView webView;
	private FrameLayout contentLayout;
	private PtrFrameLayout pullRefreshLayout = null;

	@Override
	@NotProguard
	public int getLayoutId() {
		return R.layout.ba_ci_content;
	}

	/**
	 * 初始化下拉刷新/上拉加载的头部、底部及回调
	 */
	private void adjustStatusBarHeight() {
		PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getContext());
		pullRefreshLayout.setHeaderView(header);
		pullRefreshLayout.a(header);
		PtrClassicDefaultFooter footer = new PtrClassicDefaultFooter(getContext());
		pullRefreshLayout.setFooterView(footer);
		pullRefreshLayout.a(footer);
		// Gestures are forwarded to the page: the one-argument callbacks run
		// cipWidget.onStartLoadMore and cipWidget.onStartRefresh with an empty argument. The
		// three-argument callbacks return whatever PtrDefaultHandler.a_ and PtrDefaultHandler2.c
		// return.
		pullRefreshLayout.setPtrHandler(new PtrHandler2() {
			@Override
			public void a(PtrFrameLayout frame) {
				execJs("cipWidget.onStartLoadMore", "");
			}


			@Override
			public boolean a(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.a_(frame, content, header);
			}

			/**
			 * 刷新动作被触发时立即被调用
			 */
			@Override
			public void b(PtrFrameLayout frame) {
				execJs("cipWidget.onStartRefresh", "");
			}

			@Override
			public boolean b(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler2.c(frame, content, header);
			}
		});
	}


	/**
	 * Maps the script's style code to a mode: 0 none, 1 refresh only, 2 load-more only, 3 both.
	 * Any other value keeps the current mode, and nothing happens before onViewCreated binds the
	 * layout.
	 */
	private void setRefreshMode(int style){
		if(pullRefreshLayout!=null){
			if(pullRefreshLayout.c()){
				pullRefreshLayout.d();
			}
			if(style==0){
				pullRefreshLayout.setMode(PtrFrameLayout.Mode.NONE);
			}else if(style==1){
				pullRefreshLayout.setMode(PtrFrameLayout.Mode.REFRESH);
			}else if(style==2){
				pullRefreshLayout.setMode(PtrFrameLayout.Mode.LOAD_MORE);
			}else if(style==3){
				pullRefreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
			}
		}
	}

	/**
	 * Rebuilds the right title-bar button from menu, a comma-separated list of text ids or image
	 * paths, with menuTextColor applied to every entry and to a cancel item. The first entry
	 * decides the shape: an image scheme gives one image button, more than one entry gives a menu
	 * icon that opens an action sheet, and a single text entry gives a text button. Any exception,
	 * such as a bad colour string, is logged and leaves the bar partly set.
	 */
	private void initTitleBar() {
		try {
			// An empty menu hides the button but keeps its space, because it uses INVISIBLE rather
			// than GONE.
			if (StringUtils.isNull(menu)) {
				getRightLayout().setVisibility(View.INVISIBLE);
				return;
			}
			getRightLayout().setVisibility(View.VISIBLE);
			final JSONObject jsonObject = new JSONObject();
			JSONObject itemCancel = new JSONObject();
			itemCancel.put("title", ResUtils.getRes(getRLActivity()).getString("aa_orm_cancel"));
			itemCancel.put("color", menuTextColor);
			jsonObject.put("cancel", itemCancel);
			String menuTitle = null;
			JSONArray itemArray = new JSONArray();
			if (menu.contains(",")) {
				String[] menus = menu.split(",");
				for (String s : menus) {
					JSONObject itemObject = new JSONObject();
					itemObject.put("title", CIMUtil.textIdToString(getCIActivity(), s));
					itemObject.put("color", menuTextColor);
					itemArray.put(itemObject);
					// Only the first entry is kept as menuTitle. It decides the button type and is
					// the key sent back when a single button is tapped.
					if (menuTitle == null) {
						menuTitle = s;
					}
				}
			} else {
				JSONObject itemObject = new JSONObject();
				itemObject.put("title", CIMUtil.textIdToString(getCIActivity(), menu));
				itemObject.put("color", menuTextColor);
				itemArray.put(itemObject);
				menuTitle = menu;
			}
			jsonObject.put("item", itemArray);
			logger.e(menuTitle);
			final String menuKey = menuTitle;
			View.OnClickListener onClickListener;
			if (menuTitle.contains("http://") || menuTitle.contains("https://") || menuTitle.contains("ci://") ||
					menuTitle.contains("citp://") || menuTitle.contains("file://")) {
				logger.e("----menu---only---support---one---image---btn----");
				getRightImage().setVisibility(View.VISIBLE);
				getRightText().setVisibility(View.GONE);
				// Remote images load through IImage with the share icon as placeholder. Other
				// schemes resolve locally, and a null drawable leaves the previous image in place.
				if (menuTitle.startsWith("http://") || menuTitle.startsWith("https://")) {
					IImage.loadImage(menuTitle, getRightImage(), R.drawable.v_title_bar_btn_share);
				} else {
					Drawable imgDrawable = CIMUtil.getDrawableFromPath(getCIActivity(), menuTitle);
					if (imgDrawable != null) {
						getRightImage().setImageDrawable(imgDrawable);
					}
				}
				onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						webView.execJs("cipWidget.cbMenuCallback", menuKey, "0");
					}
				};
			} else if (itemArray.length() != 1) {
				getRightImage().setVisibility(View.VISIBLE);
				getRightText().setVisibility(View.GONE);
				getRightImage().setImageResource(R.drawable.aa_orm_titlebar_menu_img);
				getRightLayout().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (menuDialog == null) {
							menuDialog = new ActionSheetListDialog(getRLActivity());
							menuDialog.setOnItemClickListener(new ActionSheetListDialog.OnItemClickListener() {
								@Override
								public void onItemClickListener(String menu, int index) {
									logger.e(index);
									webView.execJs("cipWidget.cbMenuCallback", menu, index + "");
								}
							});
						}
						// Data is set again on every tap, so a dialog created under an earlier
						// menu still shows the items captured by this listener.
						menuDialog.setData(jsonObject, null);
						menuDialog.show();
					}
				});
				// Returns early because this branch already set the layout's listener. The shared
				// assignment below needs onClickListener, which this branch never sets.
				return;
			} else {
				getRightImage().setVisibility(View.GONE);
				getRightText().setVisibility(View.VISIBLE);
				// A null colour keeps the current text colour.
				if (StringUtils.notNull(menuTextColor))
					getRightText().setTextColor(Color.parseColor(menuTextColor));
				getRightText().setText(CIMUtil.textIdToString(getCIActivity(), menuTitle));
				onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						webView.execJs("cipWidget.cbMenuCallback", menuKey, "0");
					}
				};
			}
			getRightLayout().setOnClickListener(onClickListener);
		} catch (Exception e) {
			logger.e(e);
		}
	}

	private void applyTitleBarBg(String titleBarBg) {
		CIMUtil.setViewBackground(getCIActivity(), getRLTitleMainLayout(), titleBarBg);
	}

	/**
	 * 获取跳转参数 包含控制状态条，与顶部栏的信息
	 */
	private void applyPageArgs(String args) {
		// A null or empty string leaves every title and status bar field unset and the bars
		// untouched.
		if (StringUtils.isNull(args)) {
			logger.d("--jumpPageArgs---is---null----");
			return;
		}
		try {
			// Each option falls back to the PreferCIUtils default when absent. Any exception,
			// including malformed JSON, is logged and stops the rest, and fields already assigned
			// keep their values.
			JSONObject pageJson = new JSONObject(args);
			pageForbiddenPlugin = JsonUtils.getString(pageJson, "pageForbiddenPlugin");
			// status bar:
			statusBarTxtColorType = JsonUtils.getString(pageJson, "statusBarTxtColorType");
			if (StringUtils.isNull(statusBarTxtColorType)) {
				statusBarTxtColorType = PreferCIUtils.getInstance(getCIActivity()).getDefaultStatusBarTxtColorType();
			}
			// The status bar is applied as each value resolves, while the title bar is applied
			// only after all values are read.
			setStatusBarHoldTxtColorType(statusBarTxtColorType);
			// onTitleBarChanged receives the status-bar text colour type, not the title.
			onTitleBarChanged(statusBarTxtColorType);
			statusBarBgColor = JsonUtils.getString(pageJson, "statusBarBgColor");
			if (StringUtils.isNull(statusBarBgColor)) {
				statusBarBgColor = PreferCIUtils.getInstance(getCIActivity()).getDefaultStatusBarBgColor();
			}
			setStatusBarHoldBgColor(statusBarBgColor);
			statusBarExtend = JsonUtils.getString(pageJson, "statusBarExtend");
			if (StringUtils.isNull(statusBarExtend)) {
				statusBarExtend = PreferCIUtils.getInstance(getCIActivity()).getDefaultStatusBarExtend();
			}
			// Only "0" extends the status bar; any other value, including a stored default, does
			// not.
			setStatusBarExtend("0".equals(statusBarExtend));
			// title bar:
			title = JsonUtils.getString(pageJson, "title");
			titleColor = JsonUtils.getString(pageJson, "titleColor");
			// Title colour falls back twice: the page value, then the stored default, then white.
			if (StringUtils.isNull(titleColor)) {
				titleColor = PreferCIUtils.getInstance(getCIActivity()).getDefaultTitleBarTitleColor();
				if (StringUtils.isNull(titleColor)) {
					// 标题默认白色
					titleColor = "#ffffff";
				}
			}
			backBtnImg = JsonUtils.getString(pageJson, "backBtnImg");
			if (StringUtils.isNull(backBtnImg)) {
				backBtnImg = PreferCIUtils.getInstance(getCIActivity()).getDefaultTitleBarBackBtnImg();
			}
			hiddenTitleBar = JsonUtils.getString(pageJson, "hiddenTitleBar");
			if (StringUtils.isNull(hiddenTitleBar)) {
				hiddenTitleBar = PreferCIUtils.getInstance(getCIActivity()).getDefaultHiddenTitleBar();
			}
			hiddenBackBtn = JsonUtils.getString(pageJson, "hiddenBackBtn");
			titleBarBg = JsonUtils.getString(pageJson, "titleBarBg");
			if (StringUtils.isNull(titleBarBg)) {
				titleBarBg = PreferCIUtils.getInstance(getCIActivity()).getDefaultTitleBarBg();
			}
			menu = JsonUtils.getString(pageJson, "menu");
			menuTextColor = JsonUtils.getString(pageJson, "menuTextColor");

			// "1" sets FLAG_SECURE, which blocks screenshots of the window, and any other
			// non-empty value clears it. An absent value leaves the window flags as they were.
			String forbiddenScreenCap = JsonUtils.getString(pageJson, "forbiddenScreenCap");
			if (StringUtils.notNull(forbiddenScreenCap)) {
				if ("1".equals(forbiddenScreenCap)) {
					getCIActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
				} else {
					getCIActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
				}
			}

			try {
				applyTitleBarBg(titleBarBg);
			} catch (Exception e) {
				logger.e(e);
			}

			// "1" hides the bar and skips the title, colour, back button and menu setup, so those
			// arguments are not applied.
			if ("1".equals(hiddenTitleBar)) {
				showRLTitleBar(false);
			} else {
				try {
					setRLTitle(CIMUtil.textIdToString(getCIActivity(),title));
					if (StringUtils.notNull(titleColor)) {
						getCenterText().setTextColor(Color.parseColor(titleColor));
					}
				} catch (Exception e) {
					logger.e(e);
				}

				try {
					// The hidden back button uses INVISIBLE here, whereas setCiNavBackBtn uses
					// GONE.
					if ("1".equals(hiddenBackBtn)) {
						getLeftLayout().setVisibility(View.INVISIBLE);
					} else {
						getLeftLayout().setVisibility(View.VISIBLE);
						getLeftLayout().setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								logger.d("---click---titlebar--backbtn---");
								// Taps are handed to the web view instead of finishing the
								// activity directly.
								webView.doTitlebarBack();
							}
						});
					}
				} catch (Exception e) {
					logger.e(e);
				}
				setCiNavBackBtnImg(backBtnImg);
				initTitleBar();
				showRLTitleBar(true);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}
	@NotProguard
	public boolean backHistory() {
		if (webView != null) {
			return webView.backHistory();
		}
		return false;
	}
	@NotProguard
	public void clearCache() {
		if (webView != null) {
			webView.clearCache(true);
		}
	}
	@NotProguard
	public void clearHistory() {
		if (webView != null) {
			webView.clearHistory();
		}
	}
	@Override
	@NotProguard
	public void dismissCiBufferDialog() {
		if (bufferDialogEnabled) {
			dismissRlDialog(54501);
		}
	}
	@Override
	@NotProguard
	public void doClickBackBtnBeforeFinish(String pageArgs, int level) {
		logger.d("-------prepare close page-------");
		Intent resultIntent = new Intent();
		resultIntent.putExtra("extra_frag_action", fragAction);
		resultIntent.putExtra("extra_url", url);
		resultIntent.putExtra("extra_page_args", pageArgs);
		resultIntent.putExtra("extra_frag_level", level);
		getCIActivity().setResult(Activity.RESULT_OK, resultIntent);
	}
	@Override
	@NotProguard
	public void execJs(String methodName, String... params) {
		if (webView != null) {
			webView.execJs(methodName, params);
		}
	}
	@Override
	@NotProguard
	public void execJsError(String methodName, String errorMsg) {
		if (webView != null) {
			webView.execJsError(methodName, errorMsg);
		}
	}


	/**
	 * Empty hook that applyPageArgs calls with the status-bar text colour type; subclasses can
	 * override it.
	 */
	public void onTitleBarChanged(String title) {
	}

	@Override
	@NotProguard
	public BaseFragmentActivity getCIActivity() {
		return getRLActivity();
	}

	@Override
	public BaseFragment getCIFragment() {
		return this;
	}

	@Override
	@NotProguard
	public String getErroUrl() {
		// Returns the stored error page URL after UrlChange.formatURL, or null when none is
		// stored.
		String errorUrl = PreferCIUtils.getInstance(getCIActivity()).getErrorPageUrl();
		if (!StringUtils.isNull(errorUrl)) {
			errorUrl = UrlChange.formatURL(errorUrl);
		} else {
			logger.e("---not--found---error---page---");
			errorUrl = null;
		}
		return errorUrl;
	}
	@Override
	@NotProguard
	public String getPageBundle() {
		return pageArgs;
	}
	@Override
	@NotProguard
	public String getSelectedTab() {
		// Only tab and drawer hosts have a current tab. Any other host, a null activity or an
		// exception gives an empty string.
		try {
			BaseFragmentActivity baseFragmentActivity = getCIActivity();
			if (baseFragmentActivity != null) {
				if (baseFragmentActivity instanceof CITabActivity) {
					return ((CITabActivity) baseFragmentActivity).getCurrentTabSelect();
				} else if (baseFragmentActivity instanceof DrawerActivity) {
					return ((DrawerActivity) baseFragmentActivity).getCurrentTabSelect();
				}
			}
		} catch (Exception e) {
			logger.e(e);
		}
		return "";
	}
	@Override
	@NotProguard
	public ExecutorService getThreadPool() {
		return threadPool;
	}
	@Override
	@NotProguard
	public ViewGroup getWebView() {
		return webView;
	}
	/**
	 * Like the other size, scale and URL getters, this returns 0 or an empty string while webView
	 * is null, that is, before onViewCreated has run.
	 */
	@Override
	@NotProguard
	public int getWebViewContentHeight() {
		if (webView != null) {
			return webView.getContentHeight();
		}
		return 0;
	}
	@Override
	@NotProguard
	public int getWebViewHeight() {
		if (webView != null) {
			return webView.getHeight();
		}
		return 0;
	}
	@Override
	@NotProguard
	public float getWebViewScale() {
		if (webView != null) {
			return webView.getScale();
		}
		return 0;
	}
	@Override
	@NotProguard
	public String getWebViewUrl() {
		if (webView != null) {
			return webView.getUrl();
		}
		return "";
	}
	@Override
	@NotProguard
	public int getWebViewWidth() {
		if (webView != null) {
			return webView.getWidth();
		}
		return 0;
	}
	@Override
	@NotProguard
	public void hiddenCiLeftMenu() {
		setLeftMenuBtnShow(false);
	}
	@Override
	@NotProguard
	public boolean isActivityPaused() {
		return activityPaused;
	}
	@Override
	@NotProguard
	public boolean isCIFrag() {
		return true;
	}
	@Override
	@NotProguard
	public void jumpCorpImageActivity(CIPlugin ciPlugin, String imageUrl, double scale, boolean isBigScale, int reqCode) {
		// The plugin is recorded before launching, so the crop result reaches it in
		// onActivityResult with the given reqCode.
		activityResultPlugin = ciPlugin;
		ImageCropperFragment.accessIn(getCIActivity(),imageUrl,scale,isBigScale,reqCode);
	}
	@Override
	@NotProguard
	public void jumpOtherAppScheme(Context context,String packageName, String className, String args) {
		// Exceptions from the host are printed and not rethrown.
		try {
			getCIActivity().jumpOtherAppScheme(context, packageName, className, args, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@NotProguard
	public void loadCIUrl(String url) {
		logger.i(url);
		if (url.startsWith("/")) {
			url = "file://" + url;
		}
		// Records a page-count event for sourceUrl before loading.
		OrmCountUtil.ormPage(getRLActivity(),sourceUrl,2,ssUrl,sourceUrl,2,2,pageId);
		webView.loadUrlPrintLog(url);
	}
	@Override
	@NotProguard
	public void logout(int isKickOff) {
		UIUtils.logout(getCIActivity(), isKickOff);
	}
	@Override
	@NotProguard
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		logger.e("onActivityCreated");
	}
	@Override
	@NotProguard
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		logger.d("Request code = " + reqCode);
		// isSuccess becomes false when the result was used to close several pages in a row and
		// must not reach a plugin.
		boolean isSuccess = true;
		if (data != null) {
			int level = data.getIntExtra("extra_frag_level", 0);
			final BaseFragmentActivity baseActivity = getCIActivity();
			// Tab and drawer hosts are never finished here; they fall through and deliver the
			// result to the plugin.
			if (baseActivity != null && level > 1) {
				if (!(baseActivity instanceof CITabActivity) && !(baseActivity instanceof DrawerActivity)) {
					doClickBackBtnBeforeFinish(data.getStringExtra("extra_page_args"), level - 1);
					getCIActivity().finish(false);
					isSuccess = false;
				}
			}
		}
		if (isSuccess) {
			CIPlugin plugin = activityResultPlugin;
			// After recreation activityResultPlugin is null, so the plugin is looked up by the
			// class name saved in onSaveInstanceState and cached again.
			if (plugin == null && callbackClass != null) {
				activityResultPlugin = webView.pluginManager.getPlugin(callbackClass);
				plugin = activityResultPlugin;
			}
			if (plugin != null) {
				logger.d("We have a callback to send this result to");
				plugin.onActivityResult(reqCode, resultCode, data);
			}
		}
	}
	@Override
	@NotProguard
	public void onAttach(Activity activity) {
		logger.e("onAttach");
		super.onAttach(activity);
	}

	@Override
	@NotProguard
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	@NotProguard
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			callbackClass = savedInstanceState.getString("callbackClass");
		}
		// Makes the hardware volume keys adjust media volume while this page is shown.
		getRLActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	@Override
	@NotProguard
	protected DialogFragment onCreateDialog(int id, Bundle extras) {
		// 54501 is the buffer-dialog id used by showCiBufferDialog and dismissCiBufferDialog.
		if (id == 54501) {
			return LoadingDialogFragment.newInstance();
		}
		return super.onCreateDialog(id,extras);
	}
	@Override
	@NotProguard
	public void onDestroy() {
		logger.e("onDestroy");
		// Dialogs are closed first. The web view is then removed from contentLayout before
		// destroy, so it is out of the view tree when destroyed. Each block catches its own
		// errors, so one failure does not skip the others.
		dismissCiBufferDialog();

		try {
			if (menuDialog != null) {
				menuDialog.dismiss();
				menuDialog = null;
			}
		} catch (Exception e) {
			logger.e(e);
		}
		try {
			if (webView != null) {
				webView.handDestroy();
				contentLayout.removeView(webView);
				webView.removeAllViews();
				webView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
	@Override
	@NotProguard
	public void onDetach() {
		logger.e("onDetach");
		super.onDetach();
	}
	@Override
	@NotProguard
	public Object onMessage(String key, Object data) {
		return null;
	}
	@Override
	@NotProguard
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// No null check here, so this relies on onViewCreated having run.
		webView.onNewIntent(intent);

	}
	@Override
	@NotProguard
	public void onPause() {
		logger.e("onPause");
		activityPaused = true;
		try {
			if (menuDialog != null) {
				// The menu dialog is only dismissed here and is kept for reuse after resume.
				menuDialog.dismiss();
			}
		} catch (Exception e) {
			logger.e(e);
		}
		if (webView != null) {
			// handPause runs the web view's own pause handling before the platform
			// WebView.onPause.
			webView.handPause();
			webView.onPause();
		}
		super.onPause();
	}
	@Override
	@NotProguard
	public void onResume() {
		logger.e("onResume");
		activityPaused = false;
		super.onResume();

		// Ensures later getArguments calls do not return null.
		if (getArguments() == null) {
			setArguments(new Bundle());
		}


		if (webView != null) {
			webView.handResume();
			webView.onResume();
		}

	}
	@Override
	@NotProguard
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the plugin's class name is saved. onCreate reads it back into callbackClass, and
		// onActivityResult recreates the plugin from it.
		if (activityResultPlugin != null) {
			outState.putString("callbackClass", activityResultPlugin.getClass().getName());
		}
	}
	@Override
	@NotProguard
	public void onSelectCancel() {
		if (webView != null) {
			webView.getChromeClient().onSelectCancel();
		}
	}
	@Override
	@NotProguard
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The layout must contain main_content, rotate_header_web_view_frame and ciWebView,
		// because the later steps use these fields without null checks.
		contentLayout = (FrameLayout) view.findViewById(R.id.main_content);
		pullRefreshLayout = (PtrFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
		webView = (CIWebView) view.findViewById(R.id.ciWebView);
		// JavaScript error monitoring in the crash reporter is enabled only when logger.debugFlag
		// is set.
		if (logger.debugFlag)
		{
			// 开启 WebView 的 JS 异常监控
			CrashReport.setJavascriptMonitor(webView, true);
		}
		// Consuming every long press stops the web view's default long-press handling, such as
		// text selection.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// Keyboard open and close are reported to the page as "1" and "0" through
		// window.cbOnKeyboardChange.
		new SoftKeyboardStateWatcher(webView).addSoftKeyboardStateListener(
				new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
					@Override
					public void onSoftKeyboardClosed() {
						logger.e("-------KeyboardClosed----------------");
						if (webView != null) {
							webView.execJs("window.cbOnKeyboardChange", "0");
						}
					}
					@Override
					public void onSoftKeyboardOpened(int keyboardSize) {
						logger.e("-------KeyboardOpened----------------");
						if (webView != null) {
							webView.execJs("window.cbOnKeyboardChange", "1");
						}
					}
				});
		// Both fields keep the raw argument; the formatted form is used only for loading.
		sourceUrl = url = getArguments().getString("extra_url");

		fragAction = getArguments().getString("extra_frag_action");
		pageArgs = getArguments().getString("extra_page_args");

		// Must run before webView.init, because it sets pageForbiddenPlugin, which init receives.
		applyPageArgs(pageArgs);

		webView.init(this, pageForbiddenPlugin);
		adjustStatusBarHeight();
		loadCIUrl(UrlChange.formatURL(url));
	}
	@Override
	@NotProguard
	public void setActivityResultCallback(CIPlugin plugin) {
		activityResultPlugin = plugin;
	}
	@Override
	@NotProguard
	public void setCiNavBackBtn(String btnStatus) {
		// "0" shows the back button; any other value, null included, removes it with GONE.
		if ("0".equals(btnStatus)) {
			getLeftLayout().setVisibility(View.VISIBLE);
		} else {
			getLeftLayout().setVisibility(View.GONE);
		}
	}
	@Override
	@NotProguard
	public void setCiNavBackBtnImg(String imgUrl) {
		if (imgUrl != null ) {
			if(imgUrl.startsWith("citp://")){
				setLeftImg(CIMUtil.getDrawableFromPath(getCIActivity(), imgUrl));
			}else{
				logger.e("error backbtn img : "+imgUrl);
			}
		}
	}
	@Override
	@NotProguard
	public void setCiNavMenu(String ciNavMenu, String menuTextColor) {
		// Overwrites the menu taken from the page arguments and rebuilds the right button, so the
		// same parsing rules apply.
		menu = ciNavMenu;
		this.menuTextColor = menuTextColor;
		initTitleBar();
	}
	@Override
	@NotProguard
	public void setCiTitle(String title, String titleColor) {
		// A bad colour string is logged after the title text has already been set.
		try {
			setRLTitle(CIMUtil.textIdToString(getCIActivity(),title));
			if (StringUtils.notNull(titleColor)){
				getCenterText().setTextColor(Color.parseColor(titleColor));
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}
	@Override
	@NotProguard
	public void setCiTitleBarBg(String imgUrl) {
		CIMUtil.setViewBackground(getCIActivity(), getRLTitleMainLayout(), imgUrl);
	}
	@Override

	public void setInitialSavedState(@Nullable Fragment.SavedState state) {
		super.setInitialSavedState(state);
	}


	@NotProguard
	public void setMode(int mode) {
		setRefreshMode(mode);
	}

	@Override
	@NotProguard
	public void setSelectedTab(String tabCode) {
		try {
			// An empty tab code is ignored, and hosts that are neither tab nor drawer activities
			// ignore the request.
			if (StringUtils.isNull(tabCode)) {
				return;
			} else {
				BaseFragmentActivity baseFragmentActivity = getCIActivity();
				if (baseFragmentActivity != null) {
					if (baseFragmentActivity instanceof CITabActivity) {
						((CITabActivity) baseFragmentActivity).changeTab(tabCode, null);
					} else if (baseFragmentActivity instanceof DrawerActivity) {
						((DrawerActivity) baseFragmentActivity).changeTab(tabCode, null);
					}
				}
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}
	@Override
	@NotProguard
	public void setStatusBarExtend(boolean isExtend) {
		super.setStatusBarExtend(isExtend);
	}
	@Override
	@NotProguard
	public void setStatusBarHoldBgColor(String bgColor) {
		super.setStatusBarHoldBgColor(bgColor);
	}
	@Override
	@NotProguard
	public void setStatusBarHoldTxtColorType(String txtColorType) {
		super.setStatusBarHoldTxtColorType(txtColorType);
	}
	@Override
	@NotProguard
	public void showCiBufferDialog() {
		if (bufferDialogEnabled) {
			showRlDialog(54501,null);
		}
	}
	@Override
	@NotProguard
	public void showCiLeftMenu(final String text, String color) {
		// Rejects null or empty text.
		if (!StringUtils.notNull(text)) {
			logger.e("左侧按钮 text 设置为空无效");
			return;
		}
		// Same rule as the single menu button: any URL scheme in the text means an image, remote
		// for http or https and local otherwise. Without a scheme, the text is shown with the
		// optional colour.
		if ( (text.contains("http://")) || (text.contains("https://")) ||
				(text.contains("ci://")) || (text.contains("citp://"))||
				(text.contains("file://"))){
			getLeftMenuImage().setVisibility(View.VISIBLE);
			getLeftMenuText().setVisibility(View.GONE);
			if ((text.startsWith("http://") || (text.startsWith("https://")))) {
				IImage.loadImage(text, getLeftMenuImage(), R.drawable.v_title_bar_btn_share);
			} else {
				Drawable imgDrawable = CIMUtil.getDrawableFromPath(getCIActivity(), text);
				if (imgDrawable != null) {
					getLeftMenuImage().setImageDrawable(imgDrawable);
				}
			}
			setLeftMenuBtnShow(true,2);
		}else{
			getLeftMenuImage().setVisibility(View.GONE);
			getLeftMenuText().setVisibility(View.VISIBLE);
			if (StringUtils.notNull(color))
				getLeftMenuText().setTextColor(Color.parseColor(color));
			getLeftMenuText().setText(text);
			setLeftMenuBtnShow(true,1);
		}
		// The tap handler is replaced on every call and runs cipWidget.cbLeftBtnClick with no
		// arguments.
		getLeftMenuLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != webView) {
					webView.execJs("cipWidget.cbLeftBtnClick");
				}
			}
		});
	}
	@Override
	@NotProguard
	public void showCiTitleBar(String hiddenTitleBar) {
		// "0" shows the title bar; any other value, null included, hides it.
		showRLTitleBar("0".equals(hiddenTitleBar));
	}
	@Override
	@NotProguard
	public void showImageChangedCallback(List<String> data) {
		if(webView !=null){
			webView.getChromeClient().showImageChangedCallback(data);
		}
	}
	@Override
	@NotProguard
	public void startActivity(Intent intent) {
		// A null intent is replaced with an empty one so the source URL extra can still be
		// attached.
		if (intent == null) {
			intent = new Intent();
		}
		intent.putExtra("extra_source_url", sourceUrl);
		super.startActivity(intent);
	}
	@Override
	@NotProguard
	public void startActivity(Intent intent, int resultCode) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.putExtra("extra_source_url", sourceUrl);
		// Launches through the host activity's two-argument startActivity instead of the
		// fragment's.
		getCIActivity().startActivity(intent, resultCode);
	}
	@Override
	@NotProguard
	public void startActivityForResult(CIPlugin plugin, Intent intent, int reqCode) {
		// The plugin is recorded first, and the fragment's own startActivityForResult sends the
		// result back to this fragment's onActivityResult.
		activityResultPlugin = plugin;
		if (intent == null) {
			intent = new Intent();
		}
		intent.putExtra("extra_source_url", sourceUrl);
		super.startActivityForResult(intent, reqCode);
	}
	@Override
	@NotProguard
	public void startActivityForResult(CIPlugin plugin, Intent intent, int reqCode, int startTag) {
		activityResultPlugin = plugin;
		// This variant sends url rather than sourceUrl and launches through the host activity with
		// startTag.
		intent.putExtra("extra_source_url", url);
		getCIActivity().startActivityForResult(intent, reqCode, startTag);
	}

	/**
	 * 开始加载更多
	 */
	@NotProguard
	public void startLoadmore() {
		if (pullRefreshLayout != null) {
			pullRefreshLayout.f();
		}
	}

	/**
	 * 开始刷新
	 */
	@NotProguard
	public void startRefreshUpdate() {
		if (pullRefreshLayout != null) {
			pullRefreshLayout.e();
		}
	}

	/**
	 * 结束加载更多，重置状态
	 */
	@NotProguard
	public void stopLoadmore() {
		if (pullRefreshLayout != null) {
			pullRefreshLayout.d();
		}
	}

	/**
	 * 结束刷新，重置状态
	 */
	@NotProguard
	public void stopRefreshUpdate() {
		if (pullRefreshLayout != null) {
			pullRefreshLayout.d();
		}

	}
	/**
	 * 支持隐藏状态栏
	 */
	@Override
	@NotProguard
	public boolean supportHideStatusBar() {
		return true;
	}

}
