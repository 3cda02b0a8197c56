/*
 * Calls each cipWidget method from a page through PagePlayer.call and checks both sides of the
 * answer. One side is the value the call returns; the other is the callback script the page
 * receives, seen through PagePlayer.sent or RecordingWebView.SCRIPTS. Covered are stored config
 * and app info, the testMode restart against a MockWebServer, key-value storage, the title bar,
 * refresh control, toasts and window bounds, and the tab bar with its badges. Scripts are cleared
 * before each test and singletons are reset after it, because stored preferences would otherwise
 * carry from one test into the next.
 */
package com.zaldavan.orm.lib.ci.cic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.ui.CITabActivity;
import com.zaldavan.orm.lib.cibase.pulltorefresh.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * cipWidget, the plugin every page has, each called from a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class WidgetTest {

    @Before
    public void setUp() {
        RecordingWebView.SCRIPTS.clear();
    }

    @After
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons();
    }

    private static Activity activityOf(View view) {
        return (Activity) view.getContext();
    }

    @Test
    public void configAndAppInfo() throws Exception {
        CIWebView view = PagePlayer.openPage(null);
        // The version is stored after the page has opened and is still returned, so
        // getGlobalConfig reads the preference at call time.
        PreferCIUtils.getInstance(RuntimeEnvironment.getApplication()).storeH5Version("7");
        assertEquals("7", PagePlayer.call(view, "cipWidget", "getGlobalConfig", "h5Version"));
        // getAppInfo returns a JSON text holding the bundle id and the stored h5Version, and the
        // same text is passed to cbGetAppInfo.
        String info = PagePlayer.call(view, "cipWidget", "getAppInfo");
        assertTrue(info, info.contains("\"appBundleId\":\"com.zaldavan.orm.cjrfw\"") && info.contains("\"h5Version\":\"7\""));
        assertTrue(PagePlayer.sent("cipWidget.cbGetAppInfo('" + info + "')"));
        // An unknown key is answered with an empty string, not null.
        assertEquals("", PagePlayer.call(view, "cipWidget", "getGlobalConfig", "noSuchKey"));
    }

    @Test
    public void testModeStartsTheAppAgainOnTheTestUrls() throws Exception {
        // The start path in this test runs with storage and phone-state permissions already
        // granted.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        okhttp3.mockwebserver.MockWebServer server = new okhttp3.mockwebserver.MockWebServer();
        // The single queued answer is for the request the restarted app makes to the check URL,
        // which is testMode's second argument.
        server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("{\"model\":{\"data\":{\"status\":\"1000\"}}}"));
        server.start();
        // nextActivity follows the start screen to the page activity it opens. finishLoading is
        // called on that page's view before any plugin call.
        Activity page = PagePlayer.nextActivity(Robolectric.buildActivity(com.zaldavan.orm.lib.ci.cic.ui.StartActivity.class).setup().get());
        CIWebView view = (CIWebView) page.findViewById(R.id.ciWebView);
        PagePlayer.finishLoading(view);
        // testMode gets a root URL and a check URL. After 2000 ms the page activity is finishing
        // and has started an intent, which is built into a fresh StartActivity.
        PagePlayer.call(view, "cipWidget", "testMode", server.url("/").toString(), server.url("/test-check").toString());
        PagePlayer.runFor(2000);
        assertTrue(page.isFinishing());
        Intent restart = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        Activity first = PagePlayer.nextActivity(Robolectric.buildActivity(com.zaldavan.orm.lib.ci.cic.ui.StartActivity.class, restart).setup().get());
        // The restarted app asks for /test-check within five seconds. Its first page loads
        // www/index.html, which exists as a file in the template directory.
        assertEquals("/test-check", server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS).getPath());
        server.shutdown();
        CIWebView home = (CIWebView) first.findViewById(R.id.ciWebView);
        assertTrue(org.robolectric.Shadows.shadowOf(home).getLastLoadedUrl().endsWith("www/index.html"));
        assertTrue(new java.io.File(com.zaldavan.orm.base.utils.DirUtils.getInstance().getTemplateDir(), "www/index.html").isFile());
    }

    @Test
    public void keyValuesAreKept() throws Exception {
        CIWebView view = PagePlayer.openPage(null);
        // A value set under a key is returned by getKeyValue and is also passed with its key to
        // cbGetKeyValue. A key that was never set gives an empty string.
        PagePlayer.call(view, "cipWidget", "setKeyValue", "city", "Chengdu");
        assertEquals("Chengdu", PagePlayer.call(view, "cipWidget", "getKeyValue", "city"));
        assertTrue(PagePlayer.sent("cipWidget.cbGetKeyValue('city','Chengdu')"));
        assertEquals("", PagePlayer.call(view, "cipWidget", "getKeyValue", "unset"));
    }

    @Test
    public void theTitleBarFollowsThePage() throws Exception {
        CIWebView view = PagePlayer.openPage(null);
        Activity activity = activityOf(view);
        PagePlayer.call(view, "cipWidget", "setTitle", "Cart");
        assertEquals("Cart", ((TextView) activity.findViewById(R.id.rl_title)).getText().toString());
        // setMenu makes rl_right_layout visible and cleanMenu hides it. The check only asks that
        // the layout is not VISIBLE, so either GONE or INVISIBLE passes.
        PagePlayer.call(view, "cipWidget", "setMenu", "Share", "#ffffff");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_right_layout).getVisibility());
        PagePlayer.call(view, "cipWidget", "cleanMenu");
        assertTrue(activity.findViewById(R.id.rl_right_layout).getVisibility() != View.VISIBLE);
        // hiddenTitleBar switches titleBarHold to GONE for "1" and back to VISIBLE for "0".
        PagePlayer.call(view, "cipWidget", "hiddenTitleBar", "1");
        assertEquals(View.GONE, activity.findViewById(R.id.titleBarHold).getVisibility());
        PagePlayer.call(view, "cipWidget", "hiddenTitleBar", "0");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.titleBarHold).getVisibility());
        // setTitle with no arguments gets the same console.error script that logout and toast get
        // when they are called without arguments.
        PagePlayer.call(view, "cipWidget", "setTitle");
        assertTrue(RecordingWebView.SCRIPTS.contains("javascript:console.error('cipWidget.setTitle : error: no args ');"));
    }

    @Test
    public void refreshIsStartedAndStoppedByThePage() throws Exception {
        CIWebView view = PagePlayer.openPage(null);
        PtrFrameLayout frame = (PtrFrameLayout) activityOf(view).findViewById(R.id.rotate_header_web_view_frame);
        // startRefresh sends onStartRefresh('') to the page, the same script the pull gesture
        // produces.
        PagePlayer.call(view, "cipWidget", "startRefresh");
        assertTrue(frame.c());
        assertTrue(PagePlayer.sent("cipWidget.onStartRefresh('')"));
        PagePlayer.call(view, "cipWidget", "stopRefresh");
        assertFalse(frame.c());
        // After setRefreshMode "0", startLoadMore is expected to leave the frame as stopRefresh
        // left it.
        PagePlayer.call(view, "cipWidget", "setRefreshMode", "0");
        PagePlayer.call(view, "cipWidget", "startLoadMore");
        assertFalse(frame.c());
    }

    @Test
    public void toastsAndWindowBounds() throws Exception {
        CIWebView view = PagePlayer.openPage(null);
        // The toast's text is looked up through ResUtils by the resource name textView. "long"
        // gives Toast.LENGTH_LONG; the "top" position is not checked.
        PagePlayer.call(view, "cipWidget", "toast", "Saved", "top", "long");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Saved", ((TextView) toast.getView().findViewById(ResUtils.getRes(view.getContext()).getResIdID("textView"))).getText().toString());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        // getWindowBounds answers the page through cbGetWindowBounds, with the view's width and
        // height as strings.
        PagePlayer.call(view, "cipWidget", "getWindowBounds");
        assertTrue(PagePlayer.sent("cipWidget.cbGetWindowBounds('" + view.getWidth() + "','" + view.getHeight() + "')"));
        PagePlayer.call(view, "cipWidget", "toast");
        assertTrue(RecordingWebView.SCRIPTS.contains("javascript:console.error('cipWidget.toast : error: no args ');"));
    }

    @Test
    public void tabsAreSelectedAndShowTheirBadges() throws Exception {
        // The stored home arguments name two tabs, and showbadged 1 on the mine tab gives it a
        // badge view. CITabActivity builds its bar from these arguments, and home is the tab
        // selected at first.
        PreferCIUtils.getInstance(RuntimeEnvironment.getApplication()).storeJumpHomeArgs(
                "[{\"pageId\":\"home\",\"pageActionID\":\"CI\",\"pageUrl\":\"citp://www/index.html\",\"tabTxt\":\"Home\"},"
                        + "{\"pageId\":\"mine\",\"pageActionID\":\"CI\",\"pageUrl\":\"citp://www/mine.html\",\"tabTxt\":\"Mine\",\"showbadged\":1}]");
        CITabActivity tabs = Robolectric.buildActivity(CITabActivity.class, new Intent()).setup().get();
        PagePlayer.settle();
        CIWebView view = (CIWebView) tabs.findViewById(R.id.ciWebView);
        PagePlayer.finishLoading(view);
        assertEquals("home", PagePlayer.call(view, "cipWidget", "getSelectedTab"));
        PagePlayer.call(view, "cipWidget", "updateBadged", "mine", "3");
        // The badge view of each tab, as the tab bar keeps them.
        java.lang.reflect.Field views = com.zaldavan.orm.lib.cibase.ui.BaseTabFragActivity.class.getDeclaredField("tabCountViews");
        views.setAccessible(true);
        TextView badge = (TextView) ((java.util.Map<?, ?>) views.get(tabs)).get("mine");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        // setSelectedTab changes what getSelectedTab reports, from home to mine.
        PagePlayer.call(view, "cipWidget", "setSelectedTab", "mine");
        assertEquals("mine", PagePlayer.call(view, "cipWidget", "getSelectedTab"));
    }
}
