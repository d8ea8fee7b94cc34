// Stand-in for the Reservoir library: told when an asynchronous clear ends.
package com.anupcowkur.reservoir;

public interface ReservoirClearCallback {
    void onSuccess();

    void onFailure(Exception e);
}
