package com.zaldavan.orm.base.three;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * An analytics SDK as ICountFactory drives it; the plugin named by the "count" config entry
 * extends this.
 */
public abstract class ICount {
    public abstract void init(Context context);

    public abstract void onEvent(Context context, String event);

    public abstract void onEvent(Context context, String event, String label);

    public abstract void onEvent(Context context, String event, Map<String, String> map);

    public abstract void onEvent(Context context, String event, Map<String, String> map, int du);

    public abstract void onKillProcess(Context context);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void setSessionContinueMillis(int du);
}
