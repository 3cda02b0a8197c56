package com.zaldavan.orm.base.abug;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * With a translucent status bar, adjustResize does not shrink the content for the soft keyboard
 * (Android issue 5497): this resizes the content view to the visible frame itself.
 */
public class AndroidBug5497Workaround {
    private final View child;
    private final ViewGroup.LayoutParams params;
    private int usedHeight;

    public static void a(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        params = child == null ? null : child.getLayoutParams();
        if (child == null) return;
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        int visible = r.bottom;
        if (visible == usedHeight || visible <= 0) return;
        int full = child.getRootView().getHeight();
        // Only a keyboard taking more than a quarter of the screen changes the height.
        params.height = full - visible > full / 4 ? visible : ViewGroup.LayoutParams.MATCH_PARENT;
        child.requestLayout();
        usedHeight = visible;
    }
}
