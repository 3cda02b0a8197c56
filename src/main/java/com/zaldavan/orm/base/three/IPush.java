package com.zaldavan.orm.base.three;

import android.app.Activity;
import android.content.Context;

/**
 * A push SDK as IPushFactory drives it; the plugin named by the "push" config entry implements it.
 */
public interface IPush {
    String getAppKey(Context context);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void setAlias(Context context);

    void start(Context context);
}
