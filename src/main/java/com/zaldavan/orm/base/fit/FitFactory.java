/*
 * Forwards page navigation, media playback, app launch, logout and home-intent requests to an IFit
 * implementation named in configuration under the "fit" key. The implementation is created once
 * through its public no-argument constructor when the singleton is first built. If that fails, fit
 * stays null, each call silently does nothing, and getJumpHomeIntent returns null.
 */
package com.zaldavan.orm.base.fit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zaldavan.orm.base.ConfFactory;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

public final class FitFactory {

	private IFit fit;
	private static FitFactory instance;

	private FitFactory(Context ctx) {
		try {
			String cls = ConfFactory.getInstance(ctx).getValue("fit");
			if (StringUtils.notNull(cls)) {
				// A failure to find, instantiate or cast the class is caught below and leaves fit
				// null.
				fit = (IFit) Class.forName(cls).newInstance();
			} else {
				logger.e("your project not implement IHttpExec");
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	@NotProguard
	public static final FitFactory getInstance(Context ctx) {
		// Only the first caller's context is used to read configuration; later contexts are
		// ignored.
		if (instance == null) {
			instance = new FitFactory(ctx);
		}
		return instance;
	}
	
	
	@NotProguard
	public void jumpPage(final Context context, final String currPlatCode,
			final String toPageCode, final String paramCode,
			final String paramVal, final int fragmentId) {
		try {
			if (fit != null) {
				fit.jumpPage(context, currPlatCode, toPageCode, paramCode,
						paramVal, fragmentId);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}
	
	@NotProguard
	public void doPlay(final Activity ctx, final String url, String title,
			String url_cover, int fileType, final int screenWidth, final int handBarHeight) {
		try{
			if(fit != null){
				fit.doPlay(ctx, url, title, url_cover, fileType, screenWidth, handBarHeight);
			}
		}catch(Exception e){
			logger.e(e);
		}
	}
	
	@NotProguard
	public void runApp(Context ctx){
		try{
			if(fit != null){
				fit.runApp(ctx);
			}
		}catch(Exception e){
			logger.e(e);
		}
	}
	
	@NotProguard
	public void logout(BaseFragmentActivity activity, int fragmentId){
		try{
			if(fit != null){
				fit.logout(activity, fragmentId);
			}
		}catch(Exception e){
			logger.e(e);
		}
	}
	
	@NotProguard
	public Intent getJumpHomeIntent(Context ctx){
		try{
			if(fit != null){
				return fit.getJumpHomeIntent(ctx);
			}
		}catch(Exception e){
			logger.e(e);
		}
		// Callers starting this intent must handle null, which is returned when no implementation
		// is loaded or when it threw.
		return null;
	}

}
