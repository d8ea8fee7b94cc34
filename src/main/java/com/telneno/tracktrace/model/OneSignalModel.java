package com.telneno.tracktrace.model;

/**
 * Additional data of a push notification.
 */
public class OneSignalModel {
    private String tracking_number;

    public String getTracking_number() {
        return tracking_number;
    }
}
