package com.zenrorio.smotritv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrorio.smotritv.mdns.DiscoveryService;
import com.zenrorio.smotritv.provider.DBInsertService;
import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.stubs.stb.StbServer;
import com.viewpagerindicator.TitlePageIndicator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: SmotriTV, the older program, from its start against the STB stand-in on 127.0.0.1:50000. */
final class OlderProgram {
	static final int STB_PORT = 50000; // the port the program expects of a receiver

	/** The stand-in up, and the program's bound services created as Android would on binding them. */
	static StbServer startStb() throws Exception {
		// frames only as the tests let time pass: the connecting dots animate without end
		ShadowChoreographer.setPaused(true);
		Application app = RuntimeEnvironment.getApplication();
		for (Service s : new Service[]{Robolectric.setupService(DiscoveryService.class), Robolectric.setupService(DBInsertService.class)}) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, s.getClass()),
					new ComponentName(app, s.getClass()), s.onBind(null));
		}
		// other test runs on this machine may hold the port for a while
		for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
			try {
				return StbServer.start(STB_PORT, "stubs/stb-data.json", false);
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
	}

	static void stop(StbServer stb) {
		MasterController.getInstance().Disconnect();
		stb.stop();
	}

	/** Runs the main looper until cond holds (the receiver is worked by background threads). */
	static void until(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent nextStarted(Activity from) {
		final Intent[] next = new Intent[1];
		until("an activity to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	static Intent nextStarted(Application from) {
		final Intent[] next = new Intent[1];
		until("an activity to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The launcher, the receiver search: types 127.0.0.1 by hand and returns the main screen it opens. */
	static ActivityController<MainActivity> connectByAddress() {
		SearchServicesActivity search = Robolectric.buildActivity(SearchServicesActivity.class).setup().get();
		search.findViewById(R.id.manual_search_btn).performClick();
		search.getFragmentManager().executePendingTransactions();
		Dialog dlg = ((ManualServiceSearch) search.getFragmentManager().findFragmentByTag("manual_search")).getDialog();
		int[] ids = {R.id.custom_ip_a, R.id.custom_ip_b, R.id.custom_ip_c, R.id.custom_ip_d};
		String[] parts = {"127", "0", "0", "1"};
		for (int i = 0; i < 4; ++i) {
			((EditText) dlg.findViewById(ids[i])).setText(parts[i]);
		}
		dlg.findViewById(R.id.edit_ip_btn).performClick();
		Intent main = nextStarted(search);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
		View screen = c.get().getWindow().getDecorView();
		until("the channels shown", () -> shown(screen, R.id.channels_list_view, ListView.class).stream().anyMatch(l -> l.getChildCount() > 0));
		return c;
	}

	/** The texts a user sees on a screen. */
	static List<String> visibleTexts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof TitlePageIndicator) {
			out.add(((TitlePageIndicator) v).getCurrentTitle().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The shown views of a screen with the given id. */
	static <T extends View> List<T> shown(View root, int id, Class<T> type) {
		List<T> out = new ArrayList<>();
		find(root, id, type, out);
		return out;
	}

	private static <T extends View> void find(View v, int id, Class<T> type, List<T> out) {
		if (!v.isShown()) {
			return;
		}
		if (v.getId() == id && type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
				find(((ViewGroup) v).getChildAt(i), id, type, out);
			}
		}
	}
}
