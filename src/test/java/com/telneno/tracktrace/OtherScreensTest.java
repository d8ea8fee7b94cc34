/*
 * Robolectric tests for the screens around the tracking list: the scan flow from the main screen
 * through the camera permission to the scanner and back, the scanner's own result, the settings,
 * about and purchase pages, and opening a push message. Before each test, setUp has
 * TestSupport.serve write two parcels and two recommended apps to the file its local tracking
 * server reads. Tests share state through Pref and through the FirebaseAnalytics lines captured by
 * ShadowLog. They wait for background work with await and awaitDialog, which keep idling the main
 * looper.
 */
package com.telneno.tracktrace;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.onesignal.OneSignal;
import com.telneno.tracktrace.ui.activity.AboutUsActivity;
import com.telneno.tracktrace.ui.activity.DetailActivity;
import com.telneno.tracktrace.ui.activity.InAppPurchaseActivity;
import com.telneno.tracktrace.ui.activity.MainActivity;
import com.telneno.tracktrace.ui.activity.SettingsActivity;
import com.telneno.tracktrace.ui.activity.SimpleScannerActivity;
import com.telneno.tracktrace.util.Pref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static com.telneno.tracktrace.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    /**
     * A and B are the two parcels served in setUp. C is never served; it fills the third saved
     * slot in the limit test and is the unknown number in the push test.
     */
    static final String A = "EF582621151TH", B = "RB123456789TH", C = "CX000000003TH";

    @Before
    public void setUp() throws Exception {
        // Each parcel has a single history step dated one day back. The first app entry has an
        // empty icon URL and the second has no icon_image at all, yet the settings test expects
        // both to be listed.
        serve(parcel(A, daysAgo(1)) + "," + parcel(B, daysAgo(1)),
                "{\"acf\":{\"title\":\"Bus times\",\"icon_image\":{\"url\":\"\"},\"link_playstore\":\"https://example.org/bus\"}},"
                        + "{\"acf\":{\"title\":\"Expenses\",\"link_playstore\":\"https://example.org/expenses\"}}");
    }

    /**
     * Pops the next intent from the activity's started-activity queue and asserts its component
     * class. Each call consumes one intent, so calls must follow the order in which the screen
     * started activities. If nothing was started, or the intent has no component, it throws
     * instead of failing cleanly.
     */
    Intent nextStarted(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void scanAsksForTheCameraThenSearchesTheScannedText() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_scan).performClick();
        // The same request code is reused for the second activity below, so the app is expected to
        // ask with a fixed code each time.
        int request = shadowOf(main).getLastRequestedPermission().requestCode;
        main.onRequestPermissionsResult(request, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // Throws away at most one entry that the click may have queued. The next line then proves
        // that the denial started nothing more.
        shadowOf(main).getNextStartedActivityForResult();
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // A fresh activity keeps the first run's queue and permission state out of the granted
        // case.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_scan).performClick();
        // The grant is made on the application so that a later ContextCompat check agrees with the
        // GRANTED result passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(request, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = null;
        // Drains every start-for-result, keeping the last one with an explicit component and
        // skipping implicit intents. If none has one, scan stays null and the next line throws.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent() != null) scan = started.intent;
        }
        assertEquals(SimpleScannerActivity.class.getName(), scan.getComponent().getClassName());

        // The text has spaces and lower case. The test expects it stored as A: removing the spaces
        // gives "ef582621151th", and upper-casing that gives "EF582621151TH".
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "ef 5826 2115 1th"));
        // Advances the main looper 500 ms of virtual time so that work posted with a delay can run
        // before the await.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        await(() -> Pref.get.listTracking().size() == 1);
        assertEquals(A, Pref.get.listTracking().get(0).getTrack());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("input_type=scan")));
    }

    @Test
    public void scanWithAFullFreeListShowsTheLimit() throws Exception {
        // Three saved numbers are expected to fill the free list, so the scan must show the limit
        // alert instead of opening the scanner.
        MainActivityTest.save(A, B, C);
        // The permission is granted beforehand so that the limit check decides the outcome, not a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_scan).performClick();
        awaitDialog(main.getString(R.string.alert_limit));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void scannerReturnsTheTextAndBeepsWhenTheSoundIsOn() throws Exception {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The preference is written before the activity is built, so its creation sees the sound
        // turned off.
        Pref.put.isScanSoundEnable(false);
        SimpleScannerActivity quiet = Robolectric.buildActivity(SimpleScannerActivity.class).create().get();
        // The Result carries only text, with no raw bytes or result points.
        quiet.handleResult(new Result("EF 1", null, null, BarcodeFormat.CODE_128));
        assertFalse(shadowOf(vibrator).isVibrating());
        // The text comes back unchanged under "code"; the test expects no cleaning in the scanner
        // itself.
        assertEquals("EF 1", shadowOf(quiet).getResultIntent().getStringExtra("code"));

        Pref.put.isScanSoundEnable(true);
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class).create().get();
        scanner.handleResult(new Result("EF 2", null, null, BarcodeFormat.CODE_128));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void settingsStoreSwitchesAndListRecommendedApps() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View root = settings.getWindow().getDecorView();
        // This string is the version name and version code of the test build.
        assertEquals("1.0 (build 1)", text(root, R.id.tvVersion));
        assertEquals("80 THB", text(root, R.id.tv_purchase_value));
        // The purchase-date row stays hidden until a purchase is recorded; the next test covers
        // the opposite case.
        assertEquals(View.GONE, root.findViewById(R.id.contentInAppPurchaseDateTime).getVisibility());
        ((SwitchCompat) root.findViewById(R.id.switch_notification)).setChecked(false);
        // Toggling a switch writes Pref at once, with no separate save step.
        assertFalse(Pref.get.isNotificationEnable());
        ((SwitchCompat) root.findViewById(R.id.switch_scan_sound)).setChecked(false);
        assertFalse(Pref.get.isScanSoundEnable());

        root.findViewById(R.id.contentFeedback).performClick();
        // Feedback opens the Play Store market URI for the app's own package.
        assertEquals("market://details?id=com.telneno.tracktrace", shadowOf(settings).getNextStartedActivity().getDataString());
        root.findViewById(R.id.content_app_more).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
        root.findViewById(R.id.contentAbout).performClick();
        nextStarted(settings, AboutUsActivity.class);
        // Restore and purchase both open InAppPurchaseActivity. Each click logs
        // inapp_position=settingpage once, which is why exactly two such lines are expected.
        root.findViewById(R.id.contentRestore).performClick();
        nextStarted(settings, InAppPurchaseActivity.class);
        root.findViewById(R.id.contentInAppPurchase).performClick();
        nextStarted(settings, InAppPurchaseActivity.class);
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.contains("inapp_position=settingpage")).count());

        // row waits until the adapter holds position 1. It then measures and lays out the list at
        // 1080×1920 so that a view holder exists for that position.
        View second = row(settings, 1);
        assertEquals(2, ((RecyclerView) settings.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The rows keep the served order, so position 1 is the second app, "Expenses".
        assertEquals("Expenses", text(second, R.id.tvAppName));
        second.performClick();
        // Clicking a row opens its link_playstore value as the intent data.
        assertEquals("https://example.org/expenses", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsAfterPurchaseShowTheDateRowInstead() throws Exception {
        // Set before the activity is built so that onCreate lays out the page for a buyer.
        Pref.put.isBuyAds(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.contentInAppPurchase).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.contentRestore).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.contentInAppPurchaseDateTime).getVisibility());
    }

    @Test
    public void aboutUsHasItsHeaderAndUpButton() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("About Us", text(about.getWindow().getDecorView(), R.id.tv_header));
        // A RoboMenuItem with android.R.id.home stands for a tap on the up button.
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }

    @Test
    public void purchasePageIsBlueDoesNotScrollAndCloses() throws Exception {
        InAppPurchaseActivity purchase = Robolectric.buildActivity(InAppPurchaseActivity.class).setup().get();
        assertEquals(ContextCompat.getColor(purchase, R.color.colorStatusBlue), purchase.getWindow().getStatusBarColor());
        View page = purchase.findViewById(R.id.nested_scrollview);
        // The page's touch listener returns true for a move event, so it consumes the event and
        // the page does not scroll.
        assertTrue(shadowOf(page).getOnTouchListener().onTouch(page, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10, 0)));
        purchase.findViewById(R.id.img_close).performClick();
        assertTrue(purchase.isFinishing());
    }

    @Test
    public void pushTapOpensTheMatchingDetailOrTheMainScreen() throws Exception {
        // Saving A then B puts B at position 1.
        MainActivityTest.save(A, B);
        // The lower-case number still matches B, so the lookup ignores case. The intent carries
        // position 1 and keeps the text exactly as it was sent.
        OneSignal.notificationOpened(new JSONObject("{\"tracking_number\":\"rb123456789th\"}"));
        // The push handler starts its activity from the application, so the application's shadow
        // holds the intent.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("position", -1));
        assertEquals("rb123456789th", detail.getStringExtra("code"));

        // A number that is not in the saved list falls back to the main screen, and so does a null
        // payload below.
        OneSignal.notificationOpened(new JSONObject("{\"tracking_number\":\"" + C + "\"}"));
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        OneSignal.notificationOpened(null);
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
