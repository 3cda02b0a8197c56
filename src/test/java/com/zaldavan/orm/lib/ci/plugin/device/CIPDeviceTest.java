/*
 * Calls the device bridge from a page and checks each answer in two ways: the value the call
 * returns directly, and the callback script the page receives. Effects on the platform are read
 * back from Robolectric shadows: started settings intents, audio and window state, wake locks, the
 * vibrator and toasts. Behaviour for a particular manufacturer is chosen by setting the build's
 * manufacturer. For the vendor screen, the test also registers the activity that the plugin
 * starts.
 */
package com.zaldavan.orm.lib.ci.plugin.device;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.lib.ci.cic.CIWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * cipDevice called from a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class CIPDeviceTest {
    private CIWebView view;
    private Activity activity;

    @Before
    public void setUp() {
        RecordingWebView.SCRIPTS.clear();
        view = PagePlayer.openPage(null);
        activity = (Activity) view.getContext();
    }

    @After
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Returns the bridge method's direct return value; callbacks land in RecordingWebView.SCRIPTS.
     */
    private String call(String method, String... args) throws Exception {
        return PagePlayer.call(view, "cipDevice", method, args);
    }

    private static String scripts() {
        return RecordingWebView.SCRIPTS.toString();
    }

    private Intent started() {
        // Takes the next intent the page's activity started, so each call uses up one intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast uses its own layout, so its text is read from the view named textView inside
        // it.
        return ((TextView) toast.getView().findViewById(ResUtils.getRes(activity).getResIdID("textView"))).getText().toString();
    }

    @Test
    public void infoAnswersAtOnceOrAfterThePhonePermission() throws Exception {
        call("getInfo", "17");
        // Info item 17 answers at once with the device model.
        assertTrue(PagePlayer.sent("cipDevice.cbGetInfo('17','" + Build.MODEL + "')"));
        assertEquals("Android", call("getOSName"));
        call("getInfo", "20");
        // Item 20 needs the phone-state permission. Without it the page gets a console error and
        // no callback.
        assertTrue(scripts().contains("console.error('cipDevice.getInfo : "));
        assertTrue(!scripts().contains("cbGetInfo('20'"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        call("getInfo", "20");
        // Once the permission is granted, the same call answers.
        assertTrue(scripts().contains("cipDevice.cbGetInfo('20','"));
        call("getDeviceInfo");
        String info = scripts();
        assertTrue(info.contains("cipDevice.cbGetDeviceInfo('{"));
        // Device info arrives as a single JSON object keyed by field names such as MODEL.
        assertTrue(info.contains("\"MODEL\":\"" + Build.MODEL + "\""));
    }

    @Test
    public void functionsAndSettingScreens() throws Exception {
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The function name is matched regardless of case, and the callback names it in upper
        // case.
        assertEquals("1", call("isFunctionEnable", "gps"));
        assertTrue(PagePlayer.sent("cipDevice.cbIsFunctionEnable('GPS','1')"));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("0", call("isFunctionEnable", "GPS"));
        // The setting name selects the settings screen to open; success is reported as '1'.
        assertEquals("1", call("openSetting", "BLUETOOTH"));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started().getAction());
        assertTrue(PagePlayer.sent("cipDevice.cbOpenSetting('BLUETOOTH','1')"));
        call("openWiFiInterface");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
    }

    @Test
    public void connectionChangesReachThePage() throws Exception {
        // Listening starts before any connectivity broadcast is sent.
        call("startListenConnectChange");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PagePlayer.settle();
        // A disconnected active network is reported as '0'; the connected one below is reported as
        // '1'.
        assertTrue(PagePlayer.sent("cipDevice.onConnectChange('0')"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PagePlayer.settle();
        assertTrue(PagePlayer.sent("cipDevice.onConnectChange('1')"));
    }

    @Test
    public void volumeAndAudioModeFollowThePage() throws Exception {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        call("setVolume", "0.5");
        PagePlayer.settle();
        // Volume is a fraction of the stream maximum, truncated: with a maximum of 15, 0.5 sets 7.
        assertEquals((int) (max * 0.5), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        call("setAudioCategory", "1");
        PagePlayer.settle();
        // Category '1' puts the audio manager into call mode.
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // Reading back divides by the maximum, so full volume reads 1.0.
        assertEquals("1.0", call("getVolume"));
        call("setVolume", "1.5");
        PagePlayer.settle();
        // 1.5 lies outside 0 to 1, so the page is told by a toast and the volume stays at its
        // maximum.
        assertEquals("Invalid parameters", toast());
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void screenBrightnessWakeLockAndCapture() throws Exception {
        call("setScreenBrightness", "0.5");
        PagePlayer.settle();
        // Brightness is written to the activity window's attributes and read back from them.
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("0.5", call("getScreenBrightness"));
        call("setScreenAlwaysBright", "1");
        PagePlayer.settle();
        // '1' holds a wake lock and '0' releases it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        call("setScreenAlwaysBright", "0");
        PagePlayer.settle();
        assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());
        String answer = call("screenCapture", "0.8", "0");
        // screenCapture returns a JSON object whose savePath points at the written, non-empty
        // image file.
        String path = new JSONObject(answer).getString("savePath");
        assertTrue(new File(path).length() > 0);
        assertTrue(scripts().contains("cipDevice.cbScreenCapture('{"));
    }

    @Test
    public void vibratesAndCancels() throws Exception {
        call("vibrate", "500");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The vibration runs for the given number of milliseconds until it is cancelled.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        call("cancelVibrate");
        assertTrue(!shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aScreenTheVendorLacksFallsBackToTheAppDetails() throws Exception {
        // No vendor screen is registered for this manufacturer, so preventSleep opens the app's
        // own details screen instead.
        ShadowBuild.setManufacturer("Xiaomi");
        call("preventSleep");
        Intent details = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + activity.getPackageName(), details.getDataString());
        String tip = activity.getString(R.string.cipdevice_auto_start_tip_xiaomi);
        // The argument 'any' still yields this manufacturer's tip, which is sent through
        // cbGetAutoStartTips.
        assertEquals(tip, call("getPreventSleepTips", "any"));
        assertTrue(PagePlayer.sent("cipDevice.cbGetAutoStartTips('" + tip + "')"));
    }

    @Test
    public void theVendorsAutoStartScreenAndTip() throws Exception {
        ShadowBuild.setManufacturer("LeMobile");
        ComponentName autoStart = new ComponentName("com.letv.android.letvsafe",
                "com.letv.android.letvsafe.AutobootManageActivity");
        // Registering the vendor's auto-start activity lets the plugin find and start it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(autoStart);
        call("autoStart");
        assertEquals(autoStart, started().getComponent());
        // The returned tip is the one for the manufacturer set above.
        assertEquals(activity.getString(R.string.cipdevice_auto_start_tip_letv), call("getAutoStartTips", "1"));
    }
}
