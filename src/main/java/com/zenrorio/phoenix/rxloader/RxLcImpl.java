/*
 * Bridges the androidx Loader callbacks to a SingleObserver. Each loader it creates runs the
 * stored Single, and each finished load is replayed to the observer on the main thread as either
 * an error or a success.
 */
package com.zenrorio.phoenix.rxloader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

class RxLcImpl<T> implements LoaderManager.LoaderCallbacks<RxResult<T>> {

    private final Context mContext;
    private final Single<T> mSingle;
    private final SingleObserver<T> mObserver;

    RxLcImpl(@NonNull Context context, @NonNull Single<T> single, @NonNull SingleObserver<T> observer) {
        mContext = context;
        mSingle = single;
        mObserver = observer;
    }

    @Override
    public Loader<RxResult<T>> onCreateLoader(int id, Bundle args) {
        // The id and args are not used, so every loader created through these callbacks subscribes
        // to the same Single.
        return new RxResultLoader<>(mContext, mSingle);
    }

    @Override
    public void onLoadFinished(Loader<RxResult<T>> loader, RxResult<T> data) {
        // Posting to the main looper runs delivery after this callback returns. A null result is
        // dropped, and a stored error takes priority over any result value.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (data != null) {
                if (data.getError() != null) {
                    mObserver.onError(data.getError());
                } else {
                    mObserver.onSuccess(data.getResult());
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<RxResult<T>> loader) {
        // ignore
    }
}
