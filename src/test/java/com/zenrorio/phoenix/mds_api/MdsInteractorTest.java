/*
 * Starts an MdsServer from a JSON data file on a port the system picks, points MDSInteractor at it
 * through two system properties, and checks the guide that comes back for one channel over a time
 * window. Each test gets its own server, started in setUp and stopped in tearDown. pointAt calls
 * init() only after both properties are set.
 */
package com.zenrorio.phoenix.mds_api;

import static org.junit.Assert.assertEquals;

import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.mds_api.Models.RestMdsEpgEvent;
import com.zenrorio.stubs.mds.MdsServer;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MDSInteractor against the MDS replacement on 127.0.0.1 (the jobs run through the providers: MdsProvidersTest). */
@RunWith(RobolectricTestRunner.class)
public class MdsInteractorTest {
    private MdsServer server;

    @Before
    public void setUp() throws Exception {
        server = MdsServer.load("stubs/mds-data.json");
        // Port 0 lets the system choose a free port, and start returns that port so it can go into
        // the URL.
        pointAt("http://127.0.0.1:" + server.start(0));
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

    @Test
    public void loadsTheGuideOfAChannelForAPeriodInUtcWhateverTheLocalZone() {
        // The default zone is saved and then restored in finally, so later tests in the same JVM
        // do not run on Moscow time.
        TimeZone local = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        try {
            // 2026-12-11 05:00 to 13:00 UTC: the end of the night news, the morning show and the film
            List<RestMdsEpgEvent> guide = MDSInteractor.getInstance()
                    .getEpgForChannels(Arrays.asList("101"), 1796965200000L, 1796994000000L).blockingFirst();
            assertEquals(3, guide.size());
            assertEquals("Утро", guide.get(1).getName());
            // The window runs from 1796965200000 to 1796994000000, which is 8 hours; this start is
            // 3,600,000 ms (one hour) in. It is the same epoch value in any default zone.
            assertEquals(Long.valueOf(1796968800000L), guide.get(1).getStartTime());
            assertEquals("101", guide.get(2).getChannelID());
        } finally {
            TimeZone.setDefault(local);
        }
    }

}
