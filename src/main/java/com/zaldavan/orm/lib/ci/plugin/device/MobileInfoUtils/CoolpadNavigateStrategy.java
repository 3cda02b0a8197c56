package com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils;

import android.content.Context;
import android.util.Pair;

import com.zaldavan.orm.lib.ci.plugin.device.R;

import java.util.Arrays;
import java.util.List;

public class CoolpadNavigateStrategy extends NavigateStrategy {

    /**
     * (package name, activity class name) of this vendor's auto-start manager screens, tried in
     * order.
     */
    private static final List<Pair> autostartComponents = Arrays.asList(
            Pair.create("com.yulong.android.security", "com.yulong.android.seccenter.tabbarmain")
    );

    /**
     * Same form as above, naming this vendor's background-app manager screens.
     */
    private static final List<Pair> backgroundComponents = Arrays.asList(
            Pair.create("com.yulong.android.security", "com.yulong.android.security.ui.activity.dataprotection.BackgroundAppManagerActivity")
    );

    private final Context context2;

    public CoolpadNavigateStrategy(Context context) {
        super(context);
        context2 = context;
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
        return context2.getString(R.string.cipdevice_auto_start_tip_coolpad);
    }
}
