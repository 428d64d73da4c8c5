/*
 * Runs a Single through an androidx LoaderManager under a fixed loader id and delivers its outcome
 * to a SingleObserver or to a pair of consumers. Each init or restart wraps the caller's callbacks
 * so that, after the first success or error, the loader is destroyed unless auto-destroy was
 * switched off. The LoaderManager is held weakly, and every call on it holds a lock on the
 * LoaderManager class, which all instances share.
 */
package com.zenrorio.phoenix.rxloader;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

public class RxLoader<T> {

    private final Context mContext;
    /**
     * Held weakly so this object does not keep the LoaderManager alive; once it has been
     * collected, init, restart and destroy do nothing.
     */
    private final WeakReference<LoaderManager> mReference;
    private final int mLoaderId;
    private final Single<T> mSingle;

    /**
     * Read when a result arrives rather than at init, so changing it before the Single completes
     * still takes effect.
     */
    private boolean mIsAutoDestroyEnabled = true;

    private RxLoader(@NonNull Context context, @NonNull LoaderManager lm, @IdRes int loaderId,
                     @NonNull Single<T> single) {
        mContext = context;
        mReference = new WeakReference<>(lm);
        mLoaderId = loaderId;
        mSingle = single;
    }

    @NonNull
    public static <T> RxLoader<T> create(@NonNull Context context, @NonNull LoaderManager lm, @IdRes int loaderId,
                                         @NonNull Single<T> single) {
        return new RxLoader<>(context, lm, loaderId, single);
    }

    public void init(@NonNull SingleObserver<T> observer) {
        runLoader(Observers.wrap(observer, this::onLoaderFinish), false);
    }

    public void init(@NonNull Consumer<T> onSuccess, @Nullable Consumer<Throwable> onError) {
        runLoader(Observers.create(onSuccess, onError, this::onLoaderFinish), false);
    }

    public void restart(@NonNull Consumer<T> onSuccess, @Nullable Consumer<Throwable> onError) {
        runLoader(Observers.create(onSuccess, onError, this::onLoaderFinish), true);
    }

    public void restart(@NonNull SingleObserver<T> observer) {
        runLoader(Observers.wrap(observer, this::onLoaderFinish), true);
    }

    @NonNull
    public RxLoader<T> setAutoDestroyEnabled(boolean isEnabled) {
        mIsAutoDestroyEnabled = isEnabled;
        return this;
    }

    private void runLoader(@NonNull SingleObserver<T> observer, boolean restart) {
        LoaderManager lm = mReference.get();
        if (lm != null) {
            synchronized (LoaderManager.class) {
                if (restart) {
                    // restartLoader replaces any loader already registered under this id, while
                    // initLoader keeps an existing one and attaches the new callbacks to it.
                    lm.restartLoader(mLoaderId, Bundle.EMPTY, new RxLcImpl<>(mContext, mSingle, observer));
                } else {
                    lm.initLoader(mLoaderId, Bundle.EMPTY, new RxLcImpl<>(mContext, mSingle, observer));
                }
            }
        }
    }

    private void onLoaderFinish() {
        if (mIsAutoDestroyEnabled) {
            destroy();
        }
    }

    private void destroy() {
        LoaderManager lm = mReference.get();
        if (lm != null) {
            synchronized (LoaderManager.class) {
                lm.destroyLoader(mLoaderId);
            }
        }
    }
}
