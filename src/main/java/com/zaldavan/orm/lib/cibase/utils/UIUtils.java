package com.zaldavan.orm.lib.cibase.utils;

import android.app.Activity;
import android.content.Context;

import com.zaldavan.orm.base.prefer.PreferPJUtils;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.CIGlobalXmlManager;
import com.zaldavan.orm.lib.cibase.BaseApplication;

/**
 * Screen-level helpers over the activities BaseApplication tracks, and the logout.
 */
public class UIUtils {

    /**
     * True while an activity of the app is on screen.
     */
    public static boolean isApplicationShowing(String packageName, Context context) {
        return BaseApplication.getInstance().isShowing();
    }

    /**
     * How many live activities of the class the app has.
     */
    public static int getApplicationSize(Context context, Class<?> cls) {
        int size = 0;
        for (Activity activity : BaseApplication.getInstance().getActivities()) {
            if (activity.getClass() == cls && !activity.isFinishing()) size++;
        }
        return size;
    }

    public static boolean isActivityLive(Context context, Class<?> cls) {
        return getApplicationSize(context, cls) > 0;
    }

    /**
     * The transition of a picture opening (in) or closing.
     */
    public static void doAnimSmallToBig(Activity activity, boolean in) {
        if (in) {
            activity.overridePendingTransition(R.anim.fade_in, R.anim.hold_anim);
        } else {
            activity.overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    /**
     * Forgets the signed-in user (token, login status, user id), then by type: 0 stays on the
     * page, 1 opens the login page, 2 the home page, 3 starts over at the first page. May be
     * called from any thread; the screen work runs on the main thread.
     */
    public static void logout(final BaseFragmentActivity activity, final int type) {
        PreferPJUtils prefer = PreferPJUtils.getInstance(activity);
        prefer.storeToken("");
        prefer.storeLoginStatus(0);
        prefer.storeRLUserId("");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CIGlobalXmlManager manager = CIGlobalXmlManager.getInstance(activity);
                if (type == 1) {
                    manager.jumpLogin(activity);
                } else if (type == 2) {
                    manager.jumpHome(activity);
                } else if (type == 3) {
                    manager.jumpFirst(activity);
                }
            }
        });
    }
}
