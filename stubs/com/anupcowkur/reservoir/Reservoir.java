// Stand-in for the Reservoir library: a disk cache of Gson-written values under the app's cache
// folder, kept by DiskLruCache. The asynchronous calls run off the main thread and answer on it.
package com.anupcowkur.reservoir;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class Reservoir {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Gson GSON = new Gson();
    private static DiskLruCache cache;

    public static synchronized void init(Context context, long maxSize) throws IOException {
        File dir = new File(context.getCacheDir(), "reservoir");
        if (cache == null || cache.isClosed() || !cache.getDirectory().equals(dir)) {
            cache = DiskLruCache.open(dir, 1, 1, maxSize);
        }
    }

    private static synchronized void put(String key, Object object) throws IOException {
        DiskLruCache.Editor editor = cache.edit(hash(key));
        editor.set(0, GSON.toJson(object));
        editor.commit();
    }

    public static synchronized <T> T get(String key, Class<T> classOfT) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(hash(key));
        if (snapshot == null) {
            throw new IOException("Object with key " + key + " not found");
        }
        try {
            return GSON.fromJson(snapshot.getString(0), classOfT);
        } finally {
            snapshot.close();
        }
    }

    private static synchronized void delete(String key) throws IOException {
        cache.remove(hash(key));
    }

    public static synchronized void clear() throws IOException {
        File dir = cache.getDirectory();
        long maxSize = cache.getMaxSize();
        cache.delete();
        cache = DiskLruCache.open(dir, 1, 1, maxSize);
    }

    public static void putAsync(String key, Object object, ReservoirPutCallback callback) {
        run(() -> put(key, object), callback::onSuccess, callback::onFailure);
    }

    public static <T> void getAsync(String key, Class<T> classOfT, ReservoirGetCallback<T> callback) {
        AtomicReference<T> value = new AtomicReference<>();
        run(() -> value.set(get(key, classOfT)), () -> callback.onSuccess(value.get()), callback::onFailure);
    }

    public static void deleteAsync(String key, ReservoirDeleteCallback callback) {
        run(() -> delete(key), callback::onSuccess, callback::onFailure);
    }

    public static void clearAsync(ReservoirClearCallback callback) {
        run(Reservoir::clear, callback::onSuccess, callback::onFailure);
    }

    private interface Work {
        void run() throws Exception;
    }

    private interface Failure {
        void onFailure(Exception e);
    }

    private static void run(Work work, Runnable success, Failure failure) {
        EXECUTOR.execute(() -> {
            Handler main = new Handler(Looper.getMainLooper());
            try {
                work.run();
                main.post(success);
            } catch (Exception e) {
                main.post(() -> failure.onFailure(e));
            }
        });
    }

    private static String hash(String key) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
