// Stand-in for the Reservoir library: told when an asynchronous delete ends.
package com.anupcowkur.reservoir;

public interface ReservoirDeleteCallback {
    void onSuccess();

    void onFailure(Exception e);
}
