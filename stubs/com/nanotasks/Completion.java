// Stand-in for the NanoTasks library: the result of a BackgroundWork, delivered on the main thread.
package com.nanotasks;

import android.content.Context;

public interface Completion<T> {
    void onSuccess(Context context, T result);

    void onError(Context context, Exception e);
}
