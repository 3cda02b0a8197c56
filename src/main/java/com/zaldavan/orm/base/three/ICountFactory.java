/*
 * Loads an optional analytics plugin whose class name is stored under the configuration key
 * "count", and creates it once by reflection. A single shared instance is built on the first
 * getInstance call, and later calls return it and ignore the context they pass. Each public method
 * forwards to the plugin only when one was loaded, so with no class configured, or one that cannot
 * be loaded, they all do nothing. Any exception the plugin throws is caught and logged, so callers
 * never see an analytics failure.
 */
package com.zaldavan.orm.base.three;

import android.app.Activity;
import android.content.Context;

import com.zaldavan.orm.base.ConfFactory;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

import java.util.Map;

@NotProguard
public final class ICountFactory {
	private static ICountFactory instance = null;
	private ICount count = null;

	private ICountFactory(Context context) {
		try {
			String data = ConfFactory.getInstance(context).getValue("count");
			if (StringUtils.notNull(data)) {
				// Class.forName plus newInstance needs a no-argument constructor. A missing class,
				// a constructor that throws, or a class that is not an ICount all end in the catch
				// below and leave count null.
				count = (ICount) Class.forName(data).newInstance();
			}
		} catch (Exception e) {
			logger.e("统计插件不存在");
		}
	}

	public static final ICountFactory getInstance(Context context) {
		if (instance == null) {
			instance = new ICountFactory(context);
		}
		return instance;
	}

	public void init(Context context) {
		try {
			if (count != null) {
				count.init(context);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	public void onEvent(Context context, String event) {
		try {
			if (count != null) {
				count.onEvent(context, event);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	public void onEvent(Context context, String event, String label) {
		try {
			if (count != null) {
				count.onEvent(context, event, label);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	public void onEvent(Context context, String event, Map<String, String> map) {
		try {
			if (count != null) {
				count.onEvent(context, event, map);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	public void onEvent(Context context, String event, Map<String, String> map,
			int du) {
		try {
			if (count != null) {
				count.onEvent(context, event, map, du);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	public void onKillProcess(Context context) {
		try {
			if (count != null) {
				count.onKillProcess(context);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	public void onPause(Activity activity) {
		try {
			if (count != null) {
				count.onPause(activity);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	public void onResume(Activity activity) {
		try {
			if (count != null) {
				count.onResume(activity);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	public void setSessionContinueMillis(int du) {
		try {
			if (count != null) {
				count.setSessionContinueMillis(du);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}
}
