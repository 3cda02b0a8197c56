package com.zaldavan.orm.lib.ci.plugin.device.ManufacturerUtils;

import android.os.Build;

import java.util.Locale;

/**
 * Reads the device maker from Build.MANUFACTURER.
 */
public class ManufacturerUtils {

    /**
     * Case-insensitive; a brand sold under another maker's name (Honor, Le, Yulong) counts as that
     * maker.
     */
    public static ManufacturerType getManufacturerType() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        if (maker.contains("huawei") || maker.contains("honor")) {
            return ManufacturerType.HUAWEI;
        } else if (maker.contains("letv") || maker.contains("lemobile")) {
            return ManufacturerType.LETV;
        } else if (maker.contains("coolpad") || maker.contains("yulong")) {
            return ManufacturerType.COOLPAD;
        }
        for (ManufacturerType type : ManufacturerType.values()) {
            if (maker.contains(type.name().toLowerCase(Locale.ROOT))) {
                return type;
            }
        }
        return ManufacturerType.OTHER;
    }
}
