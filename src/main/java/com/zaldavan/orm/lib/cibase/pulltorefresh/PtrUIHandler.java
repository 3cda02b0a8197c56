package com.zaldavan.orm.lib.cibase.pulltorefresh;

/**
 * A header or footer that shows the pull frame's state.
 */
public interface PtrUIHandler {
    /** Back at rest. */
    void onUIReset(PtrFrameLayout frame);

    /** Being pulled; ready tells that letting go now starts the action. */
    void onUIPull(PtrFrameLayout frame, boolean ready);

    /** Refresh or load-more runs. */
    void onUIBegin(PtrFrameLayout frame);
}
