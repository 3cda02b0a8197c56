/*
 * Shows alert, confirm and prompt dialogs on the host activity for script calls and reports each
 * outcome through execJs under a fixed callback name per kind. Each public entry point passes its
 * positional string array to a private builder. The builder fills missing positions with "",
 * dismisses the earlier dialog of the same kind held in its field, configures a new one and shows
 * it. The three fields are the shared state, so at most one dialog of each kind is referenced at a
 * time. onDestroy dismisses and clears all three.
 */
package com.zaldavan.orm.lib.ci.plugin;

import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.ui.dialog.ChooseDialog;
import com.zaldavan.orm.base.ui.dialog.InputDialog;
import com.zaldavan.orm.base.utils.StringUtils;

/**
 * 弹出式提示框
 * 
 */
public class CIPDialog extends CIPlugin {

	/**
	 * The last dialog built for each kind. They are null before first use and after onDestroy, and
	 * are replaced on every new call of that kind.
	 */
	ChooseDialog alertDialog, confirmDialog;
	InputDialog promptDialog;

	public CIPDialog(CIInterface cci) {
		super(cci);
	}

	@Override
	public String getPluginName() {
		return "cipDialog";
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public boolean onDestroy() {
		// Dismisses each dialog still referenced and clears its field so a later call starts
		// fresh. Unlike the other lifecycle hooks here, it returns true.
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		if (promptDialog != null) {
			promptDialog.dismiss();
			promptDialog = null;
		}
		return true;
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public boolean onResume() {
		return false;
	}

	private void showAlert(String[] args) {
		// args must be non-null because its length is read directly. Missing positions stay "", so
		// a one-element array gives an alert with the message and the fixed default title.
		String msg = "";
		String title = "";
		if (args.length >= 1)
			msg = args[0];
		if (args.length >= 2)
			title = args[1];
		// Dismisses the previous alert before building a new one, so a repeated call never leaves
		// two alerts referenced by this plugin.
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		// "提示" is the fixed default title. It is replaced below only when a title argument is
		// given.
		alertDialog = new ChooseDialog(this.cipCxt.getCIActivity(),
				StringUtils.nullToString(msg), "提示");
		alertDialog.setCancelable(false);
		// The message is left-aligned and the cancel button hidden, so the alert offers a single
		// button.
		alertDialog.getContentTxt().setGravity(Gravity.LEFT);
		alertDialog.getCancelTxt().setVisibility(View.GONE);
		// The title is parsed as HTML, for example "<b>Note</b>" shows bold. Any exception while
		// parsing or setting it is printed, and the default title stays.
		if (!StringUtils.isNull(title))
			try {
				alertDialog.getTitleTxt().setText(Html.fromHtml(title));
			} catch (Exception e) {
				e.printStackTrace();
			}
		alertDialog
				.setListener(new com.zaldavan.orm.base.ui.dialog.ChooseDialog.OnChooseDialogListener() {
					@Override
					public boolean onChooseDialog(ChooseDialog dialog,
							int choose) {
						// Both branches send "", so the script learns only that the alert closed,
						// not which button was pressed.
						if (choose == ChooseDialog.DIALOG_OK)
							execJs("cipDialog.cbAlert", "");
						else {
							execJs("cipDialog.cbAlert", "");
						}
						return false;
					}
				});
		// The cancel path also dismisses and sends the same callback, so the script receives
		// cbAlert however the dialog closes.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				execJs("cipDialog.cbAlert", "");
			}
		});
		alertDialog.show();
	}

	private void showConfirm(String[] args) {
		String msg = "";
		String title = "";
		String btnLabel1 = "";
		String btnLabel2 = "";
		// For example, {"Delete?", "<b>Warn</b>", "Yes", "No"} gives message "Delete?", a bold
		// title, OK labelled "Yes" and cancel labelled "No". Blank labels keep the dialog's own
		// text.
		if (args.length >= 1)
			msg = args[0];
		if (args.length >= 2)
			title = args[1];
		if (args.length >= 3)
			btnLabel1 = args[2];
		if (args.length >= 4)
			btnLabel2 = args[3];
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		confirmDialog = new ChooseDialog(this.cipCxt.getCIActivity(),
				StringUtils.nullToString(msg), "提示");
		confirmDialog.setCancelable(false);
		if (!StringUtils.isNull(title))
			try {
				confirmDialog.getTitleTxt().setText(Html.fromHtml(title));
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (!StringUtils.isNull(btnLabel1))
			confirmDialog.getOKTxt().setText(btnLabel1);
		if (!StringUtils.isNull(btnLabel2))
			confirmDialog.getCancelTxt().setText(btnLabel2);
		confirmDialog
				.setListener(new com.zaldavan.orm.base.ui.dialog.ChooseDialog.OnChooseDialogListener() {
					@Override
					public boolean onChooseDialog(ChooseDialog dialog,
							int choose) {
						// Sends "1" only for the OK choice. Any other choice, or a cancel, sends
						// "0".
						if (choose == ChooseDialog.DIALOG_OK)
							execJs("cipDialog.cbConfirm", "1");
						else {
							execJs("cipDialog.cbConfirm", "0");
						}
						return false;
					}
				});
		confirmDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						execJs("cipDialog.cbConfirm", "0");
					}
				});
		confirmDialog.show();
	}

	private void showPrompt(String[] args) {
		String msg = "";
		String btnLabel1 = "";
		String btnLabel2 = "";
		String title = "";
		String input = "";
		String defaultText = "";
		// The positions differ from confirm: [1] pre-fills the field, [2] is only a hint, [3] is
		// the title, and [4] and [5] are the button labels.
		if (args.length >= 1)
			msg = args[0];
		if (args.length >= 2)
			defaultText = args[1];
		if (args.length >= 3)
			input = args[2];
		if (args.length >= 4)
			title = args[3];
		if (args.length >= 5)
			btnLabel1 = args[4];
		if (args.length >= 6)
			btnLabel2 = args[5];
		if (promptDialog != null) {
			promptDialog.dismiss();
			promptDialog = null;
		}
		// The raw title argument goes to the constructor, "" when absent, instead of the fixed
		// "提示" that alert and confirm use.
		promptDialog = new InputDialog(this.cipCxt.getCIActivity(),
				StringUtils.nullToString(msg), title);
		promptDialog.setCancelable(false);
		if (!StringUtils.isNull(defaultText))
			promptDialog.getInputTxt().setText(defaultText);
		if (!StringUtils.isNull(input))
			promptDialog.getInputTxt().setHint(input);
		if (!StringUtils.isNull(title))
			try {
				promptDialog.getTitleTxt().setText(Html.fromHtml(title));
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (!StringUtils.isNull(btnLabel1))
			promptDialog.getOKTxt().setText(btnLabel1);
		if (!StringUtils.isNull(btnLabel2))
			promptDialog.getCancelTxt().setText(btnLabel2);
		promptDialog
				.setListener(new com.zaldavan.orm.base.ui.dialog.InputDialog.OnChooseDialogListener() {
					@Override
					public boolean onChooseDialog(InputDialog dialog,
							int choose) {
						// OK sends the field text trimmed, so "  abc " becomes "abc". Cancel and
						// dismiss send "", the same as an empty entry.
						if (choose == InputDialog.DIALOG_OK) {
							execJs("cipDialog.cbPrompt",
									StringUtils.nullToString(dialog
											.getInputTxt().getText().toString()
											.trim()));
						} else {
							execJs("cipDialog.cbPrompt", "");
						}
						return false;
					}
				});
		promptDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						execJs("cipDialog.cbPrompt", "");
					}
				});
		promptDialog.show();
	}

	/**
	 * 警告框
	 * 
	 * @param args
	 *            [0](alertMsg),[1](alertTitle)
	 */
	@NotProguard
	@ORMPluginInteface
	public void alert(String[] args, CIArgs ciArgs) {
		showAlert(args);
	}

	/**
	 * 确定取消框
	 * 
	 * @param args
	 *            [0](confirmMsg),[1](confirmTitle),[2](labelOK),[3](labelCancel)
	 */
	@NotProguard
	@ORMPluginInteface
	public void confirm(String[] args, CIArgs ciArgs) {
		showConfirm(args);
	}

	/**
	 * 输入框
	 * 
	 * @param args
	 *            [0](messageprompt),[1](defaultValue),[2](inputPrompt),[3](
	 *            promptTitle),[4](labelOK),[5](labelCancel)
	 */
	@NotProguard
	@ORMPluginInteface
	public void prompt(String[] args, CIArgs ciArgs) {
		showPrompt(args);
	}

}
