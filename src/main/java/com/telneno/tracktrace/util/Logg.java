/*
 * Static logging helpers over the Logger library and Android Log, switched on and off by one flag
 * for the whole process, set by init. Each level method logs the text "null" for a null object.
 * json prints strings and integers as they are and turns other objects into JSON with Gson first.
 * l prints long text to logcat in 4000-character chunks. toast posts to the main looper, so it can
 * be called from any thread.
 */
package com.telneno.tracktrace.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Logg {
    /**
     * Starts as true, so messages print even before init is called.
     */
    private static boolean isDebug = true;

    public static void i(Object object) {
        if (isDebug) Logger.i(object == null ? "null" : object.toString());
    }

    public static void d(Object object) {
        if (isDebug) Logger.d(object == null ? "null" : object.toString());
    }

    public static void e(Object object) {
        if (isDebug) Logger.e(object == null ? "null" : object.toString());
    }

    public static void t(Object object) {
        if (isDebug) Logger.t(object == null ? "null" : object.toString());
    }

    public static void w(Object object) {
        if (isDebug) Logger.w(object == null ? "null" : object.toString());
    }

    public static void json(Object object) {
        // A null object goes through e, which checks the debug flag itself.
        if (object == null) e(null);
        else {
            if (isDebug) {
                if (object instanceof String || object instanceof Integer)
                    Logger.json(object.toString());
                else Logger.json(new Gson().toJson(object));
            }
        }
    }

    public static void json(String tag, Object object) {
        if (object == null) e(null);
        else {
            if (isDebug) {
                // The tagged form uses toString, not Gson, so it only prints well for objects
                // whose text is already JSON.
                Logger.t(tag).json(object.toString());
            }
        }
    }

    public static void init(boolean isDev, String tag) {
        isDebug = isDev;
        Logger.init(tag);
    }

    public static void init(boolean isDev) {
        isDebug = isDev;
        Logger.init();
    }

    public static void l(String TAG, String data) throws UnsupportedEncodingException {
        // Logcat truncates long lines, so print in chunks
        int maxLogSize = 4000;
        // Example: 9000 characters print as chunks 0–4000, 4000–8000 and 8000–9000; exactly 8000
        // characters also print a third, empty chunk.
        for (int i = 0; i <= data.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > data.length() ? data.length() : end;
            String LOG;
            try {
                // Each chunk is URL-decoded and \" becomes "; if decoding throws, the raw chunk is
                // printed with the same replacement.
                LOG = URLDecoder.decode(data.substring(start, end), "UTF-8").replace("\\\"", "\"");
                Log.i(TAG, LOG);
            } catch (Exception e) {
                LOG = data.substring(start, end).replace("\\\"", "\"");
                Log.i(TAG, LOG);
            }
        }
    }

    public static void toast(final Context mContext, final Object object) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, object.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isDebug() {
        return isDebug;
    }
}
