/*
 * Shares one 30-second tick stream, delivered on the Android main thread, among many listeners
 * through a single lazily created instance. The stream is connectable: listeners can subscribe at
 * any time, but ticks only flow between startIntervals and stopIntervals. Listeners added with
 * addUpdateTimeListener are held in a composite so freeIntervals can drop them together.
 * addUpdateListener instead hands the subscription back to the caller.
 */
package com.zenrorio.phoenix_tv.utils;

import android.util.Log;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.flowables.ConnectableFlowable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * Interval update class need for manager all on interval subscribe.
 */

public class IntervalUpdateUtils {
    public static final String TAG = IntervalUpdateUtils.class.getSimpleName();
    private static int DEFAULT_UPDATE_TIME_MS = 30 * 1000;
    private static ConnectableFlowable<Long> intervalSubject;
    private static CompositeDisposable intervalCompositeDisposable = new CompositeDisposable();
    private static Disposable intervalSubjectDisposable;


    private IntervalUpdateUtils() {
        // Runs once, when getInstance first touches the holder. publish() shares one upstream
        // among all subscribers and emits nothing until connect is called.
        intervalSubject = Flowable.interval(DEFAULT_UPDATE_TIME_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).publish();
    }

    /**
     * The instance is created by class initialization on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final IntervalUpdateUtils instance = new IntervalUpdateUtils();
    }

    public static IntervalUpdateUtils getInstance() {
        return InstanceHolder.instance;
    }

    public void addUpdateTimeListener(Consumer<Long> subscriber) {
        intervalCompositeDisposable.add(intervalSubject.subscribe(subscriber));
    }

    /**
     * This subscription is not put in the composite, so freeIntervals and removeUpdateListener
     * leave it alone; the caller must dispose it.
     */
    public Disposable addUpdateListener(Consumer subscriber) {
        return intervalSubject.subscribe(subscriber);
    }

    public boolean removeUpdateListener(Disposable disposable) {
        // Affects only subscriptions held in the composite. CompositeDisposable.remove also
        // disposes the subscription it removes, and returns false if it was not there.
        return intervalCompositeDisposable.remove(disposable);
    }

    /**
     * Connects all subscribers to source.
     * And emit values from source.
     */
    public void startIntervals() {
        Log.d(TAG, "startIntervals: ");
        // The connection is kept so that stopIntervals can cut it.
        intervalSubjectDisposable = intervalSubject.connect();
    }

    /**
     * Disconnects all subscribers to source.
     */
    public void stopIntervals() {
        Log.d(TAG, "stopIntervals: ");
        // Needs an earlier startIntervals, because this field is only set there.
        intervalSubjectDisposable.dispose();
    }

    public void freeIntervals() {
        // A disposed CompositeDisposable at once disposes anything added to it later, so a fresh
        // one is created for new listeners.
        intervalCompositeDisposable.dispose();
        intervalCompositeDisposable = new CompositeDisposable();
    }


}
