package com.zaldavan.orm.lib.ci.plugin.device.PermissionInternalUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Pair;

import java.util.List;

/**
 * Opens one of a vendor's settings screens.
 */
public class PermissionInternalUtils {

    /**
     * Starts the first (package, activity) pair that this device has; when none is there, the
     * app's own details screen opens instead.
     */
    public static void openComponents(List<Pair> components, Context context) throws Exception {
        PackageManager pm = context.getPackageManager();
        for (Pair pair : components) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName((String) pair.first, (String) pair.second));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (pm.resolveActivity(intent, 0) != null) {
                context.startActivity(intent);
                return;
            }
        }
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(details);
    }
}
