/*
 * Base screen that hosts one video player inside a frame supplied by an embedded fragment, with a
 * background text view laid over the same area. onCreate builds the player and the subclass's
 * PlayingManager, then adds PlayerFragment, whose view hands its holder to setNewPlayerHolder so
 * the player can attach. The lifecycle releases the player in onStop and reattaches it to the same
 * holder in onStart. Each resume binds the radio service so it can stop playing. Receiver
 * connection changes show toasts and, when the network or service is also missing, start a delayed
 * check that may show an error dialog.
 */
package com.zenrorio.phoenix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.rxloader.RxLoader;
import com.zenrorio.phoenix.stb.receiver.ReceiverState;
import com.zenrorio.phoenix.stb.tv_streaming.radio.RadioPlayingService;
import com.zenrorio.phoenix.video_player.BaseVideoPlayer;
import com.zenrorio.phoenix.video_player.VideoPlayer;
import com.zenrorio.phoenix.views.ServicesNotFoundErrorDialog;
import com.zenrorio.smotritv.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class PlayerActivity extends ApplicationActivity {

    public static final String TAG = PlayerActivity.class.getSimpleName();
    /**
     * After this many milliseconds with no receiver and no network or service, the error dialog is
     * shown.
     */
    private static final long RESTORE_CONNECTION_DELAY_MILLIS = 10_000;

    private FrameLayout _playerFrame;
    private FrameLayout _playerHolder;
    private VideoPlayer _videoPlayer;
    private PlayingManager _playingManager;
    private TextView _backgroundText;
    private FrameLayout _bgTextHolder;
    private String _videoRatio;
    private PlayerFragment _playerFragment;
    @Nullable
    private ReceiverState mLastState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);
        _playerFrame = (FrameLayout) findViewById(R.id.player_frame);
        // The player has no holder yet; it is attached once PlayerFragment's view calls
        // setNewPlayerHolder.
        _videoPlayer = BaseVideoPlayer.createPlayerInstance(this);
        _videoPlayer.loadWithoutDialogue();
        _videoRatio = "";
        _videoPlayer.setVideoRatio(_videoRatio);
        _backgroundText = (TextView) findViewById(R.id.backgroundText);
        _bgTextHolder = (FrameLayout) findViewById(R.id.bgTextHolder);
        // Subclasses choose the PlayingManager; it drives the player and the background text view
        // together.
        _playingManager = onCreatePlayingManager();
        _playingManager.init(_videoPlayer, _backgroundText);
        _playerFragment = new PlayerFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.player_frame, _playerFragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shares the lock with setNewPlayerHolder, so reattaching here cannot interleave with
        // swapping the holder. On first start the holder is still null and the fragment attaches
        // the player instead.
        synchronized (this) {
            if (_playerHolder != null) {
                _playerHolder.removeAllViews();
                _videoPlayer.init(_playerHolder);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (_playingManager != null)
            _playingManager.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        bindRadioService();
        if (_playingManager != null)
            _playingManager.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
    }

    public PlayingManager getPlayingManager() {
        return _playingManager;
    }

    public VideoPlayer getVideoPlayer() {
        return _videoPlayer;
    }

    protected TextView getBackgroundText() {
        return _backgroundText;
    }

    protected void releasePlayer() {
        // The release runs on a new thread, so onStop does not wait for it on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                _videoPlayer.release();
            }
        }).start();
    }

    public void setVideoRatio(String videoRatio) {
        // The ratio goes to the field, the running player and the app, which keeps it as the last
        // ratio used.
        this._videoRatio = videoRatio;
        getVideoPlayer().setVideoRatio(videoRatio);
        App.getInstance().setLastVideoRatio(videoRatio);
    }

    public String getVideoRatio() {
        return _videoRatio;
    }

    protected abstract PlayingManager onCreatePlayingManager();

    protected void restartPlaying() {
        _videoPlayer.restartPlaying();
    }

    public void setPlayerCoordinates(int x, int y, int width, int height) {
        // Both frames get the same position and size, so the background text always covers the
        // video area exactly.
        _playerFrame.setX(x);
        _playerFrame.setY(y);
        ViewGroup.LayoutParams layoutParams = _playerFrame.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        _playerFrame.setLayoutParams(layoutParams);

        _bgTextHolder.setX(x);
        _bgTextHolder.setY(y);
        layoutParams = _bgTextHolder.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        _bgTextHolder.setLayoutParams(layoutParams);
    }

    public void setPlayerCoordinatesToDef() {
        _playerFrame.setX(0);
        _playerFrame.setY(0);
        ViewGroup.LayoutParams layoutParams = _playerFrame.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        _playerFrame.setLayoutParams(layoutParams);

        _bgTextHolder.setX(0);
        _bgTextHolder.setY(0);
        layoutParams = _bgTextHolder.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        _bgTextHolder.setLayoutParams(layoutParams);
    }

    public void setNewPlayerHolder(FrameLayout newHolder) {
        synchronized (this) {
            // Only a holder that replaces an earlier one stops and releases the player first; the
            // first call just attaches it.
            if (_playerHolder != null) {
                _videoPlayer.stopPlaying();
                _videoPlayer.release();
                restartPlaying();
            }
            _playerHolder = newHolder;
            // Old views are cleared before the player adds its own to the new holder.
            _playerHolder.removeAllViews();
            _videoPlayer.init(newHolder);
        }
    }

    public void setNewBackgroundText(TextView newBackgroundText) {
        // Copies the old view's text and visibility so a message that is showing stays visible
        // after the swap.
        if (_backgroundText != null) {
            newBackgroundText.setText(_backgroundText.getText());
            newBackgroundText.setVisibility(_backgroundText.getVisibility());
        }
        _backgroundText = newBackgroundText;
        // The PlayingManager writes to its own reference, so it must get the new view too.
        _playingManager.setNewBackgroundText(newBackgroundText);
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "RadioPlayingService onServiceConnected called");
            RadioPlayingService.LocalBinder binder = (RadioPlayingService.LocalBinder) service;
            RadioPlayingService radioPlayingService = binder.getServiceInstance();
            radioPlayingService.stopPlaying();
            radioPlayingService.removeNotification();
            // Unbinds right after stopping playback and removing the notification, so this screen
            // does not keep the service bound.
            unbindService(mConnection);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "RadioPlayingService onServiceDisconnected called");
        }
    };

    // Binding stops any radio playback that is still running in the service
    private void bindRadioService() {
        Intent serviceIntent = new Intent(this, RadioPlayingService.class);
        // The flags lack BIND_AUTO_CREATE, so the connection only completes if the service already
        // exists; binding does not start it.
        bindService(serviceIntent, mConnection, Context.BIND_IMPORTANT);
    }


    public static class PlayerFragment extends Fragment {
        View rootView;
        View expandButton;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The root view is kept, so when the view is created again the same holder is returned
            // without being handed to the activity a second time.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.player_frame, container, false);
                FrameLayout _playerHolder = (FrameLayout) rootView.findViewById(R.id.playerHolder);
                expandButton = rootView.findViewById(R.id.expand_video_button);
                ((PlayerActivity) getActivity()).setNewPlayerHolder(_playerHolder);
            }
            return rootView;
        }
    }

    public void setExpandButtonEnabled(boolean enabled) {
        // The fragment's view must already exist, since expandButton is only set when it is
        // created.
        _playerFragment.expandButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setExpandButtonOnClickListener(View.OnClickListener listener) {
        _playerFragment.expandButton.setOnClickListener(listener);
    }

    @Override
    protected void onStbConnectionStateChanged(ReceiverState receiverState) {
        mLastState = receiverState;
        // Offline or unknown receiver states always show the toast; the delayed check starts only
        // if the network or the service is also unavailable.
        if (receiverState == ReceiverState.NA || receiverState == ReceiverState.OFFLINE) {
            MdsConnectionState mdsState = MDSInteractor.getInstance().getConnectionState();
            if (mdsState == MdsConnectionState.NO_INTERNET || mdsState == MdsConnectionState.NO_MDS) {
                // restart replaces any pending delay under the same loader id, so each new offline
                // event starts the 10 second wait again.
                RxLoader.create(this, getSupportLoaderManager(), R.id.loader_id_reconnect_delay,
                        getRestoreConnectionDelaySingle(RESTORE_CONNECTION_DELAY_MILLIS))
                        .restart(delay -> onRestoreConnectionTimeout(), t -> Log.d(TAG, t.getMessage(), t));
            }
            Toast.makeText(this, R.string.err_nothing_connected_note, Toast.LENGTH_LONG).show();
        } else if (receiverState == ReceiverState.ONLINE) {
            Toast.makeText(this, R.string.msg_stb_connected, Toast.LENGTH_LONG).show();
            // Destroying the loader cancels a pending delay, so the timeout cannot show the dialog
            // once the receiver is back.
            getSupportLoaderManager().destroyLoader(R.id.loader_id_reconnect_delay);
            Fragment dialog = getSupportFragmentManager().findFragmentByTag(ServicesNotFoundErrorDialog.TAG);
            // Dismissing with state loss allowed still works when the event arrives after the
            // activity state has been saved.
            if (dialog != null)
                ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    private void onRestoreConnectionTimeout() {
        // Both conditions are checked again because either one may have recovered during the wait;
        // the dialog appears only if both still fail.
        if (mLastState != null && (mLastState == ReceiverState.NA || mLastState == ReceiverState.OFFLINE)) {
            MdsConnectionState mdsState = MDSInteractor.getInstance().getConnectionState();
            if (mdsState == MdsConnectionState.NO_INTERNET || mdsState == MdsConnectionState.NO_MDS) {
                ServicesNotFoundErrorDialog.showDialog(getSupportFragmentManager());
            }
        }
    }

    @NonNull
    private Single<Long> getRestoreConnectionDelaySingle(long delay) {
        // Sleeps on an io thread and delivers the delay on the main thread, where the timeout
        // shows the dialog.
        return Single.fromCallable(() -> {
            Thread.sleep(delay);
            return delay;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
