/*
 * Plays a 200 ms beep at full volume on the music stream and vibrates for the same 200 ms. Each
 * call creates its own tone generator. A handler on the main looper releases that generator once
 * the tone has had time to end, so the tone is not cut short. The vibration is skipped if the
 * device has no vibrator service.
 */
package com.telneno.tracktrace.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

/**
 * A short beep from the tone generator and a short vibration after a scan.
 */
public class BeepManager {
    private static final int DURATION_MS = 200;
    private Activity mActivity;

    public BeepManager(Activity activity) {
        mActivity = activity;
    }

    public void playBeepSoundAndVibrate() {
        ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, DURATION_MS);
        new Handler(Looper.getMainLooper()).postDelayed(tone::release, DURATION_MS);
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(DURATION_MS);
        }
    }
}
