package com.zaldavan.orm.base.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Status bar height, and a shade drawn under a translucent status bar.
 */
public class StatusBarUtil {
    private static final String SHADE_TAG = "orm_status_bar_shade";

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Lays a black shade of the given alpha (0 clear, 255 opaque) over the status bar area.
     */
    public static void addTranslucentView(Activity activity, int alpha) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View shade = decor.findViewWithTag(SHADE_TAG);
        if (shade == null) {
            shade = new View(activity);
            shade.setTag(SHADE_TAG);
            decor.addView(shade, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(activity)));
        }
        shade.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
    }
}
