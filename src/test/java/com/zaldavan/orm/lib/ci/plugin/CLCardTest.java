/*
 * Drives the cipCLCard plugin from a page against Robolectric's NFC shadows and a local backend
 * server. setUp reports NFC hardware and the NFC system feature as present, opens a page and
 * starts the backend with card data from the fixture; tearDown stops the server and resets the NFC
 * shadow's static state. One test walks initNFC through its off, on and no-hardware answers; the
 * other starts a card read, dispatches a simulated tag and checks the card data sent to the page.
 * The IsoDep shadow named in the config answers the tag traffic.
 */
package com.zaldavan.orm.lib.ci.plugin;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletra.cdpf.CardFixture;
import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.lib.ci.cic.CIWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * cipCLCard from a page: NFC set up, then a simulated card read over the tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingWebView.class, CardFixture.SimulatedIsoDep.class})
public class CLCardTest {
    // Gives the backend a fresh data directory for each test, removed afterwards.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CIWebView view;
    private Activity activity;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        RecordingWebView.SCRIPTS.clear();
        // The hardware flag is static on the shadow, which is why tearDown resets it; otherwise
        // the no-hardware step below would leak into the next test.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        view = PagePlayer.openPage(null);
        activity = (Activity) view.getContext();
        // Port 0 lets the server take a free port; the read test gets it back through port() to
        // build its URLs.
        backend = new BackendServer(0, CardFixture.backendData(tmp.getRoot()));
        backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
        ShadowNfcAdapter.reset();
    }

    @Test
    public void initNfcTellsWhetherNfcIsMissingOffOrOn() throws Exception {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        // With hardware present but the adapter disabled, initNFC answers '0'; once enabled it
        // answers '1' and must also switch the adapter into reader mode.
        shadowOf(adapter).setEnabled(false);
        PagePlayer.call(view, "cipCLCard", "initNFC", "x");
        assertTrue(PagePlayer.sent("cipCLCard.cbInitNFC('0')"));
        shadowOf(adapter).setEnabled(true);
        PagePlayer.call(view, "cipCLCard", "initNFC", "x");
        assertTrue(PagePlayer.sent("cipCLCard.cbInitNFC('1')"));
        assertTrue(shadowOf(adapter).isInReaderMode());
        // The plugin keeps its PendingIntent in a private field, so reflection reads it to check
        // that the saved intent targets the page's own activity class.
        java.lang.reflect.Field dispatch = CIPCLCard.class.getDeclaredField("pendingIntent");
        dispatch.setAccessible(true);
        assertEquals(activity.getClass().getName(), shadowOf((android.app.PendingIntent) dispatch.get(
                view.pluginManager.getPlugin("cipCLCard"))).getSavedIntent().getComponent().getClassName());

        // Without hardware the answer becomes '-1' and a toast is shown; its text is read through
        // the textView id of the toast's layout.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        PagePlayer.call(view, "cipCLCard", "initNFC", "x");
        assertTrue(PagePlayer.sent("cipCLCard.cbInitNFC('-1')"));
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("This device has no NFC", ((TextView) toast.getView().findViewById(
                ResUtils.getRes(activity).getResIdID("textView"))).getText().toString());
    }

    @Test
    public void cardOnTheTagIsReadWithItsChecksPassed() throws Exception {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        shadowOf(adapter).setEnabled(true);
        PagePlayer.call(view, "cipCLCard", "initNFC", "x");
        String base = "http://127.0.0.1:" + backend.port() + "/card/";
        // The last two arguments point the plugin at the local backend's check and auth endpoints;
        // nothing is read yet, since the read starts when a tag arrives.
        PagePlayer.call(view, "cipCLCard", "getCardData", "cb1", "ONLINE", "", "000000", base + "check", base + "auth");

        // The tag reaches the plugin through reader mode, which initNFC enabled above.
        shadowOf(adapter).dispatchTagDiscovered(CardFixture.tag(CardFixture.card()));

        // The page must first get onStartReadCard and then onReadCard with callback cb1 and status
        // '0'; awaitSent waits for each, as they follow the tag dispatch.
        assertTrue(PagePlayer.awaitSent("cipCLCard.onStartReadCard("));
        assertTrue(RecordingWebView.SCRIPTS.toString(), PagePlayer.awaitSent("cipCLCard.onReadCard('cb1','0','"));
        String read = RecordingWebView.SCRIPTS.toString();
        assertTrue(read, read.contains("\"xm\":\"" + CardFixture.NAME + "\""));
        String photo = android.util.Base64.encodeToString(CardFixture.PHOTO, android.util.Base64.NO_WRAP);
        // The photo is compared as NO_WRAP Base64; the regex removes every run of backslashes
        // followed by n, so line breaks escaped into the script cannot split the encoded photo.
        assertTrue(read, read.replaceAll("(\\\\)+n", "").contains("\"zp\":\"" + photo + "\""));
        // No '-10' status may appear anywhere in the scripts sent during the read.
        assertFalse(read.contains("'-10'"));
    }
}
