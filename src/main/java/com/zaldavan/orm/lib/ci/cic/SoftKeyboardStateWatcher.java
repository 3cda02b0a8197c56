package com.zaldavan.orm.lib.ci.cic;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zaldavan.orm.base.annotation.NotProguard;

import java.util.LinkedList;
import java.util.List;

/**
 * Watch for softkeyboard hidden & opened events.
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Notified in insertion order; null entries are skipped.
     */
    private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
    private final View view;
    private boolean isSoftKeyboardOpened;
    private int lastSoftKeyboardHeightInPx;

    /**
     * Create a new watcher for software keyboard visibility changes.
     *
     * @param activityRootView view to watch
     */
    @NotProguard
    public SoftKeyboardStateWatcher(final View activityRootView) {
        this(activityRootView, false);
    }

    /**
     * Create a new watcher for software keyboard visibility changes.
     *
     * @param activityRootView  view to watch
     * @param isKeyboardVisible initial keyboard state
     */
    @NotProguard
    public SoftKeyboardStateWatcher(final View activityRootView, boolean isKeyboardVisible) {
        this.view = activityRootView;
        this.isSoftKeyboardOpened = isKeyboardVisible;

        // register for layout updates of the watched view
        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // Registers itself on construction; this class has no method that unregisters it.
        viewTreeObserver.addOnGlobalLayoutListener(this);
    }

    /**
     * notify listeners software keyboard was closed.
     */
    private void notifyClosed() {
        for (final SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    /**
     * notify listeners software keyboard was opened.
     */
    private void notifyOpened(int heightInPx) {
        // heightDiff counts everything outside the visible frame, not only the keyboard. The value
        // is kept after the keyboard closes.
        this.lastSoftKeyboardHeightInPx = heightInPx;
        for (final SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onSoftKeyboardOpened(heightInPx);
            }
        }
    }

    /**
     * Add a listener to be notified of software keyboard related events.
     */
    @NotProguard
    public void addSoftKeyboardStateListener(final SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    /**
     * get the last stored keyboard in pixels.
     * If you got notification of the keyboard being open we will have stored and returned its height.
     *
     * @return 0 if not found or keyboard height in pixels
     */
    @NotProguard
    public int getLastSoftKeyboardHeightInPx() {
        return lastSoftKeyboardHeightInPx;
    }

    /**
     * Notify us of values in the current configuration of the keyboard state.
     *
     * @return true if open else false if closed.
     */
    @NotProguard
    public boolean isSoftKeyboardOpened() {
        return isSoftKeyboardOpened;
    }

    /**
     * This is the call back for the global layout listener.
     */
    @Override
    @NotProguard
    public void onGlobalLayout() {
        final Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        view.getWindowVisibleDisplayFrame(r);
        // Example: root height 1920 and visible frame 0 to 1100 give 820, which is read as open.
        final int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top);

        // if more than 100 pixels, its probably a keyboard...
        if (!isSoftKeyboardOpened && heightDiff > 100) {
            isSoftKeyboardOpened = true;
            notifyOpened(heightDiff);
        } else if (isSoftKeyboardOpened && heightDiff < 100) {
            isSoftKeyboardOpened = false;
            notifyClosed();
        }
    }

    /**
     * Not interested any further in software keyboard events, remove yourself.
     */
    @NotProguard
    public void removeSoftKeyboardStateListener(final SoftKeyboardStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Overrides the stored keyboard state.
     */
    @NotProguard
    public void setIsSoftKeyboardOpened(boolean isSoftKeyboardOpened) {
        // Changes the state without notifying anyone. The next layout compares against this value.
        this.isSoftKeyboardOpened = isSoftKeyboardOpened;
    }

    /**
     * Receives software keyboard events.
     */
    @NotProguard
    public interface SoftKeyboardStateListener {

        /**
         * software keyboard has been closed.
         */
        void onSoftKeyboardClosed();

        /**
         * softkeyboard has been opened.
         *
         * @param keyboardHeightInPx height in pixels
         */
        void onSoftKeyboardOpened(int keyboardHeightInPx);
    }
}
