/*
 * Opens the device's SMS composer with recipients and text given by a web page. open hands its
 * arguments to sendSms, which builds an smsto intent on the UI thread and shows a toast when no
 * app can handle it.
 */
package com.zaldavan.orm.lib.ci.plugin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;

/**
 * ClassName: CIPSMS <br/>
 * Function: SMS短信 <br/>
 *
 */
public class CIPSMS extends CIPlugin {

	public CIPSMS(CIInterface cIInterface) {
		super(cIInterface);
	}

	/**
	 * 打开短信编辑界面
	 * 
	 * @param args
	 *            参数：号码（逗号分隔）、短信内容
	 */

	private void sendSms(String args[], CIArgs cb){
		// With fewer than two arguments it returns without opening anything or telling the page.
		if (args.length < 2) {
			return;
		}
		final String phone = args[0];
		final String body = args[1];

		cipCxt.getCIActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Commas become semicolons so that several numbers are sent as recipients, e.g.
				// "123,456" gives smsto:123;456.
				Uri uri = Uri.parse("smsto:" + phone.replace(",", ";"));
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", body);
				try {
					startActivity(it);
				} catch (ActivityNotFoundException e) {
					// When no app handles the intent, the user sees a localized message instead of
					// a crash.
					showToast(finder.getString("can_not_find_suitable_app_perform_this_operation"));
				}
			}
		});

	}

	@Override
	public String getPluginName() {
		return "cipSMS";
	}

	@Override
	public boolean onCreate() {
		// None of the four lifecycle hooks does any work; each returns false.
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

	/*************************************************************************************************
	 *                                         下面是对外提供JS接口,webview调用                                                  *
	 *************************************************************************************************/

	/**
	 * 打开短信编辑界面
	 * 
	 * @param args
	 *            参数：号码（逗号分隔）、短信内容
	 */
	@ORMPluginInteface
	@NotProguard
	public void open(String args[], CIArgs cb) {
		sendSms(args,cb);
	}

}
