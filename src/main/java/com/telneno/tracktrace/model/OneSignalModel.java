package com.telneno.tracktrace.model;

/**
 * Additional data of a push notification.
 */
public class OneSignalModel {
    public String tracking_number;
}
