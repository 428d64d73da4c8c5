/*
 * Drives TVStreamingActivity under Robolectric against a local StbServer that is started on a free
 * port with the shared test data, reached through a MasterController joined to it by
 * StbTestSupport.connect. Each test builds the activity with an intent carrying a Channel, then
 * polls with await, which runs the main looper's clock forward until a condition holds. Playback
 * is judged by the playing manager's _streamMRL pointing at this server's streams path. The box's
 * own view of the session is read back over HTTP through stbGet. setUp has to run before watch,
 * because the channel lookup and the stream prefix need the connection and the port. tearDown
 * destroys the activity first, then clears the PIN and forced mirror mode on the controller,
 * disconnects it and stops the server.
 */
package com.zenrorio.phoenix.stb.tv_streaming;

import static com.zenrorio.phoenix.stb.StbTestSupport.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.MainActivity;
import com.zenrorio.phoenix.SelectStreamingModeDialog;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.stb.StbTestSupport;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.views.PinEntryView;
import com.zenrorio.phoenix.stb.tv_streaming.radio.RadioPlayingService;
import com.zenrorio.smotritv.R;
import com.zenrorio.stubs.stb.StbServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** Live TV from the channel catalogue's start of TVStreamingActivity, against the STB stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TVStreamingJobsTest {
    /**
     * A new server for each test; its port feeds streamPrefix and stbGet.
     */
    private StbServer stb;
    /**
     * The controller joined to stb; watch looks channels up in its repository, and tearDown resets
     * and disconnects it.
     */
    private MasterController mc;
    /**
     * Stays null until watch runs, so tearDown tears an activity down only when a test built one;
     * the MainActivity in choosesTheStreamingMode is torn down inside the test itself.
     */
    private ActivityController<TVStreamingActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, which is read back later through stb.port().
        stb = StbServer.start(0, StbTestSupport.DATA, false);
        mc = connect(stb);
        // no radio plays in the background: the players' binding to RadioPlayingService finds no service
        shadowOf(App.getInstance()).declareComponentUnbindable(new ComponentName(App.getInstance(), RadioPlayingService.class));
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the controller is touched, so nothing on screen still
        // uses the connection while it is reset.
        if (controller != null)
            controller.pause().stop().destroy();
        // Clears the PIN and the forced mirror mode that a test may have set, and does so before
        // disconnect.
        mc.setPinCode(null);
        mc.setForceMirrorStreamingMode(false);
        mc.disconnect();
        stb.stop();
    }

    /** Waits up to 20 s for {@code condition}, letting the main thread's clock run (the player starts after a delay). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, while idleFor moves only the looper's fake clock, so 20
        // s of real time allows many 50 ms steps.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before every step, so a condition that already holds
            // returns without moving the clock; a false one fails with "timed out" only after the
            // deadline.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moves the main looper's clock on by 50 ms and runs whatever fell due, which releases
            // delayed posts such as the player's start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A real pause gives the server's threads and other background threads time to answer,
            // since the fake clock does not move them.
            Thread.sleep(20);
        }
    }

    /**
     * Finds a channel by list name and number; for example ("tv", 4) is the channel whose PIN
     * dialog asksForTheParentalPin waits for.
     */
    private TVStreamingActivity watch(String list, int number) {
        return watch(mc.getChannelsRepository().findChannel(list, number));
    }

    private TVStreamingActivity watch(Channel channel) {
        Intent intent = new Intent(App.getContext(), TVStreamingActivity.class)
                .putExtra(TVStreamingActivity.ARG_CURRENT_CHANNEL, channel);
        // setup() takes the activity through create, start and resume; the controller is kept so
        // tearDown can destroy it.
        controller = Robolectric.buildActivity(TVStreamingActivity.class, intent).setup();
        return controller.get();
    }

    private static TVStreamingPlayingManager manager(TVStreamingActivity activity) {
        // The cast holds only while the activity's playing manager is a TVStreamingPlayingManager,
        // which all the tests here rely on.
        return (TVStreamingPlayingManager) activity.getPlayingManager();
    }

    private String streamPrefix() {
        return "http://127.0.0.1:" + stb.port() + "/v1.3/streams/";
    }

    @Test
    @Config(qualifiers = "land")
    public void watchesAChannel() throws Exception {
        TVStreamingActivity activity = watch("tv", 1);
        TVStreamingPlayingManager manager = manager(activity);
        await(() -> manager._streamMRL.startsWith(streamPrefix()));
        assertEquals("Первый канал", manager.getCurrentChannel().getName());

        // The overlay's current-programme text fills in after the stream has started, so it is
        // awaited separately.
        Fragment overlay = activity.getSupportFragmentManager().findFragmentById(R.id.playback_controls_fragment_holder);
        await(() -> ((TextView) overlay.getView().findViewById(R.id.onair_current_program)).getText().length() > 0);
    }

    @Test
    @Config(qualifiers = "land")
    public void asksForTheParentalPin() throws Exception {
        TVStreamingActivity activity = watch("tv", 4);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(ParentalControlDialog.TAG) != null);
        ParentalControlDialog dialog = (ParentalControlDialog)
                activity.getSupportFragmentManager().findFragmentByTag(ParentalControlDialog.TAG);
        android.app.AlertDialog alert = (android.app.AlertDialog) dialog.getDialog();
        PinEntryView pin = alert.findViewById(R.id.pinView);

        // Enters whichever of "0000" and "1111" differs from the server's PIN: if the server's PIN
        // is "0000", the test types "1111".
        pin.setText(stb.pin().equals("0000") ? "1111" : "0000");
        alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // A rejected PIN shows the error text and empties the entry field; the dialog stays up for
        // another try.
        await(() -> alert.findViewById(R.id.errorText).getVisibility() == View.VISIBLE && pin.getText().length() == 0);

        pin.setText(stb.pin());
        alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the right PIN starts the stream and closes the dialog.
        await(() -> manager(activity)._streamMRL.startsWith(streamPrefix()) && !alert.isShowing());
        // past the session's first renewals (every 5 s, with no PIN) the box still streams the channel, and plays it
        long renewed = System.currentTimeMillis() + 7000;
        // Waiting on wall time through await keeps the looper clock running, so the session's
        // renewals actually fire during these 7 s.
        await(() -> System.currentTimeMillis() > renewed);
        // Spaces are stripped so the match does not depend on how the server formats its JSON.
        assertTrue(stbGet("/v1.3/streaming/sessions").replace(" ", "").contains("\"channelNumber\":4"));
        assertTrue(manager(activity).getVideoPlayer().isPlaying());
    }

    @Test
    @Config(qualifiers = "land")
    public void changesTheChannelInThePlayer() throws Exception {
        TVStreamingActivity activity = watch("tv", 1);
        TVStreamingPlayingManager manager = manager(activity);
        await(() -> manager._streamMRL.startsWith(streamPrefix()));

        // the strip of channel logos under the picture: the second is Россия 1
        RecyclerView strip = activity.findViewById(R.id.onair_recyclerview_channels);
        // A view holder for position 1 exists only after the strip has laid out that item.
        await(() -> strip.findViewHolderForAdapterPosition(1) != null);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        // the STB's streaming session is tuned to it
        await(() -> stbGet("/v1.3/streaming/sessions").replace(" ", "").contains("\"channelNumber\":2"));
        // The player's current channel follows after the box has been retuned.
        await(() -> "Россия 1".equals(manager.getCurrentChannel().getName()));
    }

    @Test
    @Config(qualifiers = "land")
    public void opensTheGuideAndAnEvent() throws Exception {
        // the channel screen moves the player at each layout, which lays it out again: frames only as the clock runs
        ShadowChoreographer.setPaused(true);
        TVStreamingActivity activity = watch("tv", 1);
        FragmentManager fm = activity.getSupportFragmentManager();
        // the first start shows how to use the player over it; a tap puts it away
        await(() -> fm.findFragmentById(R.id.onair_client) instanceof TVStreamingGuideFragment);
        fm.findFragmentById(R.id.onair_client).getView().performClick();
        // Collapsing the video brings up the channel detail fragment in the holder behind the
        // player.
        activity.findViewById(R.id.collapse_video_button).performClick();
        await(() -> fm.findFragmentById(R.id.behind_player_fragment_holder) instanceof ChannelDetailFragment);

        Fragment detail = fm.findFragmentById(R.id.behind_player_fragment_holder);
        ExpandableListView guide = detail.getView().findViewById(R.id.programGuideExpList);
        // Waits until the guide is visible and its first group has events in it.
        await(() -> guide.getVisibility() == View.VISIBLE && guide.getExpandableListAdapter().getChildrenCount(0) > 0);
        // The first event of the first group, kept so its name can be compared with the dialog's
        // title.
        EpgEvent event = (EpgEvent) guide.getExpandableListAdapter().getChild(0, 0);
        // performItemClick takes a flat list position, so the packed position of child (0, 0) is
        // converted to it first.
        guide.performItemClick(null, guide.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // The event dialog is added to the detail fragment's child fragment manager under the tag
        // "TAG".
        await(() -> detail.getChildFragmentManager().findFragmentByTag("TAG") != null);
        View shown = ((EventDetailDialogFragment) detail.getChildFragmentManager().findFragmentByTag("TAG")).getView();
        // The dialog shows the event's name in the view with id error_title.
        assertEquals(event.getName(), ((TextView) shown.findViewById(R.id.error_title)).getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void choosesTheStreamingMode() throws Exception {
        // the receiver streams on its own: the main screen asks how to watch; mirroring plays the box's own picture
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag(SelectStreamingModeDialog.TAG);
        // Choosing mirroring on the dialog that the main screen opened.
        dialog.getView().findViewById(R.id.buttonToMirror).performClick();
        main.pause().stop().destroy();
        // After mirroring is chosen, the controller reports that independent streaming is not
        // available.
        assertFalse(mc.isIndependentStreamingAvailable());

        // mirroring, the main screen plays the channel the receiver shows
        TVStreamingPlayingManager manager = manager(watch(App.getInstance().getChannelsProvider().getChannel(mc.getCurrentChannelServiceId())));
        // Unlike streamPrefix, mirroring uses rtsp on the same port with the fixed path "live",
        // and the URL is compared exactly.
        await(() -> manager._streamMRL.equals("rtsp://127.0.0.1:" + stb.port() + "/v1.3/streams/live"));
        assertEquals(StreamingMode.MODE_MIRROR, manager.get_currentMode());
        assertEquals("Первый канал", manager.getCurrentChannel().getName());
    }

    private String stbGet(String path) {
        // A plain HTTP GET to the server; the body is decoded as UTF-8.
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + stb.port() + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // Any I/O failure yields an empty string, so await conditions built on contains stay
            // false and retry instead of throwing.
            return "";
        }
    }
}
