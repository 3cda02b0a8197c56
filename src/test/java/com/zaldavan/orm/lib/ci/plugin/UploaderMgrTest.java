/*
 * Uploads a temporary file through the page's uploader bridge to a MockWebServer. It then checks
 * both the status scripts the page receives and the request the server recorded. createUploader
 * registers an uploader under an id, and setHeaders and each uploadFile call reuse it by that id.
 * This shows that one uploader carries on after both a failed and a successful upload. Responses
 * are queued on the server before each upload that is expected to reach it.
 */
package com.zaldavan.orm.lib.ci.plugin;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.lib.ci.cic.CIWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * cipUploaderMgr sends a page's file as a form upload, with its headers and progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class UploaderMgrTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CIWebView view;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        RecordingWebView.SCRIPTS.clear();
        view = PagePlayer.openPage(null);
        // A fresh server for each test, on a free port; the uploader's URL comes from server.url.
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestSupport.resetSingletons();
    }

    /**
     * Polls for up to 40 rounds, letting queued work run each time, for the newest onStatus script
     * whose last argument is not '0'. A status still ending in '0' counts as unfinished. Returns
     * null if no finished status arrives.
     */
    private String lastStatus() throws Exception {
        for (int i = 0; i < 40; i++) {
            PagePlayer.settle();
            String last = null;
            for (String s : RecordingWebView.SCRIPTS) if (s.contains("cipUploaderMgr.onStatus(")) last = s;
            if (last != null && !last.endsWith("'0');}else{};")) return last;
        }
        return null;
    }

    @Test
    public void aFileIsUploadedWithItsHeadersAndAgainOnTheSameUploader() throws Exception {
        File file = tmp.newFile("report.txt");
        Files.write(file.toPath(), "quarterly numbers".getBytes(StandardCharsets.UTF_8));
        PagePlayer.call(view, "cipUploaderMgr", "createUploader", "7", server.url("/up").toString());
        assertTrue(RecordingWebView.SCRIPTS.toString(), RecordingWebView.SCRIPTS.contains(
                "javascript:if(typeof cipUploaderMgr.cbCreateUploader === 'function'){cipUploaderMgr.cbCreateUploader('7','1');}else{};"));
        PagePlayer.call(view, "cipUploaderMgr", "setHeaders", "7", "{\"X-Token\":\"t1\"}");
        server.enqueue(new MockResponse().setBody("{\"ok\":1}"));
        PagePlayer.call(view, "cipUploaderMgr", "uploadFile", "7", file.getPath(), "doc");
        // A finished upload reports progress '100', the response body and status '1'.
        assertTrue(lastStatus().contains("'100','{\"ok\":1}','1')"));
        RecordedRequest request = server.takeRequest();
        assertEquals("t1", request.getHeader("X-Token"));
        assertTrue(request.getHeader("Content-Type"), request.getHeader("Content-Type").startsWith("multipart/form-data;"));
        String body = request.getBody().readUtf8();
        // The file goes into a multipart part named by the third uploadFile argument, and it keeps
        // the file's own name.
        assertTrue(body, body.contains("name=\"doc\";filename=\"report.txt\"") && body.contains("quarterly numbers"));

        RecordingWebView.SCRIPTS.clear();
        // A server error on the second upload by the same uploader ends with status '2'.
        server.enqueue(new MockResponse().setResponseCode(500));
        PagePlayer.call(view, "cipUploaderMgr", "uploadFile", "7", file.getPath(), "doc");
        assertTrue(lastStatus().endsWith("'2');}else{};"));
    }

    @Test
    public void aMissingFileFailsAndTheUploaderTakesTheNext() throws Exception {
        File file = tmp.newFile("next.txt");
        PagePlayer.call(view, "cipUploaderMgr", "createUploader", "8", server.url("/up").toString());
        // No file exists at this path, so the upload ends with status '2' even though no response
        // was queued.
        PagePlayer.call(view, "cipUploaderMgr", "uploadFile", "8", tmp.getRoot() + "/gone.txt", "doc");
        assertTrue(lastStatus().endsWith("'2');}else{};"));
        RecordingWebView.SCRIPTS.clear();
        server.enqueue(new MockResponse().setBody("{\"ok\":2}"));
        PagePlayer.call(view, "cipUploaderMgr", "uploadFile", "8", file.getPath(), "doc");
        // String.valueOf turns a null result into "null". A timeout then fails the assertion with
        // the recorded scripts as its message instead of throwing.
        assertTrue(RecordingWebView.SCRIPTS.toString(), String.valueOf(lastStatus()).contains("'100','{\"ok\":2}','1')"));
    }
}
