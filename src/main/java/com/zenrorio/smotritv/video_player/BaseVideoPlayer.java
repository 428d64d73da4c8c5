/*
 * Supplies the shared parts of a video player: a transparent curtain over the playback surface
 * that takes taps and keys, and a control overlay shown and hidden together with the system bars
 * under a timed auto-hide. It also supplies a cancelable loading dialog and posts playback events
 * to a client Handler. Call init once with an empty holder, then release; init registers a
 * receiver that stops playback when the receiver goes offline. The _showingConrolUI flag is shared
 * by the tap, key, system-bar and timer paths.
 */
package com.zenrorio.smotritv.video_player;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.receiver.ReceiverState;
import com.zenrorio.smotritv.video_player.vlc_video_player.VLCVideoPlayer;

import java.lang.ref.WeakReference;

public abstract class BaseVideoPlayer implements VideoPlayer {
	private static final String TAG = "VideoPlayer";

    public static final int RATIO_SURFACE_BEST_FIT = 0;
    public static final int RATIO_SURFACE_FIT_HORIZONTAL = 1;
    public static final int RATIO_SURFACE_FIT_VERTICAL = 2;
    public static final int RATIO_SURFACE_FILL = 3;
    public static final int RATIO_SURFACE_16_9 = 4;
    public static final int RATIO_SURFACE_4_3 = 5;
    public static final int RATIO_SURFACE_ORIGINAL = 6;

	// display surface
    private FrameLayout _playerHolder;
	private String _filePath = "";
	private View _curtain;

    public View getCurtain() {
        return _curtain;
    }

    public static BaseVideoPlayer createPlayerInstance(Context context) {
		return new VLCVideoPlayer(context);
	}

    private ProgressDialog _dlgLoading;
	/**
	 * Auto-hide delay in milliseconds: controls shown by a tap or by the returning system bars
	 * fade out after 4 seconds.
	 */
	protected static final int defControlShowTime = 4000;
    protected boolean _showingConrolUI = true;
    private Handler _clientHandler;
    private Handler _Handler = new MyHandler(this);

    Context _context;
    protected Context getContext() {
        return _context;
    }

    protected String getFilePath() {
        return _filePath;
    }

    public FrameLayout getPlayerHolder() {
        return _playerHolder;
    }

    public BaseVideoPlayer(Context context) {
        this._context = context;
    }

	public final void init(FrameLayout playerHolder) {
		// The player adds its own children, curtain last, so a holder that already has children is
		// rejected.
		if (playerHolder.getChildCount() != 0) {
			throw new AssertionError("Player holder must be empty");
		}
        _playerHolder = playerHolder;

        getContext().registerReceiver(_connectionStateReceiver, new IntentFilter("com.zenrorio.smotritv.receiver.NEW_STATUS"));

		// initInternal runs before the curtain is added, so the curtain ends up as the last child,
		// drawn over whatever the subclass adds, and it catches taps and keys.
		initInternal(playerHolder);

        _curtain = new View(playerHolder.getContext());
		_curtain.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		getCurtain().setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		playerHolder.addView(_curtain);

        _curtain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // A tap toggles the controls. Visible controls are hidden at once without
                // animation and with the system bars hidden; hidden controls are shown with the
                // 4000 ms auto-hide.
                if (_showingConrolUI)
                    hideHideableUIinternal(true, true);
                else
                    showHideableUIinternal(defControlShowTime);
            }
		});

		playerHolder.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

			@Override
			public void onSystemUiVisibilityChange(int newSysUIFlags) {
				Log.d(TAG, "SYS_UI " + newSysUIFlags);

				// Zero flags means the system bars are visible again, for example after the user
				// swipes them in, so the controls come back with them.
				if (newSysUIFlags == 0) {
                    showHideableUIinternal(defControlShowTime);
				}
            }
		});

        setScreenKeyListener();
	}

    @Override
	public void release() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // as after a release without init or a second release; that case is ignored.
        try {
            getContext().unregisterReceiver(_connectionStateReceiver);
        } catch (Exception ex) {
        }
    }

    private View hideableUI;

    @Override
	public void setHideableUI(View v) {
        hideableUI = v;
	}

	protected void showLoadingDlg() {
        // Only one dialog exists at a time; a call while it is showing does nothing.
        if (_dlgLoading == null) {
            _dlgLoading = new ProgressDialog(getContext());
            _dlgLoading.setMessage(getContext().getString(R.string.onairtv_loading));
            _dlgLoading.setIndeterminate(true);
            _dlgLoading.setCancelable(true);
            _dlgLoading.setCanceledOnTouchOutside(false);
            // Cancelling with Back stops playback and reports PLAYING_FINISHED to the client.
            _dlgLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    stopPlaying();
                    playingFinishEvent();
                }
            });
            _dlgLoading.show();
        }
    }

    protected void hideLoadingDlg() {
		if (_dlgLoading != null) {
			_dlgLoading.dismiss();
			_dlgLoading = null;
		}
	}

    @Override
    public void showHideableUI() {
        showHideableUIinternal(0);
    }

    @Override
    public void hideHideableUI(boolean onTimeout) {
        // onTimeout also controls the system bars: a timed hide hides them, while any other hide
        // leaves them shown.
        hideHideableUIinternal(false, onTimeout);
    }

    protected synchronized void showHideableUIinternal(int timeout) {
        // Showing runs only while the controls are hidden, but a pending fade-out is cancelled on
        // every call and a new timer replaces it. For example, a show at 0 ms with a 4000 ms
        // timeout is due to hide at 4000 ms; a repeat at 3000 ms moves that to 7000 ms. A timeout
        // of 0 leaves no timer.
        if (!_showingConrolUI) {
            showSystemUI(true);
            if (hideableUI != null) {
                ExAlphaAnimation.setAnimation(hideableUI, true, false);
            }
            _showingConrolUI = true;
        }

        _Handler.removeMessages(-4);

        if (timeout != 0) {
            Message msg = _Handler.obtainMessage(FadeOutInfoPanel);
            _Handler.sendMessageDelayed(msg, timeout);
        }
    }

    public abstract void initInternal(FrameLayout playerHolder);

    protected synchronized void hideHideableUIinternal(boolean forced, boolean useHideSystem) {
        // Acts only while the controls are shown. Any queued fade-out is removed so it cannot fire
        // later. An animation error on a view already removed is logged, and the flag is still
        // cleared.
        if (_showingConrolUI) {
            showSystemUI(!useHideSystem);
            _Handler.removeMessages(FadeOutInfoPanel);
            if (hideableUI != null) {
                try {
                    ExAlphaAnimation.setAnimation(hideableUI, false, forced);
                } catch (Exception ex) {
                    Log.w(TAG, "Already removed", ex);
                }
            }
            _showingConrolUI = false;
        }
    }

	static final int FadeOutInfoPanel = -4;
    protected void showSystemUI(boolean showUI) {
        // The layout flags are always set, so the content keeps its full-screen layout whether the
        // bars are shown or not; hiding adds the flags that dim and hide the bars.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!showUI)
            flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        this.getPlayerHolder().setSystemUiVisibility(flags);
    }

    @Override
    public void setFilePathAndPlay(String path) {
        _filePath = path;
    }

    private BroadcastReceiver _connectionStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only OFFLINE and NA act: a toast reports the lost connection and playback stops.
            // Other states are ignored.
            if (intent.getAction().equals("com.zenrorio.smotritv.receiver.NEW_STATUS")) {
                ReceiverState state = (ReceiverState) intent.getSerializableExtra("arg_status_state");
                switch (state) {
                    case OFFLINE:
                    case NA:
                        Log.d(TAG, "Receiver offline");
                        Toast.makeText(context, R.string.connection_lost, Toast.LENGTH_SHORT).show();
                        stopPlaying();
                        break;
                }
            }
        }
    };

	/**
	 * Delivers the delayed fade-out as hideHideableUI(true), which also hides the system bars. The
	 * player is held weakly, and the message is dropped if it is gone.
	 */
	private class MyHandler extends Handler {
		private WeakReference<BaseVideoPlayer> mOwner;

		public MyHandler(BaseVideoPlayer owner) {
			mOwner = new WeakReference<BaseVideoPlayer>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseVideoPlayer player = mOwner.get();

			if (player != null) {
				switch (msg.what) {
				case FadeOutInfoPanel:
					player.hideHideableUI(true);
					break;
				default:
				}
			}
		}
	}

    private void setScreenKeyListener() {
        _curtain.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        // Back is consumed only while controls are shown, to hide them; otherwise
                        // it falls through to return false so other handlers get the key.
                        case KeyEvent.KEYCODE_BACK:
                            if (_showingConrolUI) {
                                hideHideableUI(true);
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // D-pad navigation cancels the auto-hide, so the controls stay until a
                            // tap or Back hides them.
                            if (_showingConrolUI)
                                _Handler.removeMessages(FadeOutInfoPanel);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            playingFinishEvent();
                            return true;
                        // Center shows the controls with no auto-hide timer.
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            showHideableUI();
                            return true;
                    }
                }

                return false;
            }
        });
    }

    protected void startPlayingEvent() {
        // Each event is dropped when no client Handler has been set.
        if (_clientHandler != null) _clientHandler.sendEmptyMessage(VideoPlayerEventHandler.PLAYING_STARTED);
    }

    protected void playingFinishEvent() {
        if (_clientHandler != null) _clientHandler.sendEmptyMessage(VideoPlayerEventHandler.PLAYING_FINISHED);
    }

	protected void startPlayingErrorEvent() {
        // The loading dialog is closed before the client is told about the error.
        hideLoadingDlg();
        if (_clientHandler != null) _clientHandler.sendEmptyMessage(VideoPlayerEventHandler.START_PLAYING_ERROR);
    }

    @Override
    public void setPlayerHandler(Handler clientHandler) {
        _clientHandler = clientHandler;
    }
}
