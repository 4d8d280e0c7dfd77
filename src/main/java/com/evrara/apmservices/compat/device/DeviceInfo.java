/*
 * Returns the device manufacturer name the platform reports in Build.MANUFACTURER.
 */
package com.evrara.apmservices.compat.device;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.DONUT)
public class DeviceInfo {

    public static String getManufacturer(){
        return Build.MANUFACTURER;
    }
}
