/*
 * Contract for the app-specific navigation, playback, launch and logout behaviour; FitFactory
 * forwards each of its calls to it one-for-one, and an implementation needs a public no-argument
 * constructor to be loaded.
 */
package com.zaldavan.orm.base.fit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;

@NotProguard
public interface IFit {
	void jumpPage(Context ctx, String currPlatCode, String toPageCode, String paramCode, String paramVal, int fragmentId);
	
	void doPlay(final Activity ctx, final String url, String title, String url_cover, int fileType,
			final int screenWidth, final int handBarHeight);
	
	void runApp(Context ctx);
	
	void logout(BaseFragmentActivity activity, int fragmentId);
	
	Intent getJumpHomeIntent(Context ctx);

}
