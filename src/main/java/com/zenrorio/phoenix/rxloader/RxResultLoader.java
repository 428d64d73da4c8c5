/*
 * A Loader that subscribes to a Single when forced to load and wraps its value or its error in an
 * RxResult, caching the last delivered result. The LoaderManager drives it through start, stop and
 * reset. Stopping clears the cache, so the next start subscribes again.
 */
package com.zenrorio.phoenix.rxloader;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.loader.content.Loader;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

class RxResultLoader<T> extends Loader<RxResult<T>> {

    private RxResult<T> mResult;
    private Single<T> mSingle;
    private Disposable mDisposable;

    public RxResultLoader(@NonNull Context context, @NonNull Single<T> single) {
        super(context);
        mSingle = single;
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        // A new subscription is made when there is no cached result or when the content has
        // changed. A cached result is delivered first, so callers can see it before the fresh one
        // arrives.
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        mResult = null;
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        if ((mDisposable != null) && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }
        onStopLoading();
    }

    @Override
    public void deliverResult(RxResult<T> data) {
        if (!isReset()) {
            mResult = data;
            super.deliverResult(data);
        }
    }

    @Override
    protected void onForceLoad() {
        mDisposable = mSingle.subscribe((result) -> deliverResult(RxResult.onSuccess(result)),
                                        (t) -> deliverResult(RxResult.onError(t)));
    }
}
