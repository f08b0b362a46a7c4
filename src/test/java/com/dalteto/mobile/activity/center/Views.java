package com.dalteto.mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalteto.mobile.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the Me tab's screens: what a screen shows, the view found by its text, the screens started. */
public final class Views {

    private Views() {
    }

    /** The next activity started in the app whose class (or action) is named, waited for; the ones before it skipped. */
    static Intent started(String name) {
        Intent[] found = new Intent[1];
        StandIn.waitUntil(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (name.equals(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The screen of this type that the app started (waited for), created and shown. */
    static <T extends Activity> T opened(Class<T> type) {
        return Robolectric.buildActivity(type, started(type.getName())).setup().get();
    }

    /** The texts of the shown text views below root, in order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, null, new ArrayList<>());
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The shown view with this text, or the clickable row holding it. */
    public static View withText(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), new ArrayList<>(), text, found);
        View view = found.isEmpty() ? null : found.get(0);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        if (view == null) throw new AssertionError("No view shows " + text);
        return view;
    }

    private static void collect(View view, List<String> out, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
            if (out.get(out.size() - 1).equals(text)) found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out, text, found);
        }
    }

    /** The text of the log file the server received from zhang (error log or feedback), waited for. */
    static String uploadedLog(StandIn standIn) {
        String[] log = new String[1];
        StandIn.waitUntil(() -> {
            standIn.server.uploads.forEach((name, bytes) -> {
                if (name.startsWith("android_") && name.endsWith("_zhang.zip")) log[0] = unzipped(bytes);
            });
            return log[0] != null;
        });
        return log[0];
    }

    /** The text of the one file in an uploaded zip. */
    public static String unzipped(byte[] zip) {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            in.getNextEntry();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) out.write(b);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
