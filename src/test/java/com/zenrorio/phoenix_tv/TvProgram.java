package com.zenrorio.phoenix_tv;

import static com.zenrorio.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;

import com.zenrorio.helpers.SignalStatusHelper;
import com.zenrorio.helpers.room.AppDatabase;
import com.zenrorio.helpers.tv_streaming.PlayerFragment;
import com.zenrorio.helpers.tv_streaming.VideoFragment;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.interactors.StbRepInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.stb.ManualReceiverRepository;
import com.zenrorio.phoenix.stb.StbTestSupport;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix_tv.view.FragmentContainer;
import com.zenrorio.smotritv.R;
import com.zenrorio.stubs.mds.MdsServer;
import com.zenrorio.stubs.stb.StbServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the TV app from its start, LeanbackMainActivity, with the MDS and STB stand-ins up on 127.0.0.1. */
final class TvProgram {
    final MdsServer mds;
    final StbServer stb;
    /**
     * Null until launch(); stop() then skips tearing the activity down.
     */
    ActivityController<LeanbackMainActivity> controller;
    /** What the app's main thread let go uncaught: on a device, each closes the app. */
    final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    /**
     * The thread's handler before launch(), put back by stop(). It stays null if launch() never
     * ran, and setting null leaves the thread with no handler of its own.
     */
    private Thread.UncaughtExceptionHandler previous;

    private TvProgram(MdsServer mds, StbServer stb) {
        this.mds = mds;
        this.stb = stb;
    }

    /** The stand-ins up, the app pointed at them. */
    static TvProgram start() throws Exception {
        // a first start: the Room cache (a singleton kept across tests) holds nothing of an earlier run (Room: off the main thread)
        java.util.concurrent.CompletableFuture.runAsync(() -> AppDatabase.Companion.getInstance(App.getContext()).clearAllTables()).get();
        // singletons: no receiver found or typed in earlier tests
        ManualReceiverRepository.getInstance().getReceivers().clear();
        StbRepInteractor.getReceiversList().clear();
        StbServer stb = StbTestSupport.startOnReceiverPort(true); // the app finds it by mDNS
        MdsServer mds = MdsServer.load("stubs/mds-data.json");
        // Port 0 lets the MDS server take any free port; start returns it.
        String url = "http://127.0.0.1:" + mds.start(0);
        // Both addresses point at the one local MDS server. They are set before init() runs.
        System.setProperty("smotri.mds.url", url);
        System.setProperty("smotri.internet.url", url);
        MDSInteractor.getInstance().init();
        // the app's MDS connection check runs every 10 s: now, with the servers up, as at a start with these settings
        MDSInteractor.getInstance().startConnectionUpdating();
        until("the MDS online", () -> SignalStatusHelper.getInstance().isMdsOnline());
        return new TvProgram(mds, stb);
    }

    /** Starts the app at its launcher activity and waits for its pages. */
    LeanbackMainActivity launch() {
        // Only the test's thread gets the handler; under Robolectric it is the app's main thread.
        // Errors thrown there are collected in crashes, not thrown out of the test.
        previous = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        // setup() takes the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(LeanbackMainActivity.class).setup();
        LeanbackMainActivity activity = controller.get();
        // Robolectric's activity answers getCurrentFocus() only with what it is told: the window's focus, as on a device
        activity.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalFocusChangeListener((old, now) -> shadowOf(activity).setCurrentFocus(now));
        // The listener only sees later changes, so the focus held already is set here once.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        until("the pages", () -> pages(activity) != null && pages(activity).getView() != null);
        return activity;
    }

    /** Waits for the app to find the box, connect to it by itself and read its channels. */
    static void awaitBox() {
        // Being connected is not enough: the wait also needs the box's "tv" channels read.
        until("the app connected to the box, with its channels", () -> MasterController.getInstance().isConnected()
                && MasterController.getInstance().getChannelsRepository().getChannels().containsKey("tv"));
    }

    static FragmentContainer pages(LeanbackMainActivity activity) {
        return (FragmentContainer) activity.getFragmentManager().findFragmentByTag(FragmentContainer.TAG);
    }

    /** The player the app shows over its pages, once a channel is started. */
    static PlayerFragment player(LeanbackMainActivity activity) {
        Fragment video = activity.getFragmentManager().findFragmentById(R.id.background_video_frame);
        // Null until the video frame holds a fragment. The casts expect a VideoFragment whose
        // child holder is a PlayerFragment.
        return video == null ? null : (PlayerFragment) ((VideoFragment) video).getChildFragmentManager()
                .findFragmentById(R.id.root_player_holder);
    }

    void stop() {
        // The finally block restores the handler, ends the search and the MDS check, disconnects
        // and stops both servers, even if the activity teardown throws.
        try {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(previous);
            StbRepInteractor.stopSearch();
            MDSInteractor.getInstance().stopConnectionUpdating();
            MasterController.getInstance().disconnect();
            stb.stop();
            mds.stop();
        }
        // Checked only after everything is stopped, so a crash fails the test without leaving
        // servers up.
        assertEquals("uncaught on the main thread", List.of(), crashes);
    }


}
