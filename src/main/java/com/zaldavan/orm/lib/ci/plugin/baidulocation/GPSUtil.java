/*
 * WGS-84 points are shifted by polynomial-and-sine offset functions centred on (105, 35) and
 * scaled by the ellipsoid's radii; GCJ-02 points are moved to BD-09 in polar form. WGS-84 to BD-09
 * chains the two steps.
 */
package com.zaldavan.orm.lib.ci.plugin.baidulocation;

/**
 * Conversions between the coordinate systems the map apps use: WGS-84 (GPS), GCJ-02 (China's
 * offset system, AMap) and BD-09 (Baidu). Each takes (longitude, latitude) and returns
 * {latitude, longitude}. Points outside China are not offset between WGS-84 and GCJ-02.
 */
public class GPSUtil {
    private static final double PI = Math.PI;
    /**
     * Frequency of the small sine and cosine terms that BD-09 adds to the radius and the angle.
     */
    private static final double X_PI = PI * 3000.0 / 180.0;
    /** Krasovsky 1940 ellipsoid: semi-major axis and eccentricity squared. */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static double[] wgs84ToGcj02(double lng, double lat) {
        if (outOfChina(lng, lat)) {
            // Returned unshifted but still in {lat, lng} order: (150, 30) gives {30, 150}.
            return new double[]{lat, lng};
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Turns the offsets, arc lengths in A's units, into degrees. Latitude divides by the
        // meridian radius A(1-EE)/(1-EE sin²φ)^1.5 and longitude by the parallel's radius A cos
        // φ/√(1-EE sin²φ). At the equator the first is about 6,335,553, so an offset of 100
        // becomes about 0.0009 degrees.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    public static double[] gcj02ToBd09(double lng, double lat) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        // Index 0 is latitude, the rotated point's y plus 0.006; index 1 is its x plus 0.0065.
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    public static double[] bd09ToGcj02(double lng, double lat) {
        double x = lng - 0.0065;
        // Takes the shift off first, then subtracts the radius and angle terms, evaluated at the
        // shifted point rather than at the GCJ-02 point.
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    public static double[] wgs84ToBd09(double lng, double lat) {
        double[] gcj = wgs84ToGcj02(lng, lat);
        // The first result is {lat, lng}, so its elements are passed back in (lng, lat) order.
        return gcj02ToBd09(gcj[1], gcj[0]);
    }

    private static boolean outOfChina(double lng, double lat) {
        // A rectangle of longitude and latitude, not a border test.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
