/*
 * Forwards each received broadcast within the app. When the app is not on top, it first stores the
 * intent in the SQLite database through DBFunction. It then resends a copy with the same action
 * and extras, an added category and this package as the target. The helper is kept per receiver
 * instance, while the writable database is fetched again on every call.
 */
package com.zaldavan.orm.lib.ci.plugin.jpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.plugin.jpush.db.DBFunction;
import com.zaldavan.orm.lib.ci.plugin.jpush.db.DBHelper;

/**
 * 转移广播
 */
public class TransitReceiver extends BroadcastReceiver {

	private DBHelper dbHelper;
	private SQLiteDatabase database;

	private void openDatabase(Context context) {
		logger.d("start");
		if (dbHelper == null) {
			dbHelper = new DBHelper(context, "cipJPush.db", null, 1);
		}
		database = dbHelper.getWritableDatabase();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		logger.i("start");
		logger.i("action = " + intent.getAction());

		// The application context is passed so that the cached helper does not hold the
		// short-lived receiver context.
		openDatabase(context.getApplicationContext());
		if (!MyReceiver.isAppForeground(context)) {
			// 当当前app不是最前景时，缓冲所有的Intent到数据库中
			DBFunction.saveIntent(database, intent);
		}
		Intent intentTransit = new Intent();
		String action = intent.getAction();
		intentTransit.setAction(action);
		Bundle extras = intent.getExtras();
		intentTransit.putExtras(extras);// 将bundle添加到新intent中
		// The copy differs from the incoming intent only by this category and the package limit.
		// Only the action and extras are carried over, so flags, data and component of the
		// original are dropped.
		intentTransit.addCategory("com.zaldavan.orm.cipjpush.transit");
		intentTransit.setPackage(context.getPackageName());

		context.sendBroadcast(intentTransit);
	}

}
