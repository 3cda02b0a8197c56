/*
 * Five event hooks that CIPJPush implements, each taking a broadcast's string payload for a
 * JavaScript callback.
 */
package com.zaldavan.orm.lib.ci.plugin.jpush;

public interface CallBack {
    public void onRegistrationReceived(String param);

    public void onMessageReceived(String param);

    public void onNotificationReceived(String param);

    public void onNotificationOpened(String param);

    public void onConnectionChanged(String param);
}
