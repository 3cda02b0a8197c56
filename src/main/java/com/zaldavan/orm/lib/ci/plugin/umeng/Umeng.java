/*
 * Implements ICount by forwarding event, session and process calls to MobclickAgent, each guarded
 * by the static UMENGFLAG. init reads the app key from the metadata value CIP_UMENG_COUNT_APPKEY
 * through CIMUtil and configures the agent only when a key is present.
 */
package com.zaldavan.orm.lib.ci.plugin.umeng;

import android.app.Activity;
import android.content.Context;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.three.ICount;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

@NotProguard
public class Umeng extends ICount {

	/**
	 * This field is public and mutable; every forwarding method reads it at call time, but init
	 * ignores it.
	 */
	public static boolean UMENGFLAG = true;

	@Override
	public void onEvent(Context ctx, String eventId) {
		if (UMENGFLAG) {
			MobclickAgent.a(ctx, eventId);
		}
	}

	@Override
	public void onEvent(Context ctx, String eventId, String label) {
		if (UMENGFLAG) {
			MobclickAgent.a(ctx, eventId, label);
		}
	}

	@Override
	public void onEvent(Context ctx, String eventId, Map<String, String> map) {
		if (UMENGFLAG) {
			MobclickAgent.a(ctx, eventId, map);
		}
	}

	@Override
	public void onKillProcess(Context ctx) {
		if (UMENGFLAG) {
			MobclickAgent.c(ctx);
		}
	}

	@Override
	public void onPause(Activity act) {
		if (UMENGFLAG) {
			MobclickAgent.a(act);
		}
	}

	@Override
	public void onResume(Activity act) {
		if (UMENGFLAG) {
			MobclickAgent.b(act);
		}
	}

	@Override
	public void init(Context ctx) {
		String appId = CIMUtil.getRLMetaDataValue(ctx,
				"CIP_UMENG_COUNT_APPKEY");
		// With no key, the error is only logged and none of the agent setup calls run.
		if (StringUtils.isNull(appId)) {
			logger.e("----error----umeng appkey is null------");
			logger.e("----error----umeng appkey is null------");
			logger.e("----error----umeng appkey is null------");
		} else {
			MobclickAgent.c(logger.debugFlag);
			MobclickAgent.b(false);
			MobclickAgent.a(true);
			// The config carries the context, the app key and the channel from
			// CIMUtil.getOrmChannel.
			MobclickAgent.a(new MobclickAgent.UMAnalyticsConfig(ctx, appId, CIMUtil.getOrmChannel(ctx)));
			
		}
	}

	@Override
	public void setSessionContinueMillis(int mills) {
		if (UMENGFLAG) {
			// The int milliseconds are widened to long.
			MobclickAgent.a((long) mills);
		}

	}

	@Override
	public void onEvent(Context ctx, String eventId,
			Map<String, String> Object, int duration) {
		if (UMENGFLAG) {
			MobclickAgent.a(ctx, eventId, Object, duration);
		}

	}

}
