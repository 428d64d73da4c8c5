/*
 * Robolectric tests of the home-screen widgets, the configured broadcast and the EPG content
 * provider, each run against a fresh StbServer. Widgets are created through Robolectric's
 * ShadowAppWidgetManager, which gives their views so buttons can be clicked. Results are checked
 * on the server (keys received, current channel) or on the app's views and provider. Each test
 * connects main itself, which lets the broadcast test register its receiver before connecting.
 * Teardown destroys main only if it was created and always stops the server.
 */
package com.zenrorio.smotritv;

import static com.zenrorio.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrorio.smotritv.provider.ContentContract;
import com.zenrorio.smotritv.provider.ReceiverContentProviderHelper;
import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.ConfigChangedBroadcastReceiver;
import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.smotritv.receiver.ProtocolVersion;
import com.zenrorio.smotritv.receiver.ReceiverBroadcastActions;
import com.zenrorio.smotritv.widgets.QuickChannelSwitch;
import com.zenrorio.smotritv.widgets.QuickChannelSwitchConfig;
import com.zenrorio.smotritv.widgets.RemoteWidget;
import com.zenrorio.stubs.stb.StbServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The widgets, the config-changed receiver and the EPG provider of SmotriTV (older), against the STB stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteControlApplication.class)
public class OlderWidgetsTest {
	private StbServer stb;
	private ActivityController<MainActivity> main;
	/**
	 * Set at field initialisation, once per test instance, after Robolectric has made the
	 * application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	@Before
	public void startStb() throws Exception {
		stb = OlderProgram.startStb();
	}

	@After
	public void stop() {
		try {
			// main is null when a test failed before connecting.
			if (main != null) {
				main.pause().stop().destroy();
			}
		} finally {
			OlderProgram.stop(stb);
		}
	}

	@Test
	public void remoteWidgetKeysReachTheReceiver() {
		main = OlderProgram.connectByAddress();
		int id = widgets.createWidget(RemoteWidget.class, R.layout.remote_widget_layout);
		widgets.getViewFor(id).findViewById(R.id.remote_button_up).performClick();
		widgets.getViewFor(id).findViewById(R.id.remote_button_mute).performClick();
		// List equality demands exactly these two keys, in click order.
		until("the keys", () -> stb.keysReceived().equals(Arrays.asList("Up", "Volume Mute")));
	}

	@Test
	public void quickChannelSwitchIsConfiguredThenSwitches() {
		main = OlderProgram.connectByAddress();
		int id = widgets.createWidget(QuickChannelSwitch.class, R.layout.qcw_layout);
		// A widget that has not been configured names no channel yet.
		assertEquals("Выберите канал", name(id));

		// The widget id travels in the standard AppWidgetManager extra so the config screen knows
		// which widget it sets.
		Intent configure = new Intent(app, QuickChannelSwitchConfig.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		ActivityController<QuickChannelSwitchConfig> c = Robolectric.buildActivity(QuickChannelSwitchConfig.class, configure).setup();
		GridView grid = c.get().findViewById(R.id.channels_grid_view);
		until("the channels", () -> grid.getChildCount() > 1);
		// Position 1 is the second channel, which the expected name and "tv#2" below match.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// The confirm button is taken as the last child of the content root's first child, so it
		// depends on that layout order.
		ViewGroup screen = (ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
		screen.getChildAt(screen.getChildCount() - 1).performClick();
		// RESULT_OK, a finishing screen and the widget's new name together prove the choice was
		// saved.
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		assertTrue(c.get().isFinishing());
		assertEquals("Россия 1", name(id));

		widgets.getViewFor(id).findViewById(R.id.qcw_root).performClick();
		// Tapping the widget root uses the saved channel to switch the receiver.
		until("the receiver to switch", () -> stb.currentChannel().equals("tv#2"));
	}

	private String name(int widgetId) {
		return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.qcw_name)).getText().toString();
	}

	@Test
	public void configChangedReceiverHearsTheReceiversProtocol() {
		List<ProtocolVersion> heard = new ArrayList<>();
		ConfigChangedBroadcastReceiver receiver = new ConfigChangedBroadcastReceiver();
		// The listener is registered before connecting, so the broadcast sent while connecting is
		// caught.
		receiver.setListener(heard::add);
		app.registerReceiver(receiver, new IntentFilter(ReceiverBroadcastActions.ACTION_RECEIVER_CONFIGURED));
		main = OlderProgram.connectByAddress();
		until("the receiver configured", () -> heard.contains(ProtocolVersion.v13));
		app.unregisterReceiver(receiver);
	}

	@Test
	public void epgPushedByTheReceiverIsInsertedAndRead() {
		main = OlderProgram.connectByAddress();
		Channel first = MasterController.getInstance().getChannelsRepository().findChannel("tv", 1);
		// The loop keeps the last row's name. With no rows, now stays null and the check fails.
		// The try closes the cursor on each poll.
		until("the current programme in the provider", () -> {
			String now = null;
			try (Cursor c = app.getContentResolver().query(ContentContract.EPG_TIME_URI, null,
					ReceiverContentProviderHelper.queryPrograms(first, true), null, null)) {
				while (c.moveToNext()) {
					now = EpgEvent.getEventFromCursor(c)._programName;
				}
			}
			// Reuses the streaming test's schedule, so both tests expect the same programme for
			// the same minute.
			return OlderStreamingTest.firstChannelNow().equals(now);
		});
	}
}
