/*
 * Callbacks a caller can register on HttpRequest; when set, its failure method receives
 * non-success responses in place of the response listener.
 */
package com.telneno.tracktrace.service.okhttp;

import java.io.IOException;

import okhttp3.Headers;

public interface FailureListener {

    void onFailure(String tag, IOException e);

    void successfully(String tag, int code, Headers headers, String response);

    void failure(String tag, int errorCode, Headers headers, String result);

    void cache(String tag, String response);

    void progress(long transferred, long totalSize, float speed);
}
