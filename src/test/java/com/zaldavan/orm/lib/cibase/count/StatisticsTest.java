package com.zaldavan.orm.lib.cibase.count;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.count.OrmCountIml;
import com.zaldavan.orm.base.count.OrmCountUtil;
import com.zaldavan.orm.base.http.NetworkUtil;
import com.zaldavan.orm.base.prefer.PreferCIUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * S8: the app's own usage statistics, stored and then sent to the statistics endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private BackendServer server;
    private File data;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        data = tmp.newFolder("data");
        server = new BackendServer(0, data);
        server.start();
        PreferCIUtils prefer = PreferCIUtils.getInstance(app);
        prefer.storeRootUrl("http://127.0.0.1:" + server.port() + "/");
        prefer.storeUploadOrmLogUrl("http://127.0.0.1:" + server.port() + "/sword/x/statistic/getData");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        OrmCountIml.supprotOrmCount = false;
        TestSupport.resetSingletons();
    }

    /** global.xml's defaultSupportOrmLog, as its parse hands it on; each call is an app start. */
    private void startStatistics(String flag) throws Exception {
        PreferCIUtils.getInstance(app).storeDefaultSupportOrmLog(flag);
        TestSupport.resetSingletons();
        app.onCreate();
        OrmCountIml.getInstance(app).updateOrmLogFlag();
        PagePlayer.runFor(2000);
        PagePlayer.settle();
    }

    private void someUse() throws Exception {
        OrmCountUtil.ormStartApp(app, 1);
        OrmCountUtil.onCICreate(app, "", "citp://www/index.html", 2, "p1");
        OrmCountUtil.onCIPause(app, "", "citp://www/index.html", 2, "p1");
        OrmCountIml.getInstance(app).cleanAllCache();
        PagePlayer.runFor(1000);
    }

    private int stored() {
        Cursor c = app.getContentResolver().query(new OrmCountResolver(app).getContetnUri(app, "orm_count"),
                null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private String received() throws Exception {
        File log = new File(data, "statistics.log");
        return log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void storedEventsAreSentAtTheNextStartAndLeaveTheTable() throws Exception {
        startStatistics("1");
        someUse();
        assertEquals(3, stored());
        startStatistics("1");
        for (int i = 0; i < 100 && (stored() > 0 || !received().contains("ormPagePause")); i++) {
            PagePlayer.settle();
        }
        String log = received();
        assertTrue(log, log.contains("\"type\":\"ormStartApp\"") && log.contains("\"type\":\"ormPagePause\""));
        assertEquals(0, stored());
    }

    @Test
    public void withStatisticsOffNothingIsKeptOrSent() throws Exception {
        startStatistics("0");
        someUse();
        startStatistics("0");
        assertEquals(0, stored());
        assertEquals("", received());
    }

    @Test
    public void offlineTheEventsStayStored() throws Exception {
        startStatistics("1");
        someUse();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        startStatistics("1");
        assertFalse(NetworkUtil.getIS_CONNECTED());
        assertEquals(3, stored());
        assertEquals("", received());
    }
}
