/*
 * Turns push SDK broadcasts into JSON strings and rebroadcasts them inside the app. onReceive
 * stores its context and may launch the app when a notification is opened while another app is on
 * top. It then makes sure the static callBack exists and hands the intent to handleIntent.
 * handleIntent picks a branch by action, builds a JSONObject from the Bundle through the send
 * helpers and putIfNotNull, and passes its string to callBack. MyCallBack wraps that string as the
 * "data" extra of a package-restricted broadcast, using one action per event kind.
 */
package com.zaldavan.orm.lib.ci.plugin.jpush.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.zaldavan.orm.base.fit.FitFactory;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.plugin.jpush.CallBack;
import com.zaldavan.orm.lib.ci.plugin.jpush.db.DBFunction;
import com.zaldavan.orm.lib.ci.plugin.jpush.db.DBHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息接收者
 */
public class MyReceiver extends BroadcastReceiver {

	/**
	 * Set on every onReceive and read by MyCallBack; while it is null the callback methods drop
	 * their events without broadcasting.
	 */
	private Context context;

	public static Intent lastIntent = null;

	/**
	 * As an inner class, each instance reads the context field of the MyReceiver that created it.
	 * Because callBack is static and built only once, later events are sent through the context
	 * stored in that first receiver.
	 */
	class MyCallBack implements CallBack {

		@Override
		public void onRegistrationReceived(String data) {
			if (context == null) {
				return;
			}
			Intent intent = new Intent("com.zaldavan.orm.jpush.onReceiveRegistration");
			intent.putExtra("data", data);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}

		@Override
		public void onMessageReceived(String data) {
			if (context == null) {
				return;
			}
			Intent intent = new Intent("com.zaldavan.orm.jpush.onReceiveMessage");
			intent.putExtra("data", data);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}

		@Override
		public void onNotificationReceived(String data) {
			if (context == null) {
				return;
			}
			Intent intent = new Intent("com.zaldavan.orm.jpush.onReceiveNotification");
			intent.putExtra("data", data);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}

		@Override
		public void onNotificationOpened(String data) {
			if (context == null) {
				return;
			}
			Intent intent = new Intent("com.zaldavan.orm.jpush.onReceiveNotificationOpen");
			intent.putExtra("data", data);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}

		@Override
		public void onConnectionChanged(String data) {
			if (context == null) {
				return;
			}
			Intent intent = new Intent("com.zaldavan.orm.jpush.onReceiveConnectionChange");
			intent.putExtra("data", data);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Static so that the static handleIntent can use it without a receiver instance. Until
	 * onReceive has run once, or other code assigns it, it is null and handleIntent ignores every
	 * intent.
	 */
	public static CallBack callBack;

	public static void handleIntent(Context context, Intent intent) {
		if (callBack == null) {
			logger.e("callBack == null");
			return;
		}
		Bundle bundle = intent.getExtras();
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			// The registration id is sent under the "title" key, so an id "abc" becomes
			// {"title":"abc"}.
			String id = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			logger.i("接收Registration Id : " + id);
			JSONObject object = new JSONObject();
			try {
				object.put("title", id);
				callBack.onRegistrationReceived(object.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				logger.e(e);
			}
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			logger.i("接收到推送下来的自定义消息");
			sendMessageReceived(bundle);
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			logger.i("接收到推送下来的通知");
			sendNotificationReceived(bundle);
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			logger.i("用户点击打开了通知");
			sendNotificationOpen(bundle);
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			logger.i("用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			// Defaults to false when the extra is missing.
			boolean connect = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			logger.i("action = " + intent.getAction() + " connected state change to " + connect);
			JSONObject object = new JSONObject();
			try {
				// 写入的是取反后的连接状态(0/1)
				object.put("connect", connect ? 0 : 1);
				callBack.onConnectionChanged(object.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				logger.e(e);
			}
		}

		// This action is not one of the push SDK actions above. It deletes every cached intent
		// from the same database file that TransitReceiver writes to. The finally block closes the
		// database even if the delete throws.
		if ("com.zaldavan.orm.cipjpush.BROADCAST_DELETE_INTENTS_IN_DB".equals(intent.getAction())) {
			logger.i("删除DB中所有Intent的广播");
			SQLiteDatabase database = new DBHelper(context, "cipJPush.db", null, 1).getWritableDatabase();

			try {
				DBFunction.deleteAllIntents(database);
			} finally {
				database.close();
			}
			return;
		}
		logger.i("Unhandled intent - " + intent.getAction());
	}

	private static void sendNotificationOpen(Bundle bundle) {
		String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
		String alert = bundle.getString("cn.jpush.android.ALERT");
		String extras = bundle.getString("cn.jpush.android.EXTRA");
		// getInt returns 0 when the key is missing, and the boxed int passed to putIfNotNull is
		// never null, so "notificationId" is always present in the JSON.
		int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
		String msgId = bundle.getString("cn.jpush.android.MSG_ID");

		JSONObject object = new JSONObject();
		putIfNotNull(object, "title", title);
		putIfNotNull(object, "content", alert);
		// The extras arrive as a string. If it parses as a JSON object it is nested, so {"k":1}
		// becomes an object under "extras"; otherwise the raw string, such as "k=1", is stored
		// under the same key.
		if (extras != null) {
			try {
				JSONObject extrasObject = new JSONObject(extras);
				putIfNotNull(object, "extras", extrasObject);
			} catch (JSONException e) {
				putIfNotNull(object, "extras", extras);
				Log.e("JPush_Receiver", "json parse extras param exception");
			}
		}
		putIfNotNull(object, "notificationId", notificationId);
		putIfNotNull(object, "msgId", msgId);
		callBack.onNotificationOpened(object.toString());
	}

	/**
	 * Skips null values, so an absent bundle field leaves its key out. A JSONException from put is
	 * printed and swallowed, which also leaves the key out.
	 */
	private static void putIfNotNull(JSONObject object, String key, Object value) {
		if (value != null) {
			try {
				object.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares the package of the top activity in the most recent task with this app's package. An
	 * empty task list counts as foreground, and if any call throws the result stays false.
	 */
	public static boolean isAppForeground(Context context) {
		boolean isForeground = false;
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks.isEmpty()) {
				isForeground = true;
			} else {
				isForeground = tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
			}
		} catch (Exception e) {
			logger.e(e);
		}
		return isForeground;
	}

	/**
	 * Builds the same fields as sendNotificationOpen plus the content type and the two HTML
	 * fields. Missing strings are left out, while notificationId is always written.
	 */
	private static void sendNotificationReceived(Bundle bundle) {
		String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
		String alert = bundle.getString("cn.jpush.android.ALERT");
		String extras = bundle.getString("cn.jpush.android.EXTRA");
		int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
		String typeStr = bundle.getString("cn.jpush.android.CONTENT_TYPE");
		String fileHtml = bundle.getString("cn.jpush.android.HTML_PATH");
		String fileStr = bundle.getString("cn.jpush.android.HTML_RES");
		String msgId = bundle.getString("cn.jpush.android.MSG_ID");

		JSONObject object = new JSONObject();
		putIfNotNull(object, "title", title);
		putIfNotNull(object, "content", alert);
		if (extras != null) {
			try {
				JSONObject extrasObject = new JSONObject(extras);
				putIfNotNull(object, "extras", extrasObject);
			} catch (JSONException e) {
				putIfNotNull(object, "extras", extras);
				Log.e("JPush_Receiver", "json parse extras param exception");
			}
		}

		putIfNotNull(object, "notificationId", notificationId);
		putIfNotNull(object, "type", typeStr);
		putIfNotNull(object, "fileHtml", fileHtml);
		putIfNotNull(object, "fileStr", fileStr);
		putIfNotNull(object, "msgId", msgId);
		callBack.onNotificationReceived(object.toString());
	}

	/**
	 * Builds the custom-message payload, which puts the text under "message" rather than "content"
	 * and the file path under "file".
	 */
	private static void sendMessageReceived(Bundle bundle) {
		JSONObject object = new JSONObject();

		String title = bundle.getString("cn.jpush.android.TITLE");
		String message = bundle.getString("cn.jpush.android.MESSAGE");
		String extras = bundle.getString("cn.jpush.android.EXTRA");
		String typeStr = bundle.getString("cn.jpush.android.CONTENT_TYPE");
		String file_path = bundle.getString("cn.jpush.android.FILE_PATH");
		String msgId = bundle.getString("cn.jpush.android.MSG_ID");

		putIfNotNull(object, "title", title);
		putIfNotNull(object, "message", message);
		if (extras != null) {
			try {
				JSONObject extrasObject = new JSONObject(extras);
				putIfNotNull(object, "extras", extrasObject);
			} catch (JSONException e) {
				putIfNotNull(object, "extras", extras);
				Log.e("JPush_Receiver", "json parse extras param exception");
			}
		}

		putIfNotNull(object, "type", typeStr);
		putIfNotNull(object, "file", file_path);
		putIfNotNull(object, "msgId", msgId);

		callBack.onMessageReceived(object.toString());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		logger.i("start");
		logger.i("action = " + intent.getAction());

		// Only an opened notification can launch the app. When another app is on top, runApp is
		// called before the event is dispatched, so the opened event is broadcast while the app is
		// starting.
		if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			if (!isAppForeground(context)) {
				logger.e("app not started...,starting ...");
				FitFactory.getInstance(context).runApp(context);
			} else {
				logger.e("app is starting ...");
			}

		}

		// Created here on first use so that the handleIntent call just below finds a callback.
		if (callBack == null) {
			callBack = new MyCallBack();
		}
		lastIntent = null;
		handleIntent(context, intent);
	}
}
