package com.zenrorio.phoenix_tv;

import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zenrorio.phoenix.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Not a test: shows the TV app from its start (television UI mode) with the stand-ins up, when run with
 * -Dtv.show=true (README): prints the texts of its main page, writes target/tv-main.png and, given
 * -Dtv.keep=SECONDS, keeps the app and the stand-ins running that long.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvProgramShow {
    @Test
    public void show() throws Exception {
        assumeTrue(Boolean.getBoolean("tv.show"));
        TvProgram tv = TvProgram.start();
        try {
            LeanbackMainActivity activity = tv.launch();
            TvProgram.until("the main page rows", () -> TvProgram.pages(activity).getStartFragment().getAdapter() != null
                    && TvProgram.pages(activity).getStartFragment().getAdapter().size() >= 3);
            View screen = activity.getWindow().getDecorView();
            System.out.println("Main page: " + TvProgram.visibleTexts(screen));
            Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(png));
            try (FileOutputStream out = new FileOutputStream("target/tv-main.png")) {
                png.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote target/tv-main.png");
            long keep = Long.getLong("tv.keep", 0) * 1000 + System.currentTimeMillis();
            while (System.currentTimeMillis() < keep) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
        } finally {
            tv.stop();
        }
    }
}
