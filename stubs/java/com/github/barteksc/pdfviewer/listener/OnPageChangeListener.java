/*
 * Stand-in for AndroidPdfViewer's OnPageChangeListener (com.github.barteksc.pdfviewer), a PDF
 * renderer library no registry here serves: told the page shown and the page count.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
