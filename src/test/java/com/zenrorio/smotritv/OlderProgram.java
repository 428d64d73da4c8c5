package com.zenrorio.smotritv;

import static org.junit.Assert.assertEquals;
import static com.zenrorio.Screens.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrorio.phoenix.stb.StbTestSupport;
import com.zenrorio.smotritv.channel_catalogue.ChannelViewAdapter;
import com.zenrorio.smotritv.mdns.DiscoveryService;
import com.zenrorio.smotritv.provider.DBInsertService;
import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.stubs.stb.StbServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

/** Test helper: SmotriTV, the older program, from its start against the STB stand-in on 127.0.0.1:50000. */
final class OlderProgram {
	/** The stand-in up, and the program's bound services created as Android would on binding them. */
	static StbServer startStb() throws Exception {
		// frames only as the tests let time pass: the connecting dots animate without end
		ShadowChoreographer.setPaused(true);
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric does not create bound services by itself. Each service is created here and
		// its binder registered for its intent, so the program's bindService calls receive it.
		for (Service s : new Service[]{Robolectric.setupService(DiscoveryService.class), Robolectric.setupService(DBInsertService.class)}) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, s.getClass()),
					new ComponentName(app, s.getClass()), s.onBind(null));
		}
		// false: here the address is typed by hand in connectByAddress, while the TV app passes
		// true to be found by mDNS.
		return StbTestSupport.startOnReceiverPort(false);
	}

	static void stop(StbServer stb) {
		// The program's connection is dropped before the server goes down.
		MasterController.getInstance().Disconnect();
		stb.stop();
	}

	static Intent nextStarted(Activity from) {
		// A one-element array lets the lambda hand out its result. getNextStartedActivity takes
		// the intent off the queue, so the one seen in the wait must be the one returned.
		final Intent[] next = new Intent[1];
		until("an activity to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * For activities started from the application context rather than from an activity.
	 */
	static Intent nextStarted(Application from) {
		final Intent[] next = new Intent[1];
		until("an activity to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The launcher, the receiver search: types 127.0.0.1 by hand and returns the main screen it opens. */
	static ActivityController<MainActivity> connectByAddress() {
		SearchServicesActivity search = Robolectric.buildActivity(SearchServicesActivity.class).setup().get();
		search.findViewById(R.id.manual_search_btn).performClick();
		// The click only queues the dialog fragment. Running the pending transactions lets
		// findFragmentByTag find it.
		search.getFragmentManager().executePendingTransactions();
		Dialog dlg = ((ManualServiceSearch) search.getFragmentManager().findFragmentByTag("manual_search")).getDialog();
		// One field per part of the address, filled as "127", "0", "0", "1".
		int[] ids = {R.id.custom_ip_a, R.id.custom_ip_b, R.id.custom_ip_c, R.id.custom_ip_d};
		String[] parts = {"127", "0", "0", "1"};
		for (int i = 0; i < 4; ++i) {
			((EditText) dlg.findViewById(ids[i])).setText(parts[i]);
		}
		dlg.findViewById(R.id.edit_ip_btn).performClick();
		Intent main = nextStarted(search);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Built from the intent the search screen started, as Android would open it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
		View screen = c.get().getWindow().getDecorView();
		// Several channel lists can exist; any shown one with a row will do.
		until("the channels shown", () -> shown(screen, R.id.channels_list_view, ListView.class).stream().anyMatch(l -> l.getChildCount() > 0));
		return c;
	}


	/** Clicks the channel of that name in the first of the channel lists that holds it. */
	static void clickChannel(List<ListView> lists, String name) {
		for (ListView list : lists) {
			ChannelViewAdapter adapter = (ChannelViewAdapter) list.getAdapter();
			for (int i = 0; i < adapter.getCount(); ++i) {
				// The first list holding the name wins; a name in no list fails the test.
				if (adapter.get(i).GetName().equals(name)) {
					list.performItemClick(list.getChildAt(i), i, i);
					return;
				}
			}
		}
		throw new AssertionError(name + " not shown");
	}

	/** The shown views of a screen with the given id. */
	static <T extends View> List<T> shown(View root, int id, Class<T> type) {
		List<T> out = new ArrayList<>();
		find(root, id, type, out);
		return out;
	}

	private static <T extends View> void find(View v, int id, Class<T> type, List<T> out) {
		// A hidden view hides its children too, so the whole subtree is skipped.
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
