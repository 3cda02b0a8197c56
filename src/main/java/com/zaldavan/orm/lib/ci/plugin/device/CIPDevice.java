/*
 * Exposes Android device features to JavaScript as a plugin: each annotated public method takes
 * string parameters from the web side, and most answer twice, by returning a string and by calling
 * a cipDevice.* JS callback through execJs. Reads such as volume, brightness, network type and
 * device identifiers go to private helpers. Those that need a runtime permission reply only from
 * the grant callbacks and return "" at once. The volume, audio-mode, brightness and always-bright
 * entry points post their work to the activity's UI thread. The class keeps three pieces of state,
 * a receiver flag, a lazily fetched vibrator and a reusable wake lock, and onDestroy releases each
 * of them.
 */
package com.zaldavan.orm.lib.ci.plugin.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.http.NetworkUtil;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.utils.DeviceUtils;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.base.utils.PermissionUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.plugin.device.PermissionInternalUtils.PermissionHelper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统功能管理
 *
 */
public class CIPDevice extends CIPlugin {

    /**
     * Set once the connectivity receiver is registered. registerConnectReceiver checks it to avoid
     * registering twice, and onDestroy checks it before unregistering, since unregistering a
     * receiver that was never registered throws.
     */
    private boolean receiverRegistered = false;
    /**
     * Fetched lazily on the first vibrate call and kept so cancelVibration can stop the same
     * service object; onDestroy clears it.
     */
    private Vibrator vibrator;
    /**
     * Created on first use by handleSetScreenAlwaysBright and then reused, so turning the feature
     * off releases the same lock that turning it on acquired; onDestroy releases it if it is still
     * held.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * The bridge object is handed to CIPlugin; every method below reaches the activity and web
     * view through the inherited cipCxt.
     */
    public CIPDevice(CIInterface ciWebView) {
        super(ciWebView);
    }

    /**
     * methods 必须写　@ORMPluginInteface  @NotProguard
     * 以下对应cip.js方法
     */

    /**
     * 判断系统功能（GPS、蓝牙、网络）是否开启
     *
     * @return 1:开 0:关
     */
    @ORMPluginInteface
    @NotProguard
    public String isFunctionEnable(String[] params, CIArgs pluginArgs) {

        // params[0] names the feature; the "1" or "0" answer is returned and also sent to
        // cipDevice.cbIsFunctionEnable.
        return checkFunctionEnabled(params);

    }

    /**
     * 获取指定信息
     *
     * @param params id   查询类型：见注释
     */
    @ORMPluginInteface
    @NotProguard
    public String getInfo(String[] params, CIArgs pluginArgs) {

        // Only the network type id gets a meaningful synchronous return; other ids answer through
        // cipDevice.cbGetInfo, some only after a permission prompt.
        return queryInfo(params);

    }

    /**
     * 开启监听网络连接状态
     *
     * @param params
     */
    @ORMPluginInteface
    @NotProguard
    public void startListenConnectChange(String[] params, CIArgs pluginArgs) {
        // Registration is idempotent, so every call after the first does nothing.
        registerConnectReceiver(params);
    }

    /**
     * 获取操作系统
     *
     * @param params
     */
    @ORMPluginInteface
    @NotProguard
    public String getOSName(String[] params, CIArgs pluginArgs) {
        // The fixed name is both pushed to the JS callback and returned, the pattern most getters
        // here follow.
        execJs("cipDevice.cbGetOSName", "Android");
        return "Android";
    }

    /**
     * 约定设置、获取音量时取值范围都为0~1
     *
     * @param params value 0-1
     */
    @ORMPluginInteface
    @NotProguard
    public void setVolume(final String[] params, final CIArgs pluginArgs) {
        // The change is posted to the UI thread, so this returns before the volume is applied, and
        // bad input is reported by toast rather than by a return value.
        cipCxt.getCIActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleSetVolume(params, pluginArgs);
            }
        });
    }

    /**
     * Runs on whichever thread calls it; setVolume is the entry that routes it through the UI
     * thread.
     */
    @ORMPluginInteface
    @NotProguard
    public void handleSetVolume(String[] params, CIArgs pluginArgs) {
        setVolumeLevel(params);
    }

    /**
     * Answers with the music stream level on the 0–1 scale, synchronously and via
     * cipDevice.cbGetVolume.
     */
    @ORMPluginInteface
    @NotProguard
    public String getVolume(String[] params, CIArgs pluginArgs) {

        return getVolumeLevel();
    }

    /**
     * Only opens the system auto-start settings through PermissionHelper; params are ignored and
     * nothing is reported back.
     */
    @ORMPluginInteface
    @NotProguard
    public void autoStart(String[] params, CIArgs pluginArgs) {
        requestAutoStart(params);
    }

    /**
     * Opens the background-running settings page via PermissionHelper; it does not touch the wake
     * lock used by setScreenAlwaysBright.
     */
    @ORMPluginInteface
    @NotProguard
    public void preventSleep(String[] params, CIArgs pluginArgs) {
        enableSleepPrevention(params);
    }

    /**
     * The tip text comes from PermissionHelper and is returned only when params is non-empty.
     */
    @ORMPluginInteface
    @NotProguard
    public String getAutoStartTips(String[] params, CIArgs pluginArgs) {

        return fetchAutoStartTips(params);
    }

    /**
     * Answers with the same text as getAutoStartTips, since both go through fetchAutoStartTips.
     */
    @ORMPluginInteface
    @NotProguard
    public String getPreventSleepTips(String[] params, CIArgs pluginArgs) {

        return fetchAutoStartTips(params);
    }

    @ORMPluginInteface
    @NotProguard
    public void setScreenBrightness(final String[] params, final CIArgs pluginArgs) {
        // Window attributes are changed on the UI thread, so the brightness is applied after this
        // method returns.
        cipCxt.getCIActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setScreenBrightnessLevel(params);
            }
        });
    }

    /**
     * 判断系统是否支持运行时权限（Android 6.0及以上）
     *
     * @param params
     * @return
     */
    @ORMPluginInteface
    @NotProguard
    public String isPermissionEnable(String[] params, CIArgs pluginArgs) {
        // Compares SDK_INT with M (API 23), where runtime permissions start; the answer goes to
        // the callback and is also returned.
        return checkPermissionSupport(params);
    }

    @ORMPluginInteface
    @NotProguard
    public String openSetting(String[] params, CIArgs pluginArgs) {

        // Returns "1" when a settings activity could be started and "0" otherwise.
        return openSettingPage(params);
    }

    @ORMPluginInteface
    @NotProguard
    public void vibrate(String[] params, CIArgs pluginArgs) {
        // params[0] is the vibration length in milliseconds.
        vibrateFor(params);
    }

    @ORMPluginInteface
    @NotProguard
    public void cancelVibrate(String[] params, CIArgs pluginArgs) {
        // Stops any running vibration. onDestroy calls this with null arguments, which works
        // because the params are never read.
        cancelVibration(params);
    }

    @ORMPluginInteface
    @NotProguard
    public void setAudioCategory(String[] params, CIArgs pluginArgs) {

        /**
         * 设置audio模式：1为通话模式，其他为普通模式
         */
        cipCxt.getCIActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The mode is parsed and applied on the UI thread; a bad argument shows the toast
                // there.
                setAudioMode(params);
            }
        });

    }

    /**
     * 获取设备信息
     *
     * @param params
     * @param pluginArgs
     */
    @ORMPluginInteface
    @NotProguard
    public void getDeviceInfo(final String[] params, final CIArgs pluginArgs) {
        // The result arrives only through cipDevice.cbGetDeviceInfo, after the phone-state
        // permission request resolves.
        fetchDeviceInfo(params);
    }

    @ORMPluginInteface
    @NotProguard
    public void setScreenAlwaysBright(final String[] params, final CIArgs pluginArgs) {
        cipCxt.getCIActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both creating and toggling the wake lock happen on the UI thread.
                handleSetScreenAlwaysBright(params, pluginArgs);
            }
        });

    }

    /**
     * 截屏
     */
    @ORMPluginInteface
    @NotProguard
    public String screenCapture(String[] params, CIArgs pluginArgs) {

        // Returns the same JSON that is sent to cipDevice.cbScreenCapture, or "" on failure.
        return captureScreen(params);
    }

    /**
     * 屏幕亮度值，取值范围0~1
     *
     * @param params
     * @return 0~1之间的亮度值
     */
    @ORMPluginInteface
    @NotProguard
    public String getScreenBrightness(String[] params, CIArgs pluginArgs) {

        // Reads the system brightness setting rather than the window attribute, so after a
        // setScreenBrightness whose settings write was refused, the two can differ.
        return getScreenBrightnessValue();
    }

    @ORMPluginInteface
    @NotProguard
    public void openWiFiInterface(String[] params, CIArgs pluginArgs) {
        cipCxt.getCIActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opening Wi-Fi settings is posted to the UI thread and reports nothing back.
                openWifiSettings();
            }
        });
    }

    /**
     * Undoes what this plugin may have started: the connectivity receiver, a held wake lock and
     * any ongoing vibration. Returns true.
     */
    @Override
    public boolean onDestroy() {
        if (receiverRegistered) {
            cipCxt.getCIActivity().unregisterReceiver(receiver);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        cancelVibrate(null, null);
        vibrator = null;
        return true;
    }

    /**
     * onPause, onResume and onCreate do no work here and return false.
     */
    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public String getPluginName() {
        // Same prefix that every execJs callback name in this class uses.
        return "cipDevice";
    }

    // 获取系统的震动功能
    private void vibrateFor(String[] params) {
        // An empty params does nothing. A non-numeric duration, or a SecurityException from the
        // vibrator service, ends in the invalid-params toast.
        if (params.length > 0) {
            try {
                if (vibrator == null) {
                    vibrator = (Vibrator) cipCxt.getCIActivity().getSystemService(Context.VIBRATOR_SERVICE);
                }
                vibrator.vibrate(Integer.parseInt(params[0]));
            } catch (SecurityException | NumberFormatException e) {
                showInvalidParamsToast();
            }
        }
    }

    /**
     * Only cancels once vibrate has run, because the service is fetched lazily there; a
     * SecurityException is ignored.
     */
    private void cancelVibration(String[] params) {
        if (vibrator != null) {
            try {
                vibrator.cancel();
            } catch (SecurityException e) {

            }
        }
    }

    private void setAudioMode(String[] params) {

        // A missing argument is reported by toast and nothing changes.
        if (params == null || params.length < 1) {
            showInvalidParamsToast();
            return;
        }

        int mode;
        try {
            mode = Integer.parseInt(params[0]);
            // Only exactly 1 selects in-call mode; any other integer, such as 0 or 2, falls back
            // to normal mode.
            if (mode != 1) {
                mode = 0;
            }
        } catch (NumberFormatException e) {
            showInvalidParamsToast();
            return;
        }

        AudioManager audioManager = (AudioManager) cipCxt.getCIActivity().getSystemService(Context.AUDIO_SERVICE);

        if (mode == 0) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    private void setVolumeLevel(String[] params) {
        if (params == null || params.length < 1) {
            showInvalidParamsToast();
            return;
        }

        double value;
        try {
            value = Double.parseDouble(params[0]);
        } catch (NumberFormatException e) {
            showInvalidParamsToast();
            return;
        }

        // Values outside 0–1 are rejected rather than clamped; 0 and 1 themselves are accepted.
        if (value < 0 || value > 1) {
            showInvalidParamsToast();
            return;
        }

        AudioManager audioManager = (AudioManager) cipCxt.getCIActivity().getSystemService(Context.AUDIO_SERVICE);
        // Scales the fraction to the stream's own step count and truncates: with a maximum of 15
        // and value 0.5, 7.5 becomes 7.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The flags show the system volume panel and play the feedback sound for the change.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * value), AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    //获取音量
    private String getVolumeLevel() {
        AudioManager audioManager = (AudioManager) cipCxt.getCIActivity().getSystemService(Context.AUDIO_SERVICE);
        // Current level over maximum level for the music stream, e.g. 7 of 15 gives 0.4666….
        double value = (double) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Rounded half-up to two places, so 0.4666… is reported as 0.47; the string form drops
        // trailing zeros, so a half level reads "0.5".
        value = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        execJs("cipDevice.cbGetVolume", value + "");

        return value + "";
    }

    private void setScreenBrightnessLevel(String[] params) {
        if (params == null || params.length < 1) {
            showInvalidParamsToast();
            return;
        }

        float value;
        try {
            value = Float.parseFloat(params[0]);
        } catch (NumberFormatException e) {
            showInvalidParamsToast();
            return;
        }

        // Out-of-range values are refused without touching the window or the setting.
        if (value < 0 || value > 1) {
            showInvalidParamsToast();
            return;
        }

        Activity activity = cipCxt.getCIActivity();
        // The attributes are read, changed and written back with setAttributes; changing the
        // object alone does not update the window.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value;
        activity.getWindow().setAttributes(lp);
        // Window brightness affects only this activity. The system setting uses 0–255, so 0.5 is
        // stored as 127. Writing it needs the app to be allowed to modify system settings.
        // Without that permission the window brightness still applies.
        try {
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (value * 255));
        } catch (SecurityException e) {
            logger.e(e);
        }
    }

    //获取屏幕亮度
    private String getScreenBrightnessValue() {
        int value;
        try {
            // Reads the system setting on its 0–255 scale; if it cannot be read, 255 is assumed,
            // which reports as 1.0.
            value = Settings.System.getInt(cipCxt.getCIActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            value = 255;
            e.printStackTrace();
        }

        // Converts to 0–1 and rounds to two places: 128/255 = 0.50196 becomes 0.5.
        double showValue = (double) value * 1.0 / 255;
        showValue = new BigDecimal(showValue).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        execJs("cipDevice.cbGetScreenBrightness", showValue + "");

        return showValue + "";
    }

    /**
     * Any integer other than 1 turns the feature off. A non-integer argument shows the toast and
     * leaves the wake lock untouched.
     */
    @ORMPluginInteface
    @NotProguard
    @SuppressWarnings("deprecation")
    public void handleSetScreenAlwaysBright(String[] params, CIArgs pluginArgs) {

        if (params == null || params.length < 1) {
            showInvalidParamsToast();
            return;
        }

        int enable;

        try {
            enable = Integer.parseInt(params[0]);
            if (enable != 1) {
                enable = 0;
            }
        } catch (NumberFormatException e) {
            showInvalidParamsToast();
            return;
        }


        // 复用同一个WakeLock，保证关闭时释放的是之前获取的锁
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) cipCxt.getCIActivity().getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen fully on and is deprecated, hence the suppressed
            // warning on this method.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
            // With reference counting off, one release undoes any number of acquire calls, so
            // repeated "1" requests still need only one "0".
            wakeLock.setReferenceCounted(false);
        }

        if (enable == 1) {
            wakeLock.acquire();
        } else {
            wakeLock.release();
        }
    }

    private void openWifiSettings() {
        // Starts the system Wi-Fi settings screen through the plugin's startActivity.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    private WifiManager getWifiManager() {
        try {
            // Any exception while fetching the service yields null, which isWifiAvailable and
            // getMacAddress treat as Wi-Fi being unavailable.
            Context appContext = cipCxt.getCIActivity().getApplicationContext();
            WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            return wifiManager;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 判断是否支持wifi
    private String isWifiAvailable() {
        // Reports "1" whenever the Wi-Fi service object can be obtained; it does not check whether
        // Wi-Fi is switched on.
        WifiManager wifiManager = getWifiManager();

        if (wifiManager != null) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * True only when a default adapter exists and is switched on, so a device without Bluetooth
     * gives false. Static because it uses no plugin state.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the active network to a code: 0 for none, unavailable or a type other than Wi-Fi or
     * mobile; 1 for Wi-Fi; 2, 3 or 4 for mobile by subtype group; -1 for a mobile subtype outside
     * the listed groups. checkFunctionEnabled treats 0 and -1 as no network.
     */
    private int getNetworkType2() {
        try {
            ConnectivityManager manager = (ConnectivityManager) cipCxt.getCIActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return 0;
            }
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // No active network, or one the system marks unavailable, counts as 0.
            if (networkInfo == null || !networkInfo.isAvailable()) {
                return 0;
            }
            int nType = networkInfo.getType();
            switch (nType) {
                case ConnectivityManager.TYPE_WIFI:
                    return 1;
                case ConnectivityManager.TYPE_MOBILE:
                    int netType;
                    // The telephony subtype picks the group; e.g. an LTE connection yields 4 and
                    // HSPA yields 3.
                    netType = ((TelephonyManager) cipCxt.getCIActivity().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
                    switch (netType) {
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            return 2;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            return 3;
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            return 4;
                        default:
                            return -1;
                    }
                default:
                    return 0;
            }
        } catch (SecurityException e) {
            // A missing network-state permission ends in the toast and 0, the same as no network.
            showInvalidParamsToast();
            return 0;
        }
    }

    /**
     * Active only after registerConnectReceiver. Each connectivity broadcast is forwarded to
     * cipDevice.onConnectChange as "1" or "0".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {// 连接状态改变

                // getNetworkInfo runs with the broadcast's context before the connected flag is
                // read. The JS side gets "1" when NetworkUtil reports a connection and "0"
                // otherwise.
                NetworkUtil.getNetworkInfo(context);

                if (NetworkUtil.getIS_CONNECTED()) {
                    execJs("cipDevice.onConnectChange", "1");
                    logger.e("网络已连接");
                } else {
                    execJs("cipDevice.onConnectChange", "0");
                    logger.e("网络已断开");
                }
            }
        }
    };

    /**
     * Probes by actually opening the default camera and releasing it at once. A failure to open,
     * including a camera held elsewhere, reports "0" and shows the toast.
     */
    private String isCameraAvailable() {
        // 检测当前手机是否存在相机:
        boolean flag = false;
        try {
            Camera mCamera = Camera.open();
            if (mCamera != null) {
                flag = true;
                // 释放Camera:
                mCamera.release();
            }
        } catch (Exception e) {
            showInvalidParamsToast();
        }

        if (flag) {
            return "1";
        } else {
            return "0";
        }
    }

    private void registerConnectReceiver(String[] params) {

        if (receiverRegistered) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // The receiver is registered on the activity, which is why onDestroy unregisters it there.
        cipCxt.getCIActivity().registerReceiver(receiver, filter);

        receiverRegistered = true;
    }

    /**
     * Dispatches on the numeric id in params[0]. The network type id is answered at once both
     * ways. Camera, storage and phone-state ids first request a runtime permission and answer
     * later from its callbacks. All other ids are computed immediately and sent to the callback.
     * Every path except the network type returns "", and an empty params does nothing.
     */
    private String queryInfo(String[] params) {
        if (params.length > 0) {
            // id is final so the permission callbacks can capture it; a non-numeric argument
            // throws NumberFormatException out of this method.
            final int id = Integer.valueOf(params[0]);

            if (id == INFO_ID_NETWORK_TYPE) {
                try {
                    // The callback receives the id alongside the value, so one JS handler can
                    // serve every id.
                    execJs("cipDevice.cbGetInfo", "" + id, getNetworkType2() + "");
                    return getNetworkType2() + "";
                } catch (Exception e) {
                    logger.e(e);
                    return "";
                }

            } else if (id == INFO_ID_IS_SUPPORT_CAMERA) {
                // Denial still sends an empty value to the callback, so the JS side always hears
                // back. Returning true from isDefaultHandleDenied opts into the helper's default
                // denial handling.
                requestPermission(PermissionUtils.REQUESTCODE.CODE_CAMERA,
                        new PermissionUtils.PermissionGrant() {

                            @Override
                            public void onPermissionGranted(PermissionUtils.REQUESTCODE requestCode) {
                                execJs("cipDevice.cbGetInfo", "" + id, isCameraAvailable());
                            }

                            @Override
                            public void onPermissionDenied(PermissionUtils.REQUESTCODE requestCode) {
                                execJs("cipDevice.cbGetInfo", "" + id, "");
                            }

                            @Override
                            public boolean isDefaultHandleDenied() {
                                return true;
                            }
                        });
                return "";
            } else if (id == INFO_ID_IS_SUPPORT_SDCARD) {
                // The free-space byte count from getFreeDiskSize is sent only after read-storage
                // permission is granted.
                requestPermission(PermissionUtils.REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
                        new PermissionUtils.PermissionGrant() {

                            @Override
                            public void onPermissionGranted(PermissionUtils.REQUESTCODE requestCode) {
                                execJs("cipDevice.cbGetInfo", "" + id, getFreeDiskSize());
                            }

                            @Override
                            public void onPermissionDenied(PermissionUtils.REQUESTCODE requestCode) {
                                execJs("cipDevice.cbGetInfo", "" + id, "");
                            }

                            @Override
                            public boolean isDefaultHandleDenied() {
                                return true;
                            }
                        });
            } else if (id == INFO_ID_DEVICE_ID
                    || id == INFO_ID_SIM_ID
                    || id == INFO_ID_MOBILE
                    || id == INFO_ID_IMEI
                    || id == INFO_ID_IMSI
            ) {
                // These five ids share the phone-state permission. IMEI and IMSI both answer with
                // DeviceUtils.getUUID, the same value as the UUID id. Denial goes to errorCallback
                // rather than to an empty cbGetInfo.
                requestPermission(PermissionUtils.REQUESTCODE.CODE_READ_PHONE_STATE,
                        new PermissionUtils.PermissionGrant() {

                            @Override
                            public void onPermissionGranted(PermissionUtils.REQUESTCODE requestCode) {
                                String outValue = null;
                                if (params.length > 0) {
                                    switch (id) {
                                        case INFO_ID_MOBILE:
                                            outValue = getPhoneNumber();
                                            break;
                                        case INFO_ID_IMEI:
                                        case INFO_ID_IMSI:
                                            outValue = DeviceUtils.getUUID(cipCxt.getCIActivity());
                                            break;
                                        case INFO_ID_DEVICE_ID:
                                            outValue = getDeviceId();
                                            break;
                                        case INFO_ID_SIM_ID:
                                            outValue = getSimSerial();
                                            break;
                                    }

                                    logger.e("id : " + id + "---outValue---" + outValue);
                                    execJs("cipDevice.cbGetInfo", "" + id, outValue);
                                } else {
                                    errorCallback("getInfo", "error args");
                                }

                            }

                            @Override
                            public void onPermissionDenied(PermissionUtils.REQUESTCODE requestCode) {
                                errorCallback("getInfo", "error args");
                            }

                            @Override
                            public boolean isDefaultHandleDenied() {
                                return true;
                            }
                        });
            } else {
                // These ids need no runtime permission. An id that matches no case, e.g. 99, sends
                // a null value to the callback.
                String outValue = null;
                if (params.length > 0) {
                    switch (id) {
                        case INFO_ID_MAC_ADDRESS:
                            outValue = getMacAddress();
                            break;
                        case INFO_ID_SCREEN_RESOLUTION:
                            outValue = getScreenResolution();
                            break;
                        case INFO_ID_PHONE_TYPE://android  :3
                            outValue = "3";
                            break;
                        case INFO_ID_IS_SUPPORT_BLUE_TOOTH:
                            outValue = isBluetoothSupported();
                            break;
                        case INFO_ID_IS_SUPPORT_WIFI:
                            outValue = isWifiAvailable();
                            break;
                        case INFO_ID_IS_SUPPORT_GPS:
                            outValue = isLocationAvailable();
                            break;
                        case INFO_ID_CPU_INFO:
                            outValue = getCpuMaxFreq();
                            break;
                        case INFO_ID_IS_SUPPORT_3G:
                            outValue = isMobileNetworkConnected();
                            break;
                        case INFO_ID_UUID:
                            outValue = DeviceUtils.getUUID(cipCxt.getCIActivity());
                            break;
                        case INFO_ID_OS_VERSION:
                            outValue = "Android " + android.os.Build.VERSION.RELEASE;
                            break;
                        case INFO_ID_DEVICE_BRAND:
                            outValue = Build.MANUFACTURER;
                            break;
                        case INFO_ID_DEVICE_MODEL:
                            outValue = Build.MODEL;
                            break;
                        case INFO_ID_NETWORK_TYPE:
                            outValue = getNetworkType2() + "";
                            break;
                        case INFO_ID_KEYBOARD_TYPE:
                            outValue = getKeyboardType();
                            break;
                        case INFO_ID_SCREEN_TYPE:
                            outValue = getTouchScreenType();
                            break;
                        case INFO_ID_SIM_OPERATOR://不用权限实现
                            outValue = getSimOperator();
                            break;
                        default:
                            break;
                    }
                    logger.e("id : " + id + "---outValue---" + outValue);
                    execJs("cipDevice.cbGetInfo", "" + id, outValue);
                } else {
                    errorCallback("getInfo", "error args");
                }
            }
        }
        return "";
    }

    /**
     * Once phone-state permission is granted, builds one JSON object of identifiers and display
     * details. If building it throws, or permission is denied, the callback gets an empty string
     * instead.
     */
    private void fetchDeviceInfo(String[] params) {
        requestPermission(PermissionUtils.REQUESTCODE.CODE_READ_PHONE_STATE,
                new PermissionUtils.PermissionGrant() {

                    @Override
                    public void onPermissionGranted(PermissionUtils.REQUESTCODE requestCode) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // ODID carries DeviceUtils.getUUID, the same value getInfo returns for
                            // the UUID id.
                            jsonObject.put("ODID", DeviceUtils.getUUID(cipCxt.getCIActivity()));
                            jsonObject.put("MOBILE", getPhoneNumber());
                            jsonObject.put("MAC_ADDRESS", getMacAddress());
                            jsonObject.put("MODEL", android.os.Build.MODEL);
                            jsonObject.put("OS", "Android " + android.os.Build.VERSION.RELEASE);
                            jsonObject.put("WINDOWSIZE", getScreenResolution());
                            jsonObject.put("MANUFACTURER", Build.MANUFACTURER);
                            logger.e("---getDeviceInfo---" + jsonObject.toString());
                            execJs("cipDevice.cbGetDeviceInfo", jsonObject.toString());
                        } catch (Exception e) {
                            logger.e(e);
                            execJs("cipDevice.cbGetDeviceInfo", "");
                        }


                    }

                    @Override
                    public void onPermissionDenied(PermissionUtils.REQUESTCODE requestCode) {
                        execJs("cipDevice.cbGetDeviceInfo", "");
                    }

                    @Override
                    public boolean isDefaultHandleDenied() {
                        return true;
                    }
                });
    }

    private void requestAutoStart(String[] params) {
        PermissionHelper helper = PermissionHelper.getInstance(cipCxt.getCIActivity());
        helper.openAutoStartSettings();
    }

    private void enableSleepPrevention(String[] params) {
        PermissionHelper helper = PermissionHelper.getInstance(cipCxt.getCIActivity());
        helper.openBackgroundSettings();
    }

    /**
     * Maps a type to a settings action: GPS to location sources, BLUETOOTH to Bluetooth, NETWORK
     * to data roaming, and null or anything else to the main settings page. Matching is
     * case-sensitive here, unlike checkFunctionEnabled, which upper-cases first.
     */
    private boolean openSystemSettings(String type) {
        Intent intent = new Intent();
        String action;

        if (StringUtils.isNull(type)) {
            action = Settings.ACTION_SETTINGS;
        } else if (type.equals("GPS")) {
            action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
        } else if (type.equals("BLUETOOTH")) {
            action = Settings.ACTION_BLUETOOTH_SETTINGS;
        } else if (type.equals("NETWORK")) {
            action = Settings.ACTION_DATA_ROAMING_SETTINGS;
        } else {
            action = Settings.ACTION_SETTINGS;
        }
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Any failure to launch, including no activity for that action on the device, is logged
        // and reported as false instead of thrown.
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            logger.e(e);
            return false;
        } catch (Exception e) {
            logger.e(e);
            return false;
        }
    }

    /**
     * type stays "" for the callback when no argument is given, while settingType stays null so
     * openSystemSettings opens the main settings page. The callback gets the requested type and
     * "1" or "0".
     */
    private String openSettingPage(String[] params) {
        String type = "";
        String settingType;
        if (params != null && params.length >= 1) {
            type = params[0];
            settingType = params[0];
        } else {
            settingType = null;
        }
        boolean opened = openSystemSettings(settingType);
        execJs("cipDevice.cbOpenSetting", type, opened ? "1" : "0");
        if (opened) {
            return "1";
        }
        return "0";
    }

    private String fetchAutoStartTips(String[] params) {
        // A null or empty params returns "" without a callback; otherwise the helper's tip goes to
        // cipDevice.cbGetAutoStartTips and is returned.
        if (params != null && params.length > 0) {
            PermissionHelper helper = PermissionHelper.getInstance(cipCxt.getCIActivity());
            String tip = helper.getAutoStartTip();
            execJs("cipDevice.cbGetAutoStartTips", tip);
            return tip;
        }
        return "";
    }

    private String checkFunctionEnabled(String[] params) {
        // Upper-casing first means "gps" and "GPS" both match.
        String type = StringUtils.nullToString(params[0]).toUpperCase();
        boolean enabled;
        if (type.equals("GPS")) {
            enabled = DeviceUtils.isGPSEnable(cipCxt.getCIActivity());
        } else if (type.equals("BLUETOOTH")) {
            enabled = isBluetoothEnabled();
        } else if (type.equals("NETWORK")) {
            int networkType = getNetworkType2();
            // For NETWORK, Wi-Fi (1) or any grouped mobile code counts as enabled; 0 and -1 do
            // not.
            enabled = networkType != 0 && networkType != -1;
        } else {
            // An unknown type goes to errorCallback and returns "0" without the cbIsFunctionEnable
            // callback.
            errorCallback("isFunctionEnable", "error params");
            return "0";
        }
        execJs("cipDevice.cbIsFunctionEnable", type, enabled ? "1" : "0");
        if (enabled) {
            return "1";
        }
        return "0";
    }

    private String checkPermissionSupport(String[] params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            execJs("cipDevice.cbIsPermissionEnable", "1");
            return "1";
        } else {
            execJs("cipDevice.cbIsPermissionEnable", "0");
            return "0";
        }
    }

    /**
     * Ids accepted as params[0] by getInfo; queryInfo branches on them, and the id is echoed back
     * as the first argument of cipDevice.cbGetInfo.
     */
    private static final int INFO_ID_CPU_INFO = 0;
    private static final int INFO_ID_OS_VERSION = 1;
    private static final int INFO_ID_DEVICE_BRAND = 2;
    private static final int INFO_ID_KEYBOARD_TYPE = 3;
    private static final int INFO_ID_IS_SUPPORT_BLUE_TOOTH = 4;
    private static final int INFO_ID_IS_SUPPORT_WIFI = 5;
    private static final int INFO_ID_IS_SUPPORT_CAMERA = 6;
    private static final int INFO_ID_IS_SUPPORT_GPS = 7;
    private static final int INFO_ID_IS_SUPPORT_3G = 8;
    private static final int INFO_ID_SCREEN_TYPE = 9;
    private static final int INFO_ID_DEVICE_ID = 10;
    private static final int INFO_ID_UUID = 11;
    private static final int INFO_ID_PHONE_TYPE = 12;
    private static final int INFO_ID_NETWORK_TYPE = 13;
    private static final int INFO_ID_IS_SUPPORT_SDCARD = 14;
    private static final int INFO_ID_SIM_OPERATOR = 15;
    private static final int INFO_ID_MAC_ADDRESS = 16;
    private static final int INFO_ID_DEVICE_MODEL = 17;
    private static final int INFO_ID_SCREEN_RESOLUTION = 18;
    private static final int INFO_ID_SIM_ID = 19;
    private static final int INFO_ID_IMEI = 20;
    private static final int INFO_ID_IMSI = 21;
    private static final int INFO_ID_MOBILE = 22;

    /**
     * Undefined or no keys gives "0", QWERTY or 12-key gives "1", and any other configuration
     * value gives null.
     */
    private String getKeyboardType() {
        String outValue;
        switch (cipCxt.getCIActivity().getResources().getConfiguration().keyboard) {
            case Configuration.KEYBOARD_UNDEFINED:
            case Configuration.KEYBOARD_NOKEYS:
                outValue = "0";
                break;
            case Configuration.KEYBOARD_QWERTY:
            case Configuration.KEYBOARD_12KEY:
                outValue = "1";
                break;
            default:
                outValue = null;
                break;
        }


        return outValue;
    }

    /**
     * Finger or stylus touch gives "1"; no touch and any unlisted value give "0".
     */
    private String getTouchScreenType() {
        String outValue;
        switch (cipCxt.getCIActivity().getResources().getConfiguration().touchscreen) {
            case Configuration.TOUCHSCREEN_NOTOUCH:
                outValue = "0";
                break;
            case Configuration.TOUCHSCREEN_FINGER:
            case Configuration.TOUCHSCREEN_STYLUS:
                outValue = "1";
                break;
            default:
                outValue = "0";
                break;
        }

        return outValue;
    }

    /**
     * Returns the telephony device id, or "unknown" when the service or id is missing; the
     * SecurityException path also logs and shows the toast.
     */
    private String getDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) cipCxt.getCIActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getDeviceId() != null)
                return tm.getDeviceId();
        } catch (SecurityException e) {
            logger.e(e);
            showInvalidParamsToast();
            return "unknown";
        }


        return "unknown";
    }

    /**
     * Reads the line number only when a device id is available. Starting from "", the result
     * passes through StringUtils.nullToString whether it was read, skipped or interrupted by a
     * SecurityException.
     */
    private String getPhoneNumber() {
        String mPhoneNum = "";
        try {
            TelephonyManager tm = (TelephonyManager) cipCxt.getCIActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getDeviceId() != null)
                mPhoneNum = tm.getLine1Number();
        } catch (SecurityException e) {
            logger.e(e);
            showInvalidParamsToast();
        }

        return StringUtils.nullToString(mPhoneNum);
    }

    //获取sim卡运营商
    private String getSimOperator() {
        // Names come only from the network operator code while the SIM is ready: a few fixed codes
        // map to fixed names and others fall back to the SIM operator name. An absent SIM gives
        // the fixed no-card text, and any other SIM state leaves "unKnown".
        String name = "unKnown";
        TelephonyManager mTelephonyManager = (TelephonyManager) cipCxt.getCIActivity().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = mTelephonyManager.getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            String simOperator = mTelephonyManager.getNetworkOperator();
            if (simOperator.equals("46000") || simOperator.equals("46002")) {
                // 中国移动
                name = "中国移动";

            } else if (simOperator.equals("46001")) {
                // 中国联通
                name = "中国联通";

            } else if (simOperator.equals("46003")) {
                // 中国电信
                name = "中国电信";
            } else {
                // 其他运营商
                name = mTelephonyManager.getSimOperatorName();
            }
        } else if (simState == TelephonyManager.SIM_STATE_ABSENT) {
            name = "1:没插卡";
        }
        return name;
    }

    /**
     * Returns the SIM serial, or "unknown" when the service or serial is missing; a
     * SecurityException shows the toast and also gives "unknown".
     */
    private String getSimSerial() {

        try {
            String serialNumber = "unknown";
            TelephonyManager tm = (TelephonyManager) cipCxt.getCIActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getSimSerialNumber() != null)
                serialNumber = tm.getSimSerialNumber();
            return serialNumber;
        } catch (SecurityException e) {
            showInvalidParamsToast();
        }

        return "unknown";
    }

    private String getMacAddress() {
        String mac = "unKnown";
        try {
            // Above API 22 the wlan0 interface is read directly; older versions ask WifiManager
            // for the connection info. An exception leaves mac as it was, starting from "unKnown".
            if (Build.VERSION.SDK_INT > 22) {
                mac = getWlanMacAddress();
            } else {
                WifiManager wifiManager = getWifiManager();
                if (wifiManager == null) {
                    return mac;
                }
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null) {
                    return mac;
                }
                mac = wifiInfo.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mac;
    }

    // 获取手机分辨率
    private String getScreenResolution() {

        // Fills metrics from the default display and formats them as width*height, e.g.
        // "1080*1920".
        DisplayMetrics metrics = new DisplayMetrics();
        cipCxt.getCIActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    //判断是否支持蓝牙
    private String isBluetoothSupported() {
        boolean res;

        // Only checks that a default adapter exists, through a reflective call to the static
        // getDefaultAdapter; unlike isBluetoothEnabled it ignores whether Bluetooth is on. Any
        // reflection failure reports "0".
        try {
            if (Build.VERSION.SDK_INT >= 5) {
                Class<?> localClass = Class.forName("android.bluetooth.BluetoothAdapter");
                Method localMethod = localClass.getMethod("getDefaultAdapter", new Class[0]);
                res = localMethod.invoke(localClass, new Object[0]) != null;
            } else {
                res = false;
            }
        } catch (Exception e) {
            res = false;
            logger.e(e);
        }

        return res ? "1" : "0";
    }

    //判断是否支持定位
    private String isLocationAvailable() {
        // Reports "1" whenever the location service exists; it does not check whether any provider
        // is enabled.
        try {
            LocationManager lm = (LocationManager) cipCxt.getCIActivity().getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return "0";
            }
            return "1";
        } catch (SecurityException e) {
            showInvalidParamsToast();
            return "0";
        }
    }

    //判断数据网络是否开启
    private String isMobileNetworkConnected() {
        // "1" only when the active network is mobile; an active Wi-Fi network or no active network
        // gives "0".
        try {
            ConnectivityManager cm = (ConnectivityManager) cipCxt.getCIActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return "1";
                    } else {
                        return "0";
                    }
                }
            }
        } catch (SecurityException e) {
            showInvalidParamsToast();
        }


        return "0";
    }

    /**
     * Searches the interfaces for the one named wlan0 and formats its hardware address as
     * colon-separated upper-case hex pairs, so six bytes become a 17-character string. Returns ""
     * when there is no such interface, it has no address, or enumeration throws.
     */
    private static String getWlanMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    // Drops the colon appended after the last byte.
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }

        } catch (Exception ex) {
            logger.e(ex);
        }
        return "";
    }

    /**
     * Description: 获取Cpu的最大频率
     *
     * @return
     */
    private static String getCpuMaxFreq() {
        // Reads cpu0's maximum-frequency file through a cat subprocess, collecting output in
        // 24-byte reads that are concatenated and trimmed. Any failure gives "".
        String str = "";
        ProcessBuilder cmd;
        try {
            String[] args = {"/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);
            java.lang.Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];

            while (in.read(re) != -1) {
                str = str + new String(re);
            }
            in.close();
        } catch (Exception ex) {
            logger.e(ex);
            str = "";
        }
        return str.trim();
    }

    /**
     * Free space on primary external storage in bytes when it is mounted, e.g. 1000 available
     * blocks of 4096 bytes give "4096000"; any other storage state gives "0".
     */
    private String getFreeDiskSize() {
        String sdcard = Environment.getExternalStorageState();
        if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            String sdPath = path.getAbsolutePath();
            logger.d(new StringBuilder()
                    .append("getRestDiskSize() sdPath:").append(sdPath)
                    .toString());
            StatFs sf = new StatFs(sdPath);
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // Both factors are long, so the product does not overflow int on large volumes.
            long restSize = availCount * blockSize;
            return "" + restSize;
        }

        return "0";
    }

    /**
     * Default capture type: 0 captures only the visible window, and any other value takes the
     * long-capture path.
     */
    private static final int SCREEN_SHOT_TYPE_WEBVIEW = 0;

    private String captureScreen(String[] params) {

        //quality：压缩比，取值范围0~1，仅对JPEG格式有效。
        double quality = 0.8;
        // An unparsable quality or type keeps its default, 0.8 or 0.
        try {
            if (params != null && params.length >= 1) {
                quality = Double.parseDouble(params[0]);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        //screenshotType：截屏类型，0为只截取可视范围，1为长截屏
        int screenshotType = SCREEN_SHOT_TYPE_WEBVIEW;
        try {
            if (params != null && params.length >= 2) {
                screenshotType = Integer.parseInt(params[1]);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // 创建对应的Bitmap
        Bitmap bitmap = null;
        View view = null;

        if (screenshotType == 0) {//截屏类型，0为只截取可视范围，1为长截屏
            // The decor view's drawing cache belongs to the view, so it is freed after saving by
            // destroying the cache rather than by recycling the bitmap.
            view = cipCxt.getCIActivity().getWindow().getDecorView();
            view.setDrawingCacheEnabled(true);
            bitmap = view.getDrawingCache();

        } else {
            View v = cipCxt.getRLTitleMainLayout();

            // 缓存及绘制标题栏
            v.setDrawingCacheEnabled(true);
            Bitmap b1 = v.getDrawingCache();

            // 缓存及绘制网页内容
            int width = cipCxt.getWebViewWidth();
            // The bitmap spans the title bar plus the full web content height at the current
            // scale; e.g. a 100 px title and 2000 content units at scale 1.5 give 100 + 3000 =
            // 3100 px.
            int scaledContentHeight = (int) Math.floor(cipCxt.getWebViewContentHeight() * cipCxt.getWebViewScale());
            int height = v.getHeight() + scaledContentHeight;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Shifting the canvas down by the title height makes the web view draw below it. The
            // title bitmap is then drawn at -height, which after the shift lands at the top.
            canvas.translate(0, v.getHeight());
            cipCxt.getWebView().draw(canvas);

            //绘制标题
            canvas.drawBitmap(b1, 0, -v.getHeight(), new Paint());

            v.setDrawingCacheEnabled(false);
            v.destroyDrawingCache();
        }

        // 保存bitmap
        String saveName = DirUtils.getInstance().getPicDir() + "screen_" + System.currentTimeMillis() + ".jpg";

        // The file name combines the app's picture directory with the current time in
        // milliseconds.
        logger.e(saveName);

        // The quality fraction becomes a 0–100 compression value, so the default 0.8 becomes 80.
        int qualityInt = (int) (quality * 100);
        try {
            IImage.bitmapToFile(bitmap, saveName, true, qualityInt);
            // Cleanup depends on who owns the bitmap: the cached one is released through its view,
            // while the one created for a long capture is recycled.
            if (screenshotType == 0) {
                view.setDrawingCacheEnabled(false);
                view.destroyDrawingCache();
            } else {
                bitmap.recycle();
            }

            // The result JSON holds only savePath; it is both sent to cipDevice.cbScreenCapture
            // and returned.
            JSONObject resJsonObject = new JSONObject();
            try {
                resJsonObject.put("savePath", saveName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            execJs("cipDevice.cbScreenCapture", resJsonObject.toString());
            return resJsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            execJs("cipDevice.cbScreenCapture", "");
            return "";
        }

    }

    /**
     * Shared error path for bad arguments and for permission or service failures; the message
     * comes from the plugin_cip_device_invalid_params string via finder.
     */
    private void showInvalidParamsToast() {
        showToast(finder.getString("plugin_cip_device_invalid_params"));
    }
}
