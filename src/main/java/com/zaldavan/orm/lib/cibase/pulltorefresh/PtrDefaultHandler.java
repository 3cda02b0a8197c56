package com.zaldavan.orm.lib.cibase.pulltorefresh;

import android.view.View;

/**
 * The usual refresh rule: the content can be pulled down once it is scrolled to its top.
 */
public class PtrDefaultHandler {

    public static boolean a_(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
