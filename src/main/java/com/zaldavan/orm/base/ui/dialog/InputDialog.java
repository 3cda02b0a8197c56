/*
 * Shows a dialog with a message, a text input and OK/Cancel buttons, built from named resources
 * looked up through ResUtils. The shorter constructors fill in missing labels from the confirm and
 * cancel string resources, then delegate to the five-argument one. Button clicks go through
 * onClick to an optional listener. The listener receives the dialog itself, so it can read the
 * typed text through getInputTxt before the dialog closes. If it returns true, the dialog stays
 * open.
 */
package com.zaldavan.orm.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

@NotProguard
@SuppressWarnings("deprecation")
public class InputDialog extends Dialog implements View.OnClickListener {
	public static final int DIALOG_OK = 1;
	public static final int DIALOG_CANCEL = 0;
	private TextView dContent;
	private TextView dTitle;
	private TextView dOk;
	private TextView dCancel;
	/**
	 * Found under the id name dInput. Callers read what was typed through getInputTxt, for example
	 * inside the listener callback.
	 */
	private EditText dEditText;
	/**
	 * Uses its own OnChooseDialogListener type, separate from ChooseDialog's, because the callback
	 * passes an InputDialog.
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
		@NotProguard
		boolean onChooseDialog(InputDialog dialog, int chooseType);
	}

	public InputDialog(Context context, String content) {
		this(context, content, "", ResUtils.getRes(context).getString("aa_orm_confirm"),
				ResUtils.getRes(context).getString("aa_orm_cancel"));
	}

	public InputDialog(Context context, String content, String title) {
		this(context, content, title, ResUtils.getRes(context).getString("aa_orm_confirm"),
				ResUtils.getRes(context).getString("aa_orm_cancel"));
	}

	public InputDialog(Context context, String content, String title, String okText) {
		this(context, content, title, okText, ResUtils.getRes(context).getString("aa_orm_cancel"));
	}


	public InputDialog(Context context, String content, String title, String okText,
	                   String cancelText) {
		super(context, ResUtils.getRes(context).getResStyleID("aa_orm_my_dialog"));
		// Back and outside taps close the dialog without calling the listener, so in that case the
		// listener never sees the input.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setContentView(ResUtils.getRes(context).getResLayoutID("aa_orm_input_dialog"));
		dContent = (TextView) findViewById(ResUtils.getRes(context).getResIdID("dContent"));
		dContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		dTitle = (TextView) findViewById(ResUtils.getRes(context).getResIdID("dTitle"));
		dOk = (TextView) findViewById(ResUtils.getRes(context).getResIdID("dOk"));
		dCancel = (TextView) findViewById(ResUtils.getRes(context).getResIdID("dCancel"));
		dEditText = (EditText) findViewById(ResUtils.getRes(context).getResIdID("dInput"));
		View titleLayout = findViewById(ResUtils.getRes(context).getResIdID("dTitleLayout"));
		// Unlike ChooseDialog, the title text colour preference is not applied here; only the
		// bar's background colour is set.
		titleLayout.setVisibility(StringUtils.notNull(title) ? View.VISIBLE : View.GONE);
		// If Color.parseColor cannot read the background preference, the error is logged and the
		// layout's own background stays.
		try {
			titleLayout.setBackgroundColor(Color.parseColor(PreferCIUtils.getInstance(context)
					.getDefaultTitleBarBg()));
		} catch (Exception e) {
			logger.e(e);
		}

		dOk.setOnClickListener(this);
		dCancel.setOnClickListener(this);
		// Only the message is parsed as HTML; the title and labels are plain text.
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
	public EditText getInputTxt() {
		return dEditText;
	}

	public TextView getOKTxt() {
		return dOk;
	}

	public TextView getTitleTxt() {
		return dTitle;
	}

	@Override
	public void onClick(View v) {
		boolean dependent = false;
		// The routing is the same as in ChooseDialog, but there is no try block, so an exception
		// thrown by the listener propagates out of onClick.
		if (dOk.getId() == v.getId()) {
			if (listener != null) {
				dependent = listener.onChooseDialog(this, DIALOG_OK);
			}
		} else if (dCancel.getId() == v.getId()) {
			if (listener != null) {
				dependent = listener.onChooseDialog(this, DIALOG_CANCEL);
			}
		} else {
			return;
		}
		// With no listener, or one that returns false, the dialog closes. For example, OK can
		// return true while the input is empty to keep the dialog open.
		if (!dependent)
			dismiss();
	}

	public void setListener(OnChooseDialogListener listener) {
		this.listener = listener;
	}

}
