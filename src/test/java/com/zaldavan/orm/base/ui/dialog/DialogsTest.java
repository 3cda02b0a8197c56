/*
 * Exercises the shared dialog kit and toast inside a freshly built activity. Each widget's views
 * are looked up by id name through ResUtils via the view helper. Listener callbacks append to
 * heard, and each test compares heard's toString with the order it expects. The dialogs covered
 * are ChooseDialog, InputDialog, the list and grid action sheets, both built from the same JSON,
 * and LoadingDialog.
 */
package com.zaldavan.orm.base.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The base UI kit the plugins use.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;
    private final List<Object> heard = new ArrayList<Object>();

    @After
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons();
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Resolves the id name to its number at run time through ResUtils, then searches the dialog's
     * view tree; findViewById gives null when no such view exists.
     */
    private View view(android.app.Dialog dialog, String id) {
        return dialog.findViewById(ResUtils.getRes(activity).getResIdID(id));
    }

    @Test
    public void toastShowsItsText() {
        // RLToast shows a custom view, so the text is read from its "textView" child rather than
        // from the toast itself.
        RLToast.showRLToast(activity, "saved");
        Toast toast = ShadowToast.getLatestToast();
        TextView text = (TextView) toast.getView().findViewById(ResUtils.getRes(activity).getResIdID("textView"));
        assertEquals("saved", text.getText().toString());
    }

    @Test
    public void chooseDialogReportsOkAsOneAndCancelAsZero() {
        // The same flow runs for both buttons, each with a new dialog: Ok reports 1 and Cancel
        // reports 0, giving "[1, 0]".
        for (String button : new String[]{"dOk", "dCancel"}) {
            ChooseDialog dialog = new ChooseDialog(activity, "Delete?", "Files");
            dialog.setListener(new ChooseDialog.OnChooseDialogListener() {
                @Override
                public boolean onChooseDialog(ChooseDialog d, int chooseType) {
                    heard.add(chooseType);
                    // With the listener returning false, the dialog is asserted closed after
                    // either button is clicked.
                    return false;
                }
            });
            dialog.show();
            view(dialog, button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals("[1, 0]", heard.toString());
    }

    @Test
    public void inputDialogHandsBackTheTypedText() {
        final InputDialog dialog = new InputDialog(activity, "Name?", "Rename");
        dialog.setListener(new InputDialog.OnChooseDialogListener() {
            @Override
            public boolean onChooseDialog(InputDialog d, int chooseType) {
                heard.add(chooseType + ":" + d.getInputTxt().getText());
                return false;
            }
        });
        dialog.show();
        // The text is set after show, and the listener reads the field when Ok is clicked, so it
        // sees "report.pdf" with choice 1.
        dialog.getInputTxt().setText("report.pdf");
        view(dialog, "dOk").performClick();
        assertEquals("[1:report.pdf]", heard.toString());
    }

    /**
     * Lenient JSON that org.json accepts: unquoted keys and single quotes. It has two items, the
     * first with a color, a cancel entry titled "Close", and canceledOnTouchOutside set to 1.
     */
    private static final String SHEET = "{item:[{title:'Camera',color:'#ff0000'},{title:'Album'}],"
            + "cancel:{title:'Close'},canceledOnTouchOutside:1}";

    @Test
    public void listSheetReportsTheTappedItemAndCancel() throws Exception {
        ActionSheetListDialog dialog = new ActionSheetListDialog(activity);
        dialog.setOnItemClickListener(new ActionSheetListDialog.OnItemClickListener() {
            @Override
            public void onItemClickListener(String str, int pos) {
                heard.add(str + "@" + pos);
            }
        });
        dialog.setData(new JSONObject(SHEET), "Pick");
        dialog.show();
        // Runs work posted to the main looper before the list adapter is read.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) view(dialog, "listView");
        assertEquals(2, list.getAdapter().getCount());
        // The row is built straight from the adapter; clicking it reports the second item as
        // "Album@1".
        View row = list.getAdapter().getView(1, null, list);
        row.performClick();
        dialog.show();
        // The cancel button reports its title with position -1, as "Close@-1".
        view(dialog, "cancel").performClick();
        assertEquals("[Album@1, Close@-1]", heard.toString());
        // The title passed to setData is shown in titleTxt.
        assertEquals("Pick", ((TextView) view(dialog, "titleTxt")).getText().toString());
    }

    @Test
    public void gridSheetReportsTheTappedItem() throws Exception {
        ActionSheetGridDialog dialog = new ActionSheetGridDialog(activity);
        dialog.setOnItemClickListener(new ActionSheetListDialog.OnItemClickListener() {
            @Override
            public void onItemClickListener(String str, int pos) {
                heard.add(str + "@" + pos);
            }
        });
        dialog.setData(new JSONObject(SHEET), "");
        dialog.show();
        GridView grid = (GridView) view(dialog, "gridView");
        // Tapping the first cell reports "Camera@0", and the sheet is no longer showing
        // afterwards.
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("[Camera@0]", heard.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogShowsAndHides() {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setRLText("Saving");
        dialog.show();
        assertTrue(dialog.isShowing());
        // Text set with setRLText before show appears in the "progress" view.
        assertEquals("Saving", ((TextView) view(dialog, "progress")).getText().toString());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }
}
