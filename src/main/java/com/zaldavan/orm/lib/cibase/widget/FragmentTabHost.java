package com.zaldavan.orm.lib.cibase.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;

import java.util.HashSet;
import java.util.Set;

/**
 * The support FragmentTabHost, taking also tabs without a fragment class (tabs that open another
 * app): choosing one tells the tab change listener and shows no fragment.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {
    private final Set<String> noFragmentTags = new HashSet<String>();
    private OnTabChangeListener listener;

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        if (clss == null) {
            noFragmentTags.add(tabSpec.getTag());
        }
        super.addTab(tabSpec, clss == null ? Fragment.class : clss, args);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        listener = l;
        super.setOnTabChangedListener(l);
    }

    @Override
    public void onTabChanged(String tabId) {
        if (noFragmentTags.contains(tabId)) {
            if (listener != null) listener.onTabChanged(tabId);
            return;
        }
        super.onTabChanged(tabId);
    }
}
