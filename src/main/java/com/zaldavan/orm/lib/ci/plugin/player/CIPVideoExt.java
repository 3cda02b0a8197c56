/*
 * Starts video playback for string-array requests, either by handing the URL to any installed app
 * that accepts an ACTION_VIEW intent with a video MIME type, or by calling FitFactory's doPlay
 * with a title, a cover and playback options. Both public entry points ignore their CIArgs and
 * pass null to the private helpers. The lifecycle hooks do nothing and return false.
 */
package com.zaldavan.orm.lib.ci.plugin.player;

import android.content.Intent;
import android.net.Uri;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.fit.FitFactory;
import com.zaldavan.orm.base.utils.UrlChange;
import com.zaldavan.orm.base.utils.logger;

public class CIPVideoExt extends CIPlugin {

	public CIPVideoExt(CIInterface cipCxt) {
		super(cipCxt);
	}

	/**
	 * 打开系统播放器，进行视频播放
	 * 
	 * @param params
	 */
	@ORMPluginInteface
	@NotProguard
	public void openSystemPlayer(String[] params, CIArgs iArgs) {
		playSystemVideo(params, null);
	}

	/**
	 * 打开自带播放器，进行播放
	 * 
	 * @param params
	 */
	@ORMPluginInteface
	@NotProguard
	public void openOrmPlayer(String[] params, CIArgs iArgs) {
		playWithFit(params, null);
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
		return "cipVideoExt";
	}

	private void playSystemVideo(String[] params, CIArgs iArgs) {
		// errFlag is cleared only after startActivity returns, so empty params, a failing URL
		// format or an exception from startActivity all end in the error callback.
		boolean errFlag = true;
		if (params != null && params.length != 0) {

			try {
				String urlStr = UrlChange.formatURLForLocalAndNet(params[0]);
				Uri uri = Uri.parse(urlStr);
				// 调用系统自带的播放器
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/*");
				cipCxt.getCIActivity().startActivity(intent);

				errFlag = false;
			} catch (Exception e) {
				logger.e(e);
			}

		}
		if (errFlag) {
			// 调用失败回调
			errorCallback("openSystemPlayer", "url is error");
		}
	}

	/**
	 * 
	 * @param params
	 *            0 视频地址; 1 封面图片地址, 2 标题; 3 是否清晰度可选（0不可选，1可选，默认可选）;4
	 *            是否自动播放（0不播放，1播放，默认播放）;5 跳转位置(默认为0)
	 * @param iArgs
	 */
	private void playWithFit(String[] params, CIArgs iArgs) {

		// At least three entries are required. Entries four to six are optional, and a missing or
		// non-numeric one keeps its default: {url, cover, title, "x", "0"} gives definiLevel 1,
		// isAutoPlay 0 and startPos 0.
		if (params != null && params.length > 2) {
			String url = params[0], coverUrL = params[1], title = params[2];
			int definiLevel = 1, isAutoPlay = 1;
			int startPos = 0;
			if (params.length >= 4) {
				definiLevel = parseIntOrDefault(params[3], definiLevel);
			}
			if (params.length >= 5) {
				isAutoPlay = parseIntOrDefault(params[4], isAutoPlay);
			}
			if (params.length >= 6) {
				startPos = parseIntOrDefault(params[5], startPos);
			}

			// doPlay takes the title before the cover, the reverse of their order in params.
			FitFactory.getInstance(cipCxt.getCIActivity()).doPlay(
					cipCxt.getCIActivity(), url, title, coverUrL, startPos,
					definiLevel, isAutoPlay);
		} else {
			logger.e("参数错误！");
		}

	}

	private static int parseIntOrDefault(String value, int def) {
		// A null value also makes Integer.parseInt throw NumberFormatException, so it yields def
		// too.
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

}
