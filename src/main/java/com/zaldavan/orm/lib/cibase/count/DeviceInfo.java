/*
 * Builds a JSON description of the device that is uploaded with the logs: screen size, OS version,
 * channel, device id, network type, model, brand, carrier name and last stored coordinates. The
 * constructor computes and caches four of these values. toJson recomputes any cached value that is
 * empty and reads the rest fresh on each call. One instance is shared through getInstance.
 */
package com.zaldavan.orm.lib.cibase.count;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.zaldavan.orm.base.http.NetworkUtil;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.utils.DeviceUtils;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

import org.json.JSONObject;

public class DeviceInfo {
    private static DeviceInfo instance;
    private Context context;
    private String resolution = null;
    private String system = null;
    private String channel = null;
    private String deviceId = null;

    public DeviceInfo(Context context) {
        this.context = context;
        // All four values share one try block, so an exception leaves the failing value and those
        // after it null, and toJson fills them in later.
        try {
            resolution = getScreenResolution();
            system = "Android" + DeviceUtils.getOSVersion();
            channel = CountPerfer.getInstance(context).getChannel();
            deviceId = DeviceUtils.getUUID(context);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * Synchronized so two threads cannot each build an instance; the first caller's context is
     * kept.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    private String getLongitude() {
        return PreferCIUtils.getInstance(context).getLastLong();

    }

    private String getLatitude() {
        return PreferCIUtils.getInstance(context).getLastLat();

    }

    private String getSimOperator() {
        // Starts from the no-SIM string. That string is also returned when there is no telephony
        // service, or when the SIM is in any state other than ready or absent.
        ResUtils res = ResUtils.getRes(context);
        String name = res.getString("cw_device_no_sim");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == tm) {
            name = res.getString("cw_device_no_sim");
            return name;
        }
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String operator = tm.getNetworkOperator();
            // For a ready SIM, the network operator code is matched against fixed codes, each
            // mapped to a resource string. Any other code falls back to the name the SIM reports.
            if (operator.equals("46000") || operator.equals("46002")) {
                //中国移动
                name = res.getString("cw_device_cm");
            } else if (operator.equals("46001")) {
                //中国联通
                name = res.getString("cw_device_cu");
            } else if (operator.equals("46003")) {
                //中国电信
                name = res.getString("cw_device_ct");
            } else {
                name = tm.getSimOperatorName();
            }
        } else if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            name = res.getString("cw_device_no_sim");
        }

        return name;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", (StringUtils.isNull(deviceId)) ? DeviceUtils.getUUID(context) : deviceId);
            json.put("resolution", (StringUtils.isNull(resolution)) ? getScreenResolution() : resolution);
            json.put("system", (StringUtils.isNull(system)) ? "Android" + DeviceUtils.getOSVersion() : system);
            json.put("channel", (StringUtils.isNull(channel)) ? CountPerfer.getInstance(context).getChannel() : channel);

            // Appending "" turns a null result into the text "null" instead of a JSON null, so
            // each of these keys is always present.
            json.put("networkType", NetworkUtil.getNET_TYPE() + "");
            json.put("model", DeviceUtils.getModel() + "");
            json.put("brand", Build.BRAND + "");
            json.put("operator", getSimOperator() + "");
            json.put("longitude", getLongitude() + "");
            json.put("latitude", getLatitude() + "");
            return json.toString();
        } catch (Exception e) {
            logger.e(e);
            // Any failure yields an empty string rather than partial JSON.
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public String getScreenResolution() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // For example, a 1080 by 1920 display gives "1080x1920".
        return screenWidth + "x" + screenHeight;
    }
}
