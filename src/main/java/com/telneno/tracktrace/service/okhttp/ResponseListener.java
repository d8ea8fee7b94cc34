/*
 * Callback contract for HTTP calls: subclasses must handle success, while the failure, cache,
 * network-error and progress hooks are optional and do nothing except progress logging.
 */
package com.telneno.tracktrace.service.okhttp;

import com.telneno.tracktrace.util.Logg;

import java.io.IOException;

import okhttp3.Headers;

public abstract class ResponseListener {

    public void failure(String service, int httpCode, Headers header, String response) {
    }

    public abstract void successfully(String service, int httpCode, Headers header, String response);

    public void cache(String service, String response) {

    }

    public void onFailure(String message, IOException e) {

    }

    /**
     * Logs the percent from the byte counts, not the percent argument; for example 512 of 2048
     * bytes logs 25.0.
     */
    public void progress(long byteWrote, long contentLength, float percent) {
        Logg.i(((float) byteWrote / (float) contentLength) * 100);
    }
}
