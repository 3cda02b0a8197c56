/*
 * Drives the page's cipDownloadExt calls end to end against a loopback MockWebServer and checks
 * both the file on disk and the callbacks the page receives. Robolectric does not run started
 * services by itself, so pump() passes each started intent to a DownloadService built in setUp()
 * and then settles the page. Progress is observed only through RecordingWebView.SCRIPTS: waitFor()
 * keeps pumping until a callback prefix appears. The server reads the Range header and stores it
 * in lastRange, which lets the pause test check where a resumed request began. Each test first
 * calls add(), which starts the download.
 */
package com.zaldavan.orm.lib.ci.plugin.downloaderext;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.dl.DownloadInfo;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.CIWebView;
import com.zaldavan.orm.lib.cibase.download.DownloadActivity;
import com.zaldavan.orm.lib.cibase.download.DownloadFinishFragment;
import com.zaldavan.orm.lib.cibase.download.DownloadResolver;
import com.zaldavan.orm.lib.cibase.download.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * cipDownloadExt from a page, the download service driven as the system would, files
 * served by a loopback server that honours Range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class CIPDownloadExtTest {
    /**
     * Each byte depends on its index (i * 31, so the pattern repeats every 256 bytes), which makes
     * a byte-for-byte comparison catch a download that wrote bytes at the wrong offset.
     */
    private final byte[] body = new byte[300 * 1024];
    private final MockWebServer server = new MockWebServer();
    private CIWebView view;
    private Activity activity;
    private Application app;
    private DownloadService service;
    /**
     * The server thread writes this and the test thread reads it, so it is volatile.
     */
    private volatile String lastRange;

    @Before
    public void setUp() throws Exception {
        // The body is filled before the server starts, so every response is served from the
        // finished pattern.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                lastRange = range;
                // Removing every non-digit from an open-ended header turns "bytes=102400-" into
                // 102400, and the reply then starts at that index.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // A ranged request gets 206 and the tail of the body; a plain request gets 200 and
                // the whole body. The throttle of 16 KiB per 100 ms makes the 300 KiB body take
                // about two seconds, which leaves time for the pause test to stop it partway.
                return new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(Arrays.copyOfRange(body, from, body.length)))
                        .throttleBody(16 * 1024, 100, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        RecordingWebView.SCRIPTS.clear();
        // Scripts are cleared before the page opens, so sent() and sentStart() only see output
        // from this test.
        view = PagePlayer.openPage(null);
        activity = (Activity) view.getContext();
        app = activity.getApplication();
        // The download path needs write permission, so it is granted before any call reaches the
        // plugin.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        service = Robolectric.buildService(DownloadService.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        // Paused before shutdown so that downloader threads stop issuing requests to a server that
        // is about to close.
        com.liulishuo.filedownloader.FileDownloader.getImpl().pauseAll();
        server.shutdown();
        // Resets shared singletons so the download records and state from one test do not reach
        // the next.
        TestSupport.resetSingletons();
    }

    /** Hands the service what the app asked of it, as the system does. */
    private void pump() {
        Intent intent;
        // Drains the queue completely, including services started while earlier intents were
        // handled, and gives each one startId 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
        PagePlayer.settle();
    }

    private static boolean sentStart(String start) {
        // Searches the full script log, so a caller can pass only the leading part of a call and
        // leave out arguments that vary, such as a timestamp or byte count.
        return RecordingWebView.SCRIPTS.toString().contains("{" + start);
    }

    private boolean waitFor(String start) {
        // At most 100 rounds of pump(); the result of the last check is returned, so a caller can
        // assert on it without the loop throwing.
        for (int i = 0; i < 100 && !sentStart(start); i++) {
            pump();
        }
        return sentStart(start);
    }

    private String url() {
        return server.url("/files/report.pdf").toString();
    }

    private DownloadInfo row() {
        // Looks the record up by URL; after deleteDownloadByUrl the test expects null.
        return new DownloadResolver(app).queryDownloadInfoByUrl(url());
    }

    private void add() throws Exception {
        // The empty strings and "5" / "1" are passed through as given; "res-7" is the page's own
        // id, and the callbacks are expected to echo it.
        PagePlayer.call(view, "cipDownloadExt", "addDownloadTask", url(), "", "", "Report", "5", "1", "res-7");
        pump();
        // The page's callbacks come while it is in front.
        view.handResume();
    }

    @Test
    public void aFileDownloadsWholeWithThePagesResId() throws Exception {
        add();
        // The download id comes from the stored record, so the assertions below can build the
        // exact callback text.
        int id = row().downloadId;
        assertTrue(PagePlayer.sent("cipDownloadExt.cbAddDownloadTask('res-7','" + id + "')"));
        // Status '3' with the full length marks the finished download; the trailing argument is
        // left open.
        assertTrue(waitFor("cipDownloadExt.onStatusCallback('res-7','" + id + "','3','" + body.length + "','"));
        DownloadInfo done = row();
        assertEquals("Report", done.title);
        assertArrayEquals(body, Files.readAllBytes(new File(done.localPath).toPath()));
        // A finished download reports the full length as both the done and total values.
        assertTrue(sentStart("cipDownloadExt.onProgressCallback('res-7','" + id + "','" + body.length + "','" + body.length + "')"));
        // The argument is a JSON array of resIds; the answer is matched on its resId and status
        // fields.
        String status = PagePlayer.call(view, "cipDownloadExt", "getDownloadStatus", "[\"res-7\"]");
        assertTrue(status, status.contains("\"resId\":\"res-7\"") && status.contains("\"status\":\"3\""));

        // "Open the file" in the manager's finished list opens it as a PDF.
        PagePlayer.call(view, "cipDownloadExt", "openDownloadManager", "1");
        // Robolectric does not launch activities, so the manager is built from the intent the
        // page's activity started.
        DownloadActivity manager = Robolectric.buildActivity(DownloadActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        PagePlayer.settle();
        DownloadFinishFragment finished = null;
        // The finished list lives in a fragment, so the manager's fragments are scanned for it; if
        // several matched, the last one would be used.
        for (Object f : manager.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadFinishFragment) finished = (DownloadFinishFragment) f;
        }
        ListView list = (ListView) finished.getView().findViewById(R.id.listView);
        // Only one download exists, so row 0 is the finished report.
        list.getAdapter().getView(0, null, list).findViewById(R.id.play).performClick();
        Intent chooser = shadowOf(manager).getNextStartedActivity();
        // The chooser wraps the real intent, which carries the MIME type and a content URI.
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", open.getType());
        assertEquals("content", open.getData().getScheme());
        // Reading through the content resolver proves the shared URI serves exactly the downloaded
        // bytes.
        assertArrayEquals(body, okio.Okio.buffer(okio.Okio.source(manager.getContentResolver().openInputStream(open.getData()))).readByteArray());
    }

    @Test
    public void aPausedDownloadResumesWhereItStoppedAndDeletingRemovesRowAndFile() throws Exception {
        add();
        // Polls for up to about two seconds until some bytes are recorded, so the pause lands
        // mid-transfer and a partial temp file exists.
        for (int i = 0; i < 200 && row().downloadSize == 0; i++) {
            Thread.sleep(10);
            // Idling the main looper lets progress posted from the downloader update the record.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        PagePlayer.call(view, "cipDownloadExt", "pauseAllDownloadTask");
        int id = row().downloadId;
        // Status '2' after pauseAllDownloadTask is the paused state the page sees.
        assertTrue(waitFor("cipDownloadExt.onStatusCallback('res-7','" + id + "','2',"));
        // The partial data sits beside the final path with a ".temp" suffix until the download
        // completes.
        File part = new File(row().localPath + ".temp");
        long kept = part.length();
        // Strictly between zero and the full size, so a resume has to continue rather than start
        // fresh or skip the transfer.
        assertTrue(kept > 0 && kept < body.length);

        // The download manager's unfinished list resumes it on a tap.
        PagePlayer.call(view, "cipDownloadExt", "openDownloadManager", "0");
        DownloadActivity manager = Robolectric.buildActivity(DownloadActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        PagePlayer.settle();
        // Unlike the finished list, the unfinished list is looked up directly on the activity
        // rather than through a fragment.
        ListView unfinished = (ListView) manager.findViewById(R.id.listView);
        assertEquals(1, unfinished.getAdapter().getCount());
        unfinished.getAdapter().getView(0, null, unfinished).findViewById(R.id.play).performClick();
        assertTrue(waitFor("cipDownloadExt.onStatusCallback('res-7','" + id + "','3',"));
        // The resumed request must ask for exactly the bytes after those already kept, for example
        // "bytes=163840-" when 163840 bytes were kept.
        assertEquals("bytes=" + kept + "-", lastRange);
        File file = new File(row().localPath);
        // A resumed file matches the source only if the kept prefix and the served tail joined at
        // the right offset.
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        PagePlayer.call(view, "cipDownloadExt", "deleteDownloadByUrl", url());
        // Deletion is carried out through the service, so the started intent has to be pumped
        // before checking.
        pump();
        assertNull(row());
        assertFalse(file.exists());
    }
}
