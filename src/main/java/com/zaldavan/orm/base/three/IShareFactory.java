/*
 * Creates the optional share plugin named by the "share" configuration value once, by reflection,
 * and lets callers initialise it with the Application.
 */
package com.zaldavan.orm.base.three;

import android.app.Application;
import android.content.Context;

import com.zaldavan.orm.base.ConfFactory;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

public final class IShareFactory {
	private static IShareFactory instance = null;
	private IShareInit shareInit = null;

	private IShareFactory(Context context) {
		try {
			String data = ConfFactory.getInstance(context).getValue("share");
			if (StringUtils.notNull(data)) {
				// The configured class needs a no-argument constructor, because it is created with
				// newInstance.
				shareInit = (IShareInit) Class.forName(data).newInstance();
			}
		} catch (Exception e) {
			logger.e(e);
			logger.e("分享插件不存在");
		}
	}

	@NotProguard
	public static final IShareFactory getInstance(Context context) {
		if (instance == null) {
			instance = new IShareFactory(context);
		}
		return instance;
	}

	@NotProguard
	public boolean init(Application app) {
		try {
			if (shareInit != null) {
				shareInit.init(app);
				return true;
			}
		} catch (Exception e) {
			logger.e(e);
		}
		return false;
	}
}
