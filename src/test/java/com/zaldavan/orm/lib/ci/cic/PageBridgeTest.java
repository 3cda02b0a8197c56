/*
 * Checks the prompt bridge end to end: PagePlayer opens a CIWebView page, the script loaded into
 * it defines a stub function for each plugin method, and PagePlayer.call sends a call through the
 * page's prompt and returns the answer. Scripts sent back to the page are recorded as javascript:
 * URLs in RecordingWebView.SCRIPTS. setUp empties that list before each test so a test sees only
 * its own scripts. resetSingletons clears shared singletons afterwards, so a stored value such as
 * the root URL does not carry into the next test.
 */
package com.zaldavan.orm.lib.ci.cic;

import android.content.Intent;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.ui.CIFragActivity;
import com.zaldavan.orm.lib.ci.cic.ui.CIJumpPage;
import com.zaldavan.orm.lib.cibase.BaseApplication;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page calls a plugin through the prompt bridge and gets its answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PageBridgeTest {

    @After
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons();
    }

    @Before
    public void setUp() throws Exception {
        RecordingWebView.SCRIPTS.clear();
    }

    @Test
    public void theScriptsAreInjectedAndACallIsAnsweredThroughThePromptAndItsCallback() throws Exception {
        // The root URL is stored before the page opens, so getGlobalConfig("rootUrl") has a known
        // value to return.
        PreferCIUtils.getInstance(RuntimeEnvironment.getApplication()).storeRootUrl("http://127.0.0.1:8765/");
        CIWebView view = PagePlayer.openPage(null);
        // The last URL loaded into the view is the stub script: it defines c_p_j, makes sure
        // window.cipWidget exists, and gives each method a function that passes the plugin name,
        // the method name and c_p_j(arguments) to c_p.x.
        String stubs = shadowOf(view).getLastLoadedUrl();
        assertTrue(stubs.startsWith("javascript:function c_p_j(a){"));
        assertTrue(stubs.contains("window.cipWidget=window.cipWidget||{};"));
        assertTrue(stubs.contains("cipWidget.getGlobalConfig=function(){return c_p.x('cipWidget','getGlobalConfig',c_p_j(arguments));};"));
        // The value comes back from the call itself and is also sent to cbGetGlobalConfig with its
        // key. The callback is guarded by a typeof check, so a page without that callback gets no
        // script error.
        assertEquals("http://127.0.0.1:8765/", PagePlayer.call(view, "cipWidget", "getGlobalConfig", "rootUrl"));
        assertTrue(RecordingWebView.SCRIPTS.toString(),
                RecordingWebView.SCRIPTS.contains("javascript:if(typeof cipWidget.cbGetGlobalConfig === 'function'){cipWidget.cbGetGlobalConfig('rootUrl','http://127.0.0.1:8765/');}else{};"));
    }

    @Test
    public void errorsAndAnswersFromWorkerThreadsReachThePage() throws Exception {
        CIWebView view = PagePlayer.openPage(null);
        // Called with no arguments, logout is answered with a console.error script. Called with
        // one argument, cbLogout is sent with no arguments.
        PagePlayer.call(view, "cipWidget", "logout");
        assertTrue(RecordingWebView.SCRIPTS.contains("javascript:console.error('cipWidget.logout : error: no args ');"));
        PagePlayer.call(view, "cipWidget", "logout", "0");
        assertTrue(RecordingWebView.SCRIPTS.toString(),
                RecordingWebView.SCRIPTS.contains("javascript:if(typeof cipWidget.cbLogout === 'function'){cipWidget.cbLogout();}else{};"));
    }

    @Test
    public void aPageThatForbidsPluginsGetsNoAnswer() throws Exception {
        PreferCIUtils.getInstance(RuntimeEnvironment.getApplication()).storeRootUrl("http://127.0.0.1:8765/");
        // The page arguments set pageForbiddenPlugin to "1". The same call that is answered in the
        // first test then returns null, and no script at all reaches the view.
        CIWebView view = PagePlayer.openPage("{\"pageForbiddenPlugin\":\"1\"}");
        assertNull(PagePlayer.call(view, "cipWidget", "getGlobalConfig", "rootUrl"));
        assertTrue(RecordingWebView.SCRIPTS.isEmpty());
    }
}
