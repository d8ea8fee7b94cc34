/*
 * Robolectric tests for the detail screen of one saved tracking number. setUp gives every test the
 * same state: a served two-step history for A, a one-step parcel for B, and a saved list of B then
 * A, so A sits at position 1. open builds DetailActivity from an intent that carries the code and
 * the position, and it waits until the screen's refresh has finished. It keeps the activity in the
 * detail field, which row and the assertions use. The default time zone is GMT+7 during each test
 * and is put back afterwards.
 */
package com.telneno.tracktrace;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.Gson;
import com.telneno.tracktrace.model.RegisterSystemModel;
import com.telneno.tracktrace.ui.activity.DetailActivity;
import com.telneno.tracktrace.util.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import static com.telneno.tracktrace.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * A's served history has two steps, while its saved copy starts with one, so a refresh visibly
     * grows it; B is there only to hold position 0.
     */
    static final String A = "EF582621151TH", B = "RB123456789TH";
    final TimeZone zone = TimeZone.getDefault();
    DetailActivity detail;

    @Before
    public void setUp() throws Exception {
        // the app's users read times in Thailand
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+7"));
        // The first served step falls one day before the second, which lets a test check two
        // different weekday lines.
        serve("{\"track\":\"" + A + "\",\"items\":[{\"date\":\"15/12/2026 08:30\",\"location\":\"Bangkok\",\"details\":\"Accepted\"},"
                + "{\"date\":\"16/12/2026 10:05\",\"location\":\"Chiang Mai\",\"details\":\"Delivered\"}]}," + parcel(B, daysAgo(1)), "");
        // The saved order is B then A, so every open call below passes position 1 for A.
        MainActivityTest.save(B, A);
    }

    @After
    public void tearDown() throws Exception {
        // Puts back the zone captured when this test instance was made, so the GMT+7 setting does
        // not leak into later tests.
        TimeZone.setDefault(zone);
    }

    DetailActivity open(String code, int position) {
        // The screen reads code and position from the intent; position must match that number's
        // index in the saved list, as 1 does for A.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("code", code).putExtra("position", position);
        detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        awaitRefreshed(detail);
        return detail;
    }

    View row(int position) {
        return TestSupport.row(detail, position);
    }

    @Test
    public void historyShowsWithThaiDatesAndRefreshKeepsTheLabel() throws Exception {
        // The label is set before the screen opens, so the test can show that the refresh keeps it
        // and does not overwrite it with the served answer, which carries no name.
        MainActivityTest.setName(1, "Gift");
        open(A, 1);
        assertEquals(A, text(detail.getWindow().getDecorView(), R.id.tv_sub_header));
        assertEquals("Gift", text(detail.getWindow().getDecorView(), R.id.edt_header));
        View last = row(1);
        assertEquals("Delivered", text(last, R.id.tvStatus));
        assertEquals("Chiang Mai", text(last, R.id.tvPlace));
        // The time appears as hour and minute followed by a Thai suffix, and the date line begins
        // with a Thai weekday name and the day number; both depend on the GMT+7 zone set in setUp.
        assertEquals("10:05 น.", text(last, R.id.tvTime));
        assertTrue(text(last, R.id.tvDate).startsWith("วันพุธ 16 "));
        assertTrue(text(row(0), R.id.tvDate).startsWith("วันอังคาร 15 "));
        // Only the newest, last row shows the highlight view; earlier rows keep it INVISIBLE
        // rather than GONE, so they keep their layout space.
        assertEquals(View.VISIBLE, last.findViewById(R.id.view_hl).getVisibility());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.view_hl).getVisibility());
        // After the refresh, the stored copy of A holds both served steps and keeps its label, and
        // B stays first.
        assertEquals(2, Pref.get.listTracking().get(1).getItems().size());
        assertEquals("Gift", Pref.get.listTracking().get(1).getName());
        assertEquals(B, Pref.get.listTracking().get(0).getTrack());
    }

    @Test
    public void historyWithoutAReadableDateStillShows() throws Exception {
        // One step has no date and the other has a date in a different format; both rows must
        // still show their details in order.
        serve("{\"track\":\"" + A + "\",\"items\":[{\"location\":\"Bangkok\",\"details\":\"Accepted\"},"
                + "{\"date\":\"2026-12-16\",\"location\":\"Chiang Mai\",\"details\":\"Delivered\"}]}", "");
        open(A, 1);
        assertEquals("Accepted", text(row(0), R.id.tvStatus));
        assertEquals("Delivered", text(row(1), R.id.tvStatus));
    }

    @Test
    public void copyShareAndRename() throws Exception {
        open(A, 1);
        detail.findViewById(R.id.img_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(A, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        detail.findViewById(R.id.img_share).performClick();
        // The share button starts a chooser, so the number is found in the wrapped intent's text,
        // not in the chooser itself.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(A, share.getStringExtra(Intent.EXTRA_TEXT));

        EditText label = detail.findViewById(R.id.edt_header);
        label.setText("Mum");
        label.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Mum", Pref.get.listTracking().get(1).getName());
        // A blank label is refused with a toast, and the stored name stays the last one accepted.
        label.setText("");
        label.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> "Please insert information".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Mum", Pref.get.listTracking().get(1).getName());
    }

    @Test
    public void leavingWithABlankLabelStoresTheDatedDefault() throws Exception {
        open(A, 1);
        // Waiting until the stored history has two steps makes sure the refresh has saved before
        // the screen is left.
        await(() -> Pref.get.listTracking().get(1).getItems().size() == 2);
        detail.onBackPressed();
        // With no label typed, leaving stores a Thai default name followed by a two-digit day, a
        // two-digit month and a four-digit year.
        assertTrue(Pref.get.listTracking().get(1).getName().matches("รายการวันที่ \\d\\d/\\d\\d/\\d{4}"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void deleteAsksTheServerThenRemovesAndCloses() throws Exception {
        open(A, 1);
        // The delete goes through the server, so the test waits for a device token before pressing
        // the delete button.
        await(() -> Pref.get.registerSystem().getDeviceToken() != null);
        detail.findViewById(R.id.img_delete).performClick();
        // Confirming the Thai prompt removes A both on the server and in the saved list, leaves B
        // alone at position 0, and closes the screen.
        click(awaitDialog("คุณต้องการลบรายการนี้ใช่ไหม?"), R.id.btn_positive);
        await(() -> detail.isFinishing());
        assertEquals(1, Pref.get.listTracking().size());
        assertEquals(B, Pref.get.listTracking().get(0).getTrack());
    }

    @Test
    public void refreshWithAnUnknownTokenRegistersAndRetries() throws Exception {
        // The server does not know this token, so the refresh must register again and retry; the
        // stored token changes and the history still grows to two steps.
        Pref.put.registerSystem(new Gson().fromJson("{\"deviceToken\":\"stale\"}", RegisterSystemModel.class));
        open(A, 1);
        await(() -> Pref.get.listTracking().get(1).getItems().size() == 2);
        assertNotEquals("stale", Pref.get.registerSystem().getDeviceToken());
    }

    @Test
    public void boughtAdsHideTheAdView() throws Exception {
        // With ads already bought, the whole ad container is GONE from the start.
        Pref.put.isBuyAds(true);
        open(A, 1);
        assertEquals(View.GONE, detail.findViewById(R.id.content_ads).getVisibility());
    }
}
