package com.zaldavan.orm;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.zaldavan.orm.lib.ci.cic.CIWebView;
import com.zaldavan.orm.lib.ci.cic.JBrideJavascriptInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays a page's part, which Robolectric's web view can't: the page finishing loading, and a
 * call cipName.method(args) made the way the injected script makes it (addMessage on the bridge,
 * then the prompt "ORM_onJsParse:{...}" to the chrome client). The app's answers are the prompt's
 * value and the scripts RecordingWebView keeps.
 */
public final class PagePlayer {
    private static int calls;

    private PagePlayer() {
    }

    /** True when the app called the page function as script shows, e.g. "cipX.cbY('a','b')". */
    public static boolean sent(String script) {
        return RecordingWebView.SCRIPTS.contains("javascript:if(typeof " + script.substring(0, script.indexOf('(')) + " === 'function'){"
                + script + ";}else{};");
    }

    /**
     * Waits for an answer that the app's worker threads send: true once the page got a script
     * starting as start does, e.g. "cipX.cbY('a',".
     */
    public static boolean awaitSent(String start) {
        for (int i = 0; i < 100; i++) {
            if (RecordingWebView.SCRIPTS.toString().contains("{" + start)) {
                return true;
            }
            settle();
        }
        return false;
    }

    /** Lets the main looper run until nothing is left for now. */
    public static void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Lets the app run for the given time of its clock, with real time for its worker threads.
     */
    public static void runFor(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs a start screen until it finishes; the activity it started, built and set up. */
    public static android.app.Activity nextActivity(android.app.Activity start) throws Exception {
        for (int i = 0; i < 100 && !start.isFinishing(); i++) runFor(500);
        android.content.Intent next = shadowOf(start).getNextStartedActivity();
        return org.robolectric.Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), next).setup().get();
    }

    public static void finishLoading(WebView view) {
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        settle();
    }

    /** Opens a CI page (CIFragActivity showing CIFragment) the app's way, loaded. */
    public static CIWebView openPage(String pageArgs) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent intent = com.zaldavan.orm.lib.ci.cic.ui.CIJumpPage.getJumpIntent(app, "CI",
                "citp://www/index.html", pageArgs, null);
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(
                com.zaldavan.orm.lib.ci.cic.ui.CIFragActivity.class, intent).setup().get();
        settle();
        CIWebView view = (CIWebView) activity.findViewById(com.zaldavan.orm.lib.ci.R.id.ciWebView);
        finishLoading(view);
        return view;
    }

    /** The prompt's answer, or null when the plugin answered nothing. */
    public static String call(CIWebView view, String cipName, String method, String... args) throws Exception {
        String key = "call" + (++calls);
        JSONArray types = new JSONArray();
        JSONArray values = new JSONArray();
        for (String arg : args) {
            types.put(arg == null ? "undefined" : "string");
            values.put(arg == null ? "null" : arg);
        }
        JBrideJavascriptInterface bridge = (JBrideJavascriptInterface) shadowOf(view).getJavascriptInterface("cipOrmJSBridge");
        bridge.addMessage(key, values.toString());
        JSONObject message = new JSONObject().put("cipName", cipName).put("method", method).put("args", key).put("types", types);
        final String[] answer = new String[1];
        final JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        shadowOf(view).getWebChromeClient().onJsPrompt(view, shadowOf(view).getLastLoadedUrl(),
                "ORM_onJsParse:" + message, "", result);
        answer[0] = result.getStringResult();
        settle();
        return answer[0];
    }
}
