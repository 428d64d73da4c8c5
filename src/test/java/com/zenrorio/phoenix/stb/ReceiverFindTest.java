/*
 * Checks that ReceiverRepository's search settles on a best receiver served by an StbServer bound
 * to port 50000. The receiver is found either from an address typed into ManualReceiverRepository
 * or from the server's mDNS announcement. setUp builds the repository on the app's STB
 * OkHttpClient and empties the manual list, which getInstance shares across tests. tearDown checks
 * both fields for null because starting the server can throw before stb is set.
 */
package com.zenrorio.phoenix.stb;

import static com.zenrorio.phoenix.stb.StbTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.stb.mdns.ReceiverRepository;
import com.zenrorio.phoenix.stb.mdns.SystemHelper;
import com.zenrorio.phoenix.stb.receiver.ProtocolVersion;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.stubs.stb.StbServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Finding the box as the app does: the receivers it finds or is given are reached on the STB's port, 50000, so the
 * stand-in takes that port here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ReceiverFindTest {
    private StbServer stb;
    private ReceiverRepository repository;

    @Before
    public void setUp() {
        repository = new ReceiverRepository(App.getInstance().getStbOkHttpClient());
        ManualReceiverRepository.getInstance().getReceivers().clear();
    }

    @After
    public void tearDown() {
        if (repository != null) {
            repository.stopSearch();
        }
        if (stb != null) {
            stb.stop();
        }
    }

    /**
     * Polls until the search yields a best receiver, then checks its name, protocol version and
     * streaming and DRM flags.
     */
    private void assertFound() throws InterruptedException {
        await(() -> repository.getBestReceiver() != null);
        Receiver found = repository.getBestReceiver();
        assertEquals("SMT0012345", found.getName());
        assertEquals(ProtocolVersion.v13, found.getProtocolVersion());
        assertTrue(found.isIndependentStreaming() && found.isGSOPDrmProvider());
    }

    @Test
    public void findsAReceiverByTypedAddress() throws Exception {
        // Waits for port 50000 to be free, for up to five minutes, and starts the server there
        // with mDNS off.
        stb = StbTestSupport.startOnReceiverPort(false);
        repository.startSearch();
        // The address is added only after the search has started. The name is empty, and the third
        // argument is the current SSID.
        ManualReceiverRepository.getInstance().addReceiver(new Receiver("", "127.0.0.1", SystemHelper.getCurrentSSId()));
        assertFound();
    }

    @Test
    public void findsAReceiverByMdns() throws Exception {
        // With mDNS on, the receiver is found without any typed address, and its model comes from
        // the server's data.
        stb = StbTestSupport.startOnReceiverPort(true);
        repository.startSearch();
        assertFound();
        assertEquals("SMT-5500", repository.getBestReceiver().getModel());
    }
}
