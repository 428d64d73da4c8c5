package com.zenrorio.phoenix.stb.tv_streaming;

import static com.zenrorio.phoenix.stb.StbTestSupport.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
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

/** Live TV from the channel catalogue's start of TVStreamingActivity, against the STB stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TVStreamingJobsTest {
    private StbServer stb;
    private MasterController mc;
    private ActivityController<TVStreamingActivity> controller;

    @Before
    public void setUp() throws Exception {
        stb = StbServer.start(0, StbTestSupport.DATA, false);
        mc = connect(stb);
        // no radio plays in the background: the players' binding to RadioPlayingService finds no service
        shadowOf(App.getInstance()).declareComponentUnbindable(new ComponentName(App.getInstance(), RadioPlayingService.class));
    }

    @After
    public void tearDown() {
        if (controller != null)
            controller.pause().stop().destroy();
        mc.setPinCode(null);
        mc.disconnect();
        stb.stop();
    }

    /** Waits up to 20 s for {@code condition}, letting the main thread's clock run (the player starts after a delay). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private TVStreamingActivity watch(String list, int number) {
        Channel channel = mc.getChannelsRepository().findChannel(list, number);
        Intent intent = new Intent(App.getContext(), TVStreamingActivity.class)
                .putExtra(TVStreamingActivity.ARG_CURRENT_CHANNEL, channel);
        controller = Robolectric.buildActivity(TVStreamingActivity.class, intent).setup();
        return controller.get();
    }

    private static TVStreamingPlayingManager manager(TVStreamingActivity activity) {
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

        pin.setText(stb.pin().equals("0000") ? "1111" : "0000");
        alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> alert.findViewById(R.id.errorText).getVisibility() == View.VISIBLE && pin.getText().length() == 0);

        pin.setText(stb.pin());
        alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> manager(activity)._streamMRL.startsWith(streamPrefix()));
    }
}
