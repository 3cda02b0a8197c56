/*
 * Checks that analytics calls made from a page, and the page activity's lifecycle, reach the
 * analytics SDK, whose static EVENTS and SESSIONS lists record each call in order. Each test
 * clears both lists first and resets singletons afterwards, so one test's records and config
 * cannot satisfy another's assertions.
 */
package com.zaldavan.orm.lib.ci.plugin;

import com.umeng.analytics.MobclickAgent;
import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.lib.ci.cic.CIWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Analytics events and page sessions reach the analytics SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AnalyticsTest {

    @Before
    public void setUp() {
        // Both lists are static and outlive a test, so without clearing, the exact string compared
        // on EVENTS below would also hold earlier tests' events.
        MobclickAgent.EVENTS.clear();
        MobclickAgent.SESSIONS.clear();
    }

    @After
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void pageEventsReachTheSdkWithTheirValues() throws Exception {
        CIWebView view = PagePlayer.openPage(null);
        PagePlayer.call(view, "cipCount", "onEvent", "buy", "{\"item\":\"tea\"}");
        PagePlayer.call(view, "cipCount", "onEvent", "share", "weibo");
        PagePlayer.call(view, "cipCount", "onEventDuration", "read", "{\"page\":\"news\"}", "1200");
        // EVENTS is read only after settle, and it must hold the three calls in call order; a JSON
        // argument is expected in map form, so {"item":"tea"} shows as {item=tea}, while the plain
        // string weibo and the duration 1200 pass through as given.
        PagePlayer.settle();
        assertEquals("[buy {item=tea}, share weibo, read {page=news} 1200]", MobclickAgent.EVENTS.toString());
        // The same test also checks the config the SDK was started with: the app key and the
        // default channel.
        assertEquals("cjrfw-analytics", MobclickAgent.config.appKey);
        assertEquals("default", MobclickAgent.config.channel);
    }

    @Test
    public void eachPageResumeAndPauseReachesTheSdk() {
        // Builds the real page activity from a jump intent and brings it to the resumed state with
        // setup; the pause call then adds the other half, so SESSIONS should hold a resume and a
        // pause entry, each named by the activity's simple class name.
        org.robolectric.android.controller.ActivityController<com.zaldavan.orm.lib.ci.cic.ui.CIFragActivity> page =
                org.robolectric.Robolectric.buildActivity(com.zaldavan.orm.lib.ci.cic.ui.CIFragActivity.class,
                        com.zaldavan.orm.lib.ci.cic.ui.CIJumpPage.getJumpIntent(org.robolectric.RuntimeEnvironment.getApplication(),
                                "CI", "citp://www/index.html", null, null)).setup();
        page.pause();
        // The list itself is the failure message, so a missing entry shows what was recorded
        // instead.
        assertTrue(MobclickAgent.SESSIONS.toString(),
                MobclickAgent.SESSIONS.contains("resume CIFragActivity") && MobclickAgent.SESSIONS.contains("pause CIFragActivity"));
    }
}
