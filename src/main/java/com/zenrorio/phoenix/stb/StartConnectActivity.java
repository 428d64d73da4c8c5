/*
 * Shows the connection screen and leaves connecting to a static presenter that survives
 * recreation. onResume and onPause are forwarded to the presenter, which reports results through
 * the IConnectionView methods. Errors and timeouts open the error screen without keeping it in
 * history. A receiver version error opens the load-error screen in a fresh task. Success opens the
 * main screen in a fresh task, and onStartWithGuide opens the connection guide.
 */
package com.zenrorio.phoenix.stb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrorio.phoenix.ErrorActivityLoad;
import com.zenrorio.phoenix.MainActivity;
import com.zenrorio.phoenix.presenters.ConnectionErrorCode;
import com.zenrorio.phoenix.presenters.ConnectionPresenter;
import com.zenrorio.phoenix.presenters.IConnectionPresenter;
import com.zenrorio.phoenix.views.ConnErrorViewActivity;
import com.zenrorio.phoenix.views.IConnectionView;
import com.zenrorio.smotritv.R;

public class StartConnectActivity extends Activity implements IConnectionView {
    /**
     * Extra carrying a channel id; if this activity was started with it, onConnect passes it on to
     * MainActivity.
     */
    public static final String ARG_CHANNEL_ID_FOR_OPENING = "StartConnectActivity.ARG_CHANNEL_ID_FOR_OPENING";

    private static IConnectionPresenter connectionPresenter;

    /**
     * Creates a presenter only if none survives from an earlier instance, then attaches this
     * activity as its view.
     */
    void stickToPresenter() {
        if(connectionPresenter == null) {
            connectionPresenter = new ConnectionPresenter();
        }

        connectionPresenter.setConnectView(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autoconnection);
        stickToPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (connectionPresenter != null) {
            connectionPresenter.resume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // During a configuration change the activity is recreated at once, so the presenter keeps
        // running instead of pausing.
        if (!isChangingConfigurations() && (connectionPresenter != null)) {
            connectionPresenter.pause();
        }
    }

    @Override
    public void onError(ConnectionErrorCode errCode) {
        Intent intent = new Intent(this, ConnErrorViewActivity.class);
        intent.putExtra(ConnErrorViewActivity.CONNECTION_ERROR_CODE, errCode);
        // NO_HISTORY keeps the error screen off the back stack once the user leaves it.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public void onErrorVersionReceiver() {
        // The flags clear the task, so nothing remains beneath the update error screen.
        Intent intent = new Intent(StartConnectActivity.this, ErrorActivityLoad.class);
        // start in a fresh task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String error = "ERROR_NEED_UPDATE";
        intent.putExtra("KEY_TYPE_ERROR", error);
        startActivity(intent);
    }

    @Override
    public void onErrorCantConnect(ConnectionErrorCode errCode, String name) {
        Intent intent = new Intent(this, ConnErrorViewActivity.class);
        intent.putExtra(ConnErrorViewActivity.CONNECTION_ERROR_CODE, errCode);
        intent.putExtra(ConnErrorViewActivity.CONNECTION_RECEIVER_NAME, name);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public void onTimeout() {
        Intent intent = new Intent(this, ConnErrorViewActivity.class);
        // A timeout reaches the error screen as NO_RECEIVERS.
        intent.putExtra(ConnErrorViewActivity.CONNECTION_ERROR_CODE, ConnectionErrorCode.NO_RECEIVERS);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public void onConnect() {
        Intent intent = new Intent(this, MainActivity.class);

        // start in a fresh task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Copied only when present, so MainActivity gets the extra exactly when this activity did.
        if (this.getIntent().hasExtra(StartConnectActivity.ARG_CHANNEL_ID_FOR_OPENING)) {
            intent.putExtra(StartConnectActivity.ARG_CHANNEL_ID_FOR_OPENING,
                    this.getIntent().getStringExtra(StartConnectActivity.ARG_CHANNEL_ID_FOR_OPENING)
            );
        }

        startActivity(intent);
    }

    @Override
    public void onStartWithGuide() {
        Intent intent = new Intent(this, ConnectionGuideActivity.class);
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Detaches the view first so the presenter holds no reference to a destroyed activity; the
        // presenter itself is kept only across configuration changes.
        if (connectionPresenter != null) {
            connectionPresenter.setConnectView(null);
        }

        if (!isChangingConfigurations()) {
            connectionPresenter = null;
        }

        super.onDestroy();
    }
}
