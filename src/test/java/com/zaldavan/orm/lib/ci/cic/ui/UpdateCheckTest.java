/*
 * Runs the update check made at start against a local BackendServer, which serves the files placed
 * in its data/update folder. One test uses a MockWebServer instead, to serve a package whose md5
 * check fails. setUp starts the server and stores its checkUpdate URL through checkAt. Each test
 * then places files, runs StartActivity through startUntilDialog, and checks the unpacked pages,
 * the stored version, the downloaded apk or the dialog text. tearDown stops the server and resets
 * singletons.
 */
package com.zaldavan.orm.lib.ci.cic.ui;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.ui.dialog.ChooseDialog;
import com.zaldavan.orm.base.utils.DirUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check at start, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private BackendServer server;
    private File update;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        File data = tmp.newFolder("data");
        update = new File(data, "update");
        update.mkdirs();
        server = new BackendServer(0, data);
        server.start();
        // The check URL is built from the port the server reports after it has started.
        checkAt("http://127.0.0.1:" + server.port() + "/sword/x/version/checkUpdate");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.resetSingletons();
    }

    /** The test-mode update URL, which the app keeps over global.xml's. */
    private void checkAt(String url) {
        PreferCIUtils.getInstance(app).storeX9XCheckUpdateUrl(url);
    }

    /**
     * Builds the zip in memory. It holds www/index.html with the given text and a global.xml
     * declaring h5Version 2 and a single home page, the same layout the start unpacks.
     */
    private static byte[] pagePackage(String page) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("www/index.html"));
        zip.write(page.getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("www/config/global.xml"));
        zip.write(("<global><h5Version>2</h5Version><first>home</first><homeType>0</homeType><homeArgs>"
                + "[{\"pageId\":\"home\",\"pageActionID\":\"CI\",\"pageUrl\":\"citp://www/index.html\"}]</homeArgs></global>")
                .getBytes(StandardCharsets.UTF_8));
        zip.close();
        return bytes.toByteArray();
    }

    private void put(String name, byte[] content) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(update, name));
        out.write(content);
        out.close();
    }

    /** Starts the app and runs it until it leaves the start screen or shows a dialog. */
    private ChooseDialog startUntilDialog() {
        // Polls in steps of 500 ms, up to 60 times, and returns the first ChooseDialog that is
        // showing. It returns null when the activity finishes first or time runs out without such
        // a dialog.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        for (int i = 0; i < 60 && !activity.isFinishing(); i++) {
            PagePlayer.runFor(500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof ChooseDialog && dialog.isShowing()) return (ChooseDialog) dialog;
        }
        return null;
    }

    private String page() throws Exception {
        return new String(Files.readAllBytes(new File(DirUtils.getInstance().getTemplateDir(), "www/index.html").toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void newerPagesAreDownloadedCheckedAndUnpacked() throws Exception {
        put("www.zip", pagePackage("new pages"));
        put("www.version", "2".getBytes(StandardCharsets.UTF_8));
        startUntilDialog();
        assertEquals("new pages", page());
        assertEquals("2", PreferCIUtils.getInstance(app).getH5Version());
    }

    @Test
    public void pagesWithAWrongMd5AreNotInstalledAndTheUserIsTold() throws Exception {
        MockWebServer mock = new MockWebServer();
        mock.start();
        // The mock answers the check first, with a download URL pointing back at itself and an
        // md5, and then serves the package. The test expects the cw_error_apk message and
        // index.html still holding its Home heading.
        mock.enqueue(new MockResponse().setBody("{\"model\":{\"data\":{\"status\":\"1000\",\"h5Version\":{\"downUrl\":\""
                + mock.url("/www.zip") + "\",\"verCode\":\"2\",\"md5\":\"00000000000000000000000000000000\"}}}}"));
        mock.enqueue(new MockResponse().setBody(new Buffer().write(pagePackage("tampered"))));
        // checkAt replaces the BackendServer URL stored in setUp, for this test only.
        checkAt(mock.url("/check").toString());
        ChooseDialog dialog = startUntilDialog();
        mock.shutdown();
        assertEquals(app.getString(com.zaldavan.orm.lib.ci.R.string.cw_error_apk), dialog.getContentTxt().getText().toString());
        assertTrue(page().contains("<h1>Home</h1>"));
    }

    @Test
    public void aNewerAppMustBeDownloaded() throws Exception {
        byte[] apk = new byte[4096];
        put("app.apk", apk);
        put("app.version", "9.0.0.0".getBytes(StandardCharsets.UTF_8));
        ChooseDialog dialog = startUntilDialog();
        assertEquals(app.getString(com.zaldavan.orm.lib.ci.R.string.cw_update_force), dialog.getContentTxt().getText().toString());
        dialog.getOKTxt().performClick();
        PagePlayer.runFor(3000);
        File[] downloaded = new File(DirUtils.getInstance().getBigFileDir()).listFiles((d, n) -> n.endsWith(".apk"));
        assertEquals(1, downloaded.length);
        assertEquals(apk.length, downloaded[0].length());
    }

    @Test
    public void theServerCanCloseTheApp() throws Exception {
        // When exit.txt is present, the start shows the file's text in a dialog.
        put("exit.txt", "This version is retired".getBytes(StandardCharsets.UTF_8));
        ChooseDialog dialog = startUntilDialog();
        assertEquals("This version is retired", dialog.getContentTxt().getText().toString());
    }
}
