/*
 * Stand-in for the push SDK's JPushMessageReceiver (cn.jpush.android.service): the app's subclass
 * is declared for cn.jpush.android.intent.RECEIVE_MESSAGE and hears the results of alias and tag
 * operations, which the SDK sends with the operation in "operation" and the JPushMessage in
 * "message".
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        JPushMessage message = (JPushMessage) intent.getSerializableExtra("message");
        String operation = intent.getStringExtra("operation");
        if ("alias".equals(operation)) {
            onAliasOperatorResult(context, message);
        } else if ("tags".equals(operation)) {
            onTagOperatorResult(context, message);
        } else if ("check".equals(operation)) {
            onCheckTagOperatorResult(context, message);
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }
}
