/*
 * Startup loading screen that only shows a layout, while its injected StartLoadPresenter decides
 * what happens through IStartLoadView callbacks. Each error callback shows one dialog through the
 * support fragment manager. The activity also listens to the InternetNotFound and ServerNotFound
 * dialogs and forwards the continue-without-authorization choice to the presenter. onResume and
 * onPause forward to the presenter's resume and pause, and showAuthorizedMessage displays a
 * message as a long Toast.
 */
package com.zenrorio.phoenix.views;

import android.os.Bundle;
import android.widget.Toast;

import com.arellomobile.mvp.MvpAppCompatActivity;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.zenrorio.phoenix.presenters.start_load.StartLoadPresenter;
import com.zenrorio.smotritv.R;

public class StartLoadActivity extends MvpAppCompatActivity implements IStartLoadView, InternetNotFoundErrorDialog.Listener, ServerNotFoundErrorDialog.Listener {
    /**
     * Assigned by the MVP library through StartLoadActivity$$PresentersBinder during
     * super.onCreate, so it is set before onResume uses it.
     */
    @InjectPresenter
    StartLoadPresenter startLoadPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_loading);
    }

    @Override
    public void showNoWiFi() {
        ServicesNotFoundErrorDialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public void showNotServicesFindedError() {
        ServicesNotFoundErrorDialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public void showInternetNotFoundError() {
        InternetNotFoundErrorDialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public void showServerUnavailableError() {
        ServerNotFoundErrorDialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public void showServerAndReceiversNotFoundError() {
        ServerAndReceiversNotFoundErrorDialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public void onContinueWithoutAuthorizationClick() {
        // Called from a dialog listener; the presenter decides how loading continues without
        // authorization.
        startLoadPresenter.loadWithouAuthorisationClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with pause in onPause, so the presenter works only while the activity is in the
        // foreground.
        startLoadPresenter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        startLoadPresenter.pause();
    }

    @Override
    public void showAuthorizedMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
