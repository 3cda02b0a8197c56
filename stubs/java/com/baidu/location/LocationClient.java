/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), whose own fixes need
 * the maker's location servers. This one takes fixes from the platform's LocationManager (GPS when
 * the option opens it and the mode allows, the network provider otherwise) at the interval asked,
 * converts them to the coordinate type asked and hands them to the registered listeners as
 * BDLocation. When none of those providers is on, the listeners get one TypeServerError.
 */
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zaldavan.orm.lib.ci.plugin.baidulocation.GPSUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager manager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener platform = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            double[] latLng;
            if ("bd09ll".equals(option.coorType)) {
                latLng = GPSUtil.wgs84ToBd09(fix.getLongitude(), fix.getLatitude());
            } else if ("gcj02".equals(option.coorType)) {
                latLng = GPSUtil.wgs84ToGcj02(fix.getLongitude(), fix.getLatitude());
            } else {
                latLng = new double[]{fix.getLatitude(), fix.getLongitude()};
            }
            int type = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            deliver(new BDLocation(type, latLng[0], latLng[1], fix.getAccuracy(), fix.getSpeed(), fix.getTime()));
            if (option.onceLocation) {
                stop();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        started = true;
        List<String> providers = new ArrayList<>();
        if (option.openGps && option.mode != LocationClientOption.LocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.mode != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        boolean any = false;
        for (String provider : providers) {
            if (manager.isProviderEnabled(provider)) {
                // With a scan span of 0 this keeps asking the platform for updates at whatever
                // rate it gives, until stop() or the once-location option ends them. The Baidu
                // client instead takes a span of 0 to mean a single fix.
                manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, platform, Looper.getMainLooper());
                any = true;
            }
        }
        if (!any) {
            deliver(new BDLocation(BDLocation.TypeServerError, 0, 0, 0, 0, System.currentTimeMillis()));
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(platform);
    }

    private void deliver(final BDLocation location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
