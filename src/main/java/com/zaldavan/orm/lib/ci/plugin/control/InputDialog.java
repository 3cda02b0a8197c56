/*
 * Builds the base input dialog through a private constructor and fills it from show()'s arguments,
 * putting resource strings in place of blank button labels. On OK it hands this subclass instance
 * to the callback, which can then read the text with getInputText.
 */
package com.zaldavan.orm.lib.ci.plugin.control;

import android.app.Activity;
import android.text.InputType;

import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;

/**
 * cipControl's input dialog: the base input dialog with a preset text, a hint, one or several
 * lines, and a callback when OK is pressed.
 */
public class InputDialog extends com.zaldavan.orm.base.ui.dialog.InputDialog {

    /**
     * Runs only on OK, with the dialog, so the entered text can be read from it.
     */
    public interface OnInputFinishCallback {
        void onInputFinish(InputDialog dialog);
    }

    private InputDialog(Activity activity, String title, String ok, String cancel) {
        super(activity, "", title, ok, cancel);
    }

    public static InputDialog show(Activity activity, int isMult, String value, String hint, String title,
                                   String okBtn, String cancelBtn, final OnInputFinishCallback callback) {
        ResUtils res = ResUtils.getRes(activity);
        final InputDialog dialog = new InputDialog(activity, StringUtils.nullToString(title),
                StringUtils.isNull(okBtn) ? res.getString("aa_orm_confirm") : okBtn,
                StringUtils.isNull(cancelBtn) ? res.getString("aa_orm_cancel") : cancelBtn);
        // The base dialog's message line gets "" from the constructor and is hidden, leaving just
        // the input.
        dialog.getContentTxt().setVisibility(android.view.View.GONE);
        dialog.getInputTxt().setText(StringUtils.nullToString(value));
        dialog.getInputTxt().setHint(StringUtils.nullToString(hint));
        // Only 1 means multi-line, shown at least 3 lines high; any other value gives a single
        // line.
        if (isMult == 1) {
            dialog.getInputTxt().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            dialog.getInputTxt().setMinLines(3);
        } else {
            dialog.getInputTxt().setSingleLine(true);
        }
        dialog.setListener(new com.zaldavan.orm.base.ui.dialog.InputDialog.OnChooseDialogListener() {
            @Override
            public boolean onChooseDialog(com.zaldavan.orm.base.ui.dialog.InputDialog d, int chooseType) {
                // Passes the captured subclass dialog rather than d, so the callback can reach
                // getInputText.
                if (chooseType == DIALOG_OK && callback != null) callback.onInputFinish(dialog);
                return false;
            }
        });
        dialog.show();
        return dialog;
    }

    public String getInputText() {
        return getInputTxt().getText().toString();
    }
}
