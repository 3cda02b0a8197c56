/*
 * Connects a WebView's browser callbacks to native UI and plugins. JavaScript alert, confirm and
 * prompt become app dialogs. Full-screen video is shown as a landscape custom view over the page,
 * and file inputs go to the activity's chooser. Prompts whose text starts with the CIPScript
 * prefix are never shown: handleJsParse decodes them and calls a matching plugin through the web
 * view's CIManager, and the result goes back to the page's prompt() call. Each dialog kind keeps
 * at most one pending JsResult, which is answered once and cleared, and dismissDialogs cancels
 * whatever is still waiting.
 */
package com.zaldavan.orm.lib.ci.cic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.ui.dialog.ChooseDialog;
import com.zaldavan.orm.base.ui.dialog.InputDialog;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.cibase.BaseApplication;
import com.zaldavan.orm.lib.cibase.image.RLPicActivity;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CIChromeClient基类
 */
@SuppressLint("NewApi")
public class CIChromeClient extends WebChromeClient{
	/**
	 * Host that supplies the activity, the title bar layout and the paused state used by the
	 * dialogs and by full-screen handling.
	 */
	protected CIInterface cipInterface;
	/**
	 * Web view this client serves; it is hidden while a custom view is full screen and is handed
	 * to the activity's file chooser.
	 */
	protected CIWebView webView;
	
	/**
	 * Grandparent of the web view, found once in the constructor; when that lookup fails it stays
	 * null, and custom views are then never added to or removed from the layout.
	 */
	private FrameLayout contentContainer;
	/**
	 * Inflated on first request and reused afterwards.
	 */
	private View loadingView;
	/**
	 * Non-null while a full-screen custom view is active; onShowCustomView refuses a second one,
	 * and the hide, back and stop paths clear it.
	 */
	private View customView;
	/**
	 * Callback from the last onShowCustomView, told when that view goes away.
	 */
	private CustomViewCallback customViewCallback;
	
	/** 数据库最大值 */
	private long maxDatabaseQuota = 100 * 1024 * 1024;
	/**
	 * Display size in pixels, read once at construction and used to size the full-screen view.
	 */
	private int screenHeight = 0;
	private int screenWidth = 0;
	
	/**
	 * Each pending result belongs to a JavaScript alert, confirm or prompt call that is blocked
	 * until it is confirmed or cancelled; at most one of each kind is kept.
	 */
	private JsResult alertResult = null;
	private JsResult confirmResult = null;
	private JsPromptResult promptResult = null;
	
	/**
	 * Dialog showing for the matching pending result, replaced when a new call of the same kind
	 * arrives.
	 */
	private ChooseDialog alertDialog = null;
	private ChooseDialog confirmDialog = null;
	private InputDialog promptDialog = null;

	/**
	 * Looks up the container two levels above the web view. Any exception there, such as no parent
	 * or a parent that is not a FrameLayout, is swallowed and leaves the container null. Screen
	 * metrics are read only here, so a later rotation does not update them.
	 */
	@NotProguard
	public CIChromeClient(CIInterface cipInterface, CIWebView webView) {
		super();
		this.cipInterface = cipInterface;
		this.webView = webView;
		contentContainer = null;
		try {
			contentContainer = (FrameLayout) this.webView.getParent().getParent();
		} catch (Exception e) {
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		cipInterface.getCIActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
	}
	
	/**
	 * Decodes a plugin call sent through prompt, whose JSON holds cipName, method, an args id and
	 * a types array. Any exception, such as a missing types key or fewer types than arguments, is
	 * logged and the call is dropped without confirming the result.
	 */
	private void handleJsParse(JsPromptResult result, WebView webView, String jsonStr) {
		try {
			if(!(webView instanceof CIWebView)) {
				return;
			}
			
			JSONObject json = new JSONObject(jsonStr);
			String cipName = json.optString("cipName");
			String method = json.optString("method");
			String strArgs = json.optString("args");
			// The arguments' JSON is not carried in the prompt. It is taken out of the shared
			// message map under its id, and because it is removed, each id can be read only once.
			strArgs = JBrideJavascriptInterface.messageMap.remove(strArgs);
			
			JSONArray args;
			// When no stored string is found, the argument list is empty and the method is still
			// called with zero parameters.
			if (StringUtils.isNull(strArgs)) {
				args = new JSONArray();
			}else{
				args = new JSONArray(strArgs);
			}
			JSONArray aTypes = json.getJSONArray("types");
			// 添加调用记录
			CIMUtil.recordEvent(BaseApplication.getInstance(), "1", cipName, method, jsonStr);
			
			// Every argument becomes a string, except that an undefined one becomes null. For
			// example, c_p.x('cam','open',[undefined,5]) stringifies its args to [null,5] with
			// types undefined and number, giving params {null, "5"}. A JavaScript null has typeof
			// object, so it stays the string "null".
			int length = args.length();
			String[] params = new String[length];
			for (int i = 0; i < length; i++) {
				String type = aTypes.getString(i);
				String p = args.getString(i);
				if("undefined".equals(type) && "null".equals(p)) {
					params[i] = null;
				}else{
					params[i] = p;
				}
			}
			// Plugins are matched by name in the third-plugin list, and the search stops at the
			// first match, so when two share a name the one added first wins.
			CIManager ciManager = ((CIWebView)webView).getCIManager();
			if(ciManager != null) {
				LinkedList<CIPlugin> plugins = ciManager.getThirdPlugins();
				boolean find = false;
				if(plugins != null) {
					for(CIPlugin plugin : plugins) {
						if(plugin.getPluginName().equals(cipName)) {
							find = true;
							// A non-null return value answers the prompt through toString; a null
							// return, which includes a failed reflective call, leaves the result
							// unconfirmed.
							Object obj = ciManager.callMethod(plugin, method, params, new CIArgs());
							if(obj != null) {
								result.confirm(obj.toString());
							}
							break;
						}
					}
				}
				if(!find) {
					logger.e("[error]--plugin : "+cipName+"not exist...");
				}
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}
	
	/**
	 * 设置标题栏的显示状态
	 * @param show true 隐藏标题栏；false 恢复显示（仅当进入全屏前标题栏可见时）
	 */
	private void setTitleBarVisible(boolean show) {
		if(show) {
			cipInterface.getRLTitleMainLayout().setVisibility(View.GONE);
		}else {
			// titleBarVisibility is captured in onShowCustomView before the bar is hidden, so a
			// bar that was already hidden stays hidden after full screen.
			if(titleBarVisibility != View.VISIBLE) {
				return; 
			}
			cipInterface.getRLTitleMainLayout().setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 进入全屏
	 */
	private void enterFullScreen() {
		// Forces sensor landscape and asks the custom view to hide the status bar and lay out
		// under the navigation bar in immersive mode; customView must already be set.
		setTitleBarVisible(true);
		cipInterface.getCIActivity().setOrmBottomShow(false);
		cipInterface.getCIActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		@SuppressWarnings("deprecation")
		int visibility = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE;
		customView.setSystemUiVisibility(visibility);
	}
	
	/**
	 * 退出全屏
	 */
	private void exitFullScreen() {
		// Always returns to portrait, whatever the orientation was before full screen; customView
		// must still be non-null here.
		cipInterface.getCIActivity().setOrmBottomShow(true);
		setTitleBarVisible(false);
		cipInterface.getCIActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}
	
	/**
	 * 关闭对话框
	 */
	public void dismissDialogs() {
		// Cancelling each pending result releases the page's blocked call. A dialog is dismissed
		// and cleared only while it is still showing.
		if(alertResult != null) {
			alertResult.cancel();
			alertResult = null;
		}
		if(alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		if(confirmResult != null) {
			confirmResult.cancel();
			confirmResult = null;
		}
		if(confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		if(promptResult != null) {
			promptResult.cancel();
			promptResult = null;
		}
		if(promptDialog != null && promptDialog.isShowing()) {
			promptDialog.dismiss();
			promptDialog = null;
		}
	}
	
	@NotProguard
	@Override
	public View getVideoLoadingProgressView() {//视频加载时进程loading
		if (loadingView == null) {
			loadingView = LayoutInflater.from(cipInterface.getCIActivity()).inflate(R.layout.aa_orm_dialog_loading,null);
		}
		return loadingView;
	}
		
	@NotProguard
	public boolean onCCBackPressed() {
		// Returns true when a custom view was showing and has been closed, so the caller can
		// consume the back press; false leaves normal back handling to go on.
		if(customView != null) {
			onHideCustomView();
			customView = null;
			return true;
		}
		return false;
	}
	
	@NotProguard
	public void onCCStop() {
		// Unlike onHideCustomView, this only notifies the callback and forgets the view;
		// orientation, title bar and web view visibility are left as they are.
		if(customView != null) {
			if(customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
			}
			customView = null;
		}
	}
	
	@NotProguard
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		// Only on API level 7 does this older callback log anything; on other levels it returns
		// without calling super. The added reason depends on the text, so for example "x is not
		// defined" gets the undefined-object reason.
		if(android.os.Build.VERSION.SDK_INT == 7) {
				StringBuffer sb = new StringBuffer();
				sb.append("\n");
				sb.append("文件: ");
				sb.append(sourceID);
				sb.append("\n");
				sb.append("行号: ");
				sb.append(lineNumber);
				sb.append("\n");
				sb.append("错误: ");
				sb.append(message);
				
				if ("Uncaught Error: Error calling method on NPObject.".equals(message)) {

					sb.append("\n");
					sb.append("原因: ");
					sb.append("方法参数不匹配！");
				
				}else if(message != null && message.contains("has no method")) {
					sb.append("\n");
					sb.append("原因: ");
					sb.append("方法不存在！");
				}else if(message != null && message.contains("is not defined")) {
					sb.append("\n");
					sb.append("原因: ");
					sb.append("对象未定义！");
				}
			logger.e(sb.toString());
			super.onConsoleMessage(message, lineNumber, sourceID);
		}
	}
	
	@TargetApi(8)
	@NotProguard
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// Messages matching one of the three known error patterns are logged at error level with a
		// reason; all others are logged at debug level.
		if(consoleMessage.message() != null) {
			StringBuffer sb = new StringBuffer();
				sb.append("\n");
				sb.append("文件: ");
				sb.append(consoleMessage.sourceId());
				sb.append("\n");
				sb.append("行号: ");
				sb.append(consoleMessage.lineNumber());
				sb.append("\n");
				sb.append("提示: ");
				sb.append(consoleMessage.message());
				if ("Uncaught Error: Error calling method on NPObject.".equals(consoleMessage.message())) {

					sb.append("\n");
					sb.append("原因: ");
					sb.append("方法参数不匹配！");
					logger.e(sb.toString());
				}else if(consoleMessage.message() != null && consoleMessage.message().contains("has no method")) {
					sb.append("\n");
					sb.append("原因: ");
					sb.append("方法不存在！");
					logger.e(sb.toString());
				}else if(consoleMessage.message() != null && consoleMessage.message().contains("is not defined")){
					sb.append("\n");
					sb.append("原因: ");
					sb.append("对象未定义！");
					logger.e(sb.toString());
				}else {
					logger.d(sb.toString());
				}
		}
		return super.onConsoleMessage(consoleMessage);
	}
	
	@NotProguard
	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
			long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// The three longs are added before logging, so one sum is printed rather than three
		// values.
		logger.d(estimatedSize + currentQuota + totalUsedQuota);
		// Always grants the fixed quota of 100 * 1024 * 1024 = 104857600 bytes, whatever was
		// asked; a database estimated above that still gets only this much.
		quotaUpdater.updateQuota(maxDatabaseQuota);
	}
	
	@NotProguard
	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		super.onGeolocationPermissionsShowPrompt(origin, callback);
		ChooseDialog geoDialog = new ChooseDialog(cipInterface.getCIActivity(), StringUtils.nullToString(origin) + " 请求获取您的位置信息");
		geoDialog.setCancelable(false);
		geoDialog.setListener(new ChooseDialog.OnChooseDialogListener() {
			@Override
			public boolean onChooseDialog(ChooseDialog dlg, int which) {
				// Access is granted only when OK is chosen. retain is false, so the choice is not
				// remembered and the origin is asked again next time.
				callback.invoke(origin, which == ChooseDialog.DIALOG_OK, false);
				return false;
			}
		});
		geoDialog.show();
	}
	
	@NotProguard
	@Override
	public void onHideCustomView() {
		logger.i("---onHideCustomView-----");
		// With no active custom view, repeated calls return here.
		if (customView == null) {
			return;
		}
		// exitFullScreen uses customView, so it must run before the field is cleared below.
		exitFullScreen();
		if (contentContainer != null) {
			customView.setVisibility(View.GONE);
			contentContainer.removeView(customView);
		}
		customView = null;
		// Tells WebView the custom view is gone, then shows the page again.
		customViewCallback.onCustomViewHidden();
		webView.setVisibility(View.VISIBLE);
	}
	
	@NotProguard
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		logger.i("--------111---------"+url);
		// While the activity is paused no dialog is shown; the alert is cancelled and reported as
		// handled.
		if (cipInterface.isActivityPaused()) {
			logger.i("-onJsAlert--false--paused--");
			result.cancel();
			return true;
		}
		
		// An earlier alert still pending is cancelled before it is replaced, so its JavaScript
		// call is released.
		if(alertResult != null) {
			alertResult.cancel();
		}
		alertResult = result;
		
		if(alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		alertDialog = new ChooseDialog(cipInterface.getCIActivity(), StringUtils.nullToString(message), "提示");
		alertDialog.setCancelable(false);
		alertDialog.getContentTxt().setGravity(Gravity.CENTER);
		// An alert shows only the OK button.
		alertDialog.getCancelTxt().setVisibility(View.GONE);
		alertDialog.setListener(new ChooseDialog.OnChooseDialogListener() {
			@Override
			public boolean onChooseDialog(ChooseDialog dlg, int which) {
				if(which == ChooseDialog.DIALOG_OK){
					alertResult.confirm();
				}else{
					alertResult.cancel();
				}
				alertResult = null;
				return false;
			}
		});
		// Covers the dialog being cancelled instead of answered by a button; the pending result is
		// then cancelled once and cleared.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				alertResult.cancel();
				alertResult = null;
			}
		});
		alertDialog.show();
		return true;
	}
	
	@NotProguard
	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		logger.i(url);
		return super.onJsBeforeUnload(view, url, message, result);
	}
	
	@NotProguard
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		logger.i("--------111---------"+url);
		// Same flow as onJsAlert, but both buttons stay, so the page's confirm() sees OK as true
		// and the other button as false.
		if (cipInterface.isActivityPaused()) {
			logger.e("-onJsAlert--false--paused--");
			result.cancel();
			return true;
		}
		
		if(confirmResult != null) {
			confirmResult.cancel();
		}
		confirmResult = result;
		
		if(confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		confirmDialog = new ChooseDialog(cipInterface.getCIActivity(), StringUtils.nullToString(message));
		confirmDialog.setCancelable(false);
		confirmDialog.setListener(new ChooseDialog.OnChooseDialogListener() {
			@Override
			public boolean onChooseDialog(ChooseDialog dlg, int which) {
				if(which == ChooseDialog.DIALOG_OK){
					confirmResult.confirm();
				}else{
					confirmResult.cancel();
				}
				confirmResult = null;
				return false;
			}
		});
		confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				confirmResult.cancel();
				confirmResult = null;
			}
		});
		confirmDialog.show();
		return true;
	}
	
	@NotProguard
	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		
		// 插件调用：ORM_onJsParse: 后接调用参数的 JSON
		if(message != null && message.startsWith(CIPScript.JS_ORM_ONJSPARSE)) {
			// The text after the prefix is the JSON call description built by the dispatcher
			// script.
			String jsStr = message.substring(CIPScript.JS_ORM_ONJSPARSE.length());
			handleJsParse(result, view, jsStr);
			// The prompt is cancelled after dispatch whether or not a result was confirmed. This
			// plugin path runs before the pause check, so plugin calls still go through while the
			// activity is paused.
			result.cancel();
			return true;
		}
		logger.i("--------111---------"+url);
		if (cipInterface.isActivityPaused()) {
			logger.e("-onJsAlert--false--paused--");
			result.cancel();
			return true;
		}
		
		if(promptResult != null) {
			promptResult.cancel();
		}
		promptResult = result;
		
		// The old prompt dialog is dismissed here, and the field is overwritten on the next line.
		if(promptDialog != null && promptDialog.isShowing()) {
			promptDialog.dismiss();
		}
		promptDialog = new InputDialog(cipInterface.getCIActivity(), StringUtils.nullToString(message));
		promptDialog.setCancelable(false);
		// The text box starts with the page's default value, and OK answers prompt() with whatever
		// text is in it then.
		promptDialog.getInputTxt().setText(StringUtils.nullToString(defaultValue));
		promptDialog.setListener(new InputDialog.OnChooseDialogListener() {
			@Override
			public boolean onChooseDialog(InputDialog dlg, int which) {
				if(which == InputDialog.DIALOG_OK){
					promptResult.confirm(dlg.getInputTxt().getText().toString());
				}else{
					promptResult.cancel();
				}
				promptResult = null;
				return false;
			}
		});
		promptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				promptResult.cancel();
				promptResult = null;
			}
		});
		promptDialog.show();
		return true;
	}
	
	/**
	 * Title bar visibility saved when full screen starts and read by setTitleBarVisible when it
	 * ends.
	 */
	private int titleBarVisibility = View.VISIBLE;
	@NotProguard
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		logger.i("onShowCustomView per : " + newProgress);
		super.onProgressChanged(view, newProgress);
	}
	
	@NotProguard
	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		logger.i(url);
		super.onReceivedTouchIconUrl(view, url, precomposed);
	}
	
	@NotProguard
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		logger.e("-----onShowCustomView---" + view.getClass().getName());
		
		// Only one custom view at a time: a second request is declined at once through its own
		// callback.
		if(customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		
		titleBarVisibility = cipInterface.getRLTitleMainLayout().getVisibility();
		
		// Width comes from screenHeight and height from screenWidth, so the constructor's metrics
		// are turned sideways; 1080x1920 gives a 1920x1080 view.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenHeight, screenWidth);
		layoutParams.gravity = Gravity.TOP;
		if (contentContainer != null) {
			contentContainer.addView(view, layoutParams);
		}	
		// Set before enterFullScreen, which uses it.
		customView = view;
		customViewCallback = callback;
		
		enterFullScreen();
		webView.setVisibility(View.GONE);
	}
		
	
	@TargetApi(21)
	@NotProguard
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		// On API 21 and up the callback is kept and the activity, which must be an RLPicActivity,
		// shows its chooser; the answer arrives later through showImageChangedCallback or
		// onSelectCancel. Returning true tells WebView this client will invoke the callback. Below
		// 21 nothing is stored, but true is still returned.
		if(Build.VERSION.SDK_INT >= 21) {
			fileCallback = filePathCallback;
			RLPicActivity act = (RLPicActivity) cipInterface.getCIActivity();
			act.showChooseWay(this.webView);
			return true;
		}
		return true;
	}

	//The undocumented magic method override
	//Eclipse will swear at you if you try to put @Override here
	@NotProguard
	protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
		try {
			// Older WebViews call these overloads instead. The single-Uri callback is kept for the
			// pre-21 branch of showImageChangedCallback, and any failure, such as an activity that
			// is not an RLPicActivity, is only printed.
			mUploadMessage = uploadMsg;
			RLPicActivity act = (RLPicActivity) cipInterface.getCIActivity();
			act.showChooseWay(this.webView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//The undocumented magic method override
	//Eclipse will swear at you if you try to put @Override here
	@NotProguard
	protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
		try {
			mUploadMessage = uploadMsg;
			RLPicActivity act = (RLPicActivity) cipInterface.getCIActivity();
			act.showChooseWay(this.webView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//The undocumented magic method override
	//Eclipse will swear at you if you try to put @Override here
	@NotProguard
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture) {
		try {
			mUploadMessage = uploadMsg;
			RLPicActivity act = (RLPicActivity) cipInterface.getCIActivity();
			act.showChooseWay(this.webView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 文件选择器回调
	@NotProguard
	public ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending API 21+ callback, answered once and then cleared.
	 */
	ValueCallback<Uri[]> fileCallback;
	
	/**
	 * 选取文件回调
	 */
	@NotProguard
	public void showImageChangedCallback(List<String> result) {
		try {
			if (Build.VERSION.SDK_INT >= 21) {
				if(fileCallback == null) {
					return;
				}
				if (result != null && result.size() > 0) {
					fileCallback.onReceiveValue(new Uri[]{Uri.fromFile(new File(result.get(0)))});
				}else{
					logger.e("file is null");
					fileCallback.onReceiveValue(null);
				}
				// Cleared after answering, so a repeat call returns at the null check.
				fileCallback = null;
		    } else {
		    	if(mUploadMessage == null) {
		    		return;
		    	}
		    	if (result != null && result.size() > 0) {
		    		mUploadMessage.onReceiveValue(Uri.fromFile(new File(result.get(0))));
				}else{
					logger.e("file is null");

					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = null;
		    }
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 取消选择文件回调
	 */
	@NotProguard
	protected void onSelectCancel() {
		try {
			logger.e("file select is cancel");
			// Sends null to whichever callback the SDK level selects, telling WebView nothing was
			// chosen, then clears it so it is answered only once.
			if (Build.VERSION.SDK_INT >= 21) {
				if(fileCallback == null) {
					return;
				}
				fileCallback.onReceiveValue(null);
				fileCallback = null;
		    } else {
		    	if(mUploadMessage == null) {
					return;
				}
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
		    }
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
