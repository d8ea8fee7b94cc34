// Stand-in for the Reservoir library: told the value of an asynchronous get.
package com.anupcowkur.reservoir;

public interface ReservoirGetCallback<T> {
    void onSuccess(T object);

    void onFailure(Exception e);
}
