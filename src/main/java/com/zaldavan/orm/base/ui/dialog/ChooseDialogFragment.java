/*
 * Wraps ChooseDialog in a dialog fragment, so its texts are kept in the fragment's argument
 * Bundle. newInstance stores the content, title and button labels, with blanks for any that are
 * left out. onCreateDialog builds the dialog once through getCssDialog, which swaps blanks for the
 * prompt, confirm and cancel string resources. The listener is held on the fragment and is passed
 * to the dialog only when the dialog is built.
 */
package com.zaldavan.orm.base.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.ui.page.BaseDialogFragment;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;

@NotProguard

public class ChooseDialogFragment extends BaseDialogFragment {
    /**
     * Cached after the first getCssDialog call. Later calls return the same dialog, with its
     * original texts and listener.
     */
    private ChooseDialog dialog = null;
    ChooseDialog.OnChooseDialogListener listener;



    public static ChooseDialogFragment newInstance(String content) {
        return newInstance(content, "", "", "");
    }


    public static ChooseDialogFragment newInstance(String content, String title) {
        return newInstance(content, title, "", "");
    }


    public static ChooseDialogFragment newInstance(String content, String title, String ok) {
        return newInstance(content, title, ok, "");
    }

    /**
     * @param content 内容
     * @param title   标题
     * @param ok      确定名称
     * @param cancel  取消名称
     */
    public static ChooseDialogFragment newInstance(String content, String title, String ok, String cancel) {
        ChooseDialogFragment f = new ChooseDialogFragment();
        Bundle b = new Bundle();
        b.putString("content", content);
        b.putString("title", title);
        b.putString("ok", ok);
        b.putString("cancel", cancel);
        f.setArguments(b);
        return f;
    }

    public ChooseDialog getCssDialog(Activity activity) {
        if (dialog == null) {
            String content = getArguments().getString("content");
            String title = getArguments().getString("title");
            String ok = getArguments().getString("ok");
            String cancel = getArguments().getString("cancel");
            ChooseDialog cDialog = null;
            // Unlike ChooseDialog's own constructors, a missing title falls back to the prompt
            // string instead of staying empty.
            if (StringUtils.isNull(title))
                title = ResUtils.getRes(activity).getString(
                        "aa_orm_prompt");
            if (StringUtils.isNull(ok))
                ok = ResUtils.getRes(activity).getString(
                        "aa_orm_confirm");
            if (StringUtils.isNull(cancel))
                cancel = ResUtils.getRes(activity).getString(
                        "aa_orm_cancel");
            cDialog = new ChooseDialog(activity,content ,title ,ok,cancel);
            dialog = cDialog;
            // Only the listener set at this moment is used, so setListener must be called before
            // the dialog is first created.
            cDialog.setListener(listener);
        }
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle b) {
        return getCssDialog(getRLActivity());
    }

    /**
     * The listener is not stored in the arguments Bundle, so a fragment that the system recreates
     * has none until this is called again.
     */
    public void setListener(ChooseDialog.OnChooseDialogListener listener) {
        this.listener = listener;
    }
}
