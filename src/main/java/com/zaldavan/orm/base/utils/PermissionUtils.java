/*
 * Requests Android runtime permissions through AndPermission and reports the outcome to a
 * PermissionGrant callback. Each permission is named by a REQUESTCODE constant, whose index maps
 * to a manifest permission. requestPermission and requestMultiPermission both go through
 * requestAndPermission. It sends the constant's own index as the request code for one permission,
 * or CODE_MULTI_PERMISSION's index for several. Results from the library callback or from
 * requestPermissionsResult are turned back into constants with getEnum by ordinal, so every index
 * must equal its ordinal. Denials on the result path go through handleDenied, which may show a
 * toast whose resource name sits at the same index in requestErrorMsg.
 */
package com.zaldavan.orm.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限处理工具
 */

@NotProguard
@SuppressWarnings("ALL")
public class PermissionUtils {

    /**
     * 权限回调接口
     */
    @NotProguard
    public interface PermissionGrant {
        /**
         * 申请成功
         */
        void onPermissionGranted(REQUESTCODE requestCode);
        /**
         * 申请失败
         */
        void onPermissionDenied(REQUESTCODE requestCode);
        /**
         * 该接口可设置使用默认异常回调处理
         * @return boolean
         */
        boolean isDefaultHandleDenied();
    }

    /**
     * 请求权限
     */
    private static void requestAndPermission(final Activity activity, final PermissionGrant grant, final REQUESTCODE... requestCodes) {
        // A null varargs array ends the call with no callback to grant. An empty array passes this
        // check and starts a request with no permissions.
        if(null == requestCodes){
            return;
        }
        try {
            // A lone code uses its own index as the request code (CODE_CAMERA gives 4), while two
            // or more use 9, so the callbacks below can map it back with getEnum.
            int requestCode = REQUESTCODE.CODE_MULTI_PERMISSION.getIndex();
            if(requestCodes.length==1){
                requestCode = requestCodes[0].getIndex();
            }
            List<String> permissionList = new ArrayList<String>();
            for (int i = 0; i < requestCodes.length; i++) {
                // getPermission returns null for CODE_MULTI_PERMISSION, so passing that constant
                // adds a null entry here.
                permissionList.add(requestCodes[i].getPermission());
            }

            logger.e("========requestAndPermission==========>"+"requestAndPermission");

            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
           AndPermission.with(activity)
                   .requestCode(requestCode)
                   .permission(permissions)
                   .callback(new PermissionListener() {
                       @Override
                       public void onSucceed(int requestCode, List<String> grantPermissions) {
                           // Success is checked again against the activity's actual grants; if any
                           // returned permission is still missing, the request is reported as
                           // denied.
                           if(AndPermission.hasPermission(activity,grantPermissions)){
                              grant.onPermissionGranted(getEnum(REQUESTCODE.class,requestCode));
                           }else {
                               grant.onPermissionDenied(getEnum(REQUESTCODE.class,requestCode));
                           }
                       }

                       @Override
                       public void onFailed(int requestCode, List<String> deniedPermissions) {
                          // This path calls onPermissionDenied directly and bypasses handleDenied,
                          // so no default toast is shown whatever isDefaultHandleDenied returns.
                          grant.onPermissionDenied(getEnum(REQUESTCODE.class,requestCode));
                       }
                   })
                   .start();
        } catch (Exception e) {
            // Any exception while building or starting the request is only logged, and grant
            // receives no callback.
            logger.e(e);
        }
    }

    /**
     * 检查权限是否开启
     */
    private static boolean checkPermission(Activity activity, String permission) {
        // On Android M and later on Xiaomi devices, a permission counts as on only when its app-op
        // mode is MODE_ALLOWED and it is also granted; noteOp checks against this app's uid and
        // package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "Xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {// 小米
            String permissionToOp = AppOpsManagerCompat.permissionToOp(permission);// 获取权限的操作码
            if (permissionToOp == null) {  // 没有对应操作码的权限不用判断
                return true;
            }
            int noteOp = AppOpsManagerCompat.noteOp(activity, permissionToOp, android.os.Process.myUid(), activity.getPackageName());
            // 操作码允许且权限已授予才算开启
            if (noteOp == AppOpsManagerCompat.MODE_ALLOWED && ActivityCompat.checkSelfPermission(activity,
                    permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            // On other devices checkSelfPermission alone decides, and a RuntimeException from it
            // leaves the result false.
            boolean checkPermission = false;
            try {
                checkPermission = (ActivityCompat.checkSelfPermission(activity,
                        permission) == PackageManager.PERMISSION_GRANTED);
            } catch (RuntimeException e) {
            }
            return checkPermission;
        }
    }

    /**
     * Maps an int back to a constant by ordinal: val 4 gives CODE_CAMERA, and a value outside 0..9
     * throws ArrayIndexOutOfBoundsException.
     */
    public static <T> T getEnum(Class<T> enumClass, int val) {
        // 按序号得到枚举对象：
        T obj = enumClass.getEnumConstants()[val];
        return obj;
    }

    /**
     *  批量权限申请
     * @param action 响应的Activity
     * @param requestCodes 请求的权限类型
     * @param grant  权限接口回调
     */
    public static void requestMultiPermission(final Activity action, REQUESTCODE[] requestCodes, final PermissionGrant grant) {
        requestAndPermission(action,grant,requestCodes);
    }

    /**
     * 处理申请结果
     * @params requestCode 请求权限时的
     * @params permissions 请求的权限
     * @params grantResults 结果
     */
    public static void requestPermissionsResult(final Activity action, final int requestCode
            , @NonNull String[] permissions, @NonNull int[] grantResults, PermissionGrant grant)
    {
        // Codes outside 0..9, the ten slots of requestPermissions, are ignored with no callback; a
        // code of 100 returns here.
        if (null == action) {
            return;
        }
        if(requestCode < 0){
            return;
        }
        if(requestCode >= requestPermissions.length){
            return;
        }

        // Index 9 marks a batch, which requestMultiResult judges entry by entry.
        if(requestCode == REQUESTCODE.CODE_MULTI_PERMISSION.getIndex()){
            requestMultiResult(action, permissions, grantResults,grant);
            return;
        }
        // A single request counts as granted only with exactly one result equal to
        // PERMISSION_GRANTED. An empty grantResults array, as for an interrupted request, takes
        // the denial path.
        if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            grant.onPermissionGranted(getEnum(REQUESTCODE.class, requestCode));
        }else {
            handleDenied(grant, action, getEnum(REQUESTCODE.class, requestCode));
        }
    }

    /**
     * 请求异常信息
     */
    private static final String[] requestErrorMsg = {
            "aa_orm_error_record_audio",
            "aa_orm_error_get_accounts",
            "aa_orm_error_read_phone_state",
            "aa_orm_error_call_phone",
            "aa_orm_error_camera",
            "aa_orm_error_access_fine_location",
            "aa_orm_error_access_coarse_location",
            "aa_orm_error_read_external_storage",
            "aa_orm_error_write_external_storage"
    };

    /**
     * 单个请求权限
     * @param action 当前 Activity
     * @param requestCode 当前权限的常量
     * @param grant 权限回调接口
     */
    public static void requestPermission(final Activity action, REQUESTCODE requestCode, final PermissionGrant grant) {
        requestAndPermission(action,grant,requestCode);
    }

    /**
     * All or nothing: if even one grantResults entry is not granted, the whole
     * CODE_MULTI_PERMISSION request is denied. grantResults must be at least as long as
     * permissions.
     */
    private static void requestMultiResult(Activity activity, String[] permissions, int[] grantResults, PermissionGrant grant) {
        if (null == activity) {
            return;
        }
        // An empty permissions array returns with no callback at all.
        if (permissions.length == 0) {
            return;
        }
        final Map<String, Integer> perms = new HashMap<String, Integer>();
        final ArrayList<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        if (deniedPermissions.size() == 0) {
            grant.onPermissionGranted(REQUESTCODE.CODE_MULTI_PERMISSION);
        } else {
            handleDenied(grant, activity, REQUESTCODE.CODE_MULTI_PERMISSION);
        }
    }

    /**
     * The optional toast comes first, and onPermissionDenied is delivered afterwards in every
     * case.
     */
    private static void handleDenied(PermissionGrant grant, Activity activity, REQUESTCODE requestCode) {
        if (grant.isDefaultHandleDenied()) {
            try {
                // The message resource is picked from requestErrorMsg by the same index. Any
                // failure in the lookup or the toast is caught and logged, so the denial callback
                // still runs.
                String errorMsgName = requestErrorMsg[requestCode.getIndex()];
                String msg = ResUtils.getRes(activity).getString(errorMsgName);
                RLToast.showRLToast(activity, msg);
            } catch (Exception e) {
                logger.e(e);
            }
        }
        grant.onPermissionDenied(requestCode);
    }

    /**
     * 请求权限头
     */
    private static final String[] requestPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "MULTI"
    };

    /**
     * 拨打电话权限
     */
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;

    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * 照相权限
     */
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;

    /**
     * 读取联系人
     */
    public static final String PERMISSION_READ_CONTACTS = Manifest.permission.READ_CONTACTS;

    /**
     * 定位权限
     */
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;

    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * 获取机器码
     */
    public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    /**
     *获取音频录音
     */
    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * This is separate from the enum: requests use CODE_MULTI_PERMISSION.getIndex(), which is 9,
     * not this value.
     */
    public static final int CODE_MULTI_PERMISSION = 100;

    /**
     * 权限请求码
     */
    public enum REQUESTCODE{
       /** 音频录音 */
        CODE_RECORD_AUDIO(0),
        /** 读取联系人*/
        CODE_READ_CONTACTS(1),
        /** 读取机器码*/
        CODE_READ_PHONE_STATE(2),
        /** 直接拨打电话*/
        CODE_CALL_PHONE(3),
        /** 调用相机操作*/
        CODE_CAMERA(4),
        /** 获取精准地址 */
        CODE_ACCESS_FINE_LOCATION(5),
        /** 获取地址权限 */
        CODE_ACCESS_COARSE_LOCATION(6),
        /** 读取手机内存 */
        CODE_READ_EXTERNAL_STORAGE(7),
        /** 写入手机内存 */
        CODE_WRITE_EXTERNAL_STORAGE(8),
        /** 批量申请权限 */
        CODE_MULTI_PERMISSION(9);
         /**
          * The index is at once the request code, the ordinal used by getEnum and the position in
          * requestErrorMsg and requestPermissions, so the constants must keep this order with
          * indexes 0..9.
          */
         public int index;
         REQUESTCODE(int index){
             this.index = index;
         }

        public int getIndex() {
            return index;
        }

        /**
         * 根据索引返回权限名称
         * @return 返回权限名称
         */

        public String getPermission(){
            // Index 9 has no case and falls through to null.
            switch (index){
                case 0 : { return Manifest.permission.RECORD_AUDIO;}
                case 1 : { return Manifest.permission.READ_CONTACTS;}
                case 2 : { return Manifest.permission.READ_PHONE_STATE;}
                case 3 : { return Manifest.permission.CALL_PHONE;}
                case 4 : { return Manifest.permission.CAMERA;}
                case 5 : { return  Manifest.permission.ACCESS_FINE_LOCATION;}
                case 6 : { return Manifest.permission.ACCESS_COARSE_LOCATION;}
                case 7 : { return Manifest.permission.READ_EXTERNAL_STORAGE;}
                case 8 : { return Manifest.permission.WRITE_EXTERNAL_STORAGE;}
            }
            return null;
        }
    }


}
