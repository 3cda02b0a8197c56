/*
 * Keeps one badge count per tab id in the private "orm_badged" preferences, where a tab with no
 * stored count reads as 0. Each store both saves the value and sends a local broadcast, so
 * listeners can redraw that tab.
 */
package com.zaldavan.orm.base.prefer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.zaldavan.orm.base.annotation.NotProguard;

/**
 * Badge counts of the home tabs, by tab id. Storing one tells the tab home
 * (broadcast "badged_change_action" with tabId and count).
 */
@NotProguard
public class PreferBadgedUtils {
    private SharedPreferences settings;
    private Context context;
    private static PreferBadgedUtils prefer;

    private PreferBadgedUtils(Context ctx) {
        // The application context is kept so the process-wide singleton holds no activity alive.
        context = ctx.getApplicationContext();
        settings = ctx.getSharedPreferences("orm_badged", Context.MODE_PRIVATE);
    }

    public static PreferBadgedUtils getInstance(Context ctx) {
        if (prefer == null) {
            prefer = new PreferBadgedUtils(ctx);
        }
        return prefer;
    }

    public int getBadgedCount(String tabId) {
        return settings.getInt(tabId, 0);
    }

    public void storeBadgedCount(String tabId, int count) {
        // commit() writes before the broadcast goes out, so a receiver that calls getBadgedCount
        // already reads the new count.
        settings.edit().putInt(tabId, count).commit();
        Intent intent = new Intent("badged_change_action");
        intent.putExtra("tabId", tabId);
        intent.putExtra("count", count);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
