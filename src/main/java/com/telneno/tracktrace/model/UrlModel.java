/*
 * Builds the request URLs the app sends to its tracking backend, logging each one through Logg
 * before returning it. Registration packs app version, device ids and the secret key into query
 * parameters. Tracking status and deletion append the device token stored in Pref. The
 * recommended-app URL is fixed.
 */
package com.telneno.tracktrace.model;

import com.telneno.tracktrace.util.Logg;
import com.telneno.tracktrace.util.Pref;

public class UrlModel {
    /**
     * Base address shared by the registration, status and delete URLs; the recommended-app URL
     * does not use it.
     */
    private static final String mUrl = "http://tracking.vendor.example/";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    // Register Device Token
    public static String getUrlRegisterDevice(String versionName, String appUniqueId, String userId, int versionCode, String vip) {
        String url = mUrl + "?action=registerDevice&app_version=" + versionName + "&device_os=android&device_unique_id="
                + appUniqueId + "&&onesignal_id=" + userId + "&os_version=" + versionCode + "&secretKey=" + SECRET_KEY + "&vip=" + vip;
        // the secret key is masked in the log
        Logg.d("URL:= getUrlRegisterDevice:= " + url.replace(SECRET_KEY, "***"));
        return url;
    }

    // Tracking Number
    public static String getUrlGetTrackingStatus(String trackingNumber) {
        // The device token is read from Pref on every call, so the URL carries whatever
        // registration was saved last.
        String url = mUrl + "?action=getTrackingStatus" + trackingNumber + "&deviceToken=" + Pref.get.registerSystem().getDeviceToken();
        Logg.d("URL:= getUrlGetTrackingStatus:= " + url);
        return url;
    }

    // Delete Tracking Number
    public static String getUrlGetDeleteTracking(String trackingNumber) {
        String url = mUrl + "?action=deleteTracking" + trackingNumber + "&deviceToken=" + Pref.get.registerSystem().getDeviceToken();
        Logg.d("URL:= getUrlGetDeleteTracking:= " + url);
        return url;
    }

    //get Recommended App
    public static String getUrlRecommendedApp() {
        String url = "http://vendor.example/wp-json/wp/v2/recommended_app?platform=134&exclude=6615&per_page=3";
        Logg.d("URL:= getUrlRecommendedApp:= " + url);
        return url;
    }

}
