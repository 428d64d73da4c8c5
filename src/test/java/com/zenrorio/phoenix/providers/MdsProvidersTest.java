/*
 * Runs the app's channel and guide loading through the ChannelsProvider and EpgProvider that App
 * hands out, against an MdsServer on a free local port. It checks what ends up in the providers
 * and in the Room cache. setUp points MDSInteractor at the server, then clears every AppDatabase
 * table on an io thread. Loads that run in the background are polled with await until a value
 * appears. The last test points at a port where nothing listens and checks that the failure
 * surfaces and nothing is cached.
 */
package com.zenrorio.phoenix.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenrorio.helpers.room.AppDatabase;
import com.zenrorio.helpers.room.MdsProgram;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.mds_api.Models.MdsEpgEvent;
import com.zenrorio.phoenix.mds_api.Models.Show;
import com.zenrorio.phoenix.mds_api.Models.Staff;
import com.zenrorio.phoenix.providers.channels.ChannelsProvider;
import com.zenrorio.stubs.mds.MdsServer;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The MDS jobs through the providers App makes, against the MDS replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MdsProvidersTest {
    private MdsServer server;
    private App app;
    private ChannelsProvider channels;
    private EpgProvider epg;

    @Before
    public void setUp() throws Exception {
        server = MdsServer.load("stubs/mds-data.json");
        pointAt("http://127.0.0.1:" + server.start(0));
        // The providers are cast to their concrete classes to reach loadChannels, getCategories
        // and the other methods used below.
        app = (App) RuntimeEnvironment.getApplication();
        channels = (ChannelsProvider) app.getChannelsProvider();
        epg = (EpgProvider) app.getEpgProvider();
        // a fresh install: the cache outlives the test's application
        Completable.fromAction(() -> AppDatabase.Companion.getInstance(app).clearAllTables())
                .subscribeOn(Schedulers.io()).blockingAwait();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void pointAt(String url) {
        System.setProperty("smotri.mds.url", url);
        System.setProperty("smotri.internet.url", url);
        MDSInteractor.getInstance().init();
    }

    /**
     * Calls value up to 100 times with a 100 ms sleep in between, about 10 s in all, then fails
     * with AssertionError. A null result means not ready yet, so a callable returns null to keep
     * waiting.
     */
    private static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 100; i++) {
            T result = value.call();
            if (result != null)
                return result;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void loadsCategoriesAndChannelsIntoTheCache() {
        // blockingAwait with a timeout returns false if the load has not completed within 10 s, so
        // a load that hangs fails the assertion.
        assertTrue(channels.loadChannels().blockingAwait(10, TimeUnit.SECONDS));

        // The expected category ids, in the order the provider returns them.
        assertEquals(Arrays.asList("9", "1", "2", "3"), channels.getCategories());
        assertEquals("Кино", channels.getCategoryName("2"));
        Channel cinema = channels.getChannels("2").get(0);
        assertEquals("Кинозал", cinema.getName());
        // The cinema channel's service ID maps back to MDS id "104".
        assertEquals("104", channels.getChannelMdsIdByServiceId(cinema.getServiceID()));
        // Four join entries are expected, as many as the category ids above.
        assertEquals(4, AppDatabase.Companion.getInstance(app).categoryChannelJoinDao()
                .getCategoryesWithChannels().subscribeOn(Schedulers.io()).blockingGet().size());
        assertEquals(8, AppDatabase.Companion.getInstance(app).channelDao().getAll().subscribeOn(Schedulers.io())
                .blockingGet().size());
    }

    @Test
    public void loadsTheCurrentAndNextProgrammes() throws Exception {
        channels.loadChannels().blockingAwait(10, TimeUnit.SECONDS);
        Channel first = channels.getChannels("1").get(0);
        // Nothing is returned here to wait on, so the result is polled below until
        // getCurrentFollowing is no longer null.
        epg.loadCurrentFollowing();

        EpgEvent[] events = await(() -> epg.getCurrentFollowing(first));
        long now = System.currentTimeMillis();
        // The current event must contain now, and the next one must start exactly where the
        // current one ends.
        assertTrue(events[0].getStartTime() <= now && now < events[0].getEndTime());
        assertEquals(events[0].getEndTime(), events[1].getStartTime());
        assertEquals(events[0].getName(), epg.getCurrentEvent(first).getName());
    }

    @Test
    public void loadsAChannelsGuideForAPeriodIntoTheCache() throws Exception {
        channels.loadChannels().blockingAwait(10, TimeUnit.SECONDS);
        // The third channel of category 1, whose cached programmes are read below under channel id
        // 103.
        Channel sport = channels.getChannels("1").get(2);
        epg.loadFullEpgForchannelList(Collections.singletonList(sport));

        List<MdsProgram> guide = await(() -> {
            List<MdsProgram> programs = AppDatabase.Companion.getInstance(app).mdsProgramDao().getForChannelId(103)
                    .subscribeOn(Schedulers.io()).blockingGet();
            // Waits until at least 18 rows (3 * 6) are cached; a smaller list returns null, so
            // await keeps polling.
            return programs.size() >= 3 * 6 ? programs : null;
        });
        for (MdsProgram program : guide) {
            // Every cached programme must still be running or still to come, and every one must
            // belong to show "3".
            assertTrue(program.getEndTime() > System.currentTimeMillis());
            assertEquals("3", program.getShowId());
        }
    }

    @Test
    public void opensAShowWithItsStaff() throws Exception {
        channels.loadChannels().blockingAwait(10, TimeUnit.SECONDS);
        // The item at index 2 of the current/following list is cast to MdsEpgEvent to reach its
        // show id.
        MdsEpgEvent onAir = (MdsEpgEvent) MDSInteractor.getInstance().loadCurrentFollowing().blockingFirst().get(2);

        Show show = MDSInteractor.getInstance().getShowForId(onAir.getShowId()).blockingFirst();
        assertEquals("Северный ветер", show.name);
        assertEquals("Драма", show.getGenres().get(0).name);
        assertEquals(2, show.getCountries().size());
        // The second staff entry is fetched by its id to reach its person, since the show itself
        // carries only the staff references.
        Staff actor = MDSInteractor.getInstance().getStaffForIds(show.getStaff().get(1).getId()).blockingFirst();
        assertEquals("Мария Соколова", actor.getPerson().name);
    }

    @Test
    public void reportsAnUnreachableServer() throws Exception {
        int closed;
        // Binds a free port and closes the socket when the try ends, leaving a port number with
        // nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + closed);

        // Both the MDS check and the internet check point at the same closed port, so both must
        // report false.
        assertFalse(MDSInteractor.getInstance().isMdsAvailable().blockingGet());
        assertFalse(MDSInteractor.getInstance().isInternetAvailable().blockingGet());
        try {
            // blockingAwait rethrows the load's error as a RuntimeException, and the test requires
            // that exception to carry a cause.
            channels.loadChannels().blockingAwait(10, TimeUnit.SECONDS);
            fail("loaded channels from no server");
        } catch (RuntimeException e) {
            assertNotNull(e.getCause());
        }
        // setUp emptied the cache and the load failed, so category 1 must have no channels.
        assertTrue(channels.getChannels("1").isEmpty());
    }
}
