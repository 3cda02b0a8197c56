/*
 * Exercises cipControl's date and time pickers and its input dialog as a user would: call the
 * plugin from a page, change a NumberPicker or text field in the shown popup or dialog, press its
 * confirm control, then look for the callback script. picker looks views up by resource name in
 * the latest popup window, so it always reads the picker opened last. One test also checks that
 * titlebar back closes a showing picker rather than finishing the activity.
 */
package com.zaldavan.orm.lib.ci.plugin;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.lib.ci.cic.CIWebView;
import com.zaldavan.orm.lib.ci.plugin.control.InputDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * cipControl's pickers and input dialog, chosen and confirmed as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ControlTest {
    private CIWebView view;

    @Before
    public void setUp() {
        RecordingWebView.SCRIPTS.clear();
        view = PagePlayer.openPage(null);
    }

    @After
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Reads the content view of the most recently shown popup; calling it before any picker has
     * opened finds no popup.
     */
    private View picker(String id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(ResUtils.getRes(view.getContext()).getResIdID(id));
    }

    @Test
    public void aDateAndATimeAreChosenInThePickers() throws Exception {
        // Opened with year 2024, month 3 and day 15; after the day is set to 20 the callback
        // carries '2024','2','20', so the month passed in and the month sent back differ by one.
        PagePlayer.call(view, "cipControl", "openDatePicker", "d1", "1", "2024", "3", "15");
        assertEquals(View.VISIBLE, picker("day").getVisibility());
        ((NumberPicker) picker("day")).setValue(20);
        picker("btnSubmit").performClick();
        PagePlayer.settle();
        assertTrue(RecordingWebView.SCRIPTS.toString(), PagePlayer.sent("cipControl.cbOpenDatePicker('d1','2024','2','20')"));

        PagePlayer.call(view, "cipControl", "openTimePicker", "t1", "9", "30");
        // The time picker is opened with hour and minute only and its second column stays hidden;
        // after the hour goes from 9 to 10 the callback sends '10','30'.
        assertEquals(View.GONE, picker("second").getVisibility());
        ((NumberPicker) picker("hour")).setValue(10);
        picker("btnSubmit").performClick();
        PagePlayer.settle();
        assertTrue(RecordingWebView.SCRIPTS.toString(), PagePlayer.sent("cipControl.cbOpenTimePicker('t1','10','30')"));
    }

    @Test
    public void backIsHeldOnlyWhileAPickerShows() throws Exception {
        Activity activity = (Activity) view.getContext();
        PagePlayer.call(view, "cipControl", "openTimePicker", "t1", "9", "30");
        // While a picker shows, back only dismisses it and the activity keeps running; once submit
        // has closed the second picker, back reaches the page and finishes the activity.
        view.doTitlebarBack();
        assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing() && !activity.isFinishing());
        PagePlayer.call(view, "cipControl", "openTimePicker", "t2", "9", "30");
        picker("btnSubmit").performClick();
        view.doTitlebarBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theInputDialogHandsBackTheText() throws Exception {
        // The third argument shows up as the dialog's initial input text, and whatever is in the
        // field when OK is pressed goes to cbOpenInputDialog with callback i1.
        PagePlayer.call(view, "cipControl", "openInputDialog", "i1", "0", "draft", "your name", "Name");
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        assertEquals("draft", dialog.getInputText());
        dialog.getInputTxt().setText("Li Lei");
        dialog.getOKTxt().performClick();
        PagePlayer.settle();
        assertTrue(PagePlayer.sent("cipControl.cbOpenInputDialog('i1','Li Lei')"));
        // Called with only a callback id, openInputDialog reports a console.error naming itself.
        PagePlayer.call(view, "cipControl", "openInputDialog", "i2");
        assertTrue(RecordingWebView.SCRIPTS.toString().contains("console.error('cipControl.openInputDialog : "));
    }
}
