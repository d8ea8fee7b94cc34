// Stand-in for the Reservoir library: told when an asynchronous put ends.
package com.anupcowkur.reservoir;

public interface ReservoirPutCallback {
    void onSuccess();

    void onFailure(Exception e);
}
