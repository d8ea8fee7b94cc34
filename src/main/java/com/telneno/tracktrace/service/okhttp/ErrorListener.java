/*
 * Callback for responses with caller-listed error codes, plus the setup's progress object and
 * activity.
 */
package com.telneno.tracktrace.service.okhttp;

import android.app.Activity;

import okhttp3.Headers;

public interface ErrorListener {

    void failure(String tag, int errorCode, Headers headers, String result, Object progress, Activity mActivity);
}
