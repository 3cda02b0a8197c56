/*
 * Checks runtime permission grants through ContextCompat against the application context and
 * reports whether any permission in a given set is still denied.
 */
package cn.org.bjca.wsecx.soft;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 *
 * @ClassName: PermissionsChecker
 * @Description: 检查权限工具类
 */
public class PermissionsChecker {

	private final Context mContext;

	public PermissionsChecker(Context context) {
		mContext = context.getApplicationContext();
	}

	// / 判断该权限是否已授权
	//是否没有授权
	private boolean lacksPermission(String permission) {
		return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
	}

	//是否有没有授权权限
	public boolean lacksPermissions(String... permissions) {
		// Stops at the first denied permission. With no arguments the loop never runs and the
		// result is false.
		for (String permission : permissions) {
			if (lacksPermission(permission)) {
				return true;
			}
		}
		return false;
	}
}
