package com.zaldavan.orm.base.ui.page;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialog fragments, hosted by a BaseFragmentActivity.
 */
public class BaseDialogFragment extends DialogFragment {

    public BaseFragmentActivity getRLActivity() {
        return (BaseFragmentActivity) getActivity();
    }
}
