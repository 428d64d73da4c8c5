/*
 * Runs the internet, MDS and set-top-box presence checks concurrently and combines their answers
 * into one StartLoadResult.
 */
package com.zenrorio.phoenix.use_cases;

import android.util.Log;

import com.zenrorio.phoenix.interactors.StbRepInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class StartLoadUseCase {

    public static final String TAG = StartLoadUseCase.class.getSimpleName();

    /**
     * Each check subscribes on its own new thread, so the three run in parallel. zip waits for all
     * three values and emits a single StartLoadResult on the thread of the last source to finish.
     * An error from any check fails the whole Single, so callers must handle errors and choose
     * their own observeOn thread.
     */
    public static Single<StartLoadResult> startLoad() {
        Log.d(TAG, "startLoad: ");
        return Single.zip(
                MDSInteractor.getInstance().isInternetAvailable()
                        .subscribeOn(Schedulers.newThread()),
                MDSInteractor.getInstance().isMdsAvailable()
                        .subscribeOn(Schedulers.newThread()),
                StbRepInteractor.checkStbPresence()
                        .subscribeOn(Schedulers.newThread()),
                (isInternetAvailable, isMdsAvailable, isReceiversFound) -> {
                    StartLoadResult result = new StartLoadResult();
                    result.isInternetAvailable = isInternetAvailable;
                    result.isMdsAvailable = isMdsAvailable;
                    result.isReceiversFound = isReceiversFound;

                    return result;
                }
        );
    }
}
