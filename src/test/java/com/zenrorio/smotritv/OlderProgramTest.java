package com.zenrorio.smotritv;

import static com.zenrorio.Screens.until;
import static com.zenrorio.Screens.visibleTexts;
import static com.zenrorio.smotritv.OlderProgram.nextStarted;
import static com.zenrorio.smotritv.OlderProgram.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.smotritv.receiver.ScheduleEvent;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteControlApplication.class)
public class OlderProgramTest {
	private StbServer stb;
	private ActivityController<MainActivity> main;

	@Before
	public void startStb() throws Exception {
		stb = OlderProgram.startStb();
		main = OlderProgram.connectByAddress();
	}

	@After
	public void stop() {
		// JUnit 4 runs @After even when @Before fails, so main may be null; the finally block
		// still stops the server if destroying the activity throws.
		try {
			if (main != null) {
				main.pause().stop().destroy();
			}
		} finally {
			OlderProgram.stop(stb);
		}
	}

	private View screen() {
		return main.get().getWindow().getDecorView();
	}

	/**
	 * Only shown lists are searched, so a channel that exists only on a hidden page is not
	 * clicked.
	 */
	private void clickChannel(String name) {
		OlderProgram.clickChannel(shown(screen(), R.id.channels_list_view, ListView.class), name);
	}

	@Test
	public void connectsToTheReceiverTypedByAddress() {
		// connectByAddress has already waited for channels, so the service info is set by now.
		assertEquals("127.0.0.1", MasterController.getInstance().getServiceInfo().getIpAddress());
		assertTrue(visibleTexts(screen()).contains("Первый канал"));
	}

	@Test
	public void showsTheCataloguePerCategoryAndFindsChannels() {
		assertTrue(visibleTexts(screen()).containsAll(Arrays.asList("ТВ", "Россия 1")));
		shown(screen(), R.id.titles, View.class).get(0).performClick();
		AlertDialog categories = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 1 of the category dialog is the one whose page holds "Радио Маяк", as the wait
		// below expects.
		categories.getListView().performItemClick(null, 1, 1);
		until("the radio page", () -> visibleTexts(screen()).contains("Радио Маяк"));
		assertTrue(visibleTexts(screen()).contains("Радио"));

		// The search action appears in the action bar only after the page switch, so it is polled
		// for.
		until("the search in the action bar", () -> !shown(screen(), R.id.action_search, View.class).isEmpty());
		shown(screen(), R.id.action_search, View.class).get(0).performClick();
		until("the search field", () -> !shown(screen(), R.id.search_src_text, EditText.class).isEmpty());
		// The lowercase fragment must still find "Россия 1", so the search ignores case and
		// matches substrings.
		shown(screen(), R.id.search_src_text, EditText.class).get(0).setText("росс");
		until("the search results", () -> visibleTexts(screen()).containsAll(Arrays.asList("Результаты поиска", "Россия 1")));
	}

	@Test
	public void switchesTheReceiversChannel() {
		clickChannel("Россия 1");
		// Two polls: the server must record "tv#2", and then the app's repository must report the
		// new current channel.
		until("the receiver to switch", () -> stb.currentChannel().equals("tv#2"));
		until("the new current channel", () -> MasterController.getInstance().getChannelsRepository()
				.getCurrentChannel().GetName().equals("Россия 1"));
	}

	@Test
	public void schedulesAViewingFromAChannelsGuide() throws Exception {
		ListView list = shown(screen(), R.id.channels_list_view, ListView.class).get(0);
		list.getChildAt(0).findViewById(R.id.epg_ch_adapter_bnt).performClick();
		// The guide button starts its activity with the application context, so the started intent
		// is read from the application. Robolectric does not launch it, so the test builds the
		// activity from that intent.
		Intent epg = nextStarted(RuntimeEnvironment.getApplication());
		ChannelEPGActivity guide = Robolectric.buildActivity(ChannelEPGActivity.class, epg).setup().get();
		ExpandableListView events = (ExpandableListView) guide.findViewById(R.id.list_channel_epg);
		// More than two groups ensures that group 1 and its first child exist.
		until("the guide", () -> events.getExpandableListAdapter() != null && events.getExpandableListAdapter().getGroupCount() > 2);
		EpgEvent next = (EpgEvent) events.getExpandableListAdapter().getGroup(1);
		// getChildView is called with a null convertView to get a fresh child view, and its switch
		// button is clicked.
		events.getExpandableListAdapter().getChildView(1, 0, false, null, events).findViewById(R.id.view_switch_btn).performClick();
		until("the viewing to be scheduled", () -> MasterController.getInstance().getScheduledRepository().checkIfScheduled(next)
				== ScheduleEvent.ScheduleEventType.VIEWING);
		// Confirms on the server that the viewing request arrived, with the programme's name and
		// start time.
		String viewings = get("/v1.3/schedule/viewings");
		assertTrue(viewings, viewings.contains(next._programName) && viewings.contains(String.valueOf(next._startTime)));
	}

	@Test
	public void sendsRemoteKeys() {
		main.get().switchToRemote();
		until("the remote", () -> !shown(screen(), R.id.remote_button_up, View.class).isEmpty());
		shown(screen(), R.id.remote_button_up, View.class).get(0).performClick();
		shown(screen(), R.id.remote_button_ok, View.class).get(0).performClick();
		// equals on the list checks both the order and that no extra key was sent.
		until("the keys", () -> stb.keysReceived().equals(Arrays.asList("Up", "Select")));
	}

	@Test
	public void listsTheRecords() {
		main.get().switchToMediaRecords();
		until("the records", () -> visibleTexts(screen()).containsAll(Arrays.asList("Время покажет", "Симфонический вечер")));
	}

	private String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + stb.port() + path).openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the whole body one token; an empty body makes next() throw.
			return s.useDelimiter("\\A").next();
		}
	}
}
