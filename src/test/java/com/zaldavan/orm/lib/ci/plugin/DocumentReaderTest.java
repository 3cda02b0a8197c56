/*
 * Checks how cipDocumentReader routes a file: a PDF opens the app's own fragment viewer with its
 * title, another type goes to a chooser wrapping an ACTION_VIEW intent with a content URI, and a
 * missing file gives a toast. The second test writes a three-page A6 PDF with pdfbox, follows the
 * started intent into a real NtFragActivity, and checks the title's page count and the rendered
 * pixels. Only that test runs in native graphics mode, as its pixel checks need real rendering.
 * Singletons are reset after each test.
 */
package com.zaldavan.orm.lib.ci.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.lib.ci.plugin.documentreader.R;
import com.zaldavan.orm.lib.ci.cic.CIWebView;
import com.zaldavan.orm.lib.ci.plugin.documentreader.PdfFragment;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * cipDocumentReader opens a PDF in the app's own viewer and other documents in other apps.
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
        // newFile leaves guide.pdf empty; the started intent still names PdfFragment in
        // extra_frag_class and carries the third argument as its title.
        PagePlayer.call(view, "cipDocumentReader", "openDocumentReader", pdf.getPath(), "1", "Guide");
        Intent own = shadowOf(page).getNextStartedActivity();
        assertEquals(PdfFragment.class.getName(), own.getStringExtra("extra_frag_class"));
        assertEquals("Guide", own.getStringExtra("title"));

        File sheet = tmp.newFile("table.xls");
        java.nio.file.Files.write(sheet.toPath(), "cells".getBytes("UTF-8"));
        // An .xls file with no title goes to a chooser whose wrapped ACTION_VIEW intent carries
        // the MIME type application/vnd.ms-excel.
        PagePlayer.call(view, "cipDocumentReader", "openDocumentReader", sheet.getPath(), "1");
        Intent other = shadowOf(page).getNextStartedActivity();
        Intent viewIntent = other.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, viewIntent.getAction());
        assertEquals("application/vnd.ms-excel", viewIntent.getType());
        // Other apps get the app's FileProvider URI with read permission, never a file:// URI.
        assertEquals("content", viewIntent.getData().getScheme());
        // The grant flag is checked on the outer chooser intent, and the URI's contents are read
        // back to prove it resolves to the written file.
        assertTrue((other.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("cells", new java.util.Scanner(page.getContentResolver().openInputStream(viewIntent.getData())).nextLine());

        // A path that does not exist shows the plugin's cipdocumentreader_toast string, read
        // through the textView of the toast layout.
        PagePlayer.call(view, "cipDocumentReader", "openDocumentReader", tmp.getRoot() + "/missing.pdf", "1");
        TextView toast = (TextView) ShadowToast.getLatestToast().getView()
                .findViewById(ResUtils.getRes(page).getResIdID("textView"));
        assertEquals(ResUtils.getRes(page).getString("cipdocumentreader_toast"), toast.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theViewerShowsTheFirstPageAndCountsThePages() throws Exception {
        File pdf = tmp.newFile("guide.pdf");
        PDDocument document = new PDDocument();
        // Three blank A6 pages; only the first is painted, and since PDF y starts at the bottom,
        // the rectangle from y 0 to half the height covers its lower half.
        for (int i = 0; i < 3; i++) document.addPage(new PDPage(PDRectangle.A6));
        PDPageContentStream first = new PDPageContentStream(document, document.getPage(0));
        first.setNonStrokingColor(0.9f, 0.1f, 0.1f);
        first.addRect(0, 0, PDRectangle.A6.getWidth(), PDRectangle.A6.getHeight() / 2);
        first.fill();
        first.close();
        // The document has to be saved and closed before the plugin opens the file.
        document.save(pdf);
        document.close();

        CIWebView view = PagePlayer.openPage(null);
        PagePlayer.call(view, "cipDocumentReader", "openDocumentReader", pdf.getPath(), "1", "Guide");
        // Builds the viewer from the very intent the plugin started, so the fragment gets the same
        // extras.
        Activity viewer = Robolectric.buildActivity(NtFragActivity.class,
                shadowOf((Activity) view.getContext()).getNextStartedActivity()).setup().get();
        TextView title = (TextView) viewer.findViewById(ResUtils.getRes(viewer).getResIdID("rl_title"));
        // The title is the given title followed by current page and page count, here Guide 1 / 3.
        assertEquals("Guide 1 / 3", title.getText().toString());
        ImageView shown = (ImageView) viewer.findViewById(R.id.pdfView);
        Bitmap page = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // A quarter of the way down lies in the unpainted upper half and must be white; three
        // quarters down lies in the filled half, where red above 200 and green below 60 leave room
        // for rendering differences.
        assertEquals(Color.WHITE, page.getPixel(page.getWidth() / 2, page.getHeight() / 4));
        int lower = page.getPixel(page.getWidth() / 2, page.getHeight() * 3 / 4);
        assertTrue(Integer.toHexString(lower), Color.red(lower) > 200 && Color.green(lower) < 60);
    }
}
