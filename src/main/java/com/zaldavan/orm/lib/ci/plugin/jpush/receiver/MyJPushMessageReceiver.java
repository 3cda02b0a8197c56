/*
 * Relays tag and alias operation results from the push SDK to listeners inside the same app. Each
 * of the three overrides logs the result and lets the base class handle it. It then sends one
 * package-restricted broadcast carrying the shared action, a "flag" extra naming which callback
 * fired, and the result object under "message".
 */
package com.zaldavan.orm.lib.ci.plugin.jpush.receiver;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.zaldavan.orm.base.utils.logger;

/**
 * 标签与别名操作结果接收
 */
public class MyJPushMessageReceiver extends JPushMessageReceiver {
	@Override
	public void onTagOperatorResult(Context context, JPushMessage message) {
		logger.d("====onTagOperatorResult====>" + message);
		super.onTagOperatorResult(context, message);
		// 直接发送广播通知(限定在本包里使用广播)
		Intent intent = new Intent("com.jpush.tagandalias.action");
		// All three broadcasts carry the same action, so listeners can tell the tag, tag-check and
		// alias results apart only by this flag value.
		intent.putExtra("flag", "onTagOperatorResult");
		intent.putExtra("message", message);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	@Override
	public void onCheckTagOperatorResult(Context context, JPushMessage message) {
		logger.d("====onCheckTagOperatorResult====>" + message);
		super.onCheckTagOperatorResult(context, message);
		// Built the same way as the tag result and differing only in the flag, so a change to the
		// extras here has to be made in all three methods.
		Intent intent = new Intent("com.jpush.tagandalias.action");
		intent.putExtra("flag", "onCheckTagOperatorResult");
		intent.putExtra("message", message);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	@Override
	public void onAliasOperatorResult(Context context, JPushMessage message) {
		logger.d("====onAliasOperatorResult====>" + message);
		super.onAliasOperatorResult(context, message);
		Intent intent = new Intent("com.jpush.tagandalias.action");
		intent.putExtra("flag", "onAliasOperatorResult");
		intent.putExtra("message", message);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

}
