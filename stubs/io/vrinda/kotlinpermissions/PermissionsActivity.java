// Stand-in for the kotlin-permissions library: checks a runtime permission, asks for it when it
// is missing, and calls back granted or denied.
package io.vrinda.kotlinpermissions;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

public class PermissionsActivity extends AppCompatActivity {
    private static final int REQUEST_CODE = 4242;
    private PermissionCallBack pending;

    public void requestPermissions(String permission, PermissionCallBack callBack) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            callBack.permissionGranted();
        } else {
            pending = callBack;
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        PermissionCallBack callBack = pending;
        pending = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callBack.permissionGranted();
        } else {
            callBack.permissionDenied();
        }
    }
}
