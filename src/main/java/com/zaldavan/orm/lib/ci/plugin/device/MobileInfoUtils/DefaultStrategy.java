/*
 * Fallback strategy for devices with no dedicated handling: both component lists are empty, and
 * the auto-start tip comes from the base class's default string resource.
 */
package com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils;

import android.content.Context;
import android.util.Pair;

import java.util.Collections;
import java.util.List;

public class DefaultStrategy extends NavigateStrategy {

    public DefaultStrategy(Context context){
        super(context);
    }

    @Override
    protected List<Pair> getAutostartComponents() {
        return Collections.emptyList();
    }

    @Override
    protected List<Pair> getBackgroundComponents() {
        return Collections.emptyList();
    }
}
