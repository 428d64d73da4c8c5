package com.zenrorio.phoenix_tv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrorio.helpers.room.AppDatabase;
import com.zenrorio.helpers.tv_streaming.PlayerFragment;
import com.zenrorio.helpers.tv_streaming.VideoFragment;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix_tv.view.FragmentContainer;
import com.zenrorio.smotritv.R;
import com.zenrorio.stubs.mds.MdsServer;
import com.zenrorio.stubs.stb.StbServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: the TV app from its start, LeanbackMainActivity, with the MDS and STB stand-ins up on 127.0.0.1. */
final class TvProgram {
    static final int STB_PORT = 50000; // the port the app expects of a receiver
    final MdsServer mds;
    final StbServer stb;
    ActivityController<LeanbackMainActivity> controller;

    private TvProgram(MdsServer mds, StbServer stb) {
        this.mds = mds;
        this.stb = stb;
    }

    /** The stand-ins up, the app pointed at them; the MDS data gets the recommendation category the main page shows. */
    static TvProgram start() throws Exception {
        // a first start: the Room cache (a singleton kept across tests) holds nothing of an earlier run (Room: off the main thread)
        java.util.concurrent.CompletableFuture.runAsync(() -> AppDatabase.Companion.getInstance(App.getContext()).clearAllTables()).get();
        String data = new String(Files.readAllBytes(Paths.get("stubs/mds-data.json")), StandardCharsets.UTF_8)
                .replaceFirst("\"categories\": \\[", "\"categories\": [{\"id\": \"9\", \"name\": \"Рекомендации\","
                        + " \"position\": 0, \"thumbnail-url\": null, \"channels\": [\"101\", \"102\"]},");
        Path file = Paths.get("target/tv-mds-data.json");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        MdsServer mds = MdsServer.load(file.toString());
        String url = "http://127.0.0.1:" + mds.start(0);
        System.setProperty("smotri.mds.url", url);
        System.setProperty("smotri.internet.url", url);
        MDSInteractor.getInstance().init();
        StbServer stb;
        // other test runs on this machine may hold the port for a while
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
            try {
                stb = StbServer.start(STB_PORT, "stubs/stb-data.json", false);
                break;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    mds.stop();
                    throw e;
                }
            }
        }
        MasterController.getInstance().connect(new Receiver("", "127.0.0.1", stb.port()));
        return new TvProgram(mds, stb);
    }

    /** Starts the app at its launcher activity and waits for its pages. */
    LeanbackMainActivity launch() {
        controller = Robolectric.buildActivity(LeanbackMainActivity.class).setup();
        LeanbackMainActivity activity = controller.get();
        until("the pages", () -> pages(activity) != null && pages(activity).getView() != null);
        return activity;
    }

    static FragmentContainer pages(LeanbackMainActivity activity) {
        return (FragmentContainer) activity.getFragmentManager().findFragmentByTag(FragmentContainer.TAG);
    }

    /** The player the app shows over its pages, once a channel is started. */
    static PlayerFragment player(LeanbackMainActivity activity) {
        Fragment video = activity.getFragmentManager().findFragmentById(R.id.background_video_frame);
        return video == null ? null : (PlayerFragment) ((VideoFragment) video).getChildFragmentManager()
                .findFragmentById(R.id.root_player_holder);
    }

    void stop() {
        try {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        } finally {
            MasterController.getInstance().disconnect();
            stb.stop();
            mds.stop();
        }
    }

    /** Runs the main looper until cond holds (the app loads on background threads). */
    static void until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // the clock goes on with the wait: frames (layout) and the app's delayed posts run
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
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
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
