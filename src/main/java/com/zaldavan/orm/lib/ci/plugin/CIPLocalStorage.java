/*
 * Stores string key–value pairs in named private SharedPreferences files of the host activity for
 * script calls. Each entry method forwards to a private helper that checks the argument count
 * first. If too few arguments arrive, it reports through errorCallback under the entry's own name
 * and does nothing else. getValueByKey returns the value and also pushes it back through execJs,
 * so a script can use either path.
 */
package com.zaldavan.orm.lib.ci.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.utils.logger;

/**
 * 本地存储插件
 * <p/>
 */
public class CIPLocalStorage extends CIPlugin {

	public CIPLocalStorage(CIInterface cci) {
		super(cci);
	}

	@Override
	public String getPluginName() {
		return "cipLocalStorage";
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public boolean onDestroy() {
		return false;
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public boolean onResume() {
		return false;
	}

	/**
	 * Each preferenceName selects its own file. Calls with the same name read and write the same
	 * data.
	 */
	private SharedPreferences getPreferences(String name) {
		return this.cipCxt.getCIActivity().getSharedPreferences(name,
				Context.MODE_PRIVATE);
	}

	/**
	 * 保存参数
	 * 
	 * @param args
	 *            参数；args[0]：preferenceName，args[1]：key，args[2]：value
	 */
	@NotProguard
	@ORMPluginInteface
	public void storeKeyValue(String[] args, CIArgs ciArgs) {
		putValue(args);
	}

	/**
	 * 获取参数
	 * 
	 * @param args
	 *            参数；args[0]：preferenceName，args[1]：key
	 */
	@NotProguard
	@ORMPluginInteface
	public String getValueByKey(String[] args, CIArgs ciArgs) {
		return fetchValue(args);
	}

	/**
	 * 清除参数
	 * 
	 * @param args
	 *            参数；args[0]：preferenceName
	 */
	@NotProguard
	@ORMPluginInteface
	public void clear(String[] args, CIArgs ciArgs) {
		clearPreferences(args);
	}

	private void putValue(String[] args) {
		// Needs name, key and value. commit writes synchronously, so the value is saved before the
		// call returns.
		if (args == null || args.length < 3) {
			errorCallback("storeKeyValue", "error args ");
			return;
		}
		String preferenceName = args[0];
		String key = args[1];
		String value = args[2];
		SharedPreferences preference = getPreferences(preferenceName);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private String fetchValue(String[] args) {
		// An absent key or file reads as "". A stored "" and a missing key therefore look the same
		// to the caller.
		if (args == null || args.length < 2) {
			errorCallback("getValueByKey", "error args ");
			return "";
		}
		String preferenceName = args[0];
		String key = args[1];
		SharedPreferences preference = getPreferences(preferenceName);
		String value = preference.getString(key, "");
		// 回调JS
		try {
			// The callback receives name, key and value in that order. If execJs throws, the error
			// is logged and "" is returned even though the value was read.
			execJs("cipLocalStorage.cbGetValueByKey", preferenceName, key, value);
		} catch (Exception e) {
			logger.e(e);
			value = "";
		}
		return value;
	}

	private void clearPreferences(String[] args) {
		// Clearing removes every key in the named file only. Other preference files are untouched.
		if (args == null || args.length < 1) {
			errorCallback("clear", "error args ");
			return;
		}
		String preferenceName = args[0];
		SharedPreferences preferences = getPreferences(preferenceName);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
}
