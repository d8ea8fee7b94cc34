/*
 * Answers whether an active network is connected, using the connectivity service of the context it
 * was built with. A missing manager and the lack of an active network both answer false.
 */
package com.telneno.tracktrace.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
    private Context mContext;

    public ConnectionDetector(Context context) {
        mContext = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
