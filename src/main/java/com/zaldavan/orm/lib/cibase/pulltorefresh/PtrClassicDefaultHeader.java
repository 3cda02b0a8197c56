/*
 * Text header for PtrFrameLayout, centred with 16 dp of vertical padding (32 px at density 2). It
 * shows the pull-down hint at rest, the release hint once the pull reaches the header's height,
 * and a refreshing text while the refresh runs.
 */
package com.zaldavan.orm.lib.cibase.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The plain header of a pull frame: one line of text that tells its state.
 */
public class PtrClassicDefaultHeader extends TextView implements PtrUIHandler {

    public PtrClassicDefaultHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Converts 16 dp to whole pixels; the fraction is truncated.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setText("Pull down to refresh");
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setText("Pull down to refresh");
    }

    @Override
    public void onUIPull(PtrFrameLayout frame, boolean ready) {
        setText(ready ? "Release to refresh" : "Pull down to refresh");
    }

    @Override
    public void onUIBegin(PtrFrameLayout frame) {
        setText("Refreshing…");
    }
}
