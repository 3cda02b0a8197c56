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

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * S1: the app starts from its launcher to its first page.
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
        TestSupport.resetSingletons();
    }

    static Intent start() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) {
            PagePlayer.runFor(500);
        }
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void theZipPackageIsUnpackedOnceAndTheFirstPageOpens() {
        Intent first = start();
        assertEquals(CIFragActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("citp://www/index.html", first.getStringExtra("extra_url"));
        assertTrue(new File(DirUtils.getInstance().getTemplateDir(), "www/index.html").isFile());
    }
}
