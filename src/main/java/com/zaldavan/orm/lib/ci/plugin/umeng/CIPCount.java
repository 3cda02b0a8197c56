/*
 * Turns string-array statistics requests into calls on the ICountFactory instance for the current
 * activity: plain count events, events with a label or an attribute map, and timed events with
 * attributes. The class annotation pairs the key count with the Umeng class name. Argument errors
 * go to errorCallback, while some other failures are only logged. The lifecycle hooks do nothing
 * and return false.
 */
package com.zaldavan.orm.lib.ci.plugin.umeng;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPlguinConsts;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.three.ICountFactory;
import com.zaldavan.orm.base.utils.logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ORMPlguinConsts.Consts(@ORMPlguinConsts(key = "count", value = "com.zaldavan.orm.lib.ci.plugin.umeng.Umeng"))
public class CIPCount extends CIPlugin {

	public CIPCount(CIInterface cipCxt) {
		super(cipCxt);
	}

	/**
	 * 统计计数
	 * 
	 * @param params
	 */
	@ORMPluginInteface
	@NotProguard
	public void onEvent(String[] params, CIArgs iArgs) {
		reportEvent(params);
	}

	/**
	 * 统计计时
	 * 
	 * @param params
	 */
	@ORMPluginInteface
	@NotProguard
	public void onEventDuration(String[] params, CIArgs iArgs) {
		reportEventWithDuration(params);
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public boolean onResume() {
		return false;
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public boolean onDestroy() {
		return false;
	}

	@Override
	public String getPluginName() {
		return "cipCount";
	}

	/**
	 * 对计数事件进行统计。params[0] 为事件ID，params[1] 可选，为json格式的属性，
	 * 无法解析为json时作为普通标签上报。
	 */
	private void reportEvent(String[] params) {
		try {
			if (params != null && params.length >= 1) {
				// params[1] is first tried as a JSON object; if parsing or that call throws, the
				// event is sent with params[1] as a plain label instead, so "home", which is not
				// JSON, becomes a label.
				if (params.length > 1) {
					try {
						ICountFactory.getInstance(cipCxt.getCIActivity())
								.onEvent(cipCxt.getCIActivity(), params[0],
										parseJsonToMap(params[1]));
					} catch (Exception e) {
						ICountFactory.getInstance(cipCxt.getCIActivity())
								.onEvent(cipCxt.getCIActivity(), params[0],
										params[1]);
					}
				} else {
					ICountFactory.getInstance(cipCxt.getCIActivity()).onEvent(
							cipCxt.getCIActivity(), params[0]);
				}
			} else {
				errorCallback("onEvent", "args error!");
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	/**
	 * 对计时事件进行统计。params[0] 为事件ID，params[1] 为json格式的属性，
	 * params[2] 为时长。
	 */
	private void reportEventWithDuration(String[] params) {
		if (params != null && params.length >= 3) {
			try {
				// A non-numeric duration and attributes that are not valid JSON both land in the
				// catch below; unlike reportEvent, there is no label fallback here.
				int duration = Integer.parseInt(params[2]);
				ICountFactory.getInstance(cipCxt.getCIActivity()).onEvent(
						cipCxt.getCIActivity(), params[0],
						parseJsonToMap(params[1]), duration);
			} catch (Exception e) {
				logger.e(e);
				errorCallback("onEventDuration", "args error!");
			}
		} else {
			errorCallback("onEventDuration", "args error!");
		}
	}

	/**
	 * 将json格式字符串解析为map对象
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	private Map<String, String> parseJsonToMap(String jsonStr)
			throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject(jsonStr);
		Iterator<?> keyIt = json.keys();
		while (keyIt.hasNext()) {
			Object key = keyIt.next();
			// Each value is stored through toString, so non-string values become text:
			// {"a":1,"b":true} gives "1" for a and "true" for b.
			Object value = json.get(key.toString());
			map.put(key.toString(), value.toString());
		}
		return map;
	}
}
