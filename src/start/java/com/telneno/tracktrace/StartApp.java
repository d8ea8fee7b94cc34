package com.telneno.tracktrace;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telneno.tracktrace.ui.activity.DetailActivity;
import com.telneno.tracktrace.ui.activity.MainActivity;
import com.telneno.tracktrace.ui.activity.SettingsActivity;
import com.telneno.tracktrace.util.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.TimeZone;

import server.TrackingServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: the tracking server's stand-in serves the
 * sample data (or -Ddata=FILE), the manifest's App and the launcher MainActivity start as the
 * system would start them, and each screen is printed as the user would see it. Numbers in
 * -Dtrack (comma-separated) are typed into the search field one after another, then Settings
 * opens. Run it with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // the device's clock is in Thailand, where the tracking times are given
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
        TrackingServer server = new TrackingServer(new File(System.getProperty("data", "stubs/server/sample.json")), 0).start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestSupport.await(() -> Pref.get.registerSystem().getDeviceToken() != null);
        print("Main screen (device token " + Pref.get.registerSystem().getDeviceToken() + ")", main.getWindow().getDecorView());

        for (String number : System.getProperty("track", "EF582621151TH,XX000000000TH").split(",")) {
            Dialog before = TestSupport.dialog();
            EditText field = main.findViewById(R.id.edt_search);
            field.setText(number);
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Intent[] started = new Intent[1];
            TestSupport.await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null || alert(before) != null);
            if (started[0] != null) {
                DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started[0]).setup().get();
                TestSupport.awaitRefreshed(detail);
                print("Typed " + number + ": detail screen", detail.getWindow().getDecorView());
                detail.onBackPressed();
                controller.pause().resume();
                TestSupport.awaitRefreshed(main);
            } else {
                print("Typed " + number + ": dialog", alert(before).getWindow().getDecorView());
                print("Main screen", main.getWindow().getDecorView());
                alert(before).dismiss();
            }
        }

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.await(() -> ((android.support.v7.widget.RecyclerView) settings.findViewById(R.id.recycler_view)).getAdapter() != null);
        print("Settings", settings.getWindow().getDecorView());
        server.stop();
    }

    /** The alert dialog shown since before, if one is showing. */
    private static Dialog alert(Dialog before) {
        Dialog latest = TestSupport.dialog();
        return latest != null && latest != before && latest.isShowing() ? latest : null;
    }

    private static void print(String title, View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        StringBuilder out = new StringBuilder("\n===== " + title + " =====\n");
        collect(root, out);
        System.out.println(out);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
