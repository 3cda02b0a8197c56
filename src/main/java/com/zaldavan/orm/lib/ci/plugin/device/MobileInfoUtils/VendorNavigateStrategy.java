package com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils;

import android.content.Context;
import android.util.Pair;

import java.util.List;

/**
 * A maker's auto-start and background-app manager screens, each a list of (package name, activity
 * class name) pairs tried in order, and the tip that guides the user there.
 */
abstract class VendorNavigateStrategy extends NavigateStrategy {

    private final Context context2;
    private final int tip;
    private final List<Pair> autostartComponents;
    private final List<Pair> backgroundComponents;

    VendorNavigateStrategy(Context context, int tip, List<Pair> autostartComponents,
                           List<Pair> backgroundComponents) {
        super(context);
        this.context2 = context;
        this.tip = tip;
        this.autostartComponents = autostartComponents;
        this.backgroundComponents = backgroundComponents;
    }

    @Override
    protected List<Pair> getAutostartComponents() {
        return autostartComponents;
    }

    @Override
    protected List<Pair> getBackgroundComponents() {
        return backgroundComponents;
    }

    @Override
    public String getAutoStartTip() {
        return context2.getString(tip);
    }
}
