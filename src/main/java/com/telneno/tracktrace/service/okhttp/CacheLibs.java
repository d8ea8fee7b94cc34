/*
 * Wraps the Reservoir disk cache in static helpers that store and read String values by string
 * key. initCaching sets the cache size, and HttpRequest calls it before each cache read. The
 * synchronous getter and clear catch their exceptions. The async put, get, delete and clear hand
 * Reservoir's outcome to one of the small listener interfaces at the bottom; every forwarding
 * callback checks its listener for null, so passing null simply drops the result.
 */
package com.telneno.tracktrace.service.okhttp;

import android.content.Context;

import com.anupcowkur.reservoir.Reservoir;
import com.anupcowkur.reservoir.ReservoirClearCallback;
import com.anupcowkur.reservoir.ReservoirDeleteCallback;
import com.anupcowkur.reservoir.ReservoirGetCallback;
import com.anupcowkur.reservoir.ReservoirPutCallback;

public class CacheLibs {

    public static void initCaching(Context mContext) {
        try {
            // 4096 * 4 * 80 is 1,310,720 bytes, about 1.25 MiB.
            long maxNumBytes = 4096 * 4 * 80;
            Reservoir.init(mContext, maxNumBytes);//in bytes
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    public static void initCaching(Context mContext, int maxNumBytes) {
        try {
            // The argument is taken in KiB, so 512 becomes 524,288 bytes; as an int product,
            // inputs above 2,097,151 overflow.
            maxNumBytes = maxNumBytes * 1024;
            Reservoir.init(mContext, maxNumBytes);
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    public static void putObject(String key, String value) {
        putObject(key, value, null);
    }

    /**
     * Blocks on the Reservoir read; if it throws, the exception is printed and the initial empty
     * string is returned instead.
     */
    public static String getObject(String key) {
        String value = "";
        try {
            value = Reservoir.get(key, String.class);
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static void deleteObject(String key) {
        deleteObject(key, null);
    }

    public static void clearAsynchronous() {
        clearAsynchronous(null);
    }

    /**
     * Any exception from the synchronous clear is swallowed without logging.
     */
    public static void clearSynchronous() {
        try {
            Reservoir.clear();
        } catch (Exception ignored) {

        }
    }

    /**
     * Starts an async clear; an exception thrown while starting it is printed, while failures
     * reported later go to onListenerClear.onFailure.
     */
    public static void clearAsynchronous(final addOnListenerClear onListenerClear) {
        try {
            Reservoir.clearAsync(new ReservoirClearCallback() {
                @Override
                public void onSuccess() {
                    if (onListenerClear != null) {
                        onListenerClear.onSuccess();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    if (onListenerClear != null) {
                        onListenerClear.onFailure(e);
                    }
                }
            });
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike clearAsynchronous, exceptions thrown by deleteAsync itself are not caught here and
     * reach the caller.
     */
    public static void deleteObject(String key, final addOnListenerDelete onListenerDelete) {
        Reservoir.deleteAsync(key, new ReservoirDeleteCallback() {
            @Override
            public void onSuccess() {
                if (onListenerDelete != null) {
                    onListenerDelete.onSuccess();
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (onListenerDelete != null) {
                    onListenerDelete.onFailure(e);
                }
            }
        });
    }

    /**
     * Queues the write and returns at once; HttpRequest goes through putObject(key, value), which
     * passes a null listener, so it never learns whether the write succeeded.
     */
    public static void putObject(String key, String value, final addOnListenerPut onListenerPut) {
        Reservoir.putAsync(key, value, new ReservoirPutCallback() {
            @Override
            public void onSuccess() {
                if (onListenerPut != null) {
                    onListenerPut.onSuccess();
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (onListenerPut != null) {
                    onListenerPut.onFailure(e);
                }
            }
        });
    }

    /**
     * Async read used by HttpRequest for cached responses; the value reaches onSuccess as the
     * stored String.
     */
    public static void getObject(final String key, final addOnListenerGet onListenerGet) {
        Reservoir.getAsync(key, String.class, new ReservoirGetCallback<String>() {
            @Override
            public void onSuccess(String value) {
                if (onListenerGet != null) {
                    onListenerGet.onSuccess(value);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (onListenerGet != null) {
                    onListenerGet.onFailure(e);
                }
            }
        });
    }

    /**
     * Each listener pair mirrors the matching Reservoir callback with onSuccess and onFailure.
     */
    public interface addOnListenerPut {
        void onSuccess();

        void onFailure(Exception e);
    }

    public interface addOnListenerGet {

        void onSuccess(String result);

        void onFailure(Exception e);
    }

    public interface addOnListenerClear {
        void onSuccess();

        void onFailure(Exception e);
    }

    public interface addOnListenerDelete {
        void onSuccess();

        void onFailure(Exception e);
    }
}
