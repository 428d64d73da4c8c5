package com.zenrorio.smotritv;

import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zenrorio.stubs.stb.StbServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Not a test: shows SmotriTV (older) from its start with the STB stand-in up, when run with -Dsmotritv.show=true
 * (README): prints the texts of its screens, writes target/smotritv-main.png and, given -Dsmotritv.keep=SECONDS,
 * keeps the program and the stand-in running that long.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteControlApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderProgramShow {
	@Test
	public void show() throws Exception {
		assumeTrue(Boolean.getBoolean("smotritv.show"));
		StbServer stb = OlderProgram.startStb();
		try {
			SearchServicesActivity search = Robolectric.buildActivity(SearchServicesActivity.class).setup().get();
			System.out.println("Receiver search: " + OlderProgram.visibleTexts(search.getWindow().getDecorView()));
			ActivityController<MainActivity> main = OlderProgram.connectByAddress();
			View screen = main.get().getWindow().getDecorView();
			System.out.println("Main screen: " + OlderProgram.visibleTexts(screen));
			Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(png));
			try (FileOutputStream out = new FileOutputStream("target/smotritv-main.png")) {
				png.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Wrote target/smotritv-main.png");
			long keep = Long.getLong("smotritv.keep", 0) * 1000 + System.currentTimeMillis();
			while (System.currentTimeMillis() < keep) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}
		} finally {
			OlderProgram.stop(stb);
		}
	}
}
