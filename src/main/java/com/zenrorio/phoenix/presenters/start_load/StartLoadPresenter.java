/*
 * Runs the start-up check. On resume it asks on a new thread whether Wi-Fi is on, then on the main
 * thread either starts the load use case or routes to the ERROR_NO_WIFI error. When the load
 * emits, the router finishes authorisation. pause and the skip-authorisation click do nothing.
 */
package com.zenrorio.phoenix.presenters.start_load;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.zenrorio.phoenix.MainRouter;
import com.zenrorio.phoenix.stb.mdns.SystemHelper;
import com.zenrorio.phoenix.use_cases.StartLoadResult;
import com.zenrorio.phoenix.use_cases.StartLoadUseCase;
import com.zenrorio.phoenix.views.IStartLoadView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

@InjectViewState
public class StartLoadPresenter extends MvpPresenter<IStartLoadView> implements IStartLoadPresenter {

   Disposable startServicesCheckingDisposable;
   StartLoadResult result = null;

    private MainRouter getRouter() {
        return MainRouter.getInstance();
    }

    @Override
    public void resume() {

        // SystemHelper.isWifiEnabled runs off the main thread; only its result is handled on the
        // main thread, where the router is called.
        Observable.fromCallable(SystemHelper::isWifiEnabled)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iWifi -> {

                    if (iWifi) {
                        startServicesCheckingDisposable = StartLoadUseCase.startLoad()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result1 -> {

                                    getRouter().finishAuthorisation();

                                });
                    } else {
                        getRouter().showError("ERROR_NO_WIFI");
                    }
                });

    }

    @Override
    public void pause() {
    }




    @Override
    public void loadWithouAuthorisationClick() {

    }


}
