/*
 * Drives the location bridge from a page with fine location granted. It simulates fixes on the
 * shadow LocationManager and reads the callbacks the page receives. Reverse geocoding is pointed,
 * through the app's CIP_GEOCODING_URL metadata, at a local BackendServer that answers from a small
 * tab-separated place file. Navigation is tested by installing map-app packages, clicking a row of
 * the chooser dialog and inspecting the intent it starts. Expected coordinates come from GPSUtil's
 * own conversions, so the tests check which conversion is applied rather than its formulas.
 */
package com.zaldavan.orm.lib.ci.plugin.baidulocation;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ListView;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.lib.ci.cic.CIWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * cipBaiduLocation called from a page, fine location granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class CIPBaiduLocationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CIWebView view;
    private Activity activity;
    private LocationManager location;
    private Bundle meta;

    @Before
    public void setUp() throws Exception {
        RecordingWebView.SCRIPTS.clear();
        view = PagePlayer.openPage(null);
        activity = (Activity) view.getContext();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // This is the live metadata bundle of the app's package info; changing it here changes
        // what the plugin reads.
        meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData;
    }

    @After
    public void tearDown() throws Exception {
        // Puts the geocoding URL back after a test that pointed it at its own server.
        meta.putString("CIP_GEOCODING_URL", "http://127.0.0.1:8765/reverse_geocoding/v3/");
        TestSupport.resetSingletons();
    }

    private String call(String method, String... args) throws Exception {
        return PagePlayer.call(view, "cipBaiduLocation", method, args);
    }

    private static Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Each fix comes from the network provider and carries the current time.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void fixesReachThePageAsBaiduCoordinatesUntilClosed() throws Exception {
        // Only the network provider is enabled, which matches the provider of the simulated fixes.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        call("openLocation", "0", "", "5", "1");
        assertTrue(PagePlayer.sent("cipBaiduLocation.cbOpenLocation('1')"));
        shadowOf(location).simulateLocation(fix(39.9, 116.4));
        PagePlayer.settle();
        // wgs84ToBd09 takes longitude then latitude, but returns latitude first, the same order
        // onChange uses.
        double[] bd = GPSUtil.wgs84ToBd09(116.4, 39.9);
        assertTrue(PagePlayer.sent("cipBaiduLocation.onChange('" + bd[0] + "','" + bd[1] + "')"));
        // The Baidu offset moves a Beijing point north-east by a few hundred metres.
        assertTrue(bd[0] > 39.9 && bd[0] < 39.91 && bd[1] > 116.4 && bd[1] < 116.42);
        // After closeLocation, a new fix must not reach the page.
        call("closeLocation");
        RecordingWebView.SCRIPTS.clear();
        shadowOf(location).simulateLocation(fix(40.0, 116.5));
        PagePlayer.settle();
        assertFalse(RecordingWebView.SCRIPTS.toString().contains("onChange"));
    }

    @Test
    public void noProviderGivesAnEmptyFix() throws Exception {
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With only GPS enabled and these arguments, the open still answers '1', but the page at
        // once gets an empty fix.
        call("openLocation", "1", "", "5", "0");
        assertTrue(PagePlayer.sent("cipBaiduLocation.cbOpenLocation('1')"));
        assertTrue(PagePlayer.sent("cipBaiduLocation.onChange('','')"));
    }

    @Test
    public void addressComesFromTheNearestPlace() throws Exception {
        File data = tmp.newFolder("backend");
        new File(data, "geocoding").mkdirs();
        // Tab-separated rows starting with latitude, longitude and the formatted address. The city
        // and district read back later come from the sixth and seventh columns.
        Files.write(new File(data, "geocoding/places.tsv").toPath(),
                ("39.915\t116.404\tTiananmen, Dongcheng, Beijing\tChina\tBeijing\tBeijing City\tDongcheng\t\tChangan Avenue\t1\n"
                        + "31.23\t121.47\tRenmin Square, Huangpu, Shanghai\tChina\tShanghai\tShanghai\tHuangpu\t\tRenmin Avenue\t120\n")
                        .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port, which port() reads back.
        BackendServer server = new BackendServer(0, data);
        server.start();
        try {
            meta.putString("CIP_GEOCODING_URL", "http://127.0.0.1:" + server.port() + "/reverse_geocoding/v3/");
            // The point 31.2, 121.5 is nearer the Shanghai row than the Beijing row. With the
            // fourth argument '0', only the formatted address comes back.
            call("getAddress", "a1", "31.2", "121.5", "0", "key");
            PagePlayer.runFor(1000);
            assertTrue(PagePlayer.sent("cipBaiduLocation.cbGetAddress('a1','Renmin Square, Huangpu, Shanghai')"));
            // With '1', the answer is the full JSON object instead.
            call("getAddress", "a2", "39.9", "116.4", "1", "key");
            PagePlayer.runFor(1000);
            String all = RecordingWebView.SCRIPTS.toString();
            // 37 is the length of the matched prefix, so start points at the first character of
            // the JSON.
            int start = all.indexOf("{cipBaiduLocation.cbGetAddress('a2','") + 37;
            String json = all.substring(start, all.indexOf("');}", start));
            JSONObject address = new JSONObject(json);
            assertEquals("Dongcheng", address.getJSONObject("addressComponent").getString("district"));
            assertEquals("Beijing City", address.getJSONObject("addressComponent").getString("city"));
            // The location echoes the requested point, not the place's 39.915.
            assertEquals(39.9, address.getJSONObject("location").getDouble("lat"), 1e-9);
            // An empty key is reported through console.error.
            call("getAddress", "a3", "39.9", "116.4", "0", "");
            assertTrue(RecordingWebView.SCRIPTS.toString().contains("console.error('cipBaiduLocation.getAddress : "));
        } finally {
            server.stop();
        }
    }

    /**
     * Opens the chooser for navigationByApps, clicks row which of its list, and returns the
     * activity that the click started.
     */
    private Intent chooseApp(int which, String... args) throws Exception {
        call("navigationByApps", args);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = (ListView) sheet.findViewById(ResUtils.getRes(activity).getResIdID("listView"));
        list.getAdapter().getView(which, null, list).performClick();
        PagePlayer.settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mapAppsGetTheRouteInTheirCoordinates() throws Exception {
        // The test expects row 0 to start the baidumap: intent and row 1 to start the
        // com.autonavi.minimap one.
        for (String app : new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        // The arguments are the start name, latitude and longitude, then the end name, latitude
        // and longitude, followed by a last value the test changes per app.
        Intent baidu = chooseApp(0, "Home", "39.9", "116.4", "Work", "39.95", "116.45", "2");
        // This route URI carries the coordinates exactly as given.
        assertTrue(baidu.getDataString(), baidu.getDataString().startsWith(
                "baidumap://map/direction?origin=latlng:39.9,116.4|name:Home&destination=latlng:39.95,116.45|name:Work"));
        Intent amap = chooseApp(1, "Home", "39.9", "116.4", "Work", "39.95", "116.45", "3");
        // The other app gets the start converted to GCJ-02, again with latitude first.
        double[] start = GPSUtil.wgs84ToGcj02(116.4, 39.9);
        assertEquals("com.autonavi.minimap", amap.getPackage());
        assertTrue(amap.getDataString(), amap.getDataString().contains("slat=" + start[0] + "&slon=" + start[1] + "&sname=Home"));
    }
}
