/*
 * Stand-in for the AndPermission library (com.yanzhenjie.permission), which no registry here
 * serves. It has the calls PermissionUtils makes and answers them at once from the platform's own
 * permission state: every permission granted -> onSucceed, else onFailed with the denied ones.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    public static boolean hasPermission(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static class Request {
        private final Activity activity;
        private int requestCode;
        private String[] permissions = new String[0];
        private PermissionListener listener;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request callback(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No system dialog is shown and requestCode is only passed back, so any permission not
         * already granted always ends in onFailed.
         */
        public void start() {
            List<String> denied = new ArrayList<String>();
            for (String permission : permissions) {
                if (!hasPermission(activity, Arrays.asList(permission))) {
                    denied.add(permission);
                }
            }
            if (listener == null) return;
            if (denied.isEmpty()) {
                listener.onSucceed(requestCode, Arrays.asList(permissions));
            } else {
                listener.onFailed(requestCode, denied);
            }
        }
    }
}
