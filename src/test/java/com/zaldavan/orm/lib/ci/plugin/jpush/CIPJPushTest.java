/*
 * Drives the cipJPush bridge of a page opened through PagePlayer and checks the JavaScript
 * callbacks it sends back, which RecordingWebView collects in its static SCRIPTS buffer. Every
 * test starts from a cleared buffer and a new page, and tearDown resets singletons so nothing
 * carries over to the next test. Push events go in as broadcasts in the form the push SDK uses,
 * and the main looper is settled before the page's scripts are read. Alias, tag and schedule calls
 * are checked both through their callbacks and through the shared preferences that sdk() opens.
 */
package com.zaldavan.orm.lib.ci.plugin.jpush;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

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

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * cipJPush from a page, and push events sent as the push SDK sends them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class CIPJPushTest {
    private CIWebView view;
    private Activity activity;
    private Application app;

    @Before
    public void setUp() {
        // SCRIPTS is static, so it must be emptied before the page opens, or scripts from an
        // earlier test could satisfy this test's assertions.
        RecordingWebView.SCRIPTS.clear();
        view = PagePlayer.openPage(null);
        // The page's context is its activity, and that activity's application is used below for
        // broadcasts and system services.
        activity = (Activity) view.getContext();
        app = activity.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Passes the call to PagePlayer with the bridge name fixed; callbacks to the page are not
     * returned here but show up later in SCRIPTS.
     */
    private String call(String method, String... args) throws Exception {
        return PagePlayer.call(view, "cipJPush", method, args);
    }

    /**
     * Joins every script sent so far into one string, so tests can search it with contains or a
     * regular expression.
     */
    private static String scripts() {
        return RecordingWebView.SCRIPTS.toString();
    }

    private SharedPreferences sdk() {
        return app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
    }

    /** What the push server sends through the SDK: a custom message. */
    private void serverMessage(String text) {
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.addCategory(app.getPackageName());
        // setPackage limits delivery to receivers in this app, and the category matches receivers
        // that filter on the app's package name.
        intent.setPackage(app.getPackageName());
        intent.putExtra("cn.jpush.android.TITLE", "News");
        intent.putExtra("cn.jpush.android.MESSAGE", text);
        // The message id is built from the text, for example "m-first", so messages with different
        // texts get different ids.
        intent.putExtra("cn.jpush.android.MSG_ID", "m-" + text);
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so settling runs the receiver and the
        // script it sends before the caller reads SCRIPTS.
        PagePlayer.settle();
    }

    @Test
    public void theAppStartsPushAndThePageStopsAndResumesIt() throws Exception {
        call("getRegistrationID");
        // (?s) lets .* cross newlines, and the id inside the JSON must be exactly 18 lowercase hex
        // digits.
        assertTrue(scripts(), scripts().matches("(?s).*cbGetRegistrationID\\('\\{\"registrationID\":\"[0-9a-f]{18}\"\\}'\\).*"));
        call("stopPush");
        call("isPushStopped");
        assertTrue(PagePlayer.sent("cipJPush.cbIsPushStopped('{\"result\":0}')"));
        call("getConnectionState");
        assertTrue(PagePlayer.sent("cipJPush.cbGetConnectionState('{\"result\":1}')"));
        call("resumePush");
        // Emptying the buffer leaves only the scripts sent after resumePush, so the check below
        // cannot match the earlier reply.
        RecordingWebView.SCRIPTS.clear();
        call("isPushStopped");
        assertTrue(PagePlayer.sent("cipJPush.cbIsPushStopped('{\"result\":1}')"));
    }

    @Test
    public void aliasAndTagsComeBackWithTheirResult() throws Exception {
        view.handResume();
        call("setAlias", "{\"alias\":\"user1\"}");
        PagePlayer.settle();
        assertTrue(scripts(), scripts().contains("cipJPush.cbSetAlias('") && scripts().contains("\"alias\":\"user1\""));
        // "not valid" contains a space, and the callback and the stored set below both keep only
        // "vip".
        call("setTags", "{\"tags\":[\"vip\",\"not valid\"]}");
        PagePlayer.settle();
        assertTrue(scripts(), scripts().contains("cipJPush.cbSetTags('") && scripts().contains("[\"vip\"]"));
        assertEquals(Collections.singleton("vip"), sdk().getStringSet("tags", null));
        call("setAliasAndTags", "{\"alias\":\"user2\",\"tags\":[\"a\"]}");
        PagePlayer.settle();
        assertTrue(scripts().contains("cipJPush.cbSetAliasAndTags('") && scripts().contains("\"alias\":\"user2\""));
    }

    @Test
    public void localNotificationsShowAtTheirTimeAndGo() throws Exception {
        view.handResume();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // broadCastTime is 60000 ms, so nothing is posted until the clock passes it; runFor(61000)
        // then goes one second beyond that time.
        call("addLocalNotification", "{\"builderId\":0,\"title\":\"Class\",\"content\":\"Starts soon\",\"extras\":\"{}\",\"notificationId\":7,\"broadCastTime\":60000}");
        PagePlayer.settle();
        assertNull(shadowOf(manager).getNotification(7));
        PagePlayer.runFor(61000);
        assertNotNull(shadowOf(manager).getNotification(7));
        assertTrue(scripts(), scripts().contains("cipJPush.onReceiveNotification('"));
        call("clearNotificationById", "{\"notificationId\":7}");
        assertNull(shadowOf(manager).getNotification(7));
        call("addLocalNotification", "{\"builderId\":0,\"title\":\"Later\",\"notificationId\":8,\"broadCastTime\":60000}");
        // Removing notification 8 before it is due means that running past its 60 s posts nothing.
        call("removeLocalNotification", "{\"notificationId\":8}");
        PagePlayer.runFor(61000);
        assertNull(shadowOf(manager).getNotification(8));
        call("setPushTime", "{\"weekDays\":[1,2],\"startHour\":8,\"endHour\":20}");
        call("setSilenceTime", "{\"startHour\":22,\"startMinute\":0,\"endHour\":7,\"endMinute\":30}");
        // Weekdays are joined by commas and followed by a semicolon and the hour range; silence
        // minutes are written unpadded, so 0 appears as "0", not "00".
        assertEquals("1,2;8-20", sdk().getString("pushTime", null));
        assertEquals("22:0-7:30", sdk().getString("silenceTime", null));
    }

    @Test
    public void eventsReachThePageAndThoseWhileAwayAreReplayed() throws Exception {
        view.handResume();
        serverMessage("first");
        assertTrue(scripts(), scripts().contains("cipJPush.onReceiveMessage('") && scripts().contains("first"));

        view.handPause();
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // With another app's activity on top of the only task, the app appears to be in the
        // background, and a message sent now must not reach the page yet.
        shadowOf(am).setTasks(Collections.singletonList(other));
        serverMessage("while away");
        assertFalse(scripts().contains("while away"));
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        view.handResume();
        // Replaying the held message can take several looper passes, so the loop settles up to ten
        // times before the final check.
        for (int i = 0; i < 10 && !scripts().contains("while away"); i++) PagePlayer.settle();
        assertTrue(scripts(), scripts().contains("while away"));
    }

    @Test
    public void aPushEventReachesTheOpenPageOnce() throws Exception {
        serverMessage("only once");
        String all = scripts();
        // If indexOf equals lastIndexOf, the callback appears at most once; the contains check
        // below rules out the case where both are -1.
        assertEquals(all, all.indexOf("cipJPush.onReceiveMessage('"), all.lastIndexOf("cipJPush.onReceiveMessage('"));
        assertTrue(all, all.contains("only once"));
    }
}
