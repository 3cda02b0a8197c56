package com.zaldavan.orm.lib.cibase.count;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.zaldavan.orm.base.count.OrmCountIml;

/**
 * 应用动作管理服务
 * 
 */
public class OrmCountService extends Service {
	private Handler handler = null;
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new MyHandler();
		// Starts a loop: message 2 writes the held events to the table and posts message 1 after
		// 60000 ms, and message 1 calls setTime and then posts 2 again, so setTime runs about once
		// a minute and its syncs find the events of the minute before.
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onDestroy() {
		OrmCountIml.getInstance(this).cleanAllCache();
		super.onDestroy();
		if (handler != null) {
			// Both codes are removed so that no pending message restarts the loop after
			// destruction.
			handler.removeMessages(2);
			handler.removeMessages(1);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				OrmCountIml.getInstance(OrmCountService.this).setTime();
				sendEmptyMessage(2);
			} else if (msg.what == 2) {
				OrmCountIml.getInstance(OrmCountService.this).cleanAllCache();
				sendEmptyMessageDelayed(1, 60000);
			}
		}
	}
}
