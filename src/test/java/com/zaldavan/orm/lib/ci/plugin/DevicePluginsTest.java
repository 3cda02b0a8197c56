/*
 * Calls each small device plugin from a page and checks its effect on Android: started activities,
 * clipboard, local storage, logs, sensors, dialogs and action sheets. Several tests also send a
 * call with too few arguments and expect the plugin to report it as a console.error script, which
 * failed detects. started pops the next activity the page launched, so each launching call is
 * followed by one read. setUp clears the recorded scripts and opens a fresh page; the teardown
 * turns the logger's debug flag off and resets singletons.
 */
package com.zaldavan.orm.lib.ci.plugin;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.ui.dialog.ChooseDialog;
import com.zaldavan.orm.base.ui.dialog.InputDialog;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.cic.CIWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device plugins, each called from a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class DevicePluginsTest {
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
        // debugFlag is static and the log test switches it on, so it is put back here before the
        // next test runs.
        logger.debugFlag = false;
        TestSupport.resetSingletons();
    }

    private static boolean failed(String event) {
        // Plugins report a bad call as a console.error script starting with plugin and method
        // name, so matching this prefix tells which call failed.
        return RecordingWebView.SCRIPTS.toString().contains("javascript:console.error('" + event + " : ");
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so the next call sees the
        // following launch, or null if there was none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void dialCallsTheNumberAndLogWritesTheLog() throws Exception {
        PagePlayer.call(view, "cipCall", "dial", "10086");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // debugFlag is switched on before sendLog, and the message is then searched for among
        // ShadowLog's records under the orm tag.
        logger.debugFlag = true;
        PagePlayer.call(view, "cipLog", "sendLog", "page says hi");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("orm")) logged |= item.msg.contains("page says hi");
        assertTrue(logged);
    }

    @Test
    public void localStorageKeepsValuesPerFile() throws Exception {
        PagePlayer.call(view, "cipLocalStorage", "storeKeyValue", "user", "name", "Li");
        // getValueByKey returns the value to the caller and also sends it to cbGetValueByKey with
        // file, key and value.
        assertEquals("Li", PagePlayer.call(view, "cipLocalStorage", "getValueByKey", "user", "name"));
        assertTrue(PagePlayer.sent("cipLocalStorage.cbGetValueByKey('user','name','Li')"));
        PagePlayer.call(view, "cipLocalStorage", "clear", "user");
        // After clear on the user file the same key reads back as an empty string.
        assertEquals("", PagePlayer.call(view, "cipLocalStorage", "getValueByKey", "user", "name"));
        // Without a value, storeKeyValue is reported as failed.
        PagePlayer.call(view, "cipLocalStorage", "storeKeyValue", "user");
        assertTrue(failed("cipLocalStorage.storeKeyValue"));
    }

    @Test
    public void clipboardCopiesAndReads() throws Exception {
        PagePlayer.call(view, "cipClip", "copy", "order 42");
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("order 42", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("order 42", PagePlayer.call(view, "cipClip", "getContent"));
        assertTrue(PagePlayer.sent("cipClip.cbGetContent('order 42')"));
        // copy with no text is reported as failed.
        PagePlayer.call(view, "cipClip", "copy");
        assertTrue(failed("cipClip.copy"));
    }

    @Test
    public void smsAndEmailOpenTheirApps() throws Exception {
        // A comma-separated number list becomes a smsto URI joined by semicolons, 10086,10010
        // giving smsto:10086;10010, and the text goes into the sms_body extra.
        PagePlayer.call(view, "cipSMS", "open", "10086,10010", "hello");
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086;10010", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));
        java.io.File report = new java.io.File(activity.getFilesDir(), "report.txt");
        java.nio.file.Files.write(report.toPath(), "figures".getBytes("UTF-8"));
        // Email is started through a chooser, so the send intent is unwrapped from EXTRA_INTENT;
        // the comma-separated addresses become the EXTRA_EMAIL array.
        PagePlayer.call(view, "cipEmail", "open", "a@b.c,d@e.f", "Hi", "Body", report.getPath());
        Intent chooser = started();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("[a@b.c, d@e.f]", java.util.Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attachment is a content URI under the app's FileProvider authority with read
        // permission granted, and reading it back yields the file's text.
        android.net.Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zaldavan.orm.cjrfw.fileprovider", attached.getAuthority());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("figures", new java.util.Scanner(activity.getContentResolver().openInputStream(attached)).nextLine());
        // Two comma-separated paths switch the send intent to ACTION_SEND_MULTIPLE.
        PagePlayer.call(view, "cipEmail", "open", "a@b.c", "Hi", "Body", report.getPath() + "," + report.getPath());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void sensorReadingsReachThePage() throws Exception {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // A light sensor is added to the shadow manager before open, so the plugin has a sensor to
        // listen to.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(manager).addSensor(light);
        PagePlayer.call(view, "cipSensor", "open", "6", "3");
        // One event with value 120 reaches the page as onLightChange('120.0'), the float printed
        // with its decimal.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light)
                .setValues(new float[]{120f}).build());
        PagePlayer.settle();
        assertTrue(RecordingWebView.SCRIPTS.toString(), PagePlayer.sent("cipSensor.onLightChange('120.0')"));
        // open with a single argument is reported as failed.
        PagePlayer.call(view, "cipSensor", "open", "x");
        assertTrue(failed("cipSensor.open"));
    }

    @Test
    public void dialogsAnswerThePage() throws Exception {
        PagePlayer.call(view, "cipDialog", "confirm", "Delete?", "Files", "Yes", "No");
        ((ChooseDialog) ShadowDialog.getLatestDialog()).getOKTxt().performClick();
        PagePlayer.settle();
        assertTrue(PagePlayer.sent("cipDialog.cbConfirm('1')"));
        PagePlayer.call(view, "cipDialog", "prompt", "Name?", "Li");
        InputDialog prompt = (InputDialog) ShadowDialog.getLatestDialog();
        // Whatever is typed before OK, here Wang, is what cbPrompt receives, not the second
        // argument given to prompt.
        prompt.getInputTxt().setText("Wang");
        prompt.getOKTxt().performClick();
        PagePlayer.settle();
        assertTrue(RecordingWebView.SCRIPTS.toString(), PagePlayer.sent("cipDialog.cbPrompt('Wang')"));
    }

    @Test
    public void actionSheetsReportTheTappedItem() throws Exception {
        // The sheet's items come as an object literal with unquoted keys and single quotes.
        PagePlayer.call(view, "cipActionSheet", "openListSheet", "s1",
                "{item:[{title:'Camera'},{title:'Album'}],cancel:{title:'Close'}}", "Pick");
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = (ListView) sheet.findViewById(ResUtils.getRes(activity).getResIdID("listView"));
        // The click goes through the adapter's view at position 1, the second item, and the
        // callback reports that zero-based index as '1'.
        list.getAdapter().getView(1, null, list).performClick();
        PagePlayer.settle();
        assertTrue(PagePlayer.sent("cipActionSheet.cbOpenListSheet('s1','1')"));
        // With no arguments openListSheet is reported as failed.
        PagePlayer.call(view, "cipActionSheet", "openListSheet");
        assertTrue(RecordingWebView.SCRIPTS.toString(), failed("cipActionSheet.openListSheet"));
    }
}
