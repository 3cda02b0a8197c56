/*
 * Writes the first string of a script call to the logger at error level, whatever its content.
 */
package com.zaldavan.orm.lib.ci.plugin;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.utils.logger;

/**
 * Log记录插件
 * 
 */
public class CIPLog extends CIPlugin {

	public CIPLog(CIInterface cci) {
		super(cci);
	}

	@Override
	public String getPluginName() {
		return "cipLog";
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
	 * 记录log
	 * 
	 * @param args
	 *            参数：args[0]：log内容
	 */
	@NotProguard
	@ORMPluginInteface
	public void sendLog(String[] args, CIArgs ciArgs) {
		this.printLog(args);
	}

	private void printLog(String[] args) {
		// Elements after the first are dropped. A null or empty array logs nothing and sends no
		// errorCallback.
		if (args != null && args.length > 0) {
			logger.e(args[0]);
		}
	}
}
