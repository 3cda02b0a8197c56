/*
 * Builds a two-button confirmation dialog whose style, layout, view ids and default labels are all
 * looked up by name through ResUtils. The four constructors funnel into the five-argument one,
 * filling missing button labels from the confirm and cancel string resources. Clicks on the OK or
 * Cancel view go through onClick to an optional OnChooseDialogListener, whose boolean result
 * decides whether the dialog dismisses itself. The getters expose the inner text views so callers
 * can restyle them after construction.
 */
package com.zaldavan.orm.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

@SuppressWarnings("deprecation")
@NotProguard
public class ChooseDialog extends Dialog implements View.OnClickListener {
	public static final int DIALOG_OK = 1;
	public static final int DIALOG_CANCEL = 0;	
	private TextView dContent;
	private TextView dTitle;
	private TextView dOk;
	private TextView dCancel;
	/**
	 * Optional; while it is null, either button simply dismisses the dialog.
	 */
	OnChooseDialogListener listener;

	@NotProguard
	public static interface OnChooseDialogListener {
		/**
		 * 点击OK或者Cancel按钮时的监听
		 * 
		 * @param dialog
		 *            Dialog本身
		 * @param chooseType
		 *            0:Cancel/1:OK
		 * @return 如果返回true：不自动销毁Dialog
		 */
		boolean onChooseDialog(ChooseDialog dialog, int chooseType);
	}

	public ChooseDialog(Context context, String content) {
		this(context, content,"", ResUtils.getRes(context)
				.getString("aa_orm_confirm"), ResUtils.getRes(context)
				.getString("aa_orm_cancel"));
	}
	public ChooseDialog(Context context, String content,String title) {
		this(context, content,title, ResUtils.getRes(context)
				.getString("aa_orm_confirm"), ResUtils.getRes(context)
				.getString("aa_orm_cancel"));
	}
	public ChooseDialog(Context context, String content,String title, String okText) {
		this(context, content,title, okText, ResUtils.getRes(context)
				.getString("aa_orm_cancel"));
	}

	public ChooseDialog(Context context, String content,String title, String okText,
			String cancelText) {
		super(context, ResUtils.getRes(context).getResStyleID(
				"aa_orm_my_dialog"));
		// Back and outside taps close the dialog without going through onClick, so the listener is
		// not told.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setContentView(ResUtils.getRes(context).getResLayoutID(
				"aa_orm_choose_dialog"));
		dContent = (TextView) findViewById(ResUtils.getRes(context)
				.getResIdID("dContent"));
		// Lets long content scroll inside the text view.
		dContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		dTitle = (TextView) findViewById(ResUtils.getRes(context)
				.getResIdID("dTitle"));
		dOk = (TextView) findViewById(ResUtils.getRes(context).getResIdID(
				"dOk"));
		dCancel = (TextView) findViewById(ResUtils.getRes(context).getResIdID(
				"dCancel"));
		// The title colour preference is optional. A string that Color.parseColor cannot read
		// throws, and the exception is printed, leaving the layout's own title colour.
		try {
			if (StringUtils
					.notNull(PreferCIUtils.getInstance(context).getDefaultTitleBarTitleColor()))
				dTitle.setTextColor(Color.parseColor(PreferCIUtils.getInstance(context).getDefaultTitleBarTitleColor()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		View view=findViewById(ResUtils.getRes(context).getResIdID(
		"dTitleLayout"));
		// The whole title bar is hidden, not just its text, when StringUtils.notNull rejects the
		// title.
		view.setVisibility(StringUtils.notNull(title)?View.VISIBLE:View.GONE);
		try {
			view.setBackgroundColor(Color.parseColor(PreferCIUtils.getInstance(context)
					.getDefaultTitleBarBg()));
		} catch (Exception e) {
			logger.e(e);
		}

		dOk.setOnClickListener(this);
		dCancel.setOnClickListener(this);
		// Only the content is parsed as HTML, so it may carry simple markup; the title and button
		// labels are set as plain text.
		dContent.setText(Html.fromHtml(content));
		dTitle.setText(title);
		dOk.setText(okText);
		dCancel.setText(cancelText);
	}

	public TextView getCancelTxt() {
		return dCancel;
	}

	public TextView getContentTxt() {
		return dContent;
	}

	public TextView getOKTxt() {
		return dOk;
	}
	public TextView getTitleTxt() {
		return dTitle;
	}
	@Override
	public void onClick(View v) {
		try {
			boolean dependent = false;
			// The buttons are told apart by view id. A click from any other view returns early and
			// leaves the dialog open.
			if (dOk.getId() == v.getId()) {
				if (listener != null)
					dependent = listener.onChooseDialog(this,
							DIALOG_OK);
			} else if (dCancel.getId() == v.getId()) {
				if (listener != null)
					dependent = listener.onChooseDialog(this,
							DIALOG_CANCEL);
			} else {
				return;
			}
			// A listener that returns true keeps the dialog open, for example to check something
			// first. With no listener, dependent stays false and the dialog closes. An exception
			// from the listener skips this step and is only logged.
			if (!dependent)
				dismiss();
		} catch (Exception e) {
			logger.e(e);
		}
	}

	public void setListener(OnChooseDialogListener listener) {
		this.listener = listener;
	}

}
