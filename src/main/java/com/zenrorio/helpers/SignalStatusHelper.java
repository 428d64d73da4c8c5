/*
 * Keeps a singleton snapshot of whether the receiver and the MDS service are online and
 * republishes it as a (receiver, MDS) pair. Any emission from either source's connection-state
 * observable is handled on the Android main thread. Each one re-reads both states and pushes a
 * fresh pair through a BehaviorSubject that callers subscribe to.
 */
package com.zenrorio.helpers;

import android.util.Log;
import android.util.Pair;

import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.stb.receiver.MasterController;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

public class SignalStatusHelper {

    public final static String TAG = SignalStatusHelper.class.getSimpleName();
    private boolean isReceiverOnline;
    private boolean isMdsOnline;
    /**
     * Eager initialisation runs the constructor on first class access, so MasterController and
     * MDSInteractor must be usable by then.
     */
    private static SignalStatusHelper INSTANCE_HOLDER = new SignalStatusHelper();
    private BehaviorSubject<Pair<Boolean, Boolean>> signalStatusObservable;

    private SignalStatusHelper() {
        // The initial flags are read here but not published, so the subject holds no value until
        // the first state change.
        isReceiverOnline = MasterController.getInstance().isConnected();
        isMdsOnline = MDSInteractor.getInstance().getConnectionState().equals(MdsConnectionState.ONLINE);
        signalStatusObservable = BehaviorSubject.create();
        MasterController.getInstance().getStbConnectionStateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(receiverState -> updateState());

        MDSInteractor.getInstance().getConnectionStateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mdsConnectionState -> updateState());
    }

    public static SignalStatusHelper getInstance() {
        return INSTANCE_HOLDER;
    }

    /**
     * Ignores which source fired and re-reads both. For example, an MDS change also refreshes the
     * receiver flag in the emitted pair.
     */
    private void updateState() {
        setMdsOnline(MDSInteractor.getInstance().getConnectionState().equals(MdsConnectionState.ONLINE));
        setReceiverOnline(MasterController.getInstance().isConnected());
        Log.d(TAG, "updateState: isReceiverOnline: " + isReceiverOnline + " isMdsOnline: " + isMdsOnline);
        if (signalStatusObservable != null)
            signalStatusObservable.onNext(new Pair<>(isReceiverOnline, isMdsOnline));
    }

    /**
     * A new subscriber gets the latest pair at once and every later one after it, on the main
     * thread where updateState runs.
     */
    public void subScribeToStatusObservable(Consumer<Pair<Boolean, Boolean>> signalConsumer){
        signalStatusObservable.subscribe(signalConsumer);
    }

    public boolean isMdsOnline() {
        return isMdsOnline;
    }

    private void setMdsOnline(boolean mdsOnline) {
        isMdsOnline = mdsOnline;
    }

    public boolean isReceiverOnline() {
        return isReceiverOnline;
    }

    private void setReceiverOnline(boolean receiverOnline) {
        isReceiverOnline = receiverOnline;
    }


}
