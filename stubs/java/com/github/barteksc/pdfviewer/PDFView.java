/*
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer), a PDF renderer library
 * no registry here serves. A plain viewer: it opens the file with PdfBox-Android and shows the
 * first page as a picture, telling the listeners the page count; it does not scroll, zoom or draw
 * annotations.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;

public class PDFView extends ImageView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private OnPageChangeListener pageChange;
        private OnLoadCompleteListener loaded;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageChange = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            loaded = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            return this;
        }

        public Configurator spacing(int dp) {
            return this;
        }

        public void load() {
            try {
                PDFBoxResourceLoader.init(getContext());
                PDDocument document = PDDocument.load(file);
                try {
                    int count = document.getNumberOfPages();
                    // Only page 0 is rendered, and onPageChange fires once and never for a
                    // document with no pages. A failure to open is only logged, and no listener is
                    // told.
                    if (count > 0) setImageBitmap(new PDFRenderer(document).renderImage(0));
                    if (loaded != null) loaded.loadComplete(count);
                    if (pageChange != null && count > 0) pageChange.onPageChanged(0, count);
                } finally {
                    document.close();
                }
            } catch (Exception e) {
                Log.e("PDFView", "cannot open " + file, e);
            }
        }
    }
}
