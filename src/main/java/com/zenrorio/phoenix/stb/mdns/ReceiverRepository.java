/*
 * Keeps a sorted cache of receivers found on the network and reports changes as FOUND and LOST
 * messages on a hot Rx stream. A search runs a DiscoveryThread whose detections, along with
 * manually saved receivers, go to serviceAppeared, which fetches each new receiver's capabilities
 * on its own thread before addReceiver stores it. Adding starts a cleaner if none runs; every 5 s
 * it drops receivers on another Wi-Fi network or failing a ping, and it exits once the cache is
 * empty. stopSearch replaces continuous search with a 10 s search every 2 minutes until
 * startSearch runs again.
 */
package com.zenrorio.phoenix.stb.mdns;

import androidx.annotation.VisibleForTesting;
import android.util.Log;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.stb.ManualReceiverRepository;
import com.zenrorio.phoenix.stb.ReceiverSearchingMessage;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix.stb.receiver.ServiceInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.observables.ConnectableObservable;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import okhttp3.OkHttpClient;

public class ReceiverRepository implements IReceiversRepository {
    private static final String TAG = ReceiverRepository.class.getSimpleName();
    private final static int RE_SEARCH_TIME = 10000;
    /**
     * 2 * 60 * 1000 = 120000 ms, used both as the delay before the first periodic search and as
     * the gap between searches.
     */
    private final static int RE_SEARCH_PERIOD = 2 * 60 * 1000;
    /**
     * The TreeSet order decides getBestReceiver, and an element comparing equal to a stored one is
     * not added.
     */
    SortedSet<Receiver> receivers = new TreeSet<>();//своего рода кеш
    private Comparator comparator;
    private CleanerRunnable cleaner;
    private OkHttpClient httpClient;
    private Observable<ReceiverSearchingMessage> reseiverSearchingMessagesObservable;
    private ObservableEmitter<ReceiverSearchingMessage> reseiverSearchingMessagesEmitter;
    private Timer regularSearchTimer;
    private Thread discoveryThread;

    @VisibleForTesting
    protected ReceiverRepository(Comparator comparator){
        this.comparator = comparator;
        this.receivers = new TreeSet<>(comparator);
        this.cleaner = new CleanerRunnable();
        // publish plus connect makes the stream hot and runs the create callback at once, so the
        // emitter is set before any receiver can be added; messages sent while nobody subscribes
        // are lost.
        this.reseiverSearchingMessagesObservable =
                Observable.<ReceiverSearchingMessage>create((observableEmitter -> ReceiverRepository.this.reseiverSearchingMessagesEmitter = observableEmitter)).publish();
        ((ConnectableObservable) reseiverSearchingMessagesObservable).connect();
    }

    /**
     * receivers keeps its field initialiser here, so the order comes from Receiver's own
     * compareTo.
     */
    public ReceiverRepository(OkHttpClient httpClient) {
        this.httpClient = httpClient;
        this.cleaner = new CleanerRunnable();
        this.reseiverSearchingMessagesObservable =
                Observable.<ReceiverSearchingMessage>create((observableEmitter -> ReceiverRepository.this.reseiverSearchingMessagesEmitter = observableEmitter)).publish();
        ((ConnectableObservable) reseiverSearchingMessagesObservable).connect();

    }

    @Override
    public void serviceAppeared(final ServiceInfo serviceInfo) {
        // Only stored receivers are checked, so one detected again while its capabilities are
        // still being fetched starts a second fetch.
        for (Receiver receiver : receivers) {
            if (receiver.getServiceInfo().equals(serviceInfo)) {
                return;//запрос уже сделан и receiver уже сохранен
            }
        }
        // The HTTP capability request runs off the caller's thread; on IOException the receiver is
        // logged and dropped.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Receiver receiver = new Receiver(serviceInfo);

                    Log.d("FIX", "before gatherReceiverCapabilities");

                    receiver.gatherReceiverCapabilities(httpClient);

                    Log.d("FIX", "after gatherReceiverCapabilities");

                    addReceiver(receiver);
                } catch (IOException e) {
                    Log.d(TAG, "Receiver information processing error " + e.toString());
                }
            }
        }).start();
    }
    @Override
    public synchronized void addReceiver(Receiver receiver) {
        receivers.add(receiver);
        Log.d("FIX", "adding receiver " +
                receiver.toJSON()+ " " +
                receiver.getProtocolVersion() + " " +
                receiver.getSwVersion() +  " " +
                receiver.isIndependentStreaming());

        for (Receiver r : receivers) {
            Log.d("FIX", "receiver "+r.getModel());
        }

        // The cleaner exits when the cache empties, so the first receiver added after that
        // restarts it.
        if (cleaner.running == false) {
            startCleaner();
        }

        // FOUND is sent on every call, even when the set ignored the receiver as equal to a stored
        // one.
        reseiverSearchingMessagesEmitter.onNext(new ReceiverSearchingMessage(ReceiverSearchingMessage.Type.FOUND));
    }

    @Override
    public void startSearch() {
        stopRegularSearchScheduler();
        startSearchThread();
        takeManualSavedReceivers();
    }

    private void startSearchThread() {
        // Each call overwrites discoveryThread, so stopSearchThread only interrupts the most
        // recent search thread.
        discoveryThread = new Thread(new DiscoveryThread(new DiscoveryThreadListener() {

            @Override
            public void serviceDetected(ServiceInfo s) {
                serviceAppeared(s);
            }

            @Override
            public void serviceRemoved(ServiceInfo servideInfo) {}

        }, App.getContext()));
        discoveryThread.start();
    }

    @Override
    public void stopSearch() {
        stopSearchThread();
        runRegularSearchScheduler();
    }

    private void stopSearchThread() {
        if (discoveryThread != null) {
            discoveryThread.interrupt();
        }
    }

    @Override
    public synchronized Receiver getBestReceiver() {
        return receivers.size() == 0 ? null : receivers.first();
    }

    @Override
    public synchronized SortedSet<Receiver> getReceiversList() {
        // Returns the live set, not a copy, so callers see later additions and cleaner removals.
        return receivers;
    }

    @Override
    public Boolean isThereIndependendStreamingReceiver(){
        Receiver bRecv = getBestReceiver();
        return bRecv != null? getBestReceiver().isIndependentStreaming() : Boolean.valueOf(false);
    }

    @Override
    public Boolean isThereGsopReceiver(){

        for (Receiver receiver: getReceiversList()) {
            if (receiver.isGSOPDrmProvider()){
                return true;
            }
        }

        return false;
    }

    void startCleaner() {
        new Thread(cleaner).start();
    }

    public Observable<ReceiverSearchingMessage> getReseiverSearchingMessagesObservable() {
        return reseiverSearchingMessagesObservable;
    }

    private void stopRegularSearchScheduler() {
        if (regularSearchTimer != null) {
            regularSearchTimer.cancel();
        }
    }

    /**
     * The old timer is cancelled first so only one schedule exists; runs start after 120000 ms and
     * repeat every 120000 ms.
     */
    private void runRegularSearchScheduler() {
        stopRegularSearchScheduler();
        regularSearchTimer = new Timer();
        regularSearchTimer.schedule(new RegularSearchScheduler(), RE_SEARCH_PERIOD, RE_SEARCH_PERIOD);
    }

    private void takeManualSavedReceivers() {
        // Saved receivers go through serviceAppeared on a background thread, so they get the same
        // duplicate check and capability fetch as discovered ones.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Receiver r : ManualReceiverRepository.getInstance().getReceivers()) {
                    serviceAppeared(r.getServiceInfo());
                }
            }
        }).start();

        ManualReceiverRepository.getInstance().setOnReceiversChangedListener(new ManualReceiverRepository.OnReceiversChangedListener() {
            @Override
            public void onReceiverAdded(Receiver receiver) {
                serviceAppeared(receiver.getServiceInfo());
            }
        });
    }

    class CleanerRunnable implements Runnable {
        private static final int CLEANING_TIMEOUT_MILSEC = 5000;
        private static final int PING_TIMEOUT_SEC = 5;
        boolean running = false;

        @Override
        public void run() {
            running = true;
            try {
                // Order per cycle: clean, exit if the cache is empty, sleep 5000 ms; any
                // exception, including interruption of the sleep, ends the loop.
                while (running) {
                    cleaningCycle(httpClient);
                    if (receivers.size() == 0) {
                        break;
                    }
                    Thread.sleep(CLEANING_TIMEOUT_MILSEC);
                }
            } catch (Exception e) {
                Log.d(TAG, "WatchRunnable exception " + e.toString());
            }
            running = false;
        }

        private void cleaningCycle(OkHttpClient client) throws Exception {

            for ( final Receiver r:receivers ) {
                Log.d("FIX", "receiver "+r.toJSON() +" is inidependentStreaming: "+ r.isIndependentStreaming());
            }

            Set<Receiver> removeSet = new HashSet<>();
            // Read once per cycle and compared with each receiver's stored SSID.
            String current_ssid = SystemHelper.getCurrentSSId();

            synchronized (receivers) {
                for (Receiver receiver : receivers) {
                    // The SSID test short-circuits, so receivers on another network are removed
                    // without being pinged.
                    if (!receiver.getSSId().equals(current_ssid)||!receiver.makePing(client)) {
                        removeSet.add(receiver);
                        Log.d("FIX", "receiver to remove "+receiver.toJSON());
                    }else{
                        Log.d("FIX", "receiver to keep "+receiver.toJSON());
                    }
                }

                // One LOST message per cycle however many receivers were removed, and none when
                // nothing was.
                if (removeSet.size() != 0) {
                    // Removal waits until iteration ends, because removing from a TreeSet while
                    // looping over it would throw ConcurrentModificationException.
                    receivers.removeAll(removeSet);
                    reseiverSearchingMessagesEmitter.onNext(new ReceiverSearchingMessage(ReceiverSearchingMessage.Type.LOST));
                }
            }
        }
    }

    /**
     * Runs on the Timer thread: starts a search, blocks that thread for RE_SEARCH_TIME (10000 ms),
     * then interrupts the search.
     */
    class RegularSearchScheduler extends TimerTask {

        @Override
        public void run() {
            try {
                startSearchThread();
                Thread.sleep(RE_SEARCH_TIME);
                stopSearchThread();
            } catch (InterruptedException e) {
                Log.d(TAG, "RegularSearchScheduler interrupted " + e.toString());
            }
        }
    }
    
}
