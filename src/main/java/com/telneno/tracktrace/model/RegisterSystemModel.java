/*
 * Holds a device token, which stays null in a new instance until something fills it.
 */
package com.telneno.tracktrace.model;

public class RegisterSystemModel {
    private String deviceToken;

    public String getDeviceToken() {
        return deviceToken;
    }
}
