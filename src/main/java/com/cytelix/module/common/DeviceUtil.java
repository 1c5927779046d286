/*
 * Returns the device's brand, model and Android release string, read directly from
 * android.os.Build fields.
 */
package com.cytelix.module.common;

import android.os.Build;

public class DeviceUtil {
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
