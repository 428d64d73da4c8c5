package com.zenrorio.smotritv;

import static org.junit.Assume.assumeTrue;

import android.view.View;

import com.zenrorio.Screens;
import com.zenrorio.stubs.stb.StbServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
			// Built only to print its texts; connectByAddress builds its own search screen.
			SearchServicesActivity search = Robolectric.buildActivity(SearchServicesActivity.class).setup().get();
			System.out.println("Receiver search: " + Screens.visibleTexts(search.getWindow().getDecorView()));
			ActivityController<MainActivity> main = OlderProgram.connectByAddress();
			View screen = main.get().getWindow().getDecorView();
			System.out.println("Main screen: " + Screens.visibleTexts(screen));
			Screens.png(screen, "target/smotritv-main.png");
			Screens.keep("smotritv.keep");
		} finally {
			// Disconnects and stops the server even if a step failed.
			OlderProgram.stop(stb);
		}
	}
}
