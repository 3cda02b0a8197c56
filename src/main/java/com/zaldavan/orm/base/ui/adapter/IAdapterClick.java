package com.zaldavan.orm.base.ui.adapter;

import android.view.View;

/**
 * Taps on an IAdapter row: position is the row's TagBean position.
 */
public abstract class IAdapterClick {
    public abstract void onAdapterViewClick(View view, int position, int childPosition, int groupPosition);

    public void onAdapterViewLongClick(View view, int position, int childPosition, int groupPosition) {
    }
}
