/*
 * Wraps one lazily created receiver repository behind static methods, so every caller shares the
 * same search state. All methods except checkStbPresence pass straight through to it.
 * checkStbPresence runs a timed discovery: it starts the search, waits ten seconds on a Timer
 * thread, stops the search and emits whether any receiver was found.
 */
package com.zenrorio.phoenix.interactors;

import android.util.Log;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.stb.ReceiverSearchingMessage;
import com.zenrorio.phoenix.stb.mdns.IReceiversRepository;
import com.zenrorio.phoenix.stb.mdns.ReceiverRepository;
import com.zenrorio.phoenix.stb.receiver.Receiver;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;

public class StbRepInteractor {


    public static final String TAG = StbRepInteractor.class.getSimpleName();

    /**
     * Built on first use with the app's STB HTTP client and reused afterwards, so a search started
     * through one method and stopped through another acts on the same instance.
     */
    private static ReceiverRepository receiverRepository;

    private static ReceiverRepository getReceiverRepository(){
        if (receiverRepository == null) 
            receiverRepository = new ReceiverRepository(App.getInstance().getStbOkHttpClient());
        return receiverRepository;
    }

    public static Single<Boolean> checkStbPresence() {
        // Nothing runs until subscription, and each subscriber starts its own search and timer.
        // The result is delivered on the Timer's thread, not the subscriber's.
        Single<Boolean> checkStbRepPresencySoon = Single.create(singleEmitter -> {
            final int LOADING_TIME = 10000;
            IReceiversRepository receiverRepository = getReceiverRepository(); 
            receiverRepository.startSearch();
            Timer checkReceiversTimer = new Timer();
            checkReceiversTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    receiverRepository.stopSearch();
                    // The list is read after the search is stopped. An empty list at the
                    // ten-second mark yields false.
                    boolean hasReceivers = !receiverRepository.getReceiversList().isEmpty();
                    Log.d(TAG, "run: " + hasReceivers);
                    singleEmitter.onSuccess(hasReceivers);
                }
            }, LOADING_TIME);
        });
        return checkStbRepPresencySoon;
    }
    
    public static Observable<ReceiverSearchingMessage> getReceiverSearchingObservable(){
        return getReceiverRepository().getReseiverSearchingMessagesObservable();
    }

    public static Receiver getBestReceiver() {
        return getReceiverRepository().getBestReceiver();
    }


    public static Boolean isThereGsopReceiver() {
        return getReceiverRepository().isThereGsopReceiver();
    }

    public static SortedSet<Receiver> getReceiversList() {
        return getReceiverRepository().getReceiversList();
    }

    public static void startSearch() {
        getReceiverRepository().startSearch();
    }
    
    public static void stopSearch() {
        getReceiverRepository().stopSearch();
    }

}
