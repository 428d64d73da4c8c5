package com.zenrorio.phoenix.stb;

import static org.junit.Assert.assertTrue;

import com.zenrorio.phoenix.stb.receiver.CommandHandler;
import com.zenrorio.phoenix.stb.receiver.CommandResult;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.ProtocolVersion;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.stubs.stb.StbServer;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Starting the STB stand-in, connecting MasterController to it, and waiting on the app's threads. */
public final class StbTestSupport {
    public static final String DATA = "stubs/stb-data.json";

    private StbTestSupport() {
    }

    /** The stand-in on the receivers' port, 50000; other test runs on this machine may hold it for minutes. */
    public static StbServer startOnReceiverPort(boolean mdns) throws Exception {
        // Retries every 200 ms for up to 300000 ms (5 minutes), then rethrows the last
        // BindException. Any other failure is thrown at once.
        for (long end = System.currentTimeMillis() + 300000; ; Thread.sleep(200)) {
            try {
                return StbServer.start(50000, DATA, mdns);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    /** Waits up to 20 s for {@code condition}, running what the app posts to its main thread meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 20000 ms. Each round runs the main looper, so callbacks the app posts there can make the
        // condition true.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Connects as the app does and waits for the v1.3 protocol, the meta and the channel list. */
    public static MasterController connect(StbServer stb) throws InterruptedException {
        // A singleton shared by all tests, hence the disconnect in each tearDown.
        MasterController mc = MasterController.getInstance();
        mc.connect(new Receiver("", "127.0.0.1", stb.port()));
        await(() -> mc.getProtocolVersion() == ProtocolVersion.v13 && mc.isMediaAvailable()
                && mc.getChannelsRepository().getChannels().containsKey("tv"));
        return mc;
    }

    public static CommandHandler into(AtomicReference<CommandResult> result) {
        // Both outcomes land in the same reference. Callers tell them apart by _isOk or _code.
        return new CommandHandler() {
            @Override
            public void OnOk(CommandResult res) {
                result.set(res);
            }

            @Override
            public void OnError(CommandResult res) {
                result.set(res);
            }
        };
    }

}
