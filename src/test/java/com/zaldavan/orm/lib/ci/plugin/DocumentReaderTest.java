package com.zaldavan.orm.lib.ci.plugin;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.lib.ci.cic.CIWebView;
import com.zaldavan.orm.lib.ci.plugin.documentreader.PdfFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * M18: cipDocumentReader opens a PDF in the app's own viewer and other documents in other apps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class DocumentReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void pdfsOpenInTheAppAndOtherFilesElsewhere() throws Exception {
        CIWebView view = PagePlayer.openPage(null);
        Activity page = (Activity) view.getContext();
        File pdf = tmp.newFile("guide.pdf");
        PagePlayer.call(view, "cipDocumentReader", "openDocumentReader", pdf.getPath(), "1", "Guide");
        Intent own = shadowOf(page).getNextStartedActivity();
        assertEquals(PdfFragment.class.getName(), own.getStringExtra("extra_frag_class"));
        assertEquals("Guide", own.getStringExtra("title"));

        File sheet = tmp.newFile("table.xls");
        PagePlayer.call(view, "cipDocumentReader", "openDocumentReader", sheet.getPath(), "1");
        Intent other = shadowOf(page).getNextStartedActivity();
        Intent viewIntent = other.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, viewIntent.getAction());
        assertEquals("application/vnd.ms-excel", viewIntent.getType());

        PagePlayer.call(view, "cipDocumentReader", "openDocumentReader", tmp.getRoot() + "/missing.pdf", "1");
        TextView toast = (TextView) ShadowToast.getLatestToast().getView()
                .findViewById(ResUtils.getRes(page).getResIdID("textView"));
        assertEquals(ResUtils.getRes(page).getString("cipdocumentreader_toast"), toast.getText().toString());
    }
}
