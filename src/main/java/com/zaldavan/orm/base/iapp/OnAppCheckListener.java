/*
 * A plugin's check before the first page, reporting through listener.
 */
package com.zaldavan.orm.base.iapp;

import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;

public interface OnAppCheckListener {
    void onAppCheck(BaseFragmentActivity activity, OnPluginCheckOverListener listener);
}
