package com.telneno.tracktrace;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.telneno.tracktrace.model.RegisterSystemModel;
import com.telneno.tracktrace.util.Pref;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import server.TrackingServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the tracking server's stand-in on data the tests write, and waits for the app. */
public class TestSupport {
    private static TrackingServer server;
    private static File data;

    /** Serves these parcels (JSON objects, comma-joined) and apps from now on. */
    public static void serve(String parcels, String apps) throws IOException {
        if (server == null) {
            data = File.createTempFile("parcels", ".json");
            server = new TrackingServer(data, 0).start();
        }
        String json = "{\"parcels\":[" + parcels + "],\"apps\":[" + apps + "]}";
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Registers a device with the server, as the app does, and stores its token. */
    public static void register() throws IOException {
        try (InputStream in = new URL("http://tracking.vendor.example/?action=registerDevice").openStream()) {
            Pref.put.registerSystem(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), RegisterSystemModel.class));
        }
    }

    /** Waits until the activity's pull-to-refresh spinner has stopped. */
    public static void awaitRefreshed(Activity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        await(() -> !swipe.isRefreshing());
    }

    /** A parcel whose history has one step at each of the given times. */
    public static String parcel(String track, Date... dates) {
        StringBuilder items = new StringBuilder();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        for (int i = 0; i < dates.length; i++) {
            items.append(i == 0 ? "" : ",").append("{\"date\":\"").append(format.format(dates[i]))
                    .append("\",\"location\":\"Hub ").append(i).append("\",\"details\":\"Step ").append(i).append("\"}");
        }
        return "{\"track\":\"" + track + "\",\"items\":[" + items + "]}";
    }

    public static Date daysAgo(double days) {
        return new Date(System.currentTimeMillis() - (long) (days * 24 * 3600 * 1000));
    }

    /** Runs the main looper until the condition holds, or fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** The row at this position of the activity's list, once the list has it. */
    public static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The latest alert dialog (one with a message) shown. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(R.id.tv_message) != null) return shown.get(i);
        }
        return null;
    }

    /** Waits for an alert dialog showing this message, and returns it. */
    public static Dialog awaitDialog(String message) {
        await(() -> dialog() != null && dialog().isShowing() && message.equals(text(dialog().getWindow().getDecorView(), R.id.tv_message)));
        return dialog();
    }

    public static void click(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
    }
}
