/*
 * Uploads a page's file through cipFileUploader to a MockWebServer and checks the page callbacks
 * and the request bodies. The upload ends asynchronously, so finalStatus settles the page
 * repeatedly and scans the recorded scripts for the u1 status '1' or '2'. A server body with model
 * status "1" ends as '1' and one with "0" as '2', and a '0' status and 100 percent progress are
 * sent along the way. Scripts are cleared before each further upload so finalStatus cannot match
 * an earlier upload's end.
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

import static org.junit.Assert.assertTrue;

/**
 * cipFileUploader sends a page's file as multipart and reports its status and progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class FileUploaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CIWebView view;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        RecordingWebView.SCRIPTS.clear();
        view = PagePlayer.openPage(null);
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        TestSupport.resetSingletons();
    }

    private String finalStatus() {
        // Tries up to 40 settle rounds; if no end status appears it returns all scripts, so the
        // failing assertion prints what was sent.
        for (int i = 0; i < 40; i++) {
            PagePlayer.settle();
            for (String s : RecordingWebView.SCRIPTS) {
                if (s.contains("cipFileUploader.cbUploadStatus('u1','1'") || s.contains("cipFileUploader.cbUploadStatus('u1','2'")) return s;
            }
        }
        return RecordingWebView.SCRIPTS.toString();
    }

    @Test
    public void aFileIsSentAndItsEndReported() throws Exception {
        File file = tmp.newFile("notes.txt");
        Files.write(file.toPath(), "field notes".getBytes(StandardCharsets.UTF_8));
        // One queued response answers the single whole-file request.
        server.enqueue(new MockResponse().setBody("{\"model\":{\"status\":\"1\"}}"));
        PagePlayer.call(view, "cipFileUploader", "upload", "u1", file.getPath(), server.url("/chunks").toString());
        String status = finalStatus();
        assertTrue(status, status.contains("cbUploadStatus('u1','1'"));
        assertTrue(RecordingWebView.SCRIPTS.toString().contains("cipFileUploader.cbUploadStatus('u1','0'"));
        assertTrue(PagePlayer.sent("cipFileUploader.cbUploadProgress('u1','100')"));
        RecordedRequest request = server.takeRequest();
        // The multipart body of that request must contain the file's text.
        assertTrue(request.getBody().readUtf8().contains("field notes"));

        // In chunks: 11 bytes from offset 0, 5 a chunk, make three requests in order.
        RecordingWebView.SCRIPTS.clear();
        for (int i = 0; i < 3; i++) server.enqueue(new MockResponse().setBody("{\"model\":{\"status\":\"1\"}}"));
        PagePlayer.call(view, "cipFileUploader", "upload", "u1", file.getPath(), server.url("/chunks").toString(),
                "0", "11", "1", "5");
        assertTrue(finalStatus().contains("cbUploadStatus('u1','1'"));
        StringBuilder parts = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // Each chunk's bytes start 16 characters after "octet-stream" (the word plus two
            // CRLFs) and end at the next CRLF; joined in request order the three slices of 5, 5
            // and 1 bytes must rebuild "field notes".
            String body = server.takeRequest().getBody().readUtf8();
            int at = body.indexOf("octet-stream\r\n\r\n") + 16;
            parts.append(body, at, body.indexOf("\r\n", at));
        }
        assertTrue(parts.toString(), parts.toString().equals("field notes"));

        RecordingWebView.SCRIPTS.clear();
        // A model status of "0" from the server makes the upload end with '2'.
        server.enqueue(new MockResponse().setBody("{\"model\":{\"status\":\"0\"}}"));
        PagePlayer.call(view, "cipFileUploader", "upload", "u1", file.getPath(), server.url("/chunks").toString());
        assertTrue(finalStatus().contains("cbUploadStatus('u1','2'"));
    }
}
