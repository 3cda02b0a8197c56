/*
 * Registers a test plugin whose three annotations point its start, check and main-page hooks at
 * one Hooks class. The test then runs the app's start and checks which hooks fired and in what
 * order. Each hook appends a word to HEARD, a synchronized list, so adds from any thread are
 * serialized. The check hook reports its check as over at once, so the start goes on to the first
 * page. The expected order is start, then check, then main in.
 */
package com.zaldavan.orm.lib.ci.cic.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.ORMPluginAppCheck;
import com.zaldavan.orm.base.annotation.ORMPluginAppStart;
import com.zaldavan.orm.base.annotation.ORMPluginMainPage;
import com.zaldavan.orm.base.iapp.OnAppCheckListener;
import com.zaldavan.orm.base.iapp.OnAppStartListener;
import com.zaldavan.orm.base.iapp.OnMainPageListener;
import com.zaldavan.orm.base.iapp.OnPluginCheckOverListener;
import com.zaldavan.orm.base.prefer.PreferPJUtils;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.lib.ci.cic.CIPluginXmlManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A plugin's start, check and main-page listeners run at their moments.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHooksTest {
    static final List<String> HEARD = Collections.synchronizedList(new ArrayList<String>());

    public static class Hooks implements OnAppStartListener, OnAppCheckListener, OnMainPageListener {
        public void onAppStart(Application application) { HEARD.add("start"); }
        public void onAppOver(Application application) { HEARD.add("over"); }
        /**
         * Reports the check as over from inside onAppCheck, with false, false and an empty string,
         * before returning.
         */
        public void onAppCheck(BaseFragmentActivity activity, OnPluginCheckOverListener listener) {
            HEARD.add("check");
            listener.onPluginCheckOver(false, false, "");
        }
        public void onMainPageIn(BaseFragmentActivity activity) { HEARD.add("main in"); }
        public void onMainPageOut(BaseFragmentActivity activity) { HEARD.add("main out"); }
        public void onMainPageResume(BaseFragmentActivity activity) { HEARD.add("main resume"); }
    }

    /**
     * Each clazz value is the binary name of the nested class, written with $, which is the form
     * Class.forName accepts.
     */
    @ORMPluginAppStart(clazz = "com.zaldavan.orm.lib.ci.cic.ui.PluginHooksTest$Hooks", uuid = "s")
    @ORMPluginAppCheck(clazz = "com.zaldavan.orm.lib.ci.cic.ui.PluginHooksTest$Hooks", uuid = "c")
    @ORMPluginMainPage(clazz = "com.zaldavan.orm.lib.ci.cic.ui.PluginHooksTest$Hooks", uuid = "m")
    public static class HookedPlugin extends CIPlugin {
        public HookedPlugin(CIInterface ci) { super(ci); }
        public String getPluginName() { return "cipHooked"; }
        public boolean onCreate() { return true; }
        public boolean onResume() { return true; }
        public boolean onPause() { return true; }
        public boolean onDestroy() { return true; }
    }

    @After
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void theListenersRunAtStartCheckAndMainPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The registry reads this plugin the way it reads a line of res/xml/plugin.xml.
        Method read = CIPluginXmlManager.class.getDeclaredMethod("doOnePlguin", Context.class, String.class, String.class);
        read.setAccessible(true);
        read.invoke(CIPluginXmlManager.getInstance(app), app, "cipHooked", HookedPlugin.class.getName());
        app.onCreate();
        // The checks run for a user whose login is kept.
        PreferPJUtils.getInstance(app).storeSaveLoginStatus(1);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        // StartTest.start runs the start screen until it finishes and returns the intent it
        // launched. Building a CIFragActivity from that intent and settling is where main in is
        // heard. Neither main out nor main resume is expected.
        Intent first = StartTest.start();
        Robolectric.buildActivity(CIFragActivity.class, first).setup();
        PagePlayer.settle();
        assertEquals("[start, check, main in]", HEARD.toString());
    }
}
