/*
 * Text footer for PtrFrameLayout, centred with 16 dp of vertical padding (32 px at density 2). It
 * shows the pull-up hint at rest, the release hint once the pull reaches the footer's height, and
 * a loading text while the load runs.
 */
package com.zaldavan.orm.lib.cibase.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The plain footer of a pull frame: one line of text that tells its state.
 */
public class PtrClassicDefaultFooter extends TextView implements PtrUIHandler {

    public PtrClassicDefaultFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Converts 16 dp to whole pixels; the fraction is truncated.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setText("Pull up to load more");
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setText("Pull up to load more");
    }

    @Override
    public void onUIPull(PtrFrameLayout frame, boolean ready) {
        setText(ready ? "Release to load more" : "Pull up to load more");
    }

    @Override
    public void onUIBegin(PtrFrameLayout frame) {
        setText("Loading…");
    }
}
