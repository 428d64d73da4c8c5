/*
 * Routes app start-up between a loading screen, the receiver connection screen and an error
 * screen, and remembers a channel id passed in the launch intent so it reaches the connection
 * screen. One lazily created instance keeps the last context and launcher activity; the
 * screen-starting methods read them, so start must run first. Each start-up transition clears the
 * task and finishes the launcher without an animation.
 */
package com.zenrorio.phoenix;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;

import com.zenrorio.phoenix.stb.StartConnectActivity;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.views.StartLoadActivity;

public class MainRouter implements IRouter {

    private Context mContext;
    private static MainRouter mInstance;
    private LauncherActivity launcherActivity;
    private String channelIdForOpening;

    public static MainRouter getInstance() {
        if (mInstance == null) mInstance = new MainRouter();
        return mInstance;
    }

    /**
     * With a channel id and a live receiver connection the loading screen is skipped and the
     * connection screen opens directly; otherwise the loading screen opens.
     */
    public void start(@NonNull LauncherActivity activity) {
        launcherActivity = activity;
        Intent intent = activity.getIntent();
        if(intent.hasExtra("StartConnectActivity.ARG_CHANNEL_ID_FOR_OPENING")) {
            channelIdForOpening = intent.getStringExtra("StartConnectActivity.ARG_CHANNEL_ID_FOR_OPENING");
            boolean isActive = MasterController.getInstance().isConnected();
            if (isActive) {
                startLoadStb();
            } else {
                start(activity.getApplicationContext());
            }
        } else {
            start(activity.getApplicationContext());
        }
    }

    @Override
    public void start(@NonNull Context context) {
        mContext = context;
        startStartLoading();
    }

    private void startStartLoading() {
        Intent intent = new Intent(mContext, StartLoadActivity.class);
        // These flags start the screen as the root of a fresh task, so nothing from before stays
        // on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
        if (launcherActivity != null) {
            launcherActivity.overridePendingTransition(0, 0);
            launcherActivity.finish();
        }
    }

    public void finishAuthorisation() {
        startLoadStb();
    }

    public void showError(String sValueKey) {
        // The error screen opens only while App.bCurrentState is true; otherwise the call does
        // nothing.
        if (App.bCurrentState) {
            Intent intent = new Intent(mContext, ErrorActivityLoad.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("KEY_TYPE_ERROR", sValueKey);
            mContext.startActivity(intent);
        }
    }

    private void startLoadStb() {
        Intent intent = new Intent(mContext, StartConnectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Passes on the channel id stored by start, so the connection screen can hand it on for
        // opening.
        if(channelIdForOpening != null)
            intent.putExtra("StartConnectActivity.ARG_CHANNEL_ID_FOR_OPENING", channelIdForOpening);
        mContext.startActivity(intent);
        if(launcherActivity != null) {
            launcherActivity.overridePendingTransition(0, 0);
            launcherActivity.finish();
        }
    }
}
