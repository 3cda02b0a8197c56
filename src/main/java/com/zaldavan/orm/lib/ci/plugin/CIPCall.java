/*
 * Exposes phone dialling to the web layer as the cipCall plugin: dial opens the system dialer
 * prefilled with the first argument, while facetime only logs that the feature is unavailable. The
 * lifecycle hooks do nothing and return false.
 */
package com.zaldavan.orm.lib.ci.plugin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.logger;

public class CIPCall extends CIPlugin {

    public CIPCall(CIInterface ciInterface) {
        super(ciInterface);
    }

    @Override
    public String getPluginName() {
        return "cipCall";
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    private void dialNumber(String[] args) {
        if (args != null && args.length > 0) {
            String number = args[0];
            try {
                // ACTION_DIAL only shows the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                cipCxt.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                logger.e(e);
                RLToast.showRLToast(cipCxt.getCIActivity(), finder.getString("cipcall_toast"));
            }
        } else {
            logger.e("电话号码错误！");
        }
    }

    @ORMPluginInteface
    @NotProguard
    public void facetime(String[] args, CIArgs ciArgs) {
        logger.e("Android 暂时不支持该功能！");
    }

    @ORMPluginInteface
    @NotProguard
    public void dial(String[] args, CIArgs ciArgs) {
        dialNumber(args);
    }

}
