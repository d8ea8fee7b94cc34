/*
 * Reads device identity and app details from Android system services with the Context given to the
 * constructor, asking the platform again on every call. getDeviceId tries the telephony device ID
 * first, then ANDROID_ID, and returns an empty string if both are null or empty. The telephony
 * getters need the phone-state permission, or the platform throws a SecurityException to the
 * caller. The version-name and serial-number lookups catch their own errors instead.
 */
package com.telneno.tracktrace.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class DeviceHelper {
    private Context mContext;

    public DeviceHelper(Context context) {
        mContext = context;
    }

    public final String getPhoneNumber() {
        TelephonyManager telManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String line1Number = telManager.getLine1Number();
        return line1Number;
    }

    public final String getAppVersionName() {
        // Stays "" if the package lookup fails.
        String versionName = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public final String getRealDeviceId() {
        TelephonyManager telManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getDeviceId();
    }

    public final String getDeviceId() {
        String deviceId = getRealDeviceId();
        // Example: telephony returns null and ANDROID_ID is "", so the result is "", never null.
        if (deviceId == null || deviceId.equals("")) {
            deviceId = getAndroidID();
            if (deviceId == null || deviceId.equals("")) {
                deviceId = "";
            }
        }
        return deviceId;
    }

    public final String getSerialNumber() {
        String serialnum = null;
        try {
            // Calls SystemProperties.get(key, default) by reflection with a null default; any
            // failure leaves the result null, so callers must handle null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serialnum = (String) (get.invoke(c, "ro.serialno",
                    null));
        } catch (Exception ignored) {
        }
        return serialnum;
    }

    public final String getWifiAddress() {
        WifiManager wm = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getMacAddress();
    }

    public final String getDeviceModel() {
        return Build.MODEL;
    }

    public final String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public final String getAndroidID() {
        String androidId = Settings.Secure.getString(
                mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }
}
