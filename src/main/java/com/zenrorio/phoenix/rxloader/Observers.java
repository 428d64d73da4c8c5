/*
 * Adapts callbacks into RxJava SingleObserver instances that run a finishing action after every
 * success or error. create builds an observer from optional success and error consumers, catching
 * and printing anything they throw so the finishing action still runs. wrap forwards to an
 * existing observer and then runs the action. Both ignore onSubscribe, so the returned observers
 * keep no Disposable and cannot cancel the upstream.
 */
package com.zenrorio.phoenix.rxloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

final class Observers {

    /**
     * Throws so that even a reflective call cannot create an instance; the class is used only
     * through its static factories.
     */
    private Observers() {
        throw new IllegalStateException("No instances!");
    }

    @NonNull
    static <T> SingleObserver<T> create(@Nullable Consumer<? super T> onSuccess,
                                        @Nullable Consumer<Throwable> onError,
                                        @NonNull Action onFinish) {
        return new SingleObserver<T>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(T t) {
                wrapSuccess(t, onSuccess);
                wrapFinish(onFinish);
            }

            @Override
            public void onError(Throwable e) {
                wrapError(e, onError);
                wrapFinish(onFinish);
            }
        };
    }

    private static void wrapError(@NonNull Throwable e, @Nullable Consumer<Throwable> onError) {
        if (onError != null) {
            try {
                onError.accept(e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Any exception from the action is caught and printed, so a failing action never propagates
     * back into the emitting Single.
     */
    private static void wrapFinish(@NonNull Action onFinish) {
        try {
            onFinish.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static <T> void wrapSuccess(@NonNull T args, @Nullable Consumer<? super T> onSuccess) {
        if (onSuccess != null) {
            try {
                onSuccess.accept(args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    public static <T> SingleObserver<T> wrap(@NonNull SingleObserver<T> observer, @NonNull Action onFinish) {
        return new SingleObserver<T>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(T t) {
                // Unlike create, exceptions thrown by the wrapped observer are not caught here, so
                // a throwing observer also skips the finishing action.
                observer.onSuccess(t);
                wrapFinish(onFinish);
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
                wrapFinish(onFinish);
            }
        };
    }
}
