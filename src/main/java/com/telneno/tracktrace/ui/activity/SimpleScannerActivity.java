/*
 * Full-screen barcode scanner that hands the first decoded text back to the launching activity as
 * the "code" extra with RESULT_OK, then finishes. The scanner view is built in onCreate. In
 * onResume it is registered as the result handler and the camera starts, and in onPause the camera
 * stops, so the camera is only held while the screen is in front. Each scan can beep and vibrate,
 * depending on a stored preference, and its text and format are logged before the result is
 * returned.
 */
package com.telneno.tracktrace.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telneno.tracktrace.util.Logg;
import com.telneno.tracktrace.util.Pref;
import com.telneno.tracktrace.widget.BeepManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class SimpleScannerActivity extends Activity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Passing 0, 0 turns off the transition animation when the screen opens; onPause does the
        // same when it leaves.
        overridePendingTransition(0, 0);
        mScannerView = new ZXingScannerView(this);
        // Programmatically initialize the scanner view
        setContentView(mScannerView);
        mScannerView.setSoundEffectsEnabled(true);
        FirebaseAnalytics analytic = FirebaseAnalytics.getInstance(this);
        // Reports this screen to Firebase Analytics under the name "Scan Code".
        analytic.setCurrentScreen(this, "Scan Code", null /* class override */);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(this);
        // Start camera on resume
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
        // Stop camera on pause
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Pref returns true when this setting was never stored, so the beep plays by default.
        if (Pref.get.isScanSoundEnable()) {
            BeepManager bm = new BeepManager(this);
            bm.playBeepSoundAndVibrate();
        }
        Logg.d(rawResult.getText());
        Logg.d(rawResult.getBarcodeFormat().toString());

        // Reuses the launching intent, so any extras the caller put in come back together with
        // "code".
        Intent intent = getIntent();
        intent.putExtra("code", rawResult.getText());
        setResult(Activity.RESULT_OK, intent);
        finish();
        // If you would like to resume scanning, call this method below:
        mScannerView.resumeCameraPreview(this);
    }
}
