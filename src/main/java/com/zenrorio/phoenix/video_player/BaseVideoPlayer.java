/*
 * Base class for the video players, which live inside a caller-supplied FrameLayout. init lets the
 * subclass add its views through initInternal, then lays an ImageView curtain over them and, in
 * inline-loading mode, a spinner over that. A null holder switches to audio-only mode, where the
 * curtain and loading UI are skipped. Loading is shown either as a cancelable ProgressDialog or as
 * the inline spinner, chosen by loadWithoutDialogue. Playback events go to a client Handler as
 * message codes from VideoPlayerEventHandler. The static factories return the VLC implementation.
 */
package com.zenrorio.phoenix.video_player;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenrorio.phoenix.video_player.vlc_video_player.VLCVideoPlayer;
import com.zenrorio.smotritv.R;

public abstract class BaseVideoPlayer implements VideoPlayer {
    public static final String RATIO_SURFACE_4_3 = "4:3";
    public static final String RATIO_SURFACE_16_9 = "16:9";
    public static final String RATIO_SURFACE_ORIGINAL = "";
    private static final String TAG = "VideoPlayer";
    /**
     * Last path given to any of the three path setters; it starts empty and subclasses read it
     * through getFilePath.
     */
    private String _filePath = "";
    private FrameLayout _playerHolder;
    private ImageView _curtain;
    /**
     * Set by init(null); when true, the curtain and loading methods return early, since those
     * views were never created.
     */
    protected boolean onlyAudio = false;

    private ProgressDialog _dlgLoading;
    /**
     * True until loadWithoutDialogue is called; it picks the ProgressDialog or the inline
     * _progressView.
     */
    boolean loadingInDialog = true;
    private ProgressBar _progressView;
    private Handler _clientHandler;
    /**
     * A non-null curtainBackgroundDrawable takes precedence over this resource id, which defaults
     * to black.
     */
    private int curtainBackgroundResource;
    private Drawable curtainBackgroundDrawable;

    Context _context;

    public BaseVideoPlayer(Context context) {
        _context = context;
        curtainBackgroundResource = android.R.color.black;
    }

    /**
     * Both factories build a VLCVideoPlayer; the second also passes the click listener on to it.
     */
    public static BaseVideoPlayer createPlayerInstance(Context context) {
        return new VLCVideoPlayer(context);
    }

    public static BaseVideoPlayer createPlayerInstance(Context context,
                                                       View.OnClickListener loadingClickListener) {
        return new VLCVideoPlayer(context, loadingClickListener);
    }

    protected Context getContext() {
        return _context;
    }

    protected String getFilePath() {
        return _filePath;
    }

    public FrameLayout getPlayerHolder() {
        return _playerHolder;
    }

    public void showCurtain() {
        // Guarded because in audio-only mode _curtain stays null.
        if (!onlyAudio)
            _curtain.setVisibility(View.VISIBLE);
    }

    public void hideCurtain() {
        if (!onlyAudio)
            _curtain.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void init(FrameLayout playerHolder) {
        if (playerHolder == null) {
            // Audio-only path: onlyAudio is set only after initInternal returns, so it is still
            // false during that call.
            initInternal(null);
            onlyAudio = true;
        } else {
            // The holder must start empty so the child order built below is known: player views,
            // then curtain, then optional spinner.
            if (playerHolder.getChildCount() != 0) {
                throw new AssertionError("Player holder must be empty");
            }

            _playerHolder = playerHolder;
            // initInternal runs before the curtain is added, so the player's views sit under it,
            // since FrameLayout draws later children on top.
            initInternal(playerHolder);

            // init _curtain here
            _curtain = (ImageView) LayoutInflater.from(_playerHolder.getContext())
                .inflate(R.layout.player_curtain, _playerHolder, false);
            _playerHolder.addView(_curtain);
            // Applies any background set before init, which updateCurtainBackground skipped while
            // _curtain was null.
            updateCurtainBackground();
            showCurtain();

            // Adds the inline spinner if loadWithoutDialogue was called before init; being added
            // last, it draws above the curtain.
            updateLoadingDialog();
        }
    }

    /**
     * Builds a single ACTION_UP event at (0,0) whose event time is 100 ms after its down time, and
     * dispatches it to the curtain so the curtain's touch handling runs; needs init with a
     * non-null holder.
     */
    public void touch(){
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        float x = 0.0f;
        float y = 0.0f;
        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_UP,
                x,
                y,
                metaState
        );
        _curtain.dispatchTouchEvent(motionEvent);

    }

    @Override
    public void release() {
    }

    @Override
    public void setFilePathAndPlay(String path) {
        _filePath = path;
    }

    @Override
    public void setMediaRecordPathAndPlay(String path, float position, int duration) {
        _filePath = path;
    }

    @Override
    public void setOTTPathAndPlay(String path) {
        _filePath = path;
    }

    @Override
    public void loadWithoutDialogue(){
        // Works before or after init: before init the holder is null, and init creates the spinner
        // later.
        loadingInDialog = false;
        updateLoadingDialog();
    }

    private void updateLoadingDialog() {
        if (!loadingInDialog) {
            if (_playerHolder != null) {
                _progressView = new ProgressBar(_playerHolder.getContext());
                // SRC_IN with opaque white tints the spinner white.
                _progressView.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                // Converts 50 dp to pixels for the margins, for example 100 px at a display
                // density of 2.0.
                int bt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getResources().getDisplayMetrics());
                lp.setMargins(bt, bt, bt, bt);
                _progressView.setLayoutParams(lp);

                // Starts hidden; showLoading and hideLoading only toggle its visibility.
                _progressView.setVisibility(View.INVISIBLE);
                _playerHolder.addView(_progressView);
            }
        }
    }

    @Override
    public void showLoading() {
        if (onlyAudio) return;

        // inline progress view instead of a dialog
        if (!loadingInDialog) {
            _progressView.setVisibility(View.VISIBLE);
            return;
        }

        // create the dialog only if none is shown yet
        if (_dlgLoading == null) {
            _dlgLoading = new ProgressDialog(getContext());
            _dlgLoading.setMessage(getContext().getString(R.string.onairtv_loading));
            _dlgLoading.setIndeterminate(true);
            // Back cancels the dialog, which stops playback and sends PLAYING_CANCELED to the
            // client; touches outside it do not cancel.
            _dlgLoading.setCancelable(true);
            _dlgLoading.setCanceledOnTouchOutside(false);
            _dlgLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    stopPlaying();
                    BaseVideoPlayer.this.playingCanceledEvent();
                }
            });
            _dlgLoading.show();
        }
    }

    @Override
    public void hideLoading() {
        // may be called off the main thread, so post to it
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With no spinner (audio-only, or no holder yet), inline mode falls through to the
                // dialog check, which returns when no dialog exists.
                if (!loadingInDialog && _progressView != null){
                    _progressView.setVisibility(View.INVISIBLE);
                    return;
                }

                if (_dlgLoading == null)
                    return;

                _dlgLoading.dismiss();
                // Clearing the field lets the next showLoading build a fresh dialog.
                _dlgLoading = null;
            }
        });
    }

    public abstract void initInternal(FrameLayout playerHolder);

    /**
     * These event helpers do nothing until setPlayerHandler supplies a Handler; each sends its
     * code as an empty message.
     */
    protected void startPlayingEvent(){
        if (_clientHandler != null){
            _clientHandler.sendEmptyMessage(VideoPlayerEventHandler.PLAYING_STARTED);
        }
    }

    protected void startVoutEvent(){
        if (_clientHandler != null){
            _clientHandler.sendEmptyMessage(VideoPlayerEventHandler.VOUT_STARTED);
        }
    }

    protected void playingFinishEvent(){
        if (_clientHandler != null){
            _clientHandler.sendEmptyMessage(VideoPlayerEventHandler.PLAYING_FINISHED);
        }
    }

    protected void playingCanceledEvent(){
        if (_clientHandler != null){
            _clientHandler.sendEmptyMessage(VideoPlayerEventHandler.PLAYING_CANCELED);
        }
    }

    protected void startPlayingErrorEvent(){
        // The loading UI is hidden before the client is told of the failure.
        hideLoading();

        if (_clientHandler != null){
            _clientHandler.sendEmptyMessage(VideoPlayerEventHandler.START_PLAYING_ERROR);
        }
    }

    protected void playingErrorEvent(String errorMessage){
        if (_clientHandler != null){
            // Unlike the other events, the error text travels in the message's data Bundle under
            // ERROR_MESSAGE_KEY.
            final Message msg = _clientHandler.obtainMessage(VideoPlayerEventHandler.ERROR);
            final Bundle b = new Bundle();
            b.putString(VideoPlayerEventHandler.ERROR_MESSAGE_KEY, errorMessage);
            msg.setData(b);
            _clientHandler.sendMessage(msg);
        }
    }

    @Override
    public void setPlayerHandler(Handler handler) {
        _clientHandler = handler;
    }

    @Override
    public void setCurtainBackgroundRes(int backgroundResId) {
        this.curtainBackgroundResource = backgroundResId;
        // Clearing the drawable lets the resource id take effect, since a non-null drawable wins.
        this.curtainBackgroundDrawable = null;
        updateCurtainBackground();
    }

    @Override
    public void setCurtainBackgroundDrawable(Drawable drawable) {
        // Passing null falls back to the last resource id.
        this.curtainBackgroundDrawable = drawable;
        updateCurtainBackground();
    }

    @Override
    public Drawable getCurtainBackgroundDrawable() {
        return this.curtainBackgroundDrawable;
    }

    private void updateCurtainBackground() {
        // Before init, or in audio-only mode, _curtain is null and nothing happens; init applies
        // the stored values later.
        if (_curtain != null) {
            // may be called off the main thread, so post to it
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (curtainBackgroundDrawable != null) {
                        _curtain.setImageDrawable(curtainBackgroundDrawable);
                    } else _curtain.setImageResource(curtainBackgroundResource);
                }
            });
        }
    }

}
