/*
 * Checks the app's usage statistics from end to end. A BackendServer on a free port writes what it
 * receives to statistics.log in a temporary folder, the table behind OrmCountResolver holds unsent
 * events, and run() imitates a new process from the launcher to the first page. global() rewrites
 * the global.xml under the template directory so the next run() reports to this server with
 * statistics on or off. tearDown stops the server and clears the static count flag and the
 * singletons.
 */
package com.zaldavan.orm.lib.cibase.count;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.count.OrmCountIml;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.CIWebView;
import com.zaldavan.orm.lib.ci.cic.ui.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own usage statistics, from app starts as users start the app (global.xml's
 * defaultSupportOrmLog on), the service's loop and the backend replacement's statistics endpoint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class StatisticsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private BackendServer server;
    private File data;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        data = tmp.newFolder("data");
        // Port 0 lets the server take a free port, which server.port() later supplies when
        // global.xml is rewritten.
        server = new BackendServer(0, data);
        server.start();
        // Tests call global() after this first run, which edits the global.xml under the template
        // directory.
        run();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // supprotOrmCount is static and would otherwise stay set for the following tests.
        OrmCountIml.supprotOrmCount = false;
        TestSupport.resetSingletons();
    }

    /** The unpacked pages' global.xml, pointed at the backend, with statistics on or off. */
    private void global(String flag) throws Exception {
        File file = new File(DirUtils.getInstance().getTemplateDir(), "www/config/global.xml");
        // The fixed base address on port 8765 is pointed at this server's port, and the single "."
        // in the pattern matches any one-character flag, so "1" can become "0" and the reverse.
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("http://127.0.0.1:8765/", "http://127.0.0.1:" + server.port() + "/")
                .replaceAll("<defaultSupportOrmLog>.</defaultSupportOrmLog>", "<defaultSupportOrmLog>" + flag + "</defaultSupportOrmLog>");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A run of the app in a new process: from the launcher to its first page, and the services
     * it started started as the system starts them (only if the manifest declares them).
     */
    private void run() throws Exception {
        // Resetting singletons and calling onCreate again leaves only what is on disk, as a new
        // process would have.
        TestSupport.resetSingletons();
        app.onCreate();
        Activity page = PagePlayer.nextActivity(Robolectric.buildActivity(StartActivity.class).setup().get());
        PagePlayer.finishLoading((CIWebView) page.findViewById(R.id.ciWebView));
        // Takes every started service off the queue; only OrmCountService is created, once the
        // manifest is shown to resolve it, with flags 0 and startId 1.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent().getClassName().equals(OrmCountService.class.getName())) {
                assertNotNull(app.getPackageManager().resolveService(service, 0));
                Robolectric.buildService(OrmCountService.class, service).create().startCommand(0, 1);
            }
        }
        // 61 s of scheduler time lets the service's loop run past a one-minute interval.
        PagePlayer.runFor(61000);
    }

    private int stored() {
        return stored(null);
    }

    /** Rows in the local table, of one event type or all. */
    private int stored(String type) {
        // A null type counts every row; otherwise the rows are filtered by type through a bound
        // argument.
        Cursor c = app.getContentResolver().query(new OrmCountResolver(app).getContetnUri(app, "orm_count"),
                null, type == null ? null : "type = ?", type == null ? null : new String[]{type}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private String received() throws Exception {
        File log = new File(data, "statistics.log");
        // A missing log file means nothing was received, so an empty string is returned.
        return log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void theRunningAppSendsItsStartAndPageEventsWithinTheServersInterval() throws Exception {
        global("1");
        run();
        assertTrue("the loop wrote the held events to the table", stored() > 0);
        // The first run with statistics on only stores events in the table, and nothing reaches
        // the server.
        assertEquals("", received());

        // The next start sends them; the server answers its intervals (1 minute for urgent events).
        long started = System.currentTimeMillis();
        run();
        for (int i = 0; i < 100 && !received().contains("\"type\":\"ormPage\""); i++) PagePlayer.settle();
        assertTrue(received(), received().contains("\"type\":\"ormPage\""));
        // The loop advances scheduler time 10 s at a time and stops once the start event is logged
        // or 100 s of real time have passed since started.
        while (!received().contains("\"type\":\"ormStartApp\"") && System.currentTimeMillis() - started < 100000) {
            PagePlayer.runFor(10000);
        }
        assertTrue("this run's start, within the minute the server answered",
                received().contains("\"type\":\"ormStartApp\""));
        // Deleting sent rows can lag behind the send, so the looper is settled until no
        // ormStartApp rows are left or 100 passes have run.
        for (int i = 0; i < 100 && stored("ormStartApp") > 0; i++) PagePlayer.settle();
        assertEquals("what was sent left the table", 0, stored("ormStartApp"));
    }

    @Test
    public void withStatisticsOffNothingIsKeptOrSent() throws Exception {
        // Two runs with the flag off: the second would send anything the first had kept.
        global("0");
        run();
        run();
        assertEquals(0, stored());
        assertEquals("", received());
    }

    @Test
    public void offlineTheEventsStayStoredAndACrashIsStoredBeforeTheProcessEnds() throws Exception {
        global("1");
        run();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline, so events cannot be sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        int kept = stored();
        // A one-element array lets the anonymous handler write a result; -1 is left if the handler
        // never runs.
        final int[] crashesStored = {-1};
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        // The system's handler ends the process: what is stored while it runs is what is kept.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // Waits up to 100 × 50 ms = 5 s for an ormError row, because the crash may be
                // stored on another thread.
                for (int i = 0; i < 100 && stored("ormError") == 0; i++) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ignored) {
                    }
                }
                crashesStored[0] = stored("ormError");
            }
        });
        try {
            run();
            // The handler is fetched again after run(), so whichever handler is installed at that
            // point receives the crash, and the count is recorded only if it reaches the test's
            // handler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        } finally {
            // Restoring the earlier handler in finally keeps the test's handler from outliving
            // this test, even when run() throws.
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
        assertEquals(1, crashesStored[0]);
        // While offline nothing is sent, so the rows stored before going offline are still there.
        assertTrue(kept > 0 && stored() >= kept);
        assertEquals("", received());
    }
}
