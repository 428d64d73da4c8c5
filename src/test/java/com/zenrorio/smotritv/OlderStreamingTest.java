/*
 * Robolectric tests that drive the on-air TV screen and the media player against an StbServer that
 * is started fresh for each test. Before each test the server is started and MainActivity is
 * connected. After each test, any player activity that was built is torn down, then main, and the
 * server is stopped in a finally block. Player screens are reached by taking the intent that was
 * last started and building that activity from it, so each one runs its real create, start and
 * resume path. Expected programme names come from firstChannelNow. The server's HTTP API, read
 * through get, shows its streaming sessions.
 */
package com.zenrorio.smotritv;

import static com.zenrorio.Screens.until;
import static com.zenrorio.Screens.visibleTexts;
import static com.zenrorio.smotritv.OlderProgram.nextStarted;
import static com.zenrorio.smotritv.OlderProgram.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrorio.smotritv.mediastreaming.MediaPlayerActivity;
import com.zenrorio.smotritv.tv_streaming.ChangeChannelOrExitDialogFragment;
import com.zenrorio.smotritv.tv_streaming.TVStreamingActivity;
import com.zenrorio.smotritv.tv_streaming.TVStreamingFragment;
import com.zenrorio.smotritv.video_player.BaseVideoPlayer;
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
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

/** TV streaming and the media player of SmotriTV (older), against the STB stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteControlApplication.class)
public class OlderStreamingTest {
	/**
	 * Recreated for each test. Its port is what get() connects to, and currentChannel() lets tests
	 * see the effect of a channel change.
	 */
	private StbServer stb;
	private ActivityController<MainActivity> main;
	/**
	 * Stays null until watchTv or playsARecord builds a screen, so stop() tears it down only when
	 * one exists.
	 */
	private ActivityController<? extends Activity> player;

	@Before
	public void startStb() throws Exception {
		// The server is started before main is connected, so the connection in the next step has a
		// server to reach.
		stb = OlderProgram.startStb();
		main = OlderProgram.connectByAddress();
	}

	@After
	public void stop() {
		// The player is destroyed before main, and the finally block stops the server even if
		// either teardown throws.
		try {
			if (player != null) {
				player.pause().stop().destroy();
			}
			main.pause().stop().destroy();
		} finally {
			OlderProgram.stop(stb);
		}
	}

	/** The programme the stand-in's first channel shows now: its day repeats Новости 30', Доброе утро 90', Время покажет 60'. */
	static String firstChannelNow() {
		// Minutes since the epoch modulo 180 give the position in a three-hour cycle: 0–29 is
		// Новости, 30–119 is Доброе утро, and 120–179 is Время покажет. For example, m = 45 gives
		// Доброе утро and m = 150 gives Время покажет.
		long m = System.currentTimeMillis() / 60000 % 180;
		return m < 30 ? "Новости" : m < 120 ? "Доброе утро" : "Время покажет";
	}

	/**
	 * Asks main for on-air TV, takes the intent it started, and builds TVStreamingActivity through
	 * setup(). It is stored in player so that teardown destroys it.
	 */
	private TVStreamingActivity watchTv() {
		main.get().showOnAirTv();
		Intent watch = nextStarted(main.get());
		ActivityController<TVStreamingActivity> c = Robolectric.buildActivity(TVStreamingActivity.class, watch).setup();
		player = c;
		return c.get();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
	 * is absent.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void watchesTheReceiversChannelThenChangesItOrExits() {
		TVStreamingActivity tv = watchTv();
		// The channel name is awaited first, and only then its programme, because the programme
		// check compares against the guide for this same channel.
		until("the channel on air", () -> text(tv, R.id.onair_current_channel).equals("Первый канал"));
		until("its programme from the guide", () -> text(tv, R.id.onair_current_program).equals(firstChannelNow()));

		choose(tv, "Россия 1");
		// Choosing Россия 1 must show on the server as "tv#2" before the screen is checked, so the
		// change is proven at the receiver and not only in the UI.
		until("the receiver to switch", () -> stb.currentChannel().equals("tv#2"));
		until("the new channel on air", () -> text(tv, R.id.onair_current_channel).equals("Россия 1"));

		Fragment streaming = tv.getSupportFragmentManager().findFragmentById(R.id.container);
		// Shows the vout-timeout dialog directly, with the streaming fragment as its target.
		// executePendingTransactions makes the dialog exist before getLatestDialog reads it, and
		// the negative button takes the exit path, so the screen finishes.
		ChangeChannelOrExitDialogFragment.showDialog(R.string.onairtv_error_vout_timeout, streaming,
				TVStreamingFragment.CHANGE_CHANNEL_OR_EXIT_REQUEST, tv.getSupportFragmentManager());
		tv.getSupportFragmentManager().executePendingTransactions();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until("the screen to close", tv::isFinishing);
	}

	/** Opens the channel choice over the picture and picks a channel of the TV list. */
	private static void choose(TVStreamingActivity tv, String name) {
		// Pending transactions are run so the picker fragment sits in onair_client before its
		// lists are searched.
		tv.findViewById(R.id.onair_btnChooseChannel).performClick();
		tv.getSupportFragmentManager().executePendingTransactions();
		// The wait is for a channels list with more than three rows, so the click below finds a
		// filled list.
		until("the channels to choose", () -> shown(tv.findViewById(R.id.onair_client), R.id.channels_list_view, ListView.class)
				.stream().anyMatch(l -> l.getChildCount() > 3));
		// Only the first shown list is handed over, even when several channels lists match.
		OlderProgram.clickChannel(shown(tv.findViewById(R.id.onair_client), R.id.channels_list_view, ListView.class).subList(0, 1), name);
	}

	@Test
	public void setsTheVideoRatioOverThePicture() {
		TVStreamingActivity tv = watchTv();
		until("the channel on air", () -> text(tv, R.id.onair_current_channel).equals("Первый канал"));
		// Opening the ratio picker must show fit-horizontal checked. Picking 16:9 must uncheck it,
		// so only one choice stays checked.
		tv.findViewById(R.id.onair_btnRatio).performClick();
		tv.getSupportFragmentManager().executePendingTransactions();
		View ratios = tv.findViewById(R.id.onair_client);
		assertTrue(((ToggleButton) ratios.findViewById(R.id.frm_aspect_change_fit_horizontal)).isChecked());
		ratios.findViewById(R.id.frm_aspect_change_16_9).performClick();
		assertTrue(((ToggleButton) ratios.findViewById(R.id.frm_aspect_change_16_9)).isChecked());
		assertFalse(((ToggleButton) ratios.findViewById(R.id.frm_aspect_change_fit_horizontal)).isChecked());
		// Apply must both close the picker and store RATIO_SURFACE_16_9 as the application's last
		// ratio.
		ratios.findViewById(R.id.frm_aspect_apply).performClick();
		tv.getSupportFragmentManager().executePendingTransactions();
		assertFalse(tv.getSupportFragmentManager().findFragmentById(R.id.onair_client) instanceof FragmentVideoRatio);
		assertEquals(BaseVideoPlayer.RATIO_SURFACE_16_9, RemoteControlApplication.getInstance().getLastVideoRatio(-1));
	}

	private TVStreamingActivity watchIndependently() {
		TVStreamingActivity tv = watchTv();
		until("the channel on air", () -> text(tv, R.id.onair_current_channel).equals("Первый канал"));
		// No sessions may exist before the mode switch, so a session seen afterwards can only come
		// from it.
		assertEquals("[]", get("/v1.3/streaming/sessions"));

		tv.findViewById(R.id.onair_btnStreamingMode).performClick();
		ListView modes = tv.findViewById(R.id.streamingModePickerList);
		// Idling the main looper lets the mode list lay out its rows; getChildAt(1) would be null
		// before that. Row 1 is the second mode.
		shadowOf(Looper.getMainLooper()).idle();
		modes.performItemClick(modes.getChildAt(1), 1, 1);
		return tv;
	}

	@Test
	public void choosesTheIndependentStreamingMode() {
		TVStreamingActivity tv = watchIndependently();
		// The server now lists a session for channel 1, which is the channel the screen was
		// showing.
		until("a session of its own on the receiver", () -> get("/v1.3/streaming/sessions").contains("\"channelNumber\":1"));
		// The watch button must be visible and the same channel back on air once the mode has
		// switched.
		until("the channel on air", () -> tv.findViewById(R.id.onair_btnWatchTv).getVisibility() == View.VISIBLE
				&& text(tv, R.id.onair_current_channel).equals("Первый канал"));
	}

	@Test
	public void playsARecord() {
		main.get().switchToMediaRecords();
		View screen = main.get().getWindow().getDecorView();
		// the programme of that name may show on the channel list too, and the grid gets a new adapter
		// once its width is known: the record is tapped where a laid-out grid shows it
		AtomicReference<View> record = new AtomicReference<>();
		until("a laid-out record", () -> {
			shown(screen, R.id.mediaGrid, RecyclerView.class).stream().filter(g -> !g.isLayoutRequested())
					.map(g -> g.findViewHolderForAdapterPosition(0))
					.filter(h -> h != null && visibleTexts(h.itemView).contains("Время покажет"))
					.findFirst().ifPresent(h -> record.set(h.itemView));
			return record.get() != null;
		});
		// The intent is taken from the application, not from main, because the record's click is
		// what starts the player.
		record.get().performClick();
		Intent play = nextStarted(RuntimeEnvironment.getApplication());
		ActivityController<MediaPlayerActivity> c = Robolectric.buildActivity(MediaPlayerActivity.class, play).setup();
		player = c;
		// The 60-minute programme shows as 1:00:00.
		assertEquals("Время покажет", text(c.get(), R.id.tvTitle));
		assertEquals("1:00:00", text(c.get(), R.id.tvDuration));
		// A time that is non-empty and past 00:00 proves playback advanced and did not just open.
		until("the record to play", () -> !text(c.get(), R.id.tvTime).isEmpty() && !text(c.get(), R.id.tvTime).equals("00:00"));
	}

	/**
	 * Sends a GET to the server on 127.0.0.1. Any failure, including an error status or an empty
	 * body, becomes an AssertionError, so the test fails at the point of the call.
	 */
	private String get(String path) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + stb.port() + path).openConnection();
			try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
				// The \A delimiter makes the Scanner return the whole body as a single token.
				return s.useDelimiter("\\A").next();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
