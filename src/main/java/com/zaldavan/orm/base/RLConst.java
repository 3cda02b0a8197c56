/*
 * Collects shared constants: title button display flags, intent extra names, action ids,
 * configuration key names for app settings and outside services, a network timeout, response field
 * names and server paths. It also has getUrl, which joins a path onto the root URL saved in
 * preferences.
 */
package com.zaldavan.orm.base;

import android.content.Context;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.prefer.PreferCIUtils;

@NotProguard
public class RLConst {
    /**
     * The combined value 3 is the bitwise OR of the text flag 1 and the image flag 2.
     */
    public final static int FLAG_TITLE_SHOW_BTN_TXT = 1; // 按钮显示文字
    public final static int FLAG_TITLE_SHOW_BTN_IMG = 2; // 按钮显示图像
    public final static int FLAG_TITLE_SHOW_BTN_TXT_AND_IMG = 3; // 按钮图片和文字都显示

    /**
     * Intent extra names that describe a page to open; EXTRA_PAGE_LEVEL carries an int.
     */
    public final static String EXTRA_PAGE_MAIN = "extra_page_main";// 承载页标识
    public final static String EXTRA_PAGE_LEVEL = "extra_frag_level"; // Fragment等级 （int）
    public final static String EXTRA_PAGE_ACTION = "extra_frag_action"; // Fragment action
    public final static String EXTRA_PAGE_FRAG = "extra_frag_class"; // Fragment 全类名
    public final static String EXTRA_PAGE_ARGS = "extra_page_args"; // Fragment args
    public final static String EXTRA_PAGE_DRAWER = "extra_frag_drawer"; // Fragment DrawerLayout左右菜单

    public final static String EXTRA_SOURCE_URL = "extra_source_url"; // 整包url

    public final static String ACTION_EXIT = "com.zaldavan.orm.lib.action.exit"; // 退出ACTION
    public final static String EXTRA_PAGE_URL = "extra_url"; // 跳转的url
    public final static String EXTRA_FIRST = "extra_first";
    public final static String EXTRA_SECOND = "extra_second";
    public final static String EXTRA_THRID = "extra_thrid";
    public final static String EXTRA_CURL = "extra_ss_curl"; // curl 配置
    public final static String ACTION_CI_SCHEME = "CIRoute"; // 跳转到该页面的Action


    /**
     * Action ids that pick which fragment to show: CI for the default page, Scanner for the code
     * scanner.
     */
    public final static String DEFAULT_ACTION_ID = "CI"; // 跳转到默认Frag
    public final static String ACTION_ID_Scanner = "Scanner"; // 跳转到二维码Frag

    public final static String KV_HTTP = "http"; // http头
    public final static String KV_DOWNLOAD = "download"; //下载头
    public final static String KV_SHARE = "share"; //分享头
    public final static String KV_FIT = "fit"; //校正页面
    public final static String KV_PUSH = "push";
    public final static String KV_STATUSBARTRANSLUCENT = "statusbartranslucent";
    public final static String KV_COUNT = "count";


    /**
     * Names of configuration entries for the start-up delay type, local debugging, blocking screen
     * capture, a long-lived service, x86 support and logging.
     */
    public final static String cip_appstart_type = "CIP_APPSTART_TYPE"; //启动页延时类型
    public final static String cip_debug_local_html5 = "CIP_DEBUG_LOCAL_HTML5"; //本地调试开关
    public final static String cip_screen_cap = "CIP_SCREEN_CAP"; //防截屏和录屏
    public final static String cip_long_service = "CIP_LONG_SERVICE"; //开启长存服务
    public final static String cip_support_x86 = "CIP_SUPPORT_X86"; //支持x86和x64
    public final static String cip_log_flag = "CIP_LOG_FLAG"; //日志开关


    public final static String cip_citp_key = "CIP_CITP_KEY"; // citp key
    public final static String cip_widget_version = "CIP_WIDGET_VERSION"; // widget 版本

    /**
     * Unlike its neighbours, this key name has a dotted package-style form rather than the CIP_
     * prefix.
     */
    public final static String cip_baidu_api_key = "com.baidu.lbsapi.API_KEY"; // baidu
    public final static String cip_db_authority = "CIP_DB_AUTHORITY"; // db provider name
    public final static String cip_appwhite_key = "CIP_APPWHITE_KEY"; // app 白名单
    public final static String cip_bugly_key = "CIP_BUGLY_KEY"; // app bugly key
    public final static String cip_umeng_count_appkey = "CIP_UMENG_COUNT_APPKEY"; // 友盟统计appkey
    public final static String cip_umeng_share_appkey = "CIP_UMENG_SHARE_APPKEY"; // 友盟分享appkey

    public final static String cip_jpush_appkey = "JPUSH_APPKEY"; // 极光推送key
    public final static String cip_jpush_channel = "JPUSH_CHANNEL"; // 极光推送通道

    public final static String cip_weixin_id = "CIP_WEIXIN_ID"; //微信id
    public final static String cip_weixin_key = "CIP_WEIXIN_KEY"; //微信key
    public final static String cip_qq_id = "CIP_QQ_ID"; //QQid

    public final static String cip_qq_key = "CIP_QQ_KEY"; //QQkey
    public final static String cip_weibo_id = "CIP_WEIBO_ID"; //微博id
    public final static String cip_weibo_key = "CIP_WEIBO_KEY"; //微博key
    public final static String cip_weibo_redirect_url = "CIP_WEIBO_REDIRECT_URL"; //微博回调地址


    /**
     * The value is in seconds per its note, so 30 is half a minute.
     */
    public final static int DEFAULT_NET_TIMEOUT = 30; // 接口链接超时时间，单位：秒

    public final static String android = "android";

    /**
     * Same text as CIPlugin's success and failure flags.
     */
    public static final String F_C_SUCCESS = "1";
    public static final String F_C_FAILED = "0";

    /**
     * Field names for a response's message and status, and the status text that stands for
     * success.
     */
    public static final String MSG = "message";
    public static final String CODE = "status";
    public static final String SUCCESS = "1000";

    //检测版本更新
    public static final String checkUpdate = "sword/x/version/checkUpdate";

    //上报链接
    public static final String addEvent = "sword/x/statistic/getData";

    /**
     * Joins url onto the stored root URL, adding a slash only when the root lacks one; a leading
     * slash on url is not removed.
     */
    public final static String getUrl(Context context, String url) {
        // Calls endsWith on the stored root directly, so the preference must hold a non-null
        // value.
        String rootUrl = PreferCIUtils.getInstance(context).getRootUrl();
        // Example: root "base" with checkUpdate gives "base/sword/x/version/checkUpdate"; root
        // "base/" gives the same result, with no doubled slash.
        return (rootUrl.endsWith("/") ? rootUrl : rootUrl + "/") + url;
    }
}
