/*
 * Holds what a loader's Single produced. onSuccess stores the value and onError stores the error,
 * and each leaves the other field null, so a non-null getError marks the error case.
 */
package com.zenrorio.phoenix.rxloader;

import androidx.annotation.Nullable;

// What a loader's Single gave: its value or its error
class RxResult<T> {

    @Nullable
    private final T mResult;
    @Nullable
    private final Throwable mError;

    private RxResult(@Nullable T result, @Nullable Throwable error) {
        mResult = result;
        mError = error;
    }

    static <T> RxResult<T> onSuccess(T result) {
        return new RxResult<>(result, null);
    }

    static <T> RxResult<T> onError(Throwable error) {
        return new RxResult<>(null, error);
    }

    @Nullable
    T getResult() {
        return mResult;
    }

    @Nullable
    Throwable getError() {
        return mError;
    }
}
