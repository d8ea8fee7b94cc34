/*
 * Robolectric tests for the main screen: searching, the saved list, clipboard offers, row menus,
 * ads and leaving the app. setUp serves histories for four numbers and answers three more with the
 * status codes 303, 100 and 500. Tests set up state through static helpers that write Pref
 * directly (save, setName, copy), and DetailActivityTest uses these helpers too. start then builds
 * the activity through its lifecycle and waits for its refresh. search types text and fires the
 * keyboard search action, and awaitStarted returns the next started intent after checking its
 * class.
 */
package com.telneno.tracktrace;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telneno.tracktrace.model.RegisterSystemModel;
import com.telneno.tracktrace.model.TrackingStatusModel;
import com.telneno.tracktrace.ui.activity.DetailActivity;
import com.telneno.tracktrace.ui.activity.InAppPurchaseActivity;
import com.telneno.tracktrace.ui.activity.MainActivity;
import com.telneno.tracktrace.ui.activity.SettingsActivity;
import com.telneno.tracktrace.util.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import static com.telneno.tracktrace.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A, B and C fill the three free slots in the limit tests, and D is the fourth number that
     * reaches the limit.
     */
    static final String A = "EF582621151TH", B = "RB123456789TH", C = "CX000000003TH", D = "DX000000004TH";
    MainActivity main;
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // A has steps from three days ago and today, B from 400 days ago, and C and D from 30 days
        // ago; these ages drive the row date formats and the grown-history colour.
        serve(parcel(A, daysAgo(3), daysAgo(0)) + "," + parcel(B, daysAgo(400)) + "," + parcel(C, daysAgo(30)) + "," + parcel(D, daysAgo(30))
                + ",{\"track\":\"GONE303\",\"code\":\"303\"},{\"track\":\"OLD100\",\"code\":\"100\"},{\"track\":\"BAD500\",\"code\":\"500\"}", "");
    }

    MainActivity start() {
        // setup runs create, start and resume, so the first refresh, the registration and any
        // clipboard offer all begin here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        awaitRefreshed(main);
        return main;
    }

    void search(String text) {
        EditText field = main.findViewById(R.id.edt_search);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Stores these saved numbers with a history of one step each, and the device's registration, as earlier searches would. */
    static void save(String... tracks) throws IOException {
        // Registration runs before the list is written, so tests that read the token right after
        // save already find one.
        register();
        StringBuilder json = new StringBuilder();
        // Each number gets one step dated three days ago, and the parcels are joined by commas
        // into a JSON array that Gson reads back as the saved list.
        for (String track : tracks) json.append(json.length() == 0 ? "" : ",").append(parcel(track, daysAgo(3)));
        Pref.put.listTracking(new Gson().fromJson("[" + json + "]", new TypeToken<ArrayList<TrackingStatusModel>>() {}.getType()));
    }

    /** The user copies this text. */
    static ClipboardManager copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Writes to the application's clipboard, which is the same one the activity reads.
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
        return clipboard;
    }

    /** Labels the saved number at this position, as a rename on its detail screen does. */
    static void setName(int position, String name) {
        // The change only counts once the whole list is put back with Pref.put.
        ArrayList<TrackingStatusModel> list = Pref.get.listTracking();
        list.get(position).setName(name);
        Pref.put.listTracking(list);
    }

    String token() {
        return Pref.get.registerSystem().getDeviceToken();
    }

    Intent awaitStarted(Class<?> activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so successive calls see
        // successive starts; the one-slot array lets the lambda hand the intent out.
        await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    View row(int position) {
        return TestSupport.row(main, position);
    }

    @Test
    public void startRegistersTheDeviceInThaiWithTheDefaultFont() throws Exception {
        start();
        // The token appears only after the registration answer arrives, so the test waits before
        // searching the logs.
        await(() -> token() != null);
        // the registration carries the push service's user id
        String pushId = main.getSharedPreferences("onesignal", Context.MODE_PRIVATE).getString("userId", null);
        // ShadowLog keeps every logged line, so the check scans all of them for the id set off by
        // & separators.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("&onesignal_id=" + pushId + "&")));
        assertTrue(main.getApplication() instanceof App);
        // Starting the app makes Thai the default language and sets the thin font as the default
        // font path.
        assertEquals("th", Locale.getDefault().getLanguage());
        assertEquals("Fonts/thin.ttf", CalligraphyConfig.get().getFontPath());
        assertTrue(main.findViewById(R.id.edt_search).isShown());
    }

    @Test
    public void typedNumberIsUpperCasedSavedAndOpened() throws Exception {
        start();
        // Lower-case input is turned to upper case in the field, saved at position 0, and opened
        // with position 0 in the intent.
        search(A.toLowerCase());
        assertEquals(A, text(main.getWindow().getDecorView(), R.id.edt_search));
        Intent detail = awaitStarted(DetailActivity.class);
        assertEquals(A, detail.getStringExtra("code"));
        assertEquals(0, detail.getIntExtra("position", -1));
        assertEquals(A, Pref.get.listTracking().get(0).getTrack());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("input_type=input")));
    }

    @Test
    public void searchAnswersNotFoundAndOtherCodes() throws Exception {
        start();
        // NOPE1 has no served history. It and the numbers answering 303 and 100 all give the
        // not-found dialog, while 500 gives the connection dialog, and none of them is saved.
        search("NOPE1");
        awaitDialog("ไม่พบ Tracking ดังกล่าว").dismiss();
        search("GONE303");
        awaitDialog("ไม่พบ Tracking ดังกล่าว").dismiss();
        search("OLD100");
        awaitDialog("ไม่พบ Tracking ดังกล่าว").dismiss();
        search("BAD500");
        awaitDialog("พบปัญหาการเชื่อมต่อ โปรดลองอีกครั้ง");
        assertEquals(0, Pref.get.listTracking().size());
        // An empty search is refused with a toast.
        search("");
        await(() -> "Please insert information".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchRegistersFirstOrAgainWhenTheTokenIsMissingOrUnknown() throws Exception {
        start();
        await(() -> token() != null);
        // With a stale token, the search registers again before the detail opens.
        Pref.put.registerSystem(new Gson().fromJson("{\"deviceToken\":\"stale\"}", RegisterSystemModel.class));
        search(A);
        awaitStarted(DetailActivity.class);
        assertNotEquals("stale", token());
        // An empty registration has a null token, so the search must register first; the new
        // number still lands at position 0.
        Pref.put.registerSystem(new RegisterSystemModel());
        search(B);
        await(() -> Pref.get.listTracking().size() == 2);
        assertEquals(B, Pref.get.listTracking().get(0).getTrack());
        assertNotNull(token());
    }

    @Test
    public void fullFreeListStopsTheSearch() throws Exception {
        // Three saved numbers fill the free list, so a fourth search shows the limit dialog and
        // saves nothing.
        save(A, B, C);
        start();
        search(D);
        awaitDialog(main.getString(R.string.alert_limit));
        assertEquals(3, Pref.get.listTracking().size());
    }

    @Test
    public void alreadySavedNumberOpensItsDetail() throws Exception {
        save(A, B);
        copy("rb123456789th");
        start();
        // A saved number typed in lower case is still matched as B; confirming the already-saved
        // dialog opens its detail at B's position, 1.
        search(B.toLowerCase());
        click(awaitDialog("Tracking นี้มีอยู่แล้ว"), R.id.btn_positive);
        assertEquals(1, awaitStarted(DetailActivity.class).getIntExtra("position", -1));
    }

    @Test
    public void clipboardTextIsOfferedOnceAndSearched() throws Exception {
        // Accepting the clipboard offer searches the copied number, saves it, and records it as
        // the last copy.
        copy(A);
        start();
        click(awaitDialog("เพิ่ม " + A + " นี้ไหม"), R.id.btn_positive);
        awaitStarted(DetailActivity.class);
        assertEquals(A, Pref.get.listTracking().get(0).getTrack());
        assertEquals(A, Pref.get.lastCopy());
    }

    @Test
    public void clipboardOfferRules() throws Exception {
        ClipboardManager clipboard = copy(B);
        start();
        // Declining still records the text as the last copy.
        click(awaitDialog("เพิ่ม " + B + " นี้ไหม"), R.id.btn_negative);
        assertEquals(B, Pref.get.lastCopy());
        assertEquals(0, Pref.get.listTracking().size());
        // declined text, text of 20 characters and a saved number are not offered
        clipboard.setPrimaryClip(ClipData.newPlainText("", "12345678901234567890"));
        controller.pause().resume();
        save(C);
        clipboard.setPrimaryClip(ClipData.newPlainText("", C));
        controller.pause().resume();
        clipboard.setPrimaryClip(ClipData.newPlainText("", B));
        controller.pause().resume();
        await(() -> true);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void fullFreeListFromTheClipboardOffersThePurchasePage() throws Exception {
        // With the free list full, accepting the clipboard offer shows the limit text with the
        // track limit filled in as 3, and confirming that dialog opens the purchase screen.
        save(A, B, C);
        copy(D);
        start();
        click(awaitDialog("เพิ่ม " + D + " นี้ไหม"), R.id.btn_positive);
        click(awaitDialog(main.getString(R.string.alert_limit_api).replace("{track_limit}", "3")), R.id.btn_positive);
        awaitStarted(InAppPurchaseActivity.class);
    }

    @Test
    public void refreshShowsSavedRowsKeepsNamesAndMarksGrownHistories() throws Exception {
        // A's served history has two steps against the one saved, so its row shows the newest
        // place in the update colour, while B's unchanged row keeps the normal colour; the label
        // survives the refresh.
        save(A, B, C);
        setName(0, "Gift");
        start();
        await(() -> Pref.get.listTracking().get(0).getItems().size() == 2);
        assertEquals("Gift", Pref.get.listTracking().get(0).getName());
        View grown = row(0);
        assertEquals("Gift", text(grown, R.id.tvMemo));
        assertEquals(A, text(grown, R.id.tvTracking));
        assertEquals("Hub 1 - Step 1", text(grown, R.id.tvPlace));
        assertEquals(ContextCompat.getColor(main, R.color.color_text_update), ((TextView) grown.findViewById(R.id.tvPlace)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(main, R.color.color_text), ((TextView) row(1).findViewById(R.id.tvPlace)).getCurrentTextColor());
    }

    @Test
    public void rowDateIsTimeTodayDayAndMonthWithinAYearAndWithYearWhenOlder() throws Exception {
        save(A, B, C);
        start();
        // Today's step shows a time, the step from 400 days ago shows day, month and a two-digit
        // year, and the step from 30 days ago shows day and month only.
        await(() -> Pref.get.listTracking().get(0).getItems().size() == 2);
        assertTrue(text(row(0), R.id.tvDateTime).matches("\\d\\d:\\d\\d น\\."));
        assertTrue(text(row(1), R.id.tvDateTime).matches("\\d\\d \\D+ \\d\\d"));
        assertTrue(text(row(2), R.id.tvDateTime).matches("\\d\\d \\D+"));
    }

    @Test
    public void refreshWithoutTheServerShowsTheConnectionDialog() throws Exception {
        save(A);
        String port = System.getProperty("http.proxyPort");
        // Pointing the HTTP proxy at port 1 makes every request fail to connect; the finally block
        // puts the old value back.
        System.setProperty("http.proxyPort", "1");
        try {
            start();
            awaitDialog("พบปัญหาการเชื่อมต่อ โปรดลองอีกครั้ง");
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void rowMenuMovesSharesAndDeletes() throws Exception {
        save(A, B, C);
        String registered = token();
        start();
        // Moving row 1 to the top puts B first both in the saved list and in the shown rows.
        row(1).findViewById(R.id.img_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvMoveItem).performClick();
        assertEquals(B, Pref.get.listTracking().get(0).getTrack());
        assertEquals(B, text(row(0), R.id.tvTracking));

        row(2).findViewById(R.id.img_menu).performClick();
        // Sharing row 2 starts a chooser whose wrapped intent carries C as its text.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvShareItem).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(C, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // the registration that the screen starts with has landed
        await(() -> !registered.equals(token()));
        // A stale token is planted after the first registration, so the delete below must register
        // again before the server call can succeed.
        Pref.put.registerSystem(new Gson().fromJson("{\"deviceToken\":\"stale\"}", RegisterSystemModel.class));
        row(1).findViewById(R.id.img_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvDeleteItem).performClick();
        click(awaitDialog("คุณต้องการลบรายการนี้ใช่ไหม?"), R.id.btn_positive);
        // After the delete, B and C remain in that order, the adapter holds two items, and the
        // token has been renewed.
        await(() -> Pref.get.listTracking().size() == 2);
        assertNotEquals("stale", token());
        assertEquals(B, Pref.get.listTracking().get(0).getTrack());
        assertEquals(C, Pref.get.listTracking().get(1).getTrack());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void deletingTheLastRowEmptiesTheList() throws Exception {
        save(A);
        start();
        // Deleting the only row leaves both the saved list and the adapter empty.
        row(0).findViewById(R.id.img_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvDeleteItem).performClick();
        click(awaitDialog("คุณต้องการลบรายการนี้ใช่ไหม?"), R.id.btn_positive);
        await(() -> Pref.get.listTracking().isEmpty());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void interstitialShowsFirstThenAfterTheAdsTimeAndTheBannerComesBack() throws Exception {
        save(A, B);
        start();
        View banner = main.findViewById(R.id.content_in_app_purchase);
        // The first tap opens A's detail with isShowAds still false, and the second tap opens B's
        // detail as well.
        row(0).findViewById(R.id.content_item).performClick();
        assertFalse(main.isShowAds());
        assertEquals(A, awaitStarted(DetailActivity.class).getStringExtra("code"));
        row(1).findViewById(R.id.content_item).performClick();
        assertEquals(B, awaitStarted(DetailActivity.class).getStringExtra("code"));
        // At 10 seconds the purchase banner is still INVISIBLE, and one second later it is
        // VISIBLE. isShowAds turns true only after a further adstime milliseconds, when the ad
        // view shows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(View.INVISIBLE, banner.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(main.isShowAds());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(main.getResources().getInteger(R.integer.adstime)));
        assertTrue(main.isShowAds());
        assertTrue(main.findViewById(R.id.adView).isShown());
    }

    @Test
    public void boughtAdsHideThePurchaseBannerAndOpenTheDetailAtOnce() throws Exception {
        // With ads bought, the purchase banner and the ad container are GONE, and a row tap opens
        // the detail at once with isShowAds true.
        Pref.put.isBuyAds(true);
        save(A);
        start();
        assertEquals(View.GONE, main.findViewById(R.id.content_in_app_purchase).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.content_ads).getVisibility());
        row(0).findViewById(R.id.content_item).performClick();
        assertTrue(main.isShowAds());
        awaitStarted(DetailActivity.class);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        start();
        // The first back only shows a toast. After 2.1 seconds that window has passed, so the
        // second back starts a new window, and the third, within two seconds, finishes the screen.
        main.onBackPressed();
        assertEquals("กด Back อีกครั้งเพื่อออกจากแอพ", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsOpensFromTheMainScreen() throws Exception {
        start();
        // Tapping the settings text starts SettingsActivity.
        main.findViewById(R.id.tv_setting).performClick();
        awaitStarted(SettingsActivity.class);
    }
}
