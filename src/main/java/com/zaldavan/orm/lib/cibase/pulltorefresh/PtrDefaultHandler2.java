package com.zaldavan.orm.lib.cibase.pulltorefresh;

import android.view.View;

/**
 * The usual load-more rule: the content can be pulled up once it is scrolled to its end.
 */
public class PtrDefaultHandler2 extends PtrDefaultHandler {

    public static boolean c(PtrFrameLayout frame, View content, View footer) {
        return !content.canScrollVertically(1);
    }
}
