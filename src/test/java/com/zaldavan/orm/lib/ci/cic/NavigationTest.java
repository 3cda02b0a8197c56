package com.zaldavan.orm.lib.ci.cic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.base.utils.ZipUtils;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.ui.CIFragActivity;
import com.zaldavan.orm.lib.ci.cic.ui.CIJumpPage;
import com.zaldavan.orm.lib.ci.cic.ui.CITabActivity;
import com.zaldavan.orm.lib.ci.cic.ui.SchemeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login state, page navigation, other apps, tabs and drawers, scheme links
 * and the exit notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        // SCRIPTS is static and outlives each test; clearing it means sent() and the contains
        // checks see only this test's scripts.
        RecordingWebView.SCRIPTS.clear();
        // The page package and its global.xml, as the start leaves them.
        ZipUtils.unZipFromAsset(RuntimeEnvironment.getApplication(), "www.zip", DirUtils.getInstance().getTemplateDir(), true);
        CIGlobalXmlManager.getInstance(RuntimeEnvironment.getApplication(), true);
    }

    @After
    public void resetSingletons() throws Exception {
        // Drops DirUtils, CIGlobalXmlManager, PreferCIUtils and the other singletons, so the next
        // setUp rebuilds them for its new application.
        TestSupport.resetSingletons();
    }

    @Test
    public void loginStateIsKeptAndLogoutLeavesForTheHomePage() throws Exception {
        CIWebView view = PagePlayer.openPage(null);
        // The login status is set to "1" for user "u9", and getLoginStatus returns each field by
        // its key.
        PagePlayer.call(view, "cipWidget", "setLoginStatus", "1", "1", "u9");
        assertEquals("1", PagePlayer.call(view, "cipWidget", "getLoginStatus", "loginStatus"));
        assertEquals("u9", PagePlayer.call(view, "cipWidget", "getLoginStatus", "userId"));
        PagePlayer.call(view, "cipWidget", "logout", "0");
        assertTrue(PagePlayer.sent("cipWidget.cbLogout()"));
        assertEquals("0", PagePlayer.call(view, "cipWidget", "getLoginStatus", "loginStatus"));
        PagePlayer.call(view, "cipWidget", "logout", "2");
        Intent home = shadowOf((Activity) view.getContext()).getNextStartedActivity();
        assertEquals("citp://www/index.html", home.getStringExtra("extra_url"));
    }

    @Test
    public void aJumpedPageGetsItsArgsAndItsCloseReportsBack() throws Exception {
        CIWebView view = PagePlayer.openPage(null);
        Activity parent = (Activity) view.getContext();
        PagePlayer.call(view, "cipWidget", "jumpPage", "CI", "citp://www/detail.html", "{\"id\":7}", "5");
        // jumpPage starts a CIFragActivity for result; the test builds it from the recorded
        // intent.
        ShadowActivity.IntentForResult jump = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(CIFragActivity.class.getName(), jump.intent.getComponent().getClassName());
        CIFragActivity child = Robolectric.buildActivity(CIFragActivity.class, jump.intent).setup().get();
        // Settling runs the posted loading work; finishLoading then marks the child page as loaded
        // before bridge calls are made to it.
        PagePlayer.settle();
        CIWebView childView = (CIWebView) child.findViewById(R.id.ciWebView);
        PagePlayer.finishLoading(childView);
        assertEquals("{\"id\":7}", PagePlayer.call(childView, "cipWidget", "getJumpPageArgs"));
        PagePlayer.call(childView, "cipWidget", "closePage", "{\"saved\":1}");
        assertTrue(child.isFinishing());
        // The child's result code and intent are handed to the parent by hand; after settling, the
        // parent sends cbJumpPage('CI' to its page.
        shadowOf(parent).receiveResult(jump.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        PagePlayer.settle();
        assertTrue(RecordingWebView.SCRIPTS.toString(), RecordingWebView.SCRIPTS.toString().contains("cipWidget.cbJumpPage('CI'"));
    }

    @Test
    public void otherAppsAreCheckedAndStarted() throws Exception {
        CIWebView view = PagePlayer.openPage(null);
        Intent dial = new Intent(Intent.ACTION_VIEW, Uri.parse("demo://open"));
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.demo";
        info.activityInfo.name = "com.demo.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, info);
        assertEquals("1", PagePlayer.call(view, "cipWidget", "canOpen", "{\"android\":\"demo://open\"}"));
        assertEquals("0", PagePlayer.call(view, "cipWidget", "canOpen", "{\"android\":\"none://x\"}"));
        // The package is not installed; the test only checks that the page still gets a cbStartApp
        // callback.
        PagePlayer.call(view, "cipWidget", "startApp", "0", "com.not.installed");
        assertTrue(RecordingWebView.SCRIPTS.toString(), RecordingWebView.SCRIPTS.toString().contains("cipWidget.cbStartApp("));
    }

    @Test
    public void tabsSwitchByBroadcastAndDrawersLoadTheirPages() {
        // Two tab entries are stored before CITabActivity is built; each pageId becomes a tab tag.
        PreferCIUtils.getInstance(RuntimeEnvironment.getApplication()).storeJumpHomeArgs(
                "[{\"pageId\":\"home\",\"pageActionID\":\"CI\",\"pageUrl\":\"citp://www/index.html\"},"
                        + "{\"pageId\":\"mine\",\"pageActionID\":\"CI\",\"pageUrl\":\"citp://www/mine.html\"}]");
        CITabActivity tabs = Robolectric.buildActivity(CITabActivity.class, new Intent()).setup().get();
        Intent change = new Intent("com.zaldavan.orm.lib.cibase.ui.action.change.tabitem");
        change.putExtra("tag", "mine");
        // The broadcast's action and "tag" extra select the tab; settling delivers it before the
        // current tag is read.
        tabs.sendBroadcast(change);
        PagePlayer.settle();
        assertEquals("mine", ((android.widget.TabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTabTag());

        // The last argument lists one entry with type 1; it ends up as the fragment tagged "left",
        // whose extra_url is the menu page.
        Intent page = CIJumpPage.getJumpIntent(tabs, "CI", "citp://www/index.html", null,
                "[{\"type\":1,\"pageActionID\":\"CI\",\"pageUrl\":\"citp://www/menu.html\"}]");
        // extra_page_main marks the page as a home page, which the back-press notice below applies
        // to.
        page.putExtra("extra_page_main", true);
        CIFragActivity main = Robolectric.buildActivity(CIFragActivity.class, page).setup().get();
        PagePlayer.settle();
        assertNotNull(main.findViewById(R.id.left_drawer));
        assertEquals("citp://www/menu.html", main.getSupportFragmentManager().findFragmentByTag("left").getArguments().getString("extra_url"));

        // On a home page with drawers, back twice leaves.
        PreferCIUtils.getInstance(main).storeNoticeWhenExitApp(2);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.cw_cfa_exit_app), ((android.widget.TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.zaldavan.orm.base.utils.ResUtils.getRes(main).getResIdID("textView"))).getText().toString());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSchemeLinkOpensThePageWithItsArgs() {
        // The args JSON is encoded with Uri.encode so its braces and quotes survive in the query;
        // the url parameter is passed unencoded.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cjrfw://open?url=citp://www/news.html&args=" + Uri.encode("{\"id\":3}")));
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        // SchemeActivity first starts a CIFragActivity; building that one starts the news page
        // with the url and args from the link as extras.
        Intent home = shadowOf(scheme).getNextStartedActivity();
        assertEquals(CIFragActivity.class.getName(), home.getComponent().getClassName());
        CIFragActivity homePage = Robolectric.buildActivity(CIFragActivity.class, home).setup().get();
        PagePlayer.settle();
        Intent news = shadowOf(homePage).getNextStartedActivity();
        assertEquals("citp://www/news.html", news.getStringExtra("extra_url"));
        assertEquals("{\"id\":3}", news.getStringExtra("extra_page_args"));
    }
}
