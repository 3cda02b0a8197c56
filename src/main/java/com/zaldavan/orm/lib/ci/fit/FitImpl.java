/*
 * Implements IFit by forwarding each call to this module's helpers. Playback goes to PlayerUtils
 * with a fixed final argument of 1, the home intent comes from CIGlobalXmlManager, logout goes to
 * UIUtils, page jumps use intents built by CIJumpPage, and runApp restarts through StartActivity.
 */
package com.zaldavan.orm.lib.ci.fit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.fit.IFit;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.cic.CIGlobalXmlManager;
import com.zaldavan.orm.lib.ci.cic.ui.CIJumpPage;
import com.zaldavan.orm.lib.ci.cic.ui.StartActivity;
import com.zaldavan.orm.lib.cibase.player.play.PlayerUtils;
import com.zaldavan.orm.lib.cibase.utils.UIUtils;

@NotProguard
public class FitImpl implements IFit {


    @Override
    public void doPlay(Activity activity, String url, String title, String cover, int type, int isLive, int service) {
        PlayerUtils.doPlay(activity, url, title, cover, type, isLive, service, 1);
    }

    @Override
    public Intent getJumpHomeIntent(Context context) {
        return CIGlobalXmlManager.getInstance(context).getJumpHomeIntent(context);
    }

    /**
     * 跳转到页面；context 为 Activity 时以 flag 作为请求码启动，否则以新任务启动
     */
    @Override
    @NotProguard
    public void jumpPage(Context context, String from, String target, String json, String json2, int flag) {
        try {
            // Failures while building or starting the intent are only logged, so callers get no
            // signal that the jump did not happen. StartFragment's privacy links pass 1000 as the
            // request code.
            Intent intent = CIJumpPage.getJumpIntent(context, from, target, json, json2);
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, flag);
            } else {
                // A non-Activity context has no task to join, so the intent must start one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }


    @Override
    public void logout(BaseFragmentActivity baseFragmentActivity, int requestCode) {
        UIUtils.logout(baseFragmentActivity, requestCode);
    }

    @Override
    public void runApp(Context context) {
        try {
            // Builds the same kind of intent a launcher uses, aimed at StartActivity in the
            // caller's package. With NEW_TASK and RESET_TASK_IF_NEEDED, it behaves like tapping
            // the app icon.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(context.getPackageName(), StartActivity.class.getName()));  //跳转至启动activity
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        } catch (Exception e) {
            logger.e(e);
        }
    }
}
