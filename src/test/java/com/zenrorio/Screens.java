package com.zenrorio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper for the programs' screens under Robolectric: waiting on them, their texts, a picture of them. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper, its clock going on with the wait, until cond holds (the apps load on background threads). */
    public static void until(String what, BooleanSupplier cond) {
        // Real time, not looper time: the wait ends when cond holds or after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Moving the looper clock runs delayed posts, and the sleep gives background threads
            // time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than a silent extra loop.
                throw new AssertionError(e);
            }
        }
        // Runs tasks posted by the work that made cond true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees on a screen. */
    public static List<String> visibleTexts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown also checks the ancestors, so a hidden subtree is skipped whole.
        if (!v.isShown()) {
            return;
        }
        // Typed input and empty texts are left out.
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof TitlePageIndicator) {
            // Only the current page's title is taken.
            out.add(((TitlePageIndicator) v).getCurrentTitle().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Writes a PNG of the screen (under GraphicsMode NATIVE). */
    public static void png(View screen, String file) throws Exception {
        // The view must already be laid out. A zero width or height makes createBitmap throw.
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }

    /** Keeps the program running for the seconds the system property names (none by default). */
    public static void keep(String secondsProperty) throws InterruptedException {
        // An absent or unparseable property gives 0, which means no wait.
        long keep = Long.getLong(secondsProperty, 0) * 1000 + System.currentTimeMillis();
        while (System.currentTimeMillis() < keep) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
