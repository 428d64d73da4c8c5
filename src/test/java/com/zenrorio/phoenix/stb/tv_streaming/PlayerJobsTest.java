/*
 * Opens the player screens the way the app does, under Robolectric in landscape, with
 * MasterController connected to an StbServer on a free port. It plays radio through
 * RadioStreamingActivity and its RadioPlayingService, plays a record through MediaPlayerActivity,
 * and plays a TV channel from the internet over mobile data. Each test sets only some of
 * controller, service and mds, and tearDown undoes just those. It then turns forced mirroring off
 * and disconnects, because MasterController is a shared instance.
 */
package com.zenrorio.phoenix.stb.tv_streaming;

import static com.zenrorio.phoenix.stb.StbTestSupport.connect;
import static com.zenrorio.phoenix.stb.tv_streaming.TVStreamingJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.PlayerActivity;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.providers.channels.ChannelsProvider;
import com.zenrorio.phoenix.stb.StbTestSupport;
import com.zenrorio.phoenix.stb.mediastreaming.MediaPlayerActivity;
import com.zenrorio.phoenix.stb.mediastreaming.MediaRecord;
import com.zenrorio.phoenix.stb.receiver.CommandResult;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.tv_streaming.radio.RadioPlayingService;
import com.zenrorio.phoenix.stb.tv_streaming.radio.RadioStreamingActivity;
import com.zenrorio.smotritv.R;
import com.zenrorio.stubs.mds.MdsServer;
import com.zenrorio.stubs.stb.StbServer;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Radio with its service, a record, and a channel from the internet on mobile data, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "land")
public class PlayerJobsTest {
    private StbServer stb;
    private MasterController mc;
    private MdsServer mds;
    /**
     * A wildcard type, because the tests open different activity classes.
     */
    private ActivityController<?> controller;
    private ServiceController<RadioPlayingService> service;

    @Before
    public void setUp() throws Exception {
        stb = StbServer.start(0, StbTestSupport.DATA, false);
        mc = connect(stb);
    }

    @After
    public void tearDown() throws Exception {
        // Takes the activity through pause, stop and destroy, in the order Android would.
        if (controller != null)
            controller.pause().stop().destroy();
        if (service != null)
            service.destroy();
        mc.setForceMirrorStreamingMode(false);
        mc.disconnect();
        stb.stop();
        if (mds != null) {
            // the MDS state back to what the other tests find: unreachable
            mds.stop();
            // Connection updating runs only until the stopped server shows up as NO_INTERNET, then
            // stops again.
            MDSInteractor.getInstance().startConnectionUpdating();
            await(() -> MDSInteractor.getInstance().getConnectionState() == MdsConnectionState.NO_INTERNET);
            MDSInteractor.getInstance().stopConnectionUpdating();
        }
    }

    /** No radio plays in the background: the players' binding to RadioPlayingService finds no service. */
    private static void noRadioService() {
        // With the service marked unbindable, any bindService call for RadioPlayingService fails
        // instead of reaching a service.
        shadowOf(App.getInstance()).declareComponentUnbindable(new ComponentName(App.getInstance(), RadioPlayingService.class));
    }

    @Test
    public void playsRadioWithItsService() throws Exception {
        // mirroring, with the receiver tuned to the radio channel
        mc.setForceMirrorStreamingMode(true);
        // The switch is made on the server side. MasterController learns of it and reports service
        // ID "2010-1-3", which then finds the Channel to play.
        stb.switchChannel("radio", 1);
        await(() -> mc.getCurrentChannelServiceId().equals("2010-1-3"));
        Channel radio = App.getInstance().getChannelsProvider().getChannel(mc.getCurrentChannelServiceId());
        Intent intent = new Intent(App.getContext(), RadioStreamingActivity.class).putExtra("arg_current_channel", radio);
        ActivityController<RadioStreamingActivity> activity = Robolectric.buildActivity(RadioStreamingActivity.class, intent);
        // Only create here: creating the activity starts the service, and that intent is picked up
        // next to build the service.
        controller = activity.create();

        // the activity starts the service, then binds to it
        service = Robolectric.buildService(RadioPlayingService.class, shadowOf(App.getInstance()).getNextStartedService());
        // Flags 0 and start id 1.
        service.create().startCommand(0, 1);
        // The service's binder is registered before the activity is started and resumed.
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(App.getContext(), RadioPlayingService.class), service.get().onBind(null));
        activity.start().resume().visible();
        // Waits until the playing manager exists and plays the live RTSP stream on the server's
        // port.
        await(() -> activity.get().getPlayingManager() != null
                && activity.get().getPlayingManager()._streamMRL.equals("rtsp://127.0.0.1:" + stb.port() + "/v1.3/streams/live"));

        // its notification names the channel; its pause button stops the playing
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Радио Маяк", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Runs main-thread work due within the next second before the pause action is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // actions[1] is the pause button; sending its PendingIntent must leave the service's
        // playing manager no longer resumed.
        shown.actions[1].actionIntent.send();
        await(() -> !service.get().getPlayingManager().isResumed());
    }

    @Test
    public void playsARecord() throws Exception {
        noRadioService();
        // the records page reads them from the receiver and opens the one tapped
        AtomicReference<CommandResult> answer = new AtomicReference<>();
        mc.doReadMediaRecords(StbTestSupport.into(answer));
        await(() -> answer.get() != null);
        // The first record of the parsed reply, passed to MediaPlayerActivity the way the records
        // page does.
        MediaRecord record = MediaRecord.fromMedia12ApiJSON(answer.get()._data, true)[0];
        Intent intent = new Intent(App.getContext(), MediaPlayerActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(MediaPlayerActivity.ARG_MEDIA, record);
        // setup() runs the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        PlayerActivity activity = (PlayerActivity) controller.get();

        await(() -> activity.getVideoPlayer().isPlaying());
        assertEquals("Время покажет", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        ((CheckBox) activity.findViewById(R.id.pauseCheckbox)).setChecked(true);
        await(() -> !activity.getVideoPlayer().isPlaying());
    }

    @Test
    public void asksBeforePlayingFromTheInternetOnMobileData() throws Exception {
        // no receiver: the channel plays from the internet, over mobile data
        mc.disconnect();
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported disconnected while mobile is connected and active, so the app sees
        // only mobile data.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        noRadioService();
        // A free-port MdsServer, set as both the MDS and the internet URL before init reads them.
        mds = MdsServer.load("stubs/mds-data.json");
        String url = "http://127.0.0.1:" + mds.start(0);
        System.setProperty("smotri.mds.url", url);
        System.setProperty("smotri.internet.url", url);
        // the app's MDS setup and check (App.onCreate) again, now with the server's address
        MDSInteractor.getInstance().init();
        MDSInteractor.getInstance().startConnectionUpdating();
        // Waits for ONLINE before restoring channels, so they come from this server.
        await(() -> MDSInteractor.getInstance().getConnectionState() == MdsConnectionState.ONLINE);
        ChannelsProvider channels = (ChannelsProvider) App.getInstance().getChannelsProvider();
        // Restores channels from the server for up to 10 s and ignores the returned result; the
        // first channel of category 1 is then played.
        channels.restoreChannels().blockingAwait(10, TimeUnit.SECONDS);

        Intent intent = new Intent(App.getContext(), TVStreamingActivity.class)
                .putExtra(TVStreamingActivity.ARG_CURRENT_CHANNEL, channels.getChannels("1").get(0));
        controller = Robolectric.buildActivity(TVStreamingActivity.class, intent).setup();
        TVStreamingActivity activity = (TVStreamingActivity) controller.get();
        // On mobile data the player must not start by itself. The dialog is shown, and the
        // background text asks the viewer to connect to Wi-Fi.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(MobileInternetNotAllowedDialog.TAG) != null);
        assertFalse(activity.getVideoPlayer().isPlaying());
        assertEquals(activity.getString(R.string.onairtv_info_connect_to_wifi),
                ((TextView) activity.findViewById(R.id.backgroundText)).getText().toString());

        AlertDialog dialog = (AlertDialog) ((MobileInternetNotAllowedDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(MobileInternetNotAllowedDialog.TAG)).getDialog();
        // Pressing the positive button must let the channel play over mobile data.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> activity.getVideoPlayer().isPlaying());
    }
}
