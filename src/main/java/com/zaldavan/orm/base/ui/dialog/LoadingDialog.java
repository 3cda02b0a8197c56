/*
 * Shows a title-less loading dialog with a transparent window background. Its single text view,
 * found under the id name progress, can be relabelled through either setRLText overload.
 */
package com.zaldavan.orm.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.logger;

@NotProguard
public class LoadingDialog extends Dialog  {
	private TextView textView;

	public LoadingDialog(Context context) {
		super(context, ResUtils.getRes(context).getResStyleID("aa_orm_loadingDialogTheme"));
		setCanceledOnTouchOutside(true);
		// This must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fully transparent ARGB colour, so only the layout's own content is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		setContentView(ResUtils.getRes(context).getResLayoutID("aa_orm_dialog_loading"));
		textView = (TextView) findViewById(ResUtils.getRes(context).getResIdID("progress"));
	}

	/**
	 * Takes a string resource id. A failure such as an unknown id is logged instead of thrown.
	 */
	public void setRLText(int res) {
		try {
			textView.setText(res);
			textView.invalidate();
		} catch (Exception e) {
			logger.e(e);
		}
	}

	public void setRLText(String res) {
		try {
			textView.setText(res);
			textView.invalidate();
		} catch (Exception e) {
			logger.e(e);
		}
	}
}
