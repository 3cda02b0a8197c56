/*
 * Wraps LoadingDialog in a dialog fragment, so the fragment manager shows it and builds it again
 * through onCreateDialog when the activity is recreated.
 */
package com.zaldavan.orm.base.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.zaldavan.orm.base.ui.page.BaseDialogFragment;

/**
 * The loading dialog as a dialog fragment.
 */
public class LoadingDialogFragment extends BaseDialogFragment {

    public static LoadingDialogFragment newInstance() {
        return new LoadingDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new LoadingDialog(getActivity());
    }
}
