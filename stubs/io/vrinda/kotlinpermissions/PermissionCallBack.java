// Stand-in for the kotlin-permissions library: told whether a runtime permission was granted.
package io.vrinda.kotlinpermissions;

public interface PermissionCallBack {
    default void permissionGranted() {
    }

    default void permissionDenied() {
    }
}
