/*
 * Static helpers for facts about the device and the app. The version name and the Android ID come
 * from a new DeviceHelper; the ID goes through ValidateUtils.value, which turns null into an empty
 * string.
 */
package com.telneno.tracktrace.util;

import android.content.Context;
import android.os.Build;

public class AppUtils {

    public static String getVerName(Context context) {
        return new DeviceHelper(context).getAppVersionName();
    }

    /**
     * "" where the device has no Android ID.
     */
    public static String getAndroidID(Context context) {
        return ValidateUtils.value(new DeviceHelper(context).getAndroidID());
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
