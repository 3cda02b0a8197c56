package com.zaldavan.orm.lib.cibase.pulltorefresh;

import android.view.View;

/**
 * What a pull frame asks and tells its owner.
 */
public interface PtrHandler2 {
    /** Load-more begins. */
    void a(PtrFrameLayout frame);

    /** May the content be pulled down to refresh now? */
    boolean a(PtrFrameLayout frame, View content, View header);

    /** Refresh begins. */
    void b(PtrFrameLayout frame);

    /** May the content be pulled up to load more now? */
    boolean b(PtrFrameLayout frame, View content, View footer);
}
