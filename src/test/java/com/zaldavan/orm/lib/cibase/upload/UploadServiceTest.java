/*
 * Runs the upload service against a local BackendServer whose files live in a temporary folder,
 * and records every status and progress broadcast as a "state N" or "progress N" string. upload()
 * registers an UploadInfo through UploadServiceManager, then calls PagePlayer.settle repeatedly
 * until a final state is heard. The tests then check the order of those strings, the bytes the
 * server stored and the state kept in UploadInfoResolver. The receiver is registered and the
 * service connected in setUp, so every test starts listening before its upload begins.
 */
package com.zaldavan.orm.lib.cibase.upload;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.lib.cibase.upload.aidl.UploadInfo;
import com.zaldavan.orm.lib.cibase.upload.aidl.UploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The background upload service sends a file in chunks to the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    /**
     * Filled by the receiver in arrival order; the assertions index into it by position, so its
     * order is the order of broadcasts.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed and the URLs are built from server.port(), never from a fixed number.
        server = new BackendServer(0, tmp.newFolder("data"));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(UploadService.ACTION_UPLOAD_STATUS);
        filter.addAction(UploadService.ACTION_UPLOAD_PROGRESS);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UploadInfo info = UploadInfo.unmarshall(intent.getByteArrayExtra("extra_object"));
                // An action ending in "progress" gives the progress cast to int, so it is recorded
                // as a whole number; any other action gives the state.
                heard.add((intent.getAction().endsWith("progress") ? "progress " : "state ")
                        + (intent.getAction().endsWith("progress") ? (int) info.getProgress() : info.getState()));
            }
        }, filter);
        TestSupport.connectService(UploadService.class);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.resetSingletons();
    }

    private UploadInfo upload(File file, String url) {
        UploadInfo info = new UploadInfo();
        // The id is "u" plus the file name, e.g. "uclip.bin", which is the key the first test
        // later looks up.
        info.setUploadId("u" + file.getName());
        info.setLocalUrl(file.getPath());
        info.setFileSize(file.length());
        info.setUploadName(file.getName());
        info.setUrl(url);
        UploadServiceManager.getInstance(RuntimeEnvironment.getApplication()).createUploadInfo(info);
        // Stops at the first final state, 1 or -1, or after 50 settle rounds; if neither comes,
        // the assertions below see only what was heard so far.
        for (int i = 0; i < 50 && !heard.contains("state 1") && !heard.contains("state -1"); i++) {
            PagePlayer.settle();
        }
        return info;
    }

    @Test
    public void aFileIsRegisteredSentInChunksAndArrivesWhole() throws Exception {
        // 500 KiB from a Random seeded with 7, so every run sends the same bytes; the size is
        // enough for the test to expect more than four broadcasts.
        byte[] bytes = new byte[500 * 1024];
        new Random(7).nextBytes(bytes);
        File file = tmp.newFile("clip.bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        upload(file, "http://127.0.0.1:" + server.port() + "/upload/register");
        // The expected order is "state 2" first, progress reports from index 1 on, "progress 100"
        // just before the end and "state 1" last.
        assertEquals("state 1", heard.get(heard.size() - 1));
        assertEquals("state 2", heard.get(0));
        assertEquals("progress 100", heard.get(heard.size() - 2));
        assertTrue(heard.toString(), heard.size() > 4 && heard.get(1).startsWith("progress "));
        // The test expects the backend to store the upload under data/uploads as "fo_" plus the
        // String.hashCode of the file name plus ".bin".
        File arrived = new File(tmp.getRoot(), "data/uploads/fo_" + "clip.bin".hashCode() + ".bin");
        assertArrayEquals(bytes, Files.readAllBytes(arrived.toPath()));
        // The state saved for "uclip.bin" must match the final broadcast, 1.
        assertEquals(1, new UploadInfoResolver(RuntimeEnvironment.getApplication()).queryUploadInfoByUploadId("uclip.bin").getState());
    }

    @Test
    public void aServerThatAnswersAnErrorFailsTheUpload() throws Exception {
        File file = tmp.newFile("note.txt");
        Files.write(file.toPath(), Arrays.asList("hello"));
        // A path the backend has no handler for; the last broadcast must then be state -1.
        upload(file, "http://127.0.0.1:" + server.port() + "/no/such/endpoint");
        assertEquals("state -1", heard.get(heard.size() - 1));
    }
}
