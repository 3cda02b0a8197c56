/*
 * Base for per-manufacturer strategies that open system settings screens. Subclasses supply the
 * auto-start and background component lists. The two open methods pass those lists, with the
 * stored context, to PermissionInternalUtils.openComponents. Each returns true if that call
 * completes and false if anything throws.
 */
package com.zaldavan.orm.lib.ci.plugin.device.MobileInfoUtils;

import android.content.Context;
import android.util.Pair;

import com.zaldavan.orm.lib.ci.plugin.device.PermissionInternalUtils.PermissionInternalUtils;
import com.zaldavan.orm.lib.ci.plugin.device.R;

import java.util.List;

public abstract class NavigateStrategy {

    /**
     * Private, so a subclass that needs a context must keep its own reference.
     */
    private Context context;

    public NavigateStrategy(Context context){
        this.context = context;
    }

    /**
     * 获取设备 autostart 的 Component
     */
    protected abstract List<Pair> getAutostartComponents();

    /**
     * 获取设备 backgrond 的 Component
     */
    protected abstract List<Pair> getBackgroundComponents();

    /**
     * Default tip, used by any subclass that does not override it.
     */
    public String getAutoStartTip(){
        return context.getString(R.string.cipdevice_auto_start_tip_default);
    }

    /**
     * 执行打开 自启设置 的操作
     */
    public boolean openAutoStartSettings(){
        // Any Exception, including one thrown by a subclass's list getter, turns into false rather
        // than reaching the caller.
        try {
            PermissionInternalUtils.openComponents(getAutostartComponents(), context);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 执行打开 后台 的操作
     */
    public boolean openBackgroundSettings(){
        try {
            PermissionInternalUtils.openComponents(getBackgroundComponents(), context);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
