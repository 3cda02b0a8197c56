/*
 * Holds an optional push plugin named by the "push" configuration value; it is created once by
 * reflection on the first getInstance call and shared afterwards. Each method does nothing when no
 * plugin was loaded, and catches and logs any exception the plugin throws.
 */
package com.zaldavan.orm.base.three;

import android.app.Activity;
import android.content.Context;

import com.zaldavan.orm.base.ConfFactory;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

public final class IPushFactory {
	private static IPushFactory instance = null;
	private IPush push = null;

	@NotProguard
	private IPushFactory(Context context) {
		try {
			String data = ConfFactory.getInstance(context).getValue("push");
			if (StringUtils.notNull(data)) {
				push = (IPush) Class.forName(data).newInstance();
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	@NotProguard
	public static final IPushFactory getInstance(Context context) {
		if (instance == null) {
			instance = new IPushFactory(context);
		}
		return instance;
	}

	@NotProguard
	public String getAppKey(Context context) {
		try {
			if (push != null) {
				return push.getAppKey(context.getApplicationContext());
			}
		} catch (Exception e) {
			logger.e(e);
		}
		return "";
	}

	@NotProguard
	public void onPause(Activity activity) {
		try {
			if (push != null) {
				push.onPause(activity);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	@NotProguard
	public void onResume(Activity activity) {
		try {
			if (push != null) {
				push.onResume(activity);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	@NotProguard
	public void setAlias(Context context) {
		try {
			if (push != null) {
				push.setAlias(context.getApplicationContext());
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	@NotProguard
	public boolean start(Context context) {
		try {
			if (push != null) {
				push.start(context.getApplicationContext());
				return true;
			}
		} catch (Exception e) {
			logger.e(e);
		}
		return false;
	}
}
