/*
 * Base list adapter holding the rows, an inflater and one IAdapterClick. The row count follows the
 * list and is 0 when the list is null, and item ids are the positions. Subclasses tie a row view
 * to the click handler by storing a TagBean on the view, whose position is read back when the view
 * is tapped.
 */
package com.zaldavan.orm.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of rows; subclasses build the row views and hand their taps to
 * the IAdapterClick through setAdapterItemClick / setAdapterItemLongClick.
 */
public abstract class IAdapter<T extends List<?>> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected T datas;
    protected IAdapterClick adapterClick;

    public IAdapter(Context context, IAdapterClick adapterClick, T datas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.adapterClick = adapterClick;
        this.datas = datas;
    }

    /**
     * The list reference is swapped and the view redrawn; without notifyDataSetChanged the list
     * view would keep drawing the old rows.
     */
    public void updateData(T datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The position comes from the view's tag at tap time, not from this call, so a recycled view
     * that is tagged again reports its new row. Click and long click share the view's one tag, so
     * the last TagBean set wins for both.
     */
    protected void setAdapterItemClick(View view, TagBean tag) {
        if (view == null) return;
        view.setTag(tag);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterClick != null) {
                    TagBean bean = (TagBean) v.getTag();
                    adapterClick.onAdapterViewClick(v, bean.position, 0, 0);
                }
            }
        });
    }

    protected void setAdapterItemLongClick(View view, TagBean tag) {
        if (view == null) return;
        view.setTag(tag);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false with no handler leaves the long press unconsumed.
                if (adapterClick == null) return false;
                TagBean bean = (TagBean) v.getTag();
                adapterClick.onAdapterViewLongClick(v, bean.position, 0, 0);
                return true;
            }
        });
    }
}
