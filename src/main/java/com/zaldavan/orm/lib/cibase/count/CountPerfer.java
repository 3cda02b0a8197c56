/*
 * Persists counting settings in a SharedPreferences file named "ormc_" plus the app's package
 * name, through one shared instance. Each value has a getter and setter under a fixed key. Getters
 * fall back to a default when the key was never written, and setters commit synchronously.
 */
package com.zaldavan.orm.lib.cibase.count;

import android.content.Context;
import android.content.SharedPreferences;

public class CountPerfer {
	private static CountPerfer instance;
	private SharedPreferences prefs;
	private Context context; // /上下文

	private CountPerfer(Context context) {
		prefs = context.getSharedPreferences("ormc_" + context.getPackageName(), Context.MODE_APPEND);
		this.context = context;
	}

	public long getLastTime1() {
		return prefs.getLong("lastTime1", 0);

	}
	public long getLastTime2() {
		return prefs.getLong("lastTime2", 0);

	}

	/**
	 * Lazily creates the single instance. The context from the first call decides which
	 * preferences file is used, and contexts passed later are ignored.
	 */
	public static CountPerfer getInstance(Context context) {
		if (instance == null) {
			instance = new CountPerfer(context);
		}
		return instance;
	}

	public String getChannel() {
		// Until setChannel has run, this returns the literal "defalut".
		return prefs.getString("channel", "defalut");

	}

	public void setLastTime1(long value) {
		// commit blocks until the write finishes, so the value is stored when the setter returns;
		// every setter here follows the same pattern.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("lastTime1", value);
		editor.commit();
	}
	public void setLastTime2(long value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("lastTime2", value);
		editor.commit();
	}

	public void setTime1(int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("time1", value);
		editor.commit();
	}

	public void setTime2(int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("time2", value);
		editor.commit();
	}

	public void setChannel(String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("channel", value);
		editor.commit();
	}

	public int getTime1() {
		return prefs.getInt("time1", 0);

	}

	public int getTime2() {
		return prefs.getInt("time2", 0);

	}

	public String getUserId() {
		return prefs.getString("userId", "");

	}



	public void setUserId(String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("userId", value);
		editor.commit();
	}

	public void setServerUrl(String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("serverUrl", value);
		editor.commit();
	}
}
