/*
 * Loads the app's global.xml once, copies most of its settings into PreferCIUtils preferences, and
 * keeps the start-up routing values (first page, home type, welcome and login pages) in a shared
 * singleton. getInstance reads the file through UrlChange and runs parseGlobalXml, and the jump
 * methods then route using the parsed fields. startFirstPage chooses welcome, then login or home,
 * and each start method builds an Intent through CIJumpPage or CITabActivity and launches it for a
 * result. Home tabs come from a JSON array held in preferences, which parseHomeTabs turns into
 * TabBean objects.
 */
package com.zaldavan.orm.lib.ci.cic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Xml;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.count.OrmCountIml;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.prefer.PreferPJUtils;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.base.utils.JsonUtils;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.UrlChange;
import com.zaldavan.orm.base.utils.UserAgent;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.cic.ui.CIJumpPage;
import com.zaldavan.orm.lib.ci.cic.ui.CITabActivity;
import com.zaldavan.orm.lib.cibase.player.vc.VideoCache;
import com.zaldavan.orm.lib.cibase.ui.TabBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * The routing fields are filled only by parseGlobalXml, so the jump methods rely on getInstance
 * having parsed the file first.
 */
public class CIGlobalXmlManager {
	private Context context;
	/**
	 * Shared instance. It is replaced whenever getInstance is called with update true, so callers
	 * holding an older reference keep the old parsed values.
	 */
	private static CIGlobalXmlManager instance;
	// -------global.xml------------
	private String firstPage;// 启动页面
	/**
	 * Chooses the route in buildHomeIntent: 1 opens CITabActivity, 0 opens the first configured
	 * tab, and any other value gives no intent. It stays 0 when global.xml has no homeType tag.
	 */
	private int homeType = 0;
	/**
	 * Passed as extra_second only on the homeType 1 route.
	 */
	private String homeTabBg;// 首页背景

	// welcom 配置
	private String welcomePageUrl;
	/**
	 * The welcome fields are read only from pageUrl, pageArgs, version and pageActionId tags
	 * inside a welcome element.
	 */
	private String welcomePageArgs;
	/**
	 * Compared with the stored welcome version in startFirstPage. It is forced to "0" when blank
	 * after parsing.
	 */
	private String welcomeVersion;
	private String welcomeActionId;

	// h5网页版本
	private String h5Version;

	// login 配置
	private String loginPageUrl;
	/**
	 * Read from tags inside a login element. startLogin opens nothing unless loginPageUrl is set.
	 */
	private String loginPageArgs;
	private String loginVersion;

	/**
	 * Only getInstance constructs this. The stored context is used for every preference write
	 * during parsing and for parseHomeArgs in buildHomeIntent.
	 */
	private CIGlobalXmlManager(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates the singleton and parses global.xml on the first call; later calls return the
	 * same instance whatever context is passed. The instance is assigned before the stream is
	 * opened, so if opening or closing throws it is still returned, possibly with unset fields,
	 * and setH5Installed(false) is recorded.
	 */
	@NotProguard
	public static CIGlobalXmlManager getInstance(Context context) {
		if (instance == null) {
			try {
				instance = new CIGlobalXmlManager(context);
				InputStream inputStream;
				String url = "citp://www/config/global.xml";
				inputStream = UrlChange.getInputStream(context, url);
				instance.parseGlobalXml(inputStream, context);
			} catch (Exception e) {
				logger.e(e);
				PreferCIUtils.getInstance(context).setH5Installed(false);
			}
		}
		return instance;
	}

	/**
	 * With update true, it always builds a fresh instance and re-parses global.xml, replacing the
	 * shared one. With false, it behaves like the one-argument getInstance.
	 */
	@NotProguard
	public static CIGlobalXmlManager getInstance(Context context, boolean update) {
		if (update) {
			try {
				instance = new CIGlobalXmlManager(context);
				InputStream inputStream;
				String url = "citp://www/config/global.xml";
				inputStream = UrlChange.getInputStream(context, url);
				instance.parseGlobalXml(inputStream, context);
			} catch (Exception e) {
				logger.e(e);
				PreferCIUtils.getInstance(context).setH5Installed(false);
			}
		} else {
			instance = getInstance(context);
		}
		return instance;
	}

	/**
	 * Walks the pull-parser events once. Each recognised START_TAG reads its text with nextText
	 * and stores it, and the Done flags record which keys appeared. After the loop, each flagged
	 * key that never appeared gets a default written, so a key dropped from global.xml overwrites
	 * what an earlier parse stored. Parse exceptions are logged and swallowed, and only an
	 * IOException from closing the stream reaches the caller.
	 */
	private void parseGlobalXml(InputStream is, Context context)
			throws IOException {
		long localTime = System.currentTimeMillis();
		try {
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(is, "UTF-8"); // 设置输入流
			int eventType = parser.getEventType();
			// These flags mark keys that get a default after the loop. cachePlay instead holds
			// whether the value was exactly "1".
			boolean titleDone = false, hiddenTitleDone = false, titleColorDone = false, btnDone = false, cachePlay = false, errorPageDone = false, translucentDone = false, ormLogDone = false, statusBarTxtColorDone = false, statusBarBgColorDone = false, statusBarExtendDone = false, wwwZipEncryptDone = false, defaultToastBgDone = false, defaultToastColorDone = false;
			boolean isWelcome = false, isLogin = false, jumpHomeDone = false, jumpHomeDrawersDone = false, checkAppUiDone = false, checkUpdateDone = false, uploadLogDone = false, exitNoticeDone = false, defaultNetTimeOutDone = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				// Closing welcome or login ends that section, so later pageUrl, pageArgs or
				// version tags are no longer assigned to it. Child tags read with nextText leave
				// the parser on their own END_TAG, which next() then skips, so only these section
				// ends reach this case.
				case XmlPullParser.END_TAG:
					if ("welcome".equals(parser.getName())) {
						isWelcome = false;
					} else if ("login".equals(parser.getName())) {
						isLogin = false;
					}
					break;
				case XmlPullParser.START_TAG:
					// Each name is matched against the top-level keys first. The welcome and login
					// checks further down then run for the same name, which is how the
					// section-only names pageUrl, pageArgs and version are handled.
					String name = parser.getName();
					if ("errorPageUrl".equals(name)) {
						String errorPageUrl = parser.nextText();
						PreferCIUtils.getInstance(this.context)
								.storeErrorPageUrl(errorPageUrl);
						errorPageDone = true;
					} else if ("rootUrl".equals(name)) {
						String rootUrl = parser.nextText();
						// Stored only when non-empty. With no Done flag, an absent or empty tag
						// leaves the previously stored rootUrl in place.
						if (StringUtils.notNull(rootUrl)) {
							PreferCIUtils.getInstance(this.context).storeRootUrl(
									rootUrl);
						}
					} else if ("checkUpdateUrl".equals(name)) {
						String checkUpdateUrl = parser.nextText();
						PreferCIUtils.getInstance(this.context)
								.storeCheckUpdateUrl(checkUpdateUrl);
						checkUpdateDone = true;
					} else if ("uploadOrmLogUrl".equals(name)) {
						String uploadOrmLogUrl = parser.nextText();
						PreferCIUtils.getInstance(this.context)
								.storeUploadOrmLogUrl(uploadOrmLogUrl);
						uploadLogDone = true;
					} else if ("defaultTitleBarBg".equals(name)) {
						// 默认通栏背景
						String titleBg = parser.nextText();
						PreferCIUtils.getInstance(this.context)
								.storeDefaultTitleBarBg(titleBg);
						titleDone = true;
					} else if ("defaultHiddenTitleBar".equals(name)) {
						// 是否隐藏默认标题栏
						String hiddenVal = parser.nextText();
						PreferCIUtils.getInstance(this.context)
								.storeDefaultHiddenTitleBar(hiddenVal);
						hiddenTitleDone = true;
					} else if ("defaultTitleBarTitleColor".equals(name)) {
						// 默认通栏标题颜色
						String titleColor = parser.nextText();
						PreferCIUtils.getInstance(this.context)
								.storeDefaultTitleBarTitleColor(titleColor);
						titleColorDone = true;
					} else if ("defaultTitleBarBackBtnImg".equals(name)) {
						// 默认通栏返回按钮
						String btnImg = parser.nextText();
						PreferCIUtils.getInstance(this.context)
								.storeDefaultTitleBarBackBtnImg(btnImg);
						btnDone = true;
					} else if ("h5Version".equals(name)) {
						// The version is kept in the field and stored before the user agent is
						// reset.
						h5Version = parser.nextText();
						PreferCIUtils.getInstance(this.context).storeH5Version(
								h5Version);
						UserAgent.getUserAgent(context).resetUserAgent();
					} else if ("defaultStartUpPageTopBg".equals(name)) {
						// 启动页背景
						String defaultStartUpPageTopBg = parser.nextText();
						// Starts as "" so that a blank tag stores "" instead of a formatted URL;
						// non-blank values go through UrlChange.formatURL. There is no Done flag,
						// so an absent tag keeps the earlier stored value.
						String topBgUrl = "";
						if (!StringUtils.isNull(defaultStartUpPageTopBg)) {
							topBgUrl = UrlChange
									.formatURL(defaultStartUpPageTopBg);
						}
						PreferCIUtils.getInstance(this.context)
								.storeDefaultStartUpPageTopBg(topBgUrl);
					} else if ("defaultStatusBarTxtColorType".equals(name)) {
						// 状态栏文字颜色类型
						String statusType = parser.nextText();
						PreferCIUtils.getInstance(this.context)
								.storeDefaultStatusBarTxtColorType(statusType);
						statusBarTxtColorDone = true;
					} else if ("defaultStatusBarBgColor".equals(name)) {
						// 状态栏背景颜色
						String statusBgColor = parser.nextText();
						PreferCIUtils.getInstance(this.context)
								.storeDefaultStatusBarBgColor(statusBgColor);
						statusBarBgColorDone = true;
					} else if ("defaultStatusBarExtend".equals(name)) {
						// 状态栏是否全屏
						String statusExtend = parser.nextText();
						PreferCIUtils.getInstance(this.context)
								.storeDefaultStatusBarExtend(statusExtend);
						statusBarExtendDone = true;
					} else if ("defaultSupportStatusBarTranslucent"
							.equals(name)) {
						// 状态栏是否透明
						String translucent = parser.nextText();
						// Only the exact text "1" counts as true; "true" or " 1" store false.
						boolean isTranslucent = "1".equals(translucent);
						PreferCIUtils.getInstance(this.context)
								.storeSupportStatusBarTranslucent(isTranslucent);
						translucentDone = true;
					} else if ("defaultWWWZipEncrypt".equals(name)) {
						// 前端压缩包是否加密
						String wwwZipEncryptVal = parser.nextText();
						boolean isWWWZipEncrypt = "1".equals(wwwZipEncryptVal);
						PreferCIUtils.getInstance(this.context)
								.storeDefaultWWWZipEncrypt(isWWWZipEncrypt);
						wwwZipEncryptDone = true;
					} else if ("defaultToastBg".equals(name)) {
						// 自定义toast背景颜色
						String value = parser.nextText();
						PreferCIUtils.getInstance(this.context)
								.storeDefaultValueByKey("defaultToastBg",
										value);
						defaultToastBgDone = true;
					} else if ("defaultToastTextColor".equals(name)) {
						// 自定义toast字体颜色
						String value = parser.nextText();
						PreferCIUtils.getInstance(this.context)
								.storeDefaultValueByKey("defaultToastTextColor",
										value);
						defaultToastColorDone = true;
					} else if ("defaultSupportOrmLog".equals(name)) {
						// 统计日志开关
						String defaultOrmCountLog = parser.nextText();
						// The new value is stored before updateOrmLogFlag is called on the
						// OrmCountIml instance.
						PreferCIUtils.getInstance(this.context)
								.storeDefaultSupportOrmLog(defaultOrmCountLog);
						OrmCountIml.getInstance(this.context) // 初始化&更新OrmCountIml 实现类
								.updateOrmLogFlag();
						ormLogDone = true;
					} else if ("defaultSupportCachePlay".equals(name)) {
						// 是否启动本地缓存服务
						String cacheFlag = parser.nextText();
						// Only "1" starts VideoCache. Any other text is stored here but replaced
						// with "2" after the loop, because cachePlay stays false.
						cachePlay = "1".equals(cacheFlag);
						PreferCIUtils.getInstance(this.context)
								.storeDefaultSupportCachePlay(cacheFlag);
						if (cachePlay) { // 初始化视频缓存
							VideoCache.getInstance(this.context).init();
						}
					} else if ("welcome".equals(name)) {
						// Opens the welcome section. No nextText is read here, so its children
						// arrive as separate START_TAG events.
						isWelcome = true;
					} else if ("checkAppType".equals(name)) {
						String appt = parser.nextText();
						try {
							// Non-numeric text is logged and not stored. checkAppUiDone is still
							// set, so neither the default type 0 nor the default "" URL is
							// written, and the earlier values stay.
							int type = Integer.parseInt(appt);
							PreferCIUtils.getInstance(this.context)
									.storeCheckAppUIType(type);
						} catch (Exception e) {
							logger.e(e);
						}
						checkAppUiDone = true;
					} else if ("checkAppUrl".equals(name)) {
						// This key has no flag of its own. Its "" default is written only when
						// checkAppType is absent.
						String checkAppUrl = parser.nextText();
						PreferCIUtils.getInstance(this.context)
								.storeCheckAppUIUrl(checkAppUrl);
					} else if ("first".equals(name)) {
						// startFirstPage accepts "login" or "home" here for logged-out users.
						firstPage = parser.nextText();
					} else if ("login".equals(name)) {
						isLogin = true;
					} else if ("homeType".equals(name)) {
						String type = parser.nextText();
						// This parse sits outside any inner try. Non-numeric text throws to the
						// outer catch, which ends the parse and skips every default below.
						homeType = Integer.parseInt(type);
					} else if ("homeTabBg".equals(name)) {
						homeTabBg = parser.nextText();
					} else if ("homeArgs".equals(name)) {
						// A JSON array of tab objects. parseHomeTabs uses it when the user has no
						// tab list of their own.
						String tabArgs = parser.nextText();
						PreferCIUtils.getInstance(this.context)
								.storeJumpHomeArgs(tabArgs);
						jumpHomeDone = true;
					} else if ("drawers".equals(name)) {// 抽屉菜单
						String drawers = parser.nextText();
						PreferCIUtils.getInstance(this.context)
								.storeJumpHomeDrawers(drawers);
						jumpHomeDrawersDone = true;
					} else if ("noticeWhenExitApp".equals(name)) {// 退出app提示
						String noticeWhenExitApp = parser.nextText();
						try {
							// Non-numeric text is only logged. exitNoticeDone is still set, so the
							// default 0 is not written.
							PreferCIUtils.getInstance(this.context)
									.storeNoticeWhenExitApp(
											Integer.parseInt(noticeWhenExitApp));
						} catch (Exception e) {
							logger.e(e);
						}
						exitNoticeDone = true;
					} else if ("defaultNetTimeOut".equals(name)) { // 网络超时时间
						String netTimeOut = parser.nextText();
						// As with noticeWhenExitApp, a bad number is logged, and the flag still
						// blocks the default of 30.
						try {
							PreferCIUtils.getInstance(this.context)
									.storeDefaultNetTimeOut(
											Integer.parseInt(netTimeOut));
						} catch (Exception e) {
							logger.e(e);
						}
						defaultNetTimeOutDone = true;
					} else if ("defaultCleanBrowserCache".equals(name)) { // 清除缓存
						String cleanCache = parser.nextText();
						PreferCIUtils.getInstance(this.context)
								.storeDefaultValueByKey(
										"defaultCleanBrowserCache", cleanCache);
						// Only "1" triggers cleanAllFile. This runs during every parse that
						// carries the value, after the value is stored.
						if ("1".equals(cleanCache)) {
							DirUtils.getInstance().cleanAllFile(4);
						}
					} else if ("defaultFollowSystemFont".equals(name)) { // 是否跟随系统字体
						try {
							String followSysFont = parser.nextText();
							PreferCIUtils.getInstance(this.context)
									.storeDefaultValueByKey(
											"defaultFollowSystemFont",
											followSysFont);
						} catch (Exception e) {
							logger.e(e);
						}
					} else if ("defaultForbiddenScreenCap".equals(name)) { // 是否禁止截屏
						try {
							String forbiddenScreenCap = parser.nextText();
							PreferCIUtils.getInstance(this.context)
									.storeDefaultValueByKey(
											"defaultForbiddenScreenCap",
											forbiddenScreenCap);
						} catch (Exception e) {
							logger.e(e);
						}
					} else if ("privacy".equals(name)) {
						try {
							String privacy = parser.nextText();
							PreferCIUtils.getInstance(this.context)
									.storeDefaultValueByKey("privacy", privacy);
						} catch (Exception e) {
							logger.e(e);
						}
					}
					// These checks run even when the name matched nothing above. For example,
					// <welcome><version>3</version></welcome> sets welcomeVersion to "3".
					if (isWelcome) {
						if ("pageUrl".equals(name)) {
							welcomePageUrl = parser.nextText();
						} else if ("pageArgs".equals(name)) {
							welcomePageArgs = parser.nextText();
						} else if ("version".equals(name)) {
							welcomeVersion = parser.nextText();
						} else if ("pageActionId".equals(name)) {
							welcomeActionId = parser.nextText();
						}
					}
					// Each break leaves the switch once a login field is read. The parser.next()
					// call below still runs, so parsing carries on normally.
					if (isLogin) {
						if ("pageUrl".equals(name)) {
							loginPageUrl = parser.nextText();
							break;
						}
						if ("pageArgs".equals(name)) {
							loginPageArgs = parser.nextText();
							break;
						}
						if ("version".equals(name)) {
							loginVersion = parser.nextText();
						}
					}
					break;
				}
				eventType = parser.next();
			}
			// A welcome section without a version compares as "0", and startWelcome stores this
			// same value as the version seen.
			if (StringUtils.isNull(welcomeVersion)) {
				welcomeVersion = "0";
			}
			// The default writes are reached only when the loop finished without an exception.
			if (!titleDone) { // 默认颜色
				PreferCIUtils.getInstance(this.context).storeDefaultTitleBarBg(
						"#249CD3");
			}
			if (!hiddenTitleDone) { // 默认显示
				PreferCIUtils.getInstance(this.context)
						.storeDefaultHiddenTitleBar("0");
			}
			if (!titleColorDone) { // 默认标题
				PreferCIUtils.getInstance(this.context)
						.storeDefaultTitleBarTitleColor("#ffffff");
			}
			if (!btnDone) {
				PreferCIUtils.getInstance(this.context)
						.storeDefaultTitleBarBackBtnImg("");
			}
			// Overwrites any value other than "1" with "2", including a raw "0" stored during the
			// loop.
			if (!cachePlay) {
				PreferCIUtils.getInstance(this.context)
						.storeDefaultSupportCachePlay("2");
			}
			if (!errorPageDone) { // 默认错误页面地址
				PreferCIUtils.getInstance(this.context).storeErrorPageUrl("");
			}
			if (!translucentDone) { // 默认开启状态栏透明
				PreferCIUtils.getInstance(this.context)
						.storeSupportStatusBarTranslucent(true);
			}
			if (!ormLogDone) { // 默认关闭log统计
				PreferCIUtils.getInstance(this.context)
						.storeDefaultSupportOrmLog("0");
			}
			if (!statusBarTxtColorDone) {
				PreferCIUtils.getInstance(this.context)
						.storeDefaultStatusBarTxtColorType("");
			}
			if (!statusBarBgColorDone) { // 默认状态栏背景
				PreferCIUtils.getInstance(this.context)
						.storeDefaultStatusBarBgColor("");
			}
			if (!statusBarExtendDone) {
				PreferCIUtils.getInstance(this.context)
						.storeDefaultStatusBarExtend("0");
			}
			if (!wwwZipEncryptDone) { // 前端压缩包默认不加密
				PreferCIUtils.getInstance(this.context)
						.storeDefaultWWWZipEncrypt(false);
			}
			if (!defaultToastBgDone) {
				PreferCIUtils.getInstance(this.context)
						.storeDefaultValueByKey("defaultToastBg", "");
			}
			if (!defaultToastColorDone) {
				PreferCIUtils.getInstance(this.context).storeDefaultValueByKey(
						"defaultToastTextColor", "");
			}
			if (!jumpHomeDone) {// 首页
				PreferCIUtils.getInstance(this.context).storeJumpHomeArgs("");
			}
			if (!jumpHomeDrawersDone) { // 抽屉菜单
				PreferCIUtils.getInstance(this.context).storeJumpHomeDrawers("");
			}
			// Both checkApp defaults depend only on whether checkAppType appeared.
			if (!checkAppUiDone) {
				PreferCIUtils.getInstance(this.context).storeCheckAppUIType(0);
				PreferCIUtils.getInstance(this.context).storeCheckAppUIUrl("");
			}
			if (!checkUpdateDone) {
				PreferCIUtils.getInstance(this.context).storeCheckUpdateUrl("");
			}
			if (!uploadLogDone) {
				PreferCIUtils.getInstance(this.context).storeUploadOrmLogUrl(
						"");
			}
			if (!exitNoticeDone) {
				PreferCIUtils.getInstance(this.context).storeNoticeWhenExitApp(
						0);
			}
			if (!defaultNetTimeOutDone) {
				PreferCIUtils.getInstance(this.context).storeDefaultNetTimeOut(
						30);
			}
		} catch (Exception e) {
			logger.e(e);
		} finally {
			// Closing happens even when parsing failed. An IOException from close propagates to
			// getInstance, whose catch records setH5Installed(false).
			is.close();
		}
		logger.e("------------------------------------");
		// The elapsed time covers parsing and the default writes.
		logger.e("global.xml 解析时间: " + (System.currentTimeMillis() - localTime)
				+ "毫秒");
		logger.e("------------------------------------");
	}

	// -----------------------------------------------------------
	@NotProguard
	public void jumpFirst(Activity context) {
		// The single-argument overloads default isRequestResult to true, which always uses the
		// standard two-argument startActivityForResult.
		jumpFirst(context, true);
	}

	@NotProguard
	public void jumpFirst(Activity context, boolean isRequestResult) {
		// Passing false with a BaseFragmentActivity makes the start methods use that class's
		// three-argument startActivityForResult. Any other case uses the plain Activity call.
		startFirstPage(context, isRequestResult);
	}

	@NotProguard
	public void jumpHome(Activity context) {
		jumpHome(context, true);
	}

	@NotProguard
	public void jumpHome(Activity context, boolean isRequestResult) {
		startHome(context, isRequestResult);
	}

	@NotProguard
	public void jumpLogin(Activity context) {
		jumpLogin(context, true);
	}

	@NotProguard
	public void jumpLogin(Activity context, boolean isRequestResult) {
		startLogin(context, isRequestResult);
	}

	@NotProguard
	public void jumpWelcome(Activity context, String fromType) {
		// fromType, when non-empty, is merged into the welcome page arguments under the JSON key
		// fromType.
		jumpWelcome(context, fromType, true);
	}

	@NotProguard
	public void jumpWelcome(Activity context, String fromType,
			boolean isRequestResult) {
		startWelcome(context, fromType, isRequestResult);
	}

	@NotProguard
	public Intent getJumpHomeIntent(Context context) {
		// May return null when the home configuration is missing, has an unknown homeType, or
		// fails to build, so callers must check.
		return buildHomeIntent(context);
	}

	private Intent buildHomeIntent(Context context) {
		// home
		Intent intent = null;
		try {
			Fragment currFragment;
			Class<?> cla;
			String sourceUrl;
			// Records who is opening home. It uses the current BaseFragment's getCcUrl, or else
			// the class name of the current fragment, or else the class name of the context.
			if (context instanceof BaseFragmentActivity) {
				currFragment = ((BaseFragmentActivity) context)
						.getCurrentFragment();
				if (currFragment != null
						&& (currFragment instanceof BaseFragment)) {
					sourceUrl = (((BaseFragment) currFragment)).getCcUrl();
				} else if (currFragment != null) {
					cla = currFragment.getClass();
					sourceUrl = cla.getName();
				} else {
					cla = context.getClass();
					sourceUrl = cla.getName();
				}
			} else {
				cla = context.getClass();
				sourceUrl = cla.getName();
			}
			// The tab activity gets the stored drawers, the home background, the source and the
			// main-page marker.
			if (homeType == 1) {
				intent = new Intent(context, CITabActivity.class);
				intent.setPackage(context.getPackageName());
				intent.putExtra("extra_frag_drawer",
						getHomeDrawers(context));
				intent.putExtra("extra_second", homeTabBg);
				intent.putExtra("extra_source_url", sourceUrl);
				intent.putExtra("extra_page_main", true);
			} else if (homeType == 0) {
				// Tabs are read with this.context, the singleton's context, not the argument. Only
				// the first tab's actionId, URL and args build the intent; for example, with three
				// tabs only tabs[0] is used.
				List<TabBean> homeTabs = parseHomeArgs(this.context);
				if (!homeTabs.isEmpty()) {
					TabBean home = homeTabs.get(0);
					intent = CIJumpPage.getJumpIntent(context,
							home.actionId,
							home.bundleMap.get("extra_url"),
							home.bundleMap.get("extra_page_args"),
							getHomeDrawers(context));
					intent.putExtra("extra_page_main", true);
					intent.putExtra("extra_source_url", sourceUrl);
				} else {
					// With an empty tab list the intent stays null, and startHome then shows the
					// error toast.
					logger.e("global.xml 没有配置首页信息");
				}
			} else {
				logger.e("-------------------------------------------------");
				logger.e("-----pageType--- is error in -----global.xml-----");
				logger.e("-------------------------------------------------");
			}
		} catch (Exception e) {
			logger.e(e);
			// Any failure while building the intent yields null instead of a half-filled intent.
			intent = null;
		}
		return intent;
	}

	private void startLogin(Activity startActivity, boolean isRequestResult) {
		// Without a login URL it logs, shows the cw_error_propety string as a toast, and starts
		// nothing.
		if (StringUtils.isNull(this.loginPageUrl)) {
			logger.e("-------------------------------------------------");
			logger.e("---not config login tpurl--  in -----global.xml---");
			logger.e("-------------------------------------------------");
			RLToast.showRLToast(startActivity,
					ResUtils.getRes(startActivity).getString("cw_error_propety"));
			return;

		}
		Intent intent;
		try {
			// Login passes no actionId or drawers, only the URL and args from the login section.
			intent = CIJumpPage.getJumpIntent(startActivity, null,
					loginPageUrl, loginPageArgs, null);
			if (intent != null) {
				if (startActivity instanceof BaseFragmentActivity) {
					if (!isRequestResult) {
						((BaseFragmentActivity) startActivity)
								.startActivityForResult(intent,
										54700,
										-1);
						return;
					}
				}
				startActivity.startActivityForResult(intent,
						54700);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	/**
	 * Returns the drawers value stored from the drawers tag, or the "" default when that tag was
	 * absent.
	 */
	private String getHomeDrawers(Context context) {
		String drawers = PreferCIUtils.getInstance(context)
				.getJumpHomeDrawers();
		return drawers;
	}

	private void startFirstPage(Activity startActivity, boolean isRequestResult) {
		try {
			String localWelcomeVersion = PreferCIUtils.getInstance(
					startActivity).getWelcomeVersion();
			// Welcome wins when a welcome URL exists and the stored version is missing or differs.
			// For example, stored "1" and parsed "2" opens welcome, while stored "2" continues.
			// Because startWelcome stores the version, welcome shows once per version.
			if (StringUtils.notNull(this.welcomePageUrl)
					&& (StringUtils.isNull(localWelcomeVersion) || !localWelcomeVersion
							.equals(this.welcomeVersion))) {
				jumpWelcome(startActivity, "", isRequestResult);
				return;
			}

			// 未登录时按 first 配置跳转
			// 已登录则进入主页
			if (1 != PreferPJUtils.getInstance(startActivity)
					.getSaveLoginStatus()) {
				// Logged-out users (status other than 1) follow firstPage. "login" opens login,
				// "home" falls through to home, and any other value clears the stored H5 version
				// and shows the error toast. A status of 1 skips this and goes straight home.
				if ("login".equals(firstPage)) {
					jumpLogin(startActivity, isRequestResult);
					return;
				} else if (!"home".equals(firstPage)) {
					logger.e("----------------------------------------------");
					logger.e("-----first--- is error in -----global.xml-----");
					logger.e("----------------------------------------------");
					PreferCIUtils.getInstance(startActivity).storeH5Version("");
					RLToast.showRLToast(startActivity,
							ResUtils.getRes(startActivity).getString("cw_error_propety"));
					return;
				}
			}
			jumpHome(startActivity, isRequestResult);
		} catch (Exception e) {
			logger.e(e);
		}
	}

	private void startWelcome(Activity startActivity, String fromType,
			boolean isRequestResult) {
		Intent wIntent;
		try {
			String args = welcomePageArgs;
			try {
				// With welcomePageArgs {"a":1} and fromType "boot", args becomes
				// {"a":1,"fromType":"boot"}; with no welcome args it becomes {"fromType":"boot"}.
				// An empty fromType, as jumpFirst passes, leaves args unchanged.
				if (StringUtils.notNull(fromType)) {
					if (StringUtils.isNull(welcomePageArgs)) {
						JSONObject welObj = new JSONObject();
						welObj.put("fromType", fromType);
						args = welObj.toString();
					} else {
						JSONObject welObj = new JSONObject(welcomePageArgs);
						welObj.put("fromType", fromType);
						args = welObj.toString();
					}
				}

			} catch (Exception e) {
				// If welcomePageArgs is not valid JSON, the exception lands here and args stays
				// the raw welcomePageArgs.
				e.printStackTrace();
			}
			wIntent = CIJumpPage.getJumpIntent(startActivity, welcomeActionId,
					welcomePageUrl, args, null);
			if (wIntent != null) {
				// The version is marked as seen only once an intent exists, and before launching,
				// so a failed build lets the next start try welcome again.
				PreferCIUtils.getInstance(startActivity).storeWelcomeVersion(
						welcomeVersion);
				if (startActivity instanceof BaseFragmentActivity) {
					if (!isRequestResult) {
						((BaseFragmentActivity) startActivity)
								.startActivityForResult(wIntent,
										54700,
										-1);
						return;
					}

				}
				startActivity.startActivityForResult(wIntent,
						54700);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	private void startHome(Activity startActivity,
			boolean isRequestResult) {
		// home
		try {
			Intent intent = getJumpHomeIntent(startActivity);
			if (intent != null) {
				// NEW_TASK with CLEAR_TASK makes home the root of a fresh task, removing the
				// activities opened before it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				if (startActivity instanceof BaseFragmentActivity) {
					if (!isRequestResult) {
						((BaseFragmentActivity) startActivity)
								.startActivityForResult(intent,
										54700,
										-1);
						return;
					}
				}
				startActivity.startActivityForResult(intent,
						54700);
			} else {
				logger.e("-------------------------------------------------");
				logger.e("-----pageType--- is error in -----global.xml-----");
				logger.e("-------------------------------------------------");
				RLToast.showRLToast(startActivity,
						ResUtils.getRes(startActivity).getString("cw_error_propety"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@NotProguard
	public final static List<TabBean> parseHomeArgs(Context context) {
		// A public entry point for the same tab list that buildHomeIntent reads.
		return parseHomeTabs(context);
	}

	/**
	 * Returns a new list on each call. It is never null, but may be empty or partial.
	 */
	private static final List<TabBean> parseHomeTabs(Context context) {
		long localTime = System.currentTimeMillis();
		List<TabBean> apps = new ArrayList<>();
		try {
			String myPageTabArgs = PreferPJUtils.getInstance(context)
					.getMyJumpHomeArgs();
			String jumpHomeArgs = "";
			// The user's own tab list wins unless it is empty or "[]". Otherwise the homeArgs
			// value stored from global.xml is used.
			if (StringUtils.isNull(myPageTabArgs) || "[]".equals(myPageTabArgs)) {
				jumpHomeArgs = PreferCIUtils.getInstance(context)
						.getJumpHomeArgs();
			} else {
				jumpHomeArgs = myPageTabArgs;
			}
			apps.clear();
			// An empty or malformed string throws here, which gives an empty list. This is the
			// case when homeArgs was absent and its "" default was stored.
			JSONArray array = new JSONArray(jumpHomeArgs);
			for (int i = 0; i < array.length(); i++) {
				JSONObject pageTab = array.getJSONObject(i);
				TabBean tab = new TabBean();
				// Every key is optional, and a missing key leaves the TabBean's own default for
				// that field.
				if (pageTab.has("pageId")) {
					tab.tabId = JsonUtils.getString(pageTab, "pageId");
				}
				if (pageTab.has("pageActionID")) {
					tab.actionId = JsonUtils.getString(pageTab, "pageActionID");
					// The action value is resolved through CIPluginXmlManager from the actionId.
					tab.action = CIPluginXmlManager.getInstance(context)
							.getActionValue(tab.actionId);
				}
				if (pageTab.has("pageUrl")) {
					tab.bundleMap.put("extra_url",
							JsonUtils.getString(pageTab, "pageUrl"));
				}
				if (pageTab.has("pageArgs")) {
					tab.bundleMap.put("extra_page_args",
							JsonUtils.getString(pageTab, "pageArgs"));
				}
				if (pageTab.has("tabTxt")) {
					tab.text = CIMUtil.textIdToString(context,
							JsonUtils.getString(pageTab, "tabTxt"));
				}
				if (pageTab.has("showbadged")) {
					tab.countType = JsonUtils.getInt(pageTab, "showbadged");
				}
				if (pageTab.has("tabSelectImg")) {
					tab.tabSelectImg = JsonUtils.getString(pageTab,
							"tabSelectImg");
				}
				if (pageTab.has("tabUnSelectImg")) {
					tab.tabUnSelectImg = JsonUtils.getString(pageTab,
							"tabUnSelectImg");
				}
				if (pageTab.has("tabTxtUnSelectColor")) {
					tab.tabTxtUnSelectColor = JsonUtils.getString(pageTab,
							"tabTxtUnSelectColor");
				}
				if (pageTab.has("tabTxtSelectColor")) {
					tab.tabTxtSelectColor = JsonUtils.getString(pageTab,
							"tabTxtSelectColor");
				}
				apps.add(tab);
			}
		} catch (Exception e) {
			// A failing element stops the loop, so the tabs added before it are still returned.
			e.printStackTrace();
		}
		logger.e("parseHomeArgs time: "
				+ (System.currentTimeMillis() - localTime));
		return apps;
	}
}
