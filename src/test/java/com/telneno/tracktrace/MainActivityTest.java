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

import java.util.ArrayList;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import static com.telneno.tracktrace.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String A = "EF582621151TH", B = "RB123456789TH", C = "CX000000003TH", D = "DX000000004TH";
    MainActivity main;
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        serve(parcel(A, daysAgo(3), daysAgo(0)) + "," + parcel(B, daysAgo(400)) + "," + parcel(C, daysAgo(30)) + "," + parcel(D, daysAgo(30))
                + ",{\"track\":\"GONE303\",\"code\":\"303\"},{\"track\":\"OLD100\",\"code\":\"100\"},{\"track\":\"BAD500\",\"code\":\"500\"}", "");
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    void search(String text) {
        EditText field = main.findViewById(R.id.edt_search);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Stores these saved numbers with a history of one step each, as earlier searches would. */
    static void save(String... tracks) {
        StringBuilder json = new StringBuilder();
        for (String track : tracks) json.append(json.length() == 0 ? "" : ",").append(parcel(track, daysAgo(3)));
        Pref.put.listTracking(new Gson().fromJson("[" + json + "]", new TypeToken<ArrayList<TrackingStatusModel>>() {}.getType()));
    }

    String token() {
        return Pref.get.registerSystem().getDeviceToken();
    }

    Intent awaitStarted(Class<?> activity) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    View row(int position) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void startRegistersTheDeviceInThaiWithTheDefaultFont() {
        start();
        await(() -> token() != null);
        assertEquals("th", Locale.getDefault().getLanguage());
        assertEquals("Fonts/thin.ttf", CalligraphyConfig.get().getFontPath());
        assertTrue(main.findViewById(R.id.edt_search).isShown());
    }

    @Test
    public void typedNumberIsUpperCasedSavedAndOpened() {
        start();
        search(A.toLowerCase());
        assertEquals(A, text(main.getWindow().getDecorView(), R.id.edt_search));
        Intent detail = awaitStarted(DetailActivity.class);
        assertEquals(A, detail.getStringExtra("code"));
        assertEquals(0, detail.getIntExtra("position", -1));
        assertEquals(A, Pref.get.listTracking().get(0).getTrack());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("input_type=input")));
    }

    @Test
    public void searchAnswersNotFoundAndOtherCodes() {
        start();
        search("NOPE1");
        awaitDialog("ไม่พบ Tracking ดังกล่าว").dismiss();
        search("GONE303");
        awaitDialog("ไม่พบ Tracking ดังกล่าว").dismiss();
        search("OLD100");
        awaitDialog("ไม่พบ Tracking ดังกล่าว").dismiss();
        search("BAD500");
        awaitDialog("พบปัญหาการเชื่อมต่อ โปรดลองอีกครั้ง");
        assertEquals(0, Pref.get.listTracking().size());
        search("");
        await(() -> "Please insert information".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchRegistersFirstOrAgainWhenTheTokenIsMissingOrUnknown() {
        start();
        await(() -> token() != null);
        Pref.put.registerSystem(new Gson().fromJson("{\"deviceToken\":\"stale\"}", RegisterSystemModel.class));
        search(A);
        awaitStarted(DetailActivity.class);
        assertNotEquals("stale", token());
        Pref.put.registerSystem(new RegisterSystemModel());
        search(B);
        await(() -> Pref.get.listTracking().size() == 2);
        assertEquals(B, Pref.get.listTracking().get(0).getTrack());
        assertNotNull(token());
    }

    @Test
    public void fullFreeListStopsTheSearch() {
        save(A, B, C);
        start();
        search(D);
        awaitDialog(main.getString(R.string.alert_limit));
        assertEquals(3, Pref.get.listTracking().size());
    }

    @Test
    public void alreadySavedNumberOpensItsDetail() {
        save(A, B);
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "rb123456789th"));
        start();
        search(B.toLowerCase());
        click(awaitDialog("Tracking นี้มีอยู่แล้ว"), R.id.btn_positive);
        assertEquals(1, awaitStarted(DetailActivity.class).getIntExtra("position", -1));
    }

    @Test
    public void clipboardTextIsOfferedOnceAndSearched() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", A));
        start();
        click(awaitDialog("เพิ่ม " + A + " นี้ไหม"), R.id.btn_positive);
        awaitStarted(DetailActivity.class);
        assertEquals(A, Pref.get.listTracking().get(0).getTrack());
        assertEquals(A, Pref.get.lastCopy());
    }

    @Test
    public void clipboardOfferRules() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", B));
        start();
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
    public void fullFreeListFromTheClipboardOffersThePurchasePage() {
        save(A, B, C);
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", D));
        start();
        click(awaitDialog("เพิ่ม " + D + " นี้ไหม"), R.id.btn_positive);
        click(awaitDialog(main.getString(R.string.alert_limit_api).replace("{track_limit}", "3")), R.id.btn_positive);
        awaitStarted(InAppPurchaseActivity.class);
    }
}
