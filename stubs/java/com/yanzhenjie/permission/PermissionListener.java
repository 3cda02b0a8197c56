/*
 * Stand-in for the AndPermission library's PermissionListener (com.yanzhenjie.permission), which
 * no registry here serves: the callback that PermissionUtils hands to AndPermission.
 */
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionListener {
    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
