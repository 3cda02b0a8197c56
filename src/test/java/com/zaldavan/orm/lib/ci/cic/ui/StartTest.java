package com.zaldavan.orm.lib.ci.cic.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.utils.DirUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.zaldavan.orm.base.ui.dialog.ChooseDialog;
import com.zaldavan.orm.lib.cibase.service.AppForegoundService;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts from its launcher to its first page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void resetSingletons() throws Exception {
        // The package's meta-data outlives the test: put back what the manifest says.
        setMeta("CIP_DEBUG_LOCAL_HTML5", "false");
        setMeta("CIP_LONG_SERVICE", "false");
        TestSupport.resetSingletons();
    }

    static Intent start() {
        // Runs queued work in steps of 500 ms, up to 100 steps or 50 seconds in all, and stops as
        // soon as the activity is finishing. The assert fails the test if it never finishes. The
        // intent returned is the next started activity as the shadow reports it.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) {
            PagePlayer.runFor(500);
        }
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private void setMeta(String key, String value) {
        // The meta-data bundle in the installed package info is changed in place, so any code that
        // reads the app's meta-data afterwards sees the new value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** A new global.xml, as a page package update brings one. */
    private static void writeGlobal(String elements) throws Exception {
        // The elements passed in are written after the defaults. The tests rely on an added
        // homeType or first deciding the outcome over the default of the same name.
        String xml = "<global><rootUrl>http://127.0.0.1:1/</rootUrl><first>home</first><homeType>0</homeType>"
                + "<homeArgs>[{\"pageId\":\"home\",\"pageActionID\":\"CI\",\"pageUrl\":\"citp://www/index.html\"}]</homeArgs>"
                + elements + "</global>";
        Files.write(new File(DirUtils.getInstance().getTemplateDir(), "www/config/global.xml").toPath(),
                xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void theZipPackageIsUnpackedOnceAndTheFirstPageOpens() throws Exception {
        // The first start unpacks www/index.html and opens it in CIFragActivity through extra_url.
        // The file is then overwritten, and after a second start it still holds "changed", so the
        // package is not unpacked again.
        Intent first = start();
        assertEquals(CIFragActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("citp://www/index.html", first.getStringExtra("extra_url"));
        File page = new File(DirUtils.getInstance().getTemplateDir(), "www/index.html");
        assertTrue(page.isFile());
        Files.write(page.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        start();
        assertEquals("changed", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void inAssetModeThePagesAreReadFromTheAssets() {
        setMeta("CIP_DEBUG_LOCAL_HTML5", "true");
        // DirUtils is initialized again after the flag is set, and its template directory becomes
        // the asset root.
        DirUtils.getInstance().init(app);
        Intent first = start();
        assertEquals(CIFragActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("file:///android_asset/", DirUtils.getInstance().getTemplateDir());
    }

    @Test
    public void theConfigChoosesTabsWelcomeOrLogin() throws Exception {
        // This first start unpacks the package, so writeGlobal has a www/config directory to write
        // into. Each later start reads the rewritten file: homeType 1 leads to CITabActivity, a
        // welcome block opens its page, and first set to login opens the login page in
        // CIFragActivity.
        start();
        writeGlobal("<homeType>1</homeType>");
        assertEquals(CITabActivity.class.getName(), start().getComponent().getClassName());
        writeGlobal("<welcome><pageUrl>citp://www/welcome.html</pageUrl><version>2</version></welcome>");
        assertEquals("citp://www/welcome.html", start().getStringExtra("extra_url"));
        writeGlobal("<first>login</first><login><pageUrl>citp://www/login.html</pageUrl><version>3</version></login>");
        Intent login = start();
        assertEquals(CIFragActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("citp://www/login.html", login.getStringExtra("extra_url"));
    }

    @Test
    public void decliningThePrivacyNoticeLeavesTheApp() throws Exception {
        start();
        writeGlobal("<privacy>{\"android\":{\"info\":\"We keep your data.\",\"version\":1}}</privacy>");
        // The notice comes from the privacy JSON's android.info text. Once it is declined, the
        // start activity finishes without starting any activity.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        PagePlayer.runFor(3000);
        ChooseDialog dialog = (ChooseDialog) ShadowDialog.getLatestDialog();
        assertEquals("We keep your data.", dialog.getContentTxt().getText().toString());
        dialog.getCancelTxt().performClick();
        PagePlayer.runFor(3000);
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void theKeepAliveServiceStartsWhenAsked() {
        setMeta("CIP_LONG_SERVICE", "true");
        start();
        java.util.List<String> started = new java.util.ArrayList<String>();
        // Every started service is drained and only a contains check is made, so other services
        // may be started alongside AppForegoundService.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(AppForegoundService.class.getName()));
    }
}
