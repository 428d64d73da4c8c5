/*
 * Each test starts from the instance AppDatabase.Companion.getInstance returns, with every table
 * emptied. Every database call goes through off. Rx work the cache subscribes on io, computation
 * or new-thread schedulers then runs inline on that worker, and blockingGet waits for it there.
 * The tests cover storing categories with channels, keeping only unfinished programmes, counting
 * channel views, searching by kind and clearing ended programmes.
 */
package com.zenrorio.helpers.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.mds_api.Models.MdsChannel;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The jobs of the Room cache through AppDatabase as the app opens it. Room refuses the main thread, so each job runs
// on another one, with the schedulers it subscribes on made immediate.
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    /**
     * NOW is fixed once, when the class loads, so every test measures its programmes against the
     * same instant; HOUR is one hour in milliseconds.
     */
    private static final long NOW = System.currentTimeMillis(), HOUR = 3600000;
    private AppDatabase db;

    @Before
    public void open() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        db = AppDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
        // Emptying the tables lets the tests share one instance without seeing rows an earlier
        // test left behind.
        off(() -> { db.clearAllTables(); return null; });
    }

    @After
    public void reset() {
        // Puts the default schedulers back so other test classes get real threads again.
        RxJavaPlugins.reset();
    }

    /**
     * Blocks until job ends on its own single-thread executor; an exception thrown by job reaches
     * the caller wrapped in get's ExecutionException.
     */
    private static <T> T off(Callable<T> job) throws Exception {
        return Executors.newSingleThreadExecutor().submit(job).get();
    }

    /**
     * Sets S to 1, N to 2 and T to id; the service ID then reads 1-2-<id>, which is what
     * storesCategoriesWithTheirChannels checks for id 10.
     */
    private static Channel channel(int id, String name, boolean radio) {
        Channel channel = new Channel();
        channel.setMId(id);
        channel.setDbName(name);
        channel.setDbRadio(radio);
        channel.setS(1);
        channel.setN(2);
        channel.setT(id);
        return channel;
    }

    /**
     * Both numeric arguments of the Category take id.
     */
    private static CategoryWithChannels category(int id, String title, Channel... channels) {
        CategoryWithChannels category = new CategoryWithChannels();
        category.setCategory(new Category(id, id, title));
        category.setChannelList(Arrays.asList(channels));
        return category;
    }

    /**
     * Two categories of one channel each: a TV channel with id 10 and a radio channel with id 20;
     * later tests search and count these.
     */
    private void storeChannels() throws Exception {
        off(() -> {
            db.updateCategoriesWithChannels(Arrays.asList(category(1, "Новости", channel(10, "Россия 24", false)),
                    category(2, "Радио", channel(20, "Радио России", true))));
            return null;
        });
    }

    @Test
    public void storesCategoriesWithTheirChannels() throws Exception {
        storeChannels();
        List<CategoryWithChannels> stored = off(() -> db.categoryChannelJoinDao().getCategoryesWithChannels().blockingGet());
        // The index-based checks rely on the categories coming back in the order they were stored.
        assertEquals(2, stored.size());
        assertEquals("Новости", stored.get(0).getName());
        MdsChannel news = stored.get(0).getChannels().get(0);
        assertEquals("Россия 24", news.getName());
        assertEquals("1-2-10", news.getServiceID());
        assertTrue(stored.get(1).getChannels().get(0).isRadio());
    }

    /**
     * Only this test runs with App as its application class.
     */
    @Test
    @Config(application = App.class)
    public void storesOnlyProgrammesNotEndedYet() throws Exception {
        // The first programme ended an hour before NOW; the second starts at NOW and ends an hour
        // later, so only the second should be kept by updateEpg.
        List<EpgEvent> events = Arrays.asList(new MdsProgram(1, "Вести", 10, NOW - 2 * HOUR, NOW - HOUR, "", "", "", ""),
                new MdsProgram(2, "Погода", 10, NOW, NOW + HOUR, "Прогноз", "", "", ""));
        off(() -> { db.updateEpg(events); return null; });
        List<MdsProgram> stored = off(() -> db.mdsProgramDao().getAll().blockingGet());
        assertEquals(1, stored.size());
        assertEquals("Погода", stored.get(0).getName());
        // The kept programme is also stored as an entity that can be found by its title.
        assertEquals("Погода", off(() -> db.entityDao().getByTitle("Погода").blockingGet()).get(0).getTitle());
    }

    @Test
    public void countsViewsOfAChannel() throws Exception {
        storeChannels();
        // Channel 20 is counted twice and channel 10 once, so the popular row read for 20 must
        // hold a count of 2.
        off(() -> { db.updateChannelPopular("20"); db.updateChannelPopular("20"); db.updateChannelPopular("10"); return null; });
        List<PopularWithChannel> populars = off(() -> db.popularChannelsDao().getAllPopularsWithChannelById("20").blockingGet());
        assertEquals(2, populars.get(0).popular.getCount());
        assertEquals("Радио России", populars.get(0).channels.get(0).getName());
    }

    @Test
    public void searchesChannelsOfTheAskedKind() throws Exception {
        storeChannels();
        // Both names contain "Росси", because "Радио России" does too, so only the false argument
        // keeps the radio channel out of the result.
        SearchResult found = off(() -> db.searchInEntity("Росси", false).blockingGet());
        assertEquals(1, found.getChannel().size());
        assertEquals("Россия 24", found.getChannel().get(0).getName());
        // A query that matches nothing yields null, not an empty result.
        assertNull(off(() -> db.searchInEntity("Спорт", false).blockingGet()));
    }

    @Test
    public void clearsEndedProgrammes() throws Exception {
        off(() -> {
            // The rows are inserted directly, past updateEpg's filter, so clearEpgEvents has an
            // ended programme to remove.
            db.mdsProgramDao().insertAll(new MdsProgram(1, "Вести", 10, NOW - 2 * HOUR, NOW - HOUR, "", "", "", ""),
                    new MdsProgram(2, "Погода", 10, NOW, NOW + HOUR, "", "", "", ""));
            db.entityDao().insertAll(new EntityPhoenix(1, EntityPhoenix.Type.getPROGRAM(), "Вести", "", 0),
                    new EntityPhoenix(2, EntityPhoenix.Type.getPROGRAM(), "Погода", "", 0));
            // The programme that ended an hour before NOW goes, together with its entity; one of
            // each remains.
            db.clearEpgEvents(NOW);
            return null;
        });
        assertEquals("Погода", off(() -> db.mdsProgramDao().getAll().blockingGet()).get(0).getName());
        assertEquals(1, (int) off(() -> db.entityDao().getAll().blockingGet().size()));
    }
}
