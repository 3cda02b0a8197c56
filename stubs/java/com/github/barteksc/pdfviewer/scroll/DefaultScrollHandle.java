/*
 * Stand-in for AndroidPdfViewer's DefaultScrollHandle (com.github.barteksc.pdfviewer): the page
 * scroll handle; this plain viewer shows none.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {
    public DefaultScrollHandle(Context context) {
    }
}
