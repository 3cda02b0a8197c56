/*
 * Exercises how a CIWebView is hosted. The tests cover page arguments shaping the title bar and
 * menu, back navigation through the page history, the pull gesture, and the WebViewClient's
 * handling of tel, mailto and sms links and of load errors. They also cover the alert, confirm and
 * prompt dialogs raised by the WebChromeClient. Each test opens a page with PagePlayer.openPage
 * and reaches the hosting activity through the view's context. Scripts sent back to the page are
 * read from RecordingWebView.SCRIPTS, which is cleared before each test, and shared singletons are
 * reset after it.
 */
package com.zaldavan.orm.lib.ci.cic;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.widget.TextView;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.ui.dialog.ChooseDialog;
import com.zaldavan.orm.base.ui.dialog.InputDialog;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.base.utils.ZipUtils;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.cibase.pulltorefresh.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * How a page is hosted, and how its links, errors and dialogs are handled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PageShellTest {

    @Before
    public void setUp() {
        RecordingWebView.SCRIPTS.clear();
    }

    @After
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons();
    }

    private static Activity activityOf(View view) {
        // The cast only works while the view was created with its activity as context; a wrapped
        // context would make it throw ClassCastException.
        return (Activity) view.getContext();
    }

    @Test
    public void pageArgsShapeTheTitleBarAndTheMenuAnswersTheTap() throws Exception {
        // The title key fills rl_title and the menu key sets the menu text. Tapping
        // rl_right_layout sends cbMenuCallback to the page with the menu text and '0'.
        CIWebView view = PagePlayer.openPage("{\"title\":\"Orders\",\"menu\":\"Edit\"}");
        Activity activity = activityOf(view);
        assertEquals("Orders", ((TextView) activity.findViewById(R.id.rl_title)).getText().toString());
        activity.findViewById(R.id.rl_right_layout).performClick();
        PagePlayer.settle();
        assertTrue(RecordingWebView.SCRIPTS.toString(),
                RecordingWebView.SCRIPTS.contains("javascript:if(typeof cipWidget.cbMenuCallback === 'function'){cipWidget.cbMenuCallback('Edit','0');}else{};"));

        // hiddenTitleBar "1" in the page arguments hides the whole titleBarHold container as GONE,
        // not just the title text.
        CIWebView bare = PagePlayer.openPage("{\"hiddenTitleBar\":\"1\"}");
        assertEquals(View.GONE, activityOf(bare).findViewById(R.id.titleBarHold).getVisibility());
    }

    @Test
    public void backGoesBackInTheHistoryThenCloses() {
        CIWebView view = PagePlayer.openPage(null);
        // The page has gone on to a second page of its own.
        shadowOf(view).pushEntryToHistory("file:///android_asset/www/index.html");
        // With two history entries, the first back is taken as a history step and the activity
        // stays open. The second back has no page left to return to, so it finishes the activity.
        shadowOf(view).pushEntryToHistory("file:///android_asset/www/second.html");
        view.doTitlebarBack();
        assertTrue(!activityOf(view).isFinishing());
        view.doTitlebarBack();
        assertTrue(activityOf(view).isFinishing());
    }

    @Test
    public void aPullStartsTheRefresh() {
        CIWebView view = PagePlayer.openPage(null);
        PtrFrameLayout frame = (PtrFrameLayout) activityOf(view).findViewById(R.id.rotate_header_web_view_frame);
        // A down at y 10, a move to y 600 and an up make a downward pull of 590 pixels. The frame
        // answers it by sending onStartRefresh with an empty argument once PagePlayer.settle has
        // run.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
        PagePlayer.settle();
        assertTrue(frame.c());
        assertTrue(RecordingWebView.SCRIPTS.toString(),
                RecordingWebView.SCRIPTS.contains("javascript:if(typeof cipWidget.onStartRefresh === 'function'){cipWidget.onStartRefresh('');}else{};"));
    }

    @Test
    public void linksOpenTheirAppsAndErrorsShowTheErrorPage() throws Exception {
        CIWebView view = PagePlayer.openPage(null);
        Activity activity = activityOf(view);
        for (String link : new String[]{"tel:10086", "mailto:a@b.c", "sms:10086?body=hi"}) {
            // Each link is handed to shouldOverrideUrlLoading as if the page had followed it; the
            // activities this starts are collected afterwards.
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        }
        List<String> started = new ArrayList<String>();
        // The drain gives the intents newest first, so adding each at index 0 restores the order
        // the links were followed in. The SMS intent carries its number and text as address and
        // sms_body extras. The others carry their URI as data.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(0, i.getAction() + " " + (i.hasExtra("address")
                    ? i.getStringExtra("address") + " " + i.getStringExtra("sms_body") : i.getDataString()));
        }
        assertEquals("[android.intent.action.DIAL tel:10086, android.intent.action.VIEW mailto:a@b.c, "
                + "android.intent.action.VIEW 10086 hi]", started.toString());

        // With no error page stored, a load error loads the bundled orm404 page from the assets.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "gone", "citp://www/missing.html");
        assertEquals("file:///android_asset/orm404/404.html", shadowOf(view).getLastLoadedUrl());
        // A page package, as the start unpacks it, with its own error page.
        String pages = DirUtils.getInstance().getTemplateDir();
        ZipUtils.unZipFromAsset(activity, "www.zip", pages, true);
        PreferCIUtils.getInstance(RuntimeEnvironment.getApplication()).storeErrorPageUrl("citp://www/index.html");
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "gone", "citp://www/missing.html");
        assertEquals("file://" + pages + "www/index.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void alertConfirmAndPromptAskThroughADialog() {
        CIWebView view = PagePlayer.openPage(null);
        final List<String> answers = new ArrayList<String>();
        // One receiver serves every result. The list ends with a single entry, from the alert's
        // OK. The cancelled confirm is seen only through the shadow's wasCancelled.
        JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                answers.add("ok");
            }
        };
        JsResult asked = new android.webkit.JsPromptResult(receiver);
        shadowOf(view).getWebChromeClient().onJsConfirm(view, "", "Delete it?", asked);
        ChooseDialog confirm = (ChooseDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete it?", confirm.getContentTxt().getText().toString());
        confirm.getCancelTxt().performClick();
        assertTrue(shadowOf(asked).wasCancelled());
        shadowOf(view).getWebChromeClient().onJsAlert(view, "", "Saved", new android.webkit.JsPromptResult(receiver));
        ChooseDialog alert = (ChooseDialog) ShadowDialog.getLatestDialog();
        assertEquals("Saved", alert.getContentTxt().getText().toString());
        alert.getOKTxt().performClick();
        assertEquals("[ok]", answers.toString());

        android.webkit.JsPromptResult named = new android.webkit.JsPromptResult(receiver);
        // The prompt's default text fills the InputDialog's field. Whatever the field holds when
        // OK is clicked becomes the result string.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "", "Your name?", "Li", named);
        InputDialog prompt = (InputDialog) ShadowDialog.getLatestDialog();
        assertEquals("Li", prompt.getInputTxt().getText().toString());
        prompt.getInputTxt().setText("Wang");
        prompt.getOKTxt().performClick();
        assertEquals("Wang", named.getStringResult());
    }
}
