package com.zaldavan.orm.lib.ci.plugin.device.ManufacturerUtils;

/**
 * The device makers that have their own auto-start and background-run screens. OTHER is any
 * maker not listed.
 */
public enum ManufacturerType {
    HUAWEI, VIVO, OPPO, XIAOMI, MEIZU, SAMSUNG, LETV, SMARTISAN, LENOVO, COOLPAD, ZTE, OTHER
}
