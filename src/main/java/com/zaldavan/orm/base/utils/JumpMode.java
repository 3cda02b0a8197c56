package com.zaldavan.orm.base.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Page transitions by jump type: 0 the system's own, 1 fade, 2 slide. The type an activity was
 * opened with travels in its intent, so that closing it plays the matching transition.
 */
public class JumpMode {
    private static final String EXTRA_JUMP_TYPE = "extra_jump_type";

    public static void inPre(Intent intent, int type) {
        if (intent != null) {
            intent.putExtra(EXTRA_JUMP_TYPE, type);
        }
    }

    public static void in(Activity activity, int type) {
        if (type == 1) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (type == 2) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    public static int outPre(Activity activity) {
        Intent intent = activity.getIntent();
        return intent == null ? 0 : intent.getIntExtra(EXTRA_JUMP_TYPE, 0);
    }

    public static void out(Activity activity, int type) {
        in(activity, type);
    }
}
