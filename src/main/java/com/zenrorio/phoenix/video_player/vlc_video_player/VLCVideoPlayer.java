/*
 * Plays media through LibVLC inside a frame supplied by the base player, building the LibVLC
 * instance and its MediaPlayer lazily and releasing them whenever new media is started. Every play
 * request goes through restartPlaying, which shows the curtain and loading indicator on the main
 * thread and posts a delayed StartVLCPlay message to VlcPlayerHandler, whose handler calls playVLC
 * to set the media and call play on a worker thread while WatchDog is armed. LibVLC events come
 * back through VlcPlayerEventListener: a video output hides the curtain, an added elementary
 * stream hides loading and cancels the watchdog, and errors or end of stream go to
 * handlePlayerError. Layout changes of the frame and new video layouts reported by LibVLC are both
 * turned into VideoSizeChanged messages that resize the vout window to the holder.
 */
package com.zenrorio.phoenix.video_player.vlc_video_player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrorio.phoenix.stb.receiver.KeyManager;
import com.zenrorio.phoenix.video_player.BaseVideoPlayer;
import com.zenrorio.smotritv.R;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.media.VideoView;

public class VLCVideoPlayer extends BaseVideoPlayer {

    private static final String TAG = VLCVideoPlayer.class.getSimpleName();

    /**
     * Armed by playVLC and cancelled by streamStart, pausePlaying and stopPlaying; its state also
     * decides in handlePlayerError whether an end of stream means finished or failed.
     */
    WatchDog watchDog = new WatchDog();

    /**
     * A DRM status message from CallbackMedia is reported to the base player as a playing error.
     */
    CallbackMedia.OnNewDrmStatusHandledListener drmStatusHandledListener = new CallbackMedia.OnNewDrmStatusHandledListener() {
        @Override
        public void onNewDrmStatusHandled(String statusMessage) {
            Log.d(TAG, "onNewDrmStatusHandled: " + statusMessage);
            playingErrorEvent(statusMessage);
        }
    };
    /**
     * Session status changes are only logged.
     */
    CallbackMedia.OnSessionStatusChangedListener sessionStatusChangedListener = new CallbackMedia.OnSessionStatusChangedListener() {

        @Override
        public void onSessionStatusChanged(boolean sessionStatus) {
            Log.d(TAG, "onSessionStatusChanged: " + sessionStatus);
        }
    };
    /**
     * Resolution changes are only logged; window sizing is driven by VideoSizeChanged messages
     * instead.
     */
    CallbackMedia.OnResolutionChangedListener resolutionChangedListener = new CallbackMedia.OnResolutionChangedListener() {
        @Override
        public void onResolutionChanged(int videoWidth, int videoHeight) {
            Log.d(TAG, "onResolutionChanged: width " + videoWidth + ", height " + videoHeight);
        }
    };

    private LibVLC libvlc;
    private MediaPlayer vlcPlayer;

    /**
     * Both helpers hold this player through a WeakReference, so pending messages and LibVLC
     * callbacks do not keep it alive.
     */
    private VlcPlayerHandler _handler = new VlcPlayerHandler(this);
    private VlcPlayerEventListener _playerEventListener = new VlcPlayerEventListener(this);

    /**
     * Called for the LibVLC Vout event: the first video output lifts the curtain that clearView
     * and handlePlayerError put up.
     */
    protected void voutStart() {
        Log.d(TAG, "Vout started");
        hideCurtain();
        startVoutEvent();
    }

    /**
     * Called for the ESAdded event; cancelling the watchdog here means the 30 second timeout armed
     * in playVLC only fires if no stream appears.
     */
    protected void streamStart() {
        Log.d(TAG, "Stream started");
        hideLoading();
        watchDog.cancel();
        startPlayingEvent();
    }

    /**
     * Posted to the main looper because it is reached from LibVLC event threads and from
     * stopPlaying.
     */
    protected void clearView() {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                VLCVideoPlayer.this.showCurtain();
            }
        });
    }

    /**
     * With error false (EndReached) playback counts as finished only when the watchdog is not
     * still waiting; an end reached while the watchdog is VoutEnabled, or any error, schedules a
     * restart instead.
     */
    protected synchronized void handlePlayerError(boolean error) {
        Log.d(TAG, "VLC playing " + ((error) ? "error" : "stop"));
        showCurtain();
        if (!error && watchDog.getState() != WatchDog.WatchDogState.VoutEnabled) {
            playingFinishEvent();
        } else {
            restartPlaying();
        }
    }

    @Override
    public void restartPlaying() {
        // Default restart delay of 200 ms.
        restartPlaying(200);
    }

    /**
     * Puts up the curtain and loading indicator, then schedules playVLC through the handler after
     * delayMill milliseconds.
     */
    public void restartPlaying(int delayMill) {
        clearView();
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                VLCVideoPlayer.this.showLoading();
            }
        });

        Log.d(TAG, "Restart playing VLC");
        // Dropping any pending start first keeps at most one StartVLCPlay queued, so several
        // restarts in quick succession collapse into one play using the latest delay.
        _handler.removeMessages(VlcPlayerHandler.StartVLCPlay);
        Message m = _handler.obtainMessage(VlcPlayerHandler.StartVLCPlay);
        _handler.sendMessageDelayed(m, delayMill);
    }

    /**
     * Sizes the LibVLC vout to the holder's measured width and height; nothing happens before the
     * player is created or without a holder.
     */
    void updateWindowSize() {
        if (vlcPlayer != null) {
            IVLCVout libvlcVout = vlcPlayer.getVLCVout();
            if (libvlcVout != null && getPlayerHolder() != null) {
                libvlcVout.setWindowSize(getPlayerHolder().getMeasuredWidth(), getPlayerHolder().getMeasuredHeight());
            }
        }
    }

    /**
     * LibVLC's layout report is not used directly; it only queues a VideoSizeChanged message so
     * the resize runs through the handler.
     */
    private IVLCVout.OnNewVideoLayoutListener onNewVideoLayoutListener = new IVLCVout.OnNewVideoLayoutListener() {
        @Override
        public void onNewVideoLayout(IVLCVout vlcVout,
                                     int width, int height,
                                     int visibleWidth, int visibleHeight,
                                     int sarNum, int sarDen) {
            Message m = _handler.obtainMessage(VlcPlayerHandler.VideoSizeChanged);
            m.sendToTarget();
        }
    };


    /**
     * Runs setMedia and play off the calling thread; when no LibVLC exists yet the worker calls
     * startPlaying, which creates the player and calls restartPlaying, so playVLC is reached again
     * with libvlc set.
     */
    void playVLC() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (libvlc == null) {
                    startPlaying();
                } else {
                    org.videolan.libvlc.Media vlcmedia = null;
                    try {
                        // CallbackMedia and Media build the LibVLC media object; an
                        // IllegalStateException here is retried through a restart after 1000 ms.
                        vlcmedia = media.getVLCMedia(libvlc);
                    } catch (IllegalStateException ignored) {
                        restartPlaying(1000);
                        return;
                    }

                    vlcPlayer.setMedia(vlcmedia);
                    vlcPlayer.play();
                }
            }
        }).start();
        // Progress and watchdog are set up only when LibVLC already exists; if no output stream
        // arrives within the watchdog timeout, playback is stopped and a start error is reported.
        if (libvlc != null) {
            _handler.sendEmptyMessage(VlcPlayerHandler.ShowProgress);
            watchDog.start(() -> {
                stopPlaying();
                startPlayingErrorEvent();
            });
        }
    }

    private Media media;

    public void setMedia(Media m) {
        media = m;
    }

    private void stopPlayer() {
        if (libvlc != null && vlcPlayer != null) {
            vlcPlayer.stop();
        }
    }

    /**
     * Runs recreateVideoSurface on the main thread, since it removes and adds views.
     */
    private void clearSuface() {
        Completable.create(emitter -> recreateVideoSurface(emitter))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }


    /**
     * Detaches the vout, replaces the current surface in the frame with a new VideoView carrying
     * the click listener, and reattaches the vout to it; the emitter completes only when player
     * and frame both exist, otherwise nothing is done.
     */
    private void recreateVideoSurface(CompletableEmitter e) {
        if (libvlc != null && vlcPlayer != null) {
            if (_surfaceFrame != null) {
                IVLCVout vout = vlcPlayer.getVLCVout();
                vout.detachViews();
                if (_videoSurface != null) {
                    _surfaceFrame.removeView(_videoSurface);
                }
                _videoSurface = createVideoSurface();
                if (onClickListener != null) {
                    _videoSurface.setOnClickListener(onClickListener);
                }
                _surfaceFrame.addView(_videoSurface);

                if (_videoSurface != null) {
                    vout.setVideoView(_videoSurface);
                    vout.attachViews(onNewVideoLayoutListener);
                }
                e.onComplete();
            }
        }
    }

    /**
     * A full-size surface that neither takes focus nor handles clicks unless the click listener is
     * set afterwards.
     */
    private VideoView createVideoSurface() {
        VideoView videoView = new VideoView(_surfaceFrame.getContext());
        videoView.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setFocusable(false);
        videoView.setFocusableInTouchMode(false);
        videoView.setClickable(false);
        videoView.clearFocus();
        return videoView;
    }

    private SurfaceView _videoSurface;
    private FrameLayout _surfaceFrame;
    private SurfaceHolder _surfaceHolder;

    /**
     * The old instances are captured in finals so a background thread can stop, detach and release
     * them in that order while the fields are cleared at once; the next createPlayer then builds a
     * fresh pair.
     */
    public void releasePlayer() {
        if (libvlc != null) {
            final LibVLC vlcForRecycling = libvlc;
            final MediaPlayer vlcPlayerForRecycling = vlcPlayer;
            new Thread(() -> {
                vlcPlayerForRecycling.stop();
                IVLCVout vout = vlcPlayerForRecycling.getVLCVout();
                vout.detachViews();
                vlcForRecycling.release();
            }).start();
            _surfaceHolder = null;
            libvlc = null;
            vlcPlayer = null;
            // Video size is reset along with the player it belonged to.
            videoWidth = 0;
            videoHeight = 0;
        }
    }


    @Override
    public void setFilePathAndPlay(String filePath) {
        super.setFilePathAndPlay(filePath);

        // Local files play as plain Media without the DRM callbacks.
        Media m = new Media(Uri.parse(filePath));
        startPlayMedia(m);
    }

    @Override
    public void setMediaRecordPathAndPlay(String filePath, float progress, int mediaRecordDuration) {
        super.setMediaRecordPathAndPlay(filePath, progress, mediaRecordDuration);
        // Builds a CallbackMedia in HLS mode from the certificate paths held by KeyManager and
        // starts it at the given position; a malformed URL is only printed and nothing plays.
        try {
            String drmKey = "<HTTPC_KEY_PASSWORD>";
            String drmCert = KeyManager.getInstance().getClientCertFilePath();
            String drmCeps = KeyManager.getInstance().getCACertFilePath();
            String serial = KeyManager.getInstance().getSslCertFilePath();
            CallbackMedia m = new CallbackMedia(
                    filePath, drmCert, drmKey, drmCeps, serial, "HLS", drmStatusHandledListener, resolutionChangedListener, sessionStatusChangedListener);

            // Position and duration are applied before the restart, so playVLC starts the media
            // from there.
            m.setPosition(progress);
            m.setDuration(mediaRecordDuration);
            startPlayMedia(m);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOTTPathAndPlay(@NonNull String ottPath) {
        super.setOTTPathAndPlay(ottPath);
        // Same as the record path but with GS-DRM mode and no start position or duration.
        try {
            String drmKey = "<HTTPC_KEY_PASSWORD>";
            String drmCert = KeyManager.getInstance().getClientCertFilePath();
            String drmCeps = KeyManager.getInstance().getCACertFilePath();
            String serial = KeyManager.getInstance().getSslCertFilePath();

            Media m = new CallbackMedia(
                    ottPath, drmCert, drmKey, drmCeps, serial, "GS-DRM", drmStatusHandledListener, resolutionChangedListener, sessionStatusChangedListener);

            startPlayMedia(m);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void startPlayMedia(Media m) {
        // Releasing the current player makes the next playVLC take the libvlc == null branch and
        // create a new LibVLC for this media.
        if (libvlc != null) {
            releasePlayer();
        }

        media = m;
        restartPlaying();
    }

    public void startPlaying() {
        startPlaying(true);
    }

    /**
     * The accelerate flag is not read here; the method creates or reuses the player, sizes the
     * window, applies the aspect ratio, hooks layout changes and then schedules playback.
     */
    public void startPlaying(boolean accelerate) {
        createPlayer(getContext());

        updateWindowSize();
        Log.d(TAG, "startPlaying: ");
        updateVideoRatio();

        // The listener is built once and reused; a layout change whose bounds differ from the old
        // ones queues a VideoSizeChanged 100 ms later, replacing any still pending, so a burst of
        // layout passes causes one resize.
        if (_OnLayoutChangeListener == null) {
            _OnLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    Log.d(TAG, "startPlaying: _OnLayoutChangeListener");
                    _handler.removeMessages(VlcPlayerHandler.VideoSizeChanged);
                    Message m = _handler.obtainMessage(VlcPlayerHandler.VideoSizeChanged);
                    _handler.sendMessageDelayed(m, 100);
                }
            };
        }

        if (_surfaceFrame != null) {
            _surfaceFrame.addOnLayoutChangeListener(_OnLayoutChangeListener);
        }
        restartPlaying();
    }

    static protected final char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * Writes each byte as two lowercase hex digits, high nibble first; for example byte 0xA5 is
     * -91, masked to 165, giving hexArray[10] 'a' and hexArray[5] '5', so "a5". An empty array
     * gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private View.OnLayoutChangeListener _OnLayoutChangeListener;

    public VLCVideoPlayer(Context context) {
        super(context);
    }

    private View.OnClickListener onClickListener;

    /**
     * The click listener is attached to the inflated surface and to every surface made by
     * recreateVideoSurface.
     */
    public VLCVideoPlayer(Context context, View.OnClickListener onClickListener) {
        super(context);
        this.onClickListener = onClickListener;
    }

    @Override
    public void initInternal(FrameLayout playerHolder) {
        if (playerHolder != null) {
            LayoutInflater inflater = (LayoutInflater) playerHolder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching so it can then be added to the holder with its own layout
            // params.
            FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.video_player, playerHolder, false);
            _surfaceFrame = (FrameLayout) rootView.findViewById(R.id.player_surface_frame);
            _videoSurface = (SurfaceView) rootView.findViewById(R.id.player_surface);
            if (onClickListener != null) {
                _videoSurface.setOnClickListener(onClickListener);
            }
            // The surface is kept unfocusable; the holder callbacks below only log.
            _videoSurface.setFocusableInTouchMode(false);
            _videoSurface.setFocusable(false);
            _surfaceHolder = _videoSurface.getHolder();
            _surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    Log.d(TAG, "surfaceCreated: ");
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, final int height) {
                    Log.d(TAG, String.format("surfaceChanged: %d x %d, format: %d ", width, height, format));
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    Log.d(TAG, "surfaceDestroyed: ");
                }
            });
            playerHolder.addView(rootView, rootView.getLayoutParams());
            Log.d(TAG, "initInternal: ");
        }
    }

    /**
     * Seconds are the remainder after whole minutes; for example 125000 ms gives 2 minutes and 125
     * - 120 = 5, so "2 min, 5 sec". Hours are folded into minutes.
     */
    public static String getDate(long milliSeconds) {
        return String.format("%d min, %d sec",
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)
                        )
        );
    }

    @Override
    public void pausePlaying() {
        hideLoading();
        // Cancelling the watchdog stops a pause from being reported as a start timeout.
        watchDog.cancel();
        if (vlcPlayer != null) {
            vlcPlayer.pause();
        }
    }

    @Override
    public void resumePlaying() {
        if (vlcPlayer != null) {
            // play is called on a worker thread, as in playVLC.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    vlcPlayer.play();
                }
            }).start();
        }
    }

    @Override
    public void stopPlaying() {
        Log.d(TAG, "Stop playing");
        watchDog.cancel();
        clearView();
        // Dropping the pending start keeps a scheduled playVLC from undoing this stop; stopping
        // the player and rebuilding the surface then run on a separate thread.
        _handler.removeMessages(VlcPlayerHandler.StartVLCPlay);
        (new Thread("VLCStopper") {
            @Override
            public void run() {
                VLCVideoPlayer.this.stopPlayer();
                VLCVideoPlayer.this.clearSuface();
            }
        }).start();
    }

    private int videoWidth, videoHeight;

    @Override
    public boolean isPlaying() {
        return vlcPlayer != null && vlcPlayer.isPlaying();
    }

    @Override
    public void seekTo(float newPosition) {
        if (vlcPlayer != null) {
            // Positions are percentages here but fractions in LibVLC; for example 25 becomes 0.25.
            vlcPlayer.setPosition(newPosition / 100.0f);
        }
    }

    @Override
    public void release() {
        super.release();
        _handler.removeMessages(VlcPlayerHandler.StartVLCPlay);
        if (_surfaceHolder != null) {
            // The layout listener is removed only while a surface holder is still set, that is
            // before releasePlayer cleared it.
            _surfaceFrame.removeOnLayoutChangeListener(_OnLayoutChangeListener);
            if (_surfaceHolder != null) {
                _surfaceHolder = null;
            }
        }
    }

    @Override
    public float getPlayingProgress() {
        // Converts LibVLC's 0..1 position to a percentage; for example 0.4 gives 40.
        return (vlcPlayer != null) ? vlcPlayer.getPosition() * 100.0f : 0.0f;
    }

    @Override
    public long getPlayingTime() {
        return (vlcPlayer != null) ? vlcPlayer.getTime() : 0;
    }

    @Override
    public float getPlayingLength() {
        // The length is reported as a fixed 100 so that progress divided by length gives the
        // position fraction.
        return (vlcPlayer != null) ? 100.0f : 0.0f;
    }

    private String videoRatio = "";

    @Override
    public void setVideoRatio(String ratio) {
        Log.d(TAG, "setVideoRatio: ");
        videoRatio = ratio;
    }

    /**
     * setVideoRatio only stores the ratio for the next startPlaying; this variant also applies it
     * to a running player.
     */
    public void setUpdateVideoRatio(String ratio) {
        setVideoRatio(ratio);
        updateVideoRatio();
    }

    /**
     * Passes the stored string to LibVLC unchanged; the default is an empty string.
     */
    private void updateVideoRatio() {
        Log.d(TAG, "Start update video ratio");
        if (vlcPlayer != null) {
            vlcPlayer.setAspectRatio(videoRatio);
        }
    }

    @Override
    public String getCurrentVideoRatio() {
        return videoRatio;
    }

    @Override
    public float getRate() {
        return vlcPlayer.getRate();
    }

    @Override
    public void setRate(float rate) {
        vlcPlayer.setRate(rate);
    }

    @Override
    public Uri saveScreenShot() {
        // Saves the current surface as a JPEG of quality 80 named IMG_<milliseconds>.jpg under
        // Pictures/SmotriTV and returns its file Uri, or null when any step throws.
        final View view = _videoSurface;
        Uri fileUri = null;
        boolean cleanMe = false;

        try {
            File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File smotriTvScreenShotDir = new File(outDir, "SmotriTV");
            smotriTvScreenShotDir.mkdirs();
            final File outputFile = new File(smotriTvScreenShotDir, String.format("IMG_%d.jpg", System.currentTimeMillis()));
            Log.d(TAG, "Screen shot file location " + outputFile.getCanonicalPath());

            // The drawing cache is switched on only if it was off, and cleanMe makes sure only
            // that case switches it back off afterwards.
            if (!view.isDrawingCacheEnabled()) {
                cleanMe = true;
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
            }

            Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(outputFile));
            fileUri = Uri.fromFile(outputFile);
        } catch (Exception e) {
            Log.d(TAG, "Failed to create screen shot", e);
        }

        if (cleanMe) {
            try {
                view.setDrawingCacheEnabled(false);
            } catch (Exception ignored) {
            }
        }

        return fileUri;
    }

    /**
     * Returns the existing LibVLC if there is one; otherwise builds LibVLC and its MediaPlayer,
     * registers the event listener and attaches the vout to the current surface. Any exception is
     * logged and gives null.
     */
    public LibVLC createPlayer(Context context) {
        if (libvlc != null) {
            Log.d(TAG, "Restore VLC");
            return libvlc;
        }

        Log.d(TAG, "Create VLC");
        try {

            // The SRTP key and salt from KeyManager are passed as hex strings built by bytesToHex.
            final ArrayList<String> VLC_OPTIONS = new ArrayList<String>(Arrays.asList(new String[]
                    {
                            "--clock-synchro=0",
                            "--aout=opensles",
                            "--audio-time-stretch",
                            "-vvv", // verbosity
                            "--srtp-key=" + bytesToHex(KeyManager.getInstance().getSRTPKey()),
                            "--srtp-salt=" + bytesToHex(KeyManager.getInstance().getSRTPSalt())
                    })
            );
            libvlc = new LibVLC(context, VLC_OPTIONS);

            vlcPlayer = new MediaPlayer(libvlc);
            vlcPlayer.setEventListener(_playerEventListener);

            final IVLCVout vout = vlcPlayer.getVLCVout();

            if (_videoSurface != null) {
                vout.setVideoView(_videoSurface);
                vout.attachViews(onNewVideoLayoutListener);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error creating player ", e);
            return null;
        }
        return libvlc;
    }

    /**
     * Reads the whole asset into a buffer sized by available(); returns null on IOException.
     */
    byte[] readFromAssets(Context context, String name) {
        try {
            InputStream is = context.getAssets().open(name);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return buffer;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

    }
}
