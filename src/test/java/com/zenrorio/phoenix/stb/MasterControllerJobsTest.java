/*
 * Drives MasterController's commands against an StbServer on a free local port loaded with
 * StbTestSupport.DATA. It checks both the CommandResult the app gets back and the state the server
 * records. connect in setUp returns only once the v1.3 protocol, media and the "tv" channel list
 * are ready, so each test can look up channels at once. Replies come through a CommandHandler from
 * into, which stores success and error alike in an AtomicReference. await polls that reference
 * while idling the main looper.
 */
package com.zenrorio.phoenix.stb;

import static com.zenrorio.phoenix.stb.StbTestSupport.await;
import static com.zenrorio.phoenix.stb.StbTestSupport.connect;
import static com.zenrorio.phoenix.stb.StbTestSupport.into;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.stb.provider.ContentContract;
import com.zenrorio.phoenix.stb.provider.DBInsertService;
import com.zenrorio.phoenix.stb.provider.ReceiverContentProviderHelper;
import com.zenrorio.phoenix.stb.receiver.CommandResult;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.PinCode;
import com.zenrorio.phoenix.stb.receiver.RemoteButton;
import com.zenrorio.phoenix.stb.receiver.StbChannel;
import com.zenrorio.stubs.stb.StbServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The jobs the app drives through MasterController, against the STB stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MasterControllerJobsTest {
    private StbServer stb;
    private MasterController mc;

    @Before
    public void setUp() throws Exception {
        // The false flag is what startOnReceiverPort passes as mdns.
        stb = StbServer.start(0, StbTestSupport.DATA, false);
        mc = connect(stb);
    }

    @After
    public void tearDown() {
        // Disconnects before the server stops, since MasterController.getInstance() is shared by
        // later tests.
        mc.disconnect();
        stb.stop();
    }

    @Test
    public void readsTheReceiverInfo() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The callback runs once the meta has been pulled, and only then are the receiver's
        // details read.
        mc.pullStreamingMeta(() -> done.set(true));
        await(done::get);
        assertEquals("SMT-5500", mc.getReceiverParams().getReceiverModel());
        assertEquals("3.2.1", mc.getReceiverSoftwareVersion());
        assertTrue(mc.isIndependentStreamingAvailable() && mc.isMirrorStreamingAvailible());
        assertEquals(4, mc.getChannelsRepository().getChannels().get("tv").size());
    }

    @Test
    public void pairsWithThePinTheBoxShows() throws Exception {
        // Channel 4 of the "tv" list needs a PIN: the first query goes without one and is expected
        // to get 401.
        StbChannel locked = mc.getChannelsRepository().findChannel("tv", 4);
        AtomicReference<CommandResult> res = new AtomicReference<>();
        mc.doQueryStreamingSession(into(res), locked, null, null);
        await(() -> res.get() != null);
        assertEquals(401, res.get()._code);

        // The PIN is taken from the server. Retried with it, the query is expected to return 201
        // with a Location under /v1.3/streaming/sessions/.
        mc.setPinCode(new PinCode(stb.pin()));
        // Cleared so that await waits for the second reply instead of seeing the earlier 401.
        res.set(null);
        mc.doQueryStreamingSession(into(res), locked, null, mc.getPinCode().get());
        await(() -> res.get() != null);
        assertEquals(201, res.get()._code);
        assertTrue(res.get()._headers.get("Location").get(0).startsWith("/v1.3/streaming/sessions/"));
    }

    @Test
    public void sendsAKey() throws Exception {
        mc.doSendKey(RemoteButton.NavUp);
        // The server must both log the "Up" key and report its current channel as tv#2.
        await(() -> stb.keysReceived().contains("Up") && stb.currentChannel().equals("tv#2"));
    }

    @Test
    public void switchesTheChannel() throws Exception {
        AtomicReference<CommandResult> res = new AtomicReference<>();
        mc.doSwitchChannel(mc.getChannelsRepository().findChannel("tv", 3), into(res));
        await(() -> res.get() != null);
        assertTrue(res.get()._isOk);
        assertEquals("tv#3", stb.currentChannel());
    }

    @Test
    public void readsEpgIntoTheProvider() throws Exception {
        StbChannel channel = mc.getChannelsRepository().findChannel("tv", 1);
        AtomicReference<CommandResult> res = new AtomicReference<>();
        // The reply's _data is read below as a JSON array of events.
        mc.doReadChannelEpg(channel, into(res));
        await(() -> res.get() != null);
        JSONArray events = new JSONArray(res.get()._data);
        // The service is built by Robolectric, and each event is passed straight to insert instead
        // of arriving by intent.
        DBInsertService service = Robolectric.setupService(DBInsertService.class);
        for (int i = 0; i < events.length(); i++) {
            service.insert(events.getJSONObject(i));
        }
        // The EPG_TIME_URI query, built with true, is expected to return exactly one row for this
        // channel. The EPG_ALL_URI query, built with false, returns every inserted event.
        try (Cursor now = App.getContext().getContentResolver().query(ContentContract.EPG_TIME_URI, null,
                ReceiverContentProviderHelper.queryPrograms(channel, true), null, null)) {
            assertEquals(1, now.getCount());
        }
        try (Cursor all = App.getContext().getContentResolver().query(ContentContract.EPG_ALL_URI, null,
                ReceiverContentProviderHelper.queryPrograms(channel, false), null, null)) {
            assertEquals(events.length(), all.getCount());
        }
    }

    @Test
    public void receivesAPushNotification() throws Exception {
        List<Integer> numbers = new CopyOnWriteArrayList<>();
        // The receiver records each CHANNEL_CHANGED broadcast's channel number, or 0 when the
        // extra is missing. The list is a CopyOnWriteArrayList so it can be read from the test's
        // polling loop.
        App.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                numbers.add(intent.getIntExtra("arg_channel_number", 0));
            }
        }, new IntentFilter("com.zenrorio.phoenix.stb.receiver.CHANNEL_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
        // the viewer switches with the box's own remote: the box pushes it to the app
        stb.switchChannel("tv", 2);
        // Waits for the broadcast carrying number 2, which the app sends after the server's push.
        await(() -> numbers.contains(2));
        assertEquals("tv", mc.getChannelsRepository().findChannel("tv", 2).getListId());
    }
}
