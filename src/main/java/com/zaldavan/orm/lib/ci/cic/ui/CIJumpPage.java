/*
 * Builds the intent that opens a page for an action ID; for the CI_SCHEME action it hands a URL to
 * another app instead of returning an intent. The CI action opens CIFragActivity and every other
 * action opens NtFragActivity. Both receive the same extras, with the fragment class looked up
 * from the action ID through CIPluginXmlManager. handleScheme reuses this to open a CI page when
 * an activity was started with a schemeUrl extra.
 */
package com.zaldavan.orm.lib.ci.cic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.prefer.PreferPJUtils;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.base.utils.JsonUtils;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.cic.CIPluginXmlManager;

import org.json.JSONObject;

@NotProguard
public class CIJumpPage {

    @NotProguard
    public static final Intent getJumpIntent(Context context, String actionId,
                                             String url, String pageArgs, String strDrawer) {
        try {
            // A null or empty action ID is treated as CI.
            if (StringUtils.isNull(actionId)) {
                actionId = "CI";
            }

            Intent intent = null;
            if ("CI".equals(actionId)) {
                intent = new Intent(context, CIFragActivity.class);
                intent.setPackage(context.getPackageName());
                intent.putExtra("extra_frag_action", actionId);
                intent.putExtra("extra_frag_class", CIPluginXmlManager.getInstance(context).getActionValue(actionId));
                intent.putExtra("extra_url", url);
                intent.putExtra("extra_page_args", pageArgs);
                intent.putExtra("extra_frag_drawer", strDrawer);
            } else if ("CI_SCHEME".equals(actionId)) {
                String toast = ResUtils.getRes(context).getString("cw_cjp_not_install");
                String otherUrl = "";
                if (StringUtils.notNull(pageArgs)) {
                    JSONObject obj = new JSONObject(pageArgs);
                    toast = JsonUtils.getString(obj, "toast");
                    otherUrl = JsonUtils.getString(obj, "otherUrl");

                    String key = JsonUtils.getString(obj, "key");
                    if (StringUtils.notNull(key)) {
                        String value = PreferPJUtils.getInstance(context).getKeyValue(key);
                        if (StringUtils.notNull(value)) {
                            url = url + value;
                        }
                    }
                }
                logger.e("CI_SCHEME URL : " + url);
                try {
                    ((BaseFragmentActivity) context).jumpOtherAppScheme(context,
                            url, toast, otherUrl, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                intent = new Intent(context, NtFragActivity.class);
                intent.setPackage(context.getPackageName());
                intent.putExtra("extra_frag_action", actionId);
                intent.putExtra("extra_frag_class", CIPluginXmlManager.getInstance(context).getActionValue(actionId));
                intent.putExtra("extra_url", url);
                intent.putExtra("extra_page_args", pageArgs);
                intent.putExtra("extra_frag_drawer", strDrawer);
            }
            return intent;
        } catch (Exception e) {
            logger.e(e);
        }
        return null;
    }

    @NotProguard
    public static final void handleScheme(Activity activity, Intent intent) {
        String schemeUrl = intent.getStringExtra("schemeUrl");
        String schemeArgs = intent.getStringExtra("schemeArgs");
        if (!StringUtils.isNull(schemeUrl)) {
            Intent indent = getJumpIntent(activity, "CI", schemeUrl, schemeArgs, null);
            activity.startActivity(indent);
        }
    }
}
