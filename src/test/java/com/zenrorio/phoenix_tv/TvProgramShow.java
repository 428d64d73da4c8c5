package com.zenrorio.phoenix_tv;

import static org.junit.Assume.assumeTrue;

import android.view.View;

import com.zenrorio.Screens;
import com.zenrorio.phoenix.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        // Without -Dtv.show=true the test is skipped, not failed.
        assumeTrue(Boolean.getBoolean("tv.show"));
        TvProgram tv = TvProgram.start();
        try {
            LeanbackMainActivity activity = tv.launch();
            // Waits for at least 3 rows on the main page before printing and taking the picture.
            Screens.until("the main page rows", () -> TvProgram.pages(activity).getStartFragment().getAdapter() != null
                    && TvProgram.pages(activity).getStartFragment().getAdapter().size() >= 3);
            View screen = activity.getWindow().getDecorView();
            System.out.println("Main page: " + Screens.visibleTexts(screen));
            Screens.png(screen, "target/tv-main.png");
            Screens.keep("tv.keep");
        } finally {
            // Stops the servers even if the wait, the printing or the PNG fails.
            tv.stop();
        }
    }
}
