/*
 * Strategy for LETV devices that supplies one auto-start activity and one background-management
 * activity, and replaces the default auto-start tip with a vendor-specific string.
 */
package com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils;

import android.content.Context;
import android.util.Pair;

import com.zaldavan.orm.lib.ci.plugin.device.R;

import java.util.Arrays;
import java.util.List;

public class LetvNavigateStrategy extends NavigateStrategy {

    /**
     * Each Pair holds two strings: a package name and the activity class name inside it.
     */
    private static final List<Pair> autostartComponents = Arrays.asList(
            Pair.create("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
    );

    private static final List<Pair> backgroundComponents = Arrays.asList(
            Pair.create("com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity")
    );

    @Override
    protected List<Pair> getAutostartComponents() {
        return autostartComponents;
    }

    @Override
    protected List<Pair> getBackgroundComponents() {
        return backgroundComponents;
    }

    /**
     * The base class keeps its context private, so this override resolves the string resource
     * through the context2 copy stored by the one-argument constructor.
     */
    @Override
    public String getAutoStartTip(){
        return context2.getString(R.string.cipdevice_auto_start_tip_letv);
    }

    private Context context2;

    protected LetvNavigateStrategy() {
        super(null);
    }

    public LetvNavigateStrategy(Context context) {
        super(context);
        context2 = context;
    }
}
