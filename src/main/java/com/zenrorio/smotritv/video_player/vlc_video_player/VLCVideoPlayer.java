/*
 * Plays a file through LibVLC on a SurfaceView that initInternal inflates into the player holder,
 * and reports progress as a 0 to 100 percentage. restartPlaying blanks the curtain, shows the
 * loading dialog and posts message -5 to VlcPlayerHandler after 200 ms. playVLC has two paths.
 * Without an instance, it calls startPlaying, which creates one through VLCTools and calls
 * restartPlaying again. With an instance, it plays the path on a background thread and arms the
 * WatchDog, whose timeout stops playback and reports a start error. voutStart ends that wait by
 * showing the video, cancelling the WatchDog and reporting that playing has started. LibVLC layout
 * reports and frame layout changes reach the handler as message -1 carrying VideoSettings, and
 * setSize applies them through VideoSettingsProcessor.
 */
package com.zenrorio.smotritv.video_player.vlc_video_player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.video_player.BaseVideoPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcUtil;

public class VLCVideoPlayer extends BaseVideoPlayer {
    private final static String TAG = "VLCVideoPlayer";
    /**
     * The handler is bound to this player. The codes this class posts to it are -1 with
     * VideoSettings, -2 for a hardware acceleration error, -5 for a delayed restart and -6 right
     * after a play request.
     */
    protected VlcPlayerHandler _Handler = new VlcPlayerHandler(this);
    VLCTools vlcTools = new VLCTools();
    VideoSettingsProcessor videoSettingsProcessor;
    private SurfaceView _videoSurface;
    private SurfaceHolder _surfaceHolder;
    /**
     * Armed in playVLC, cancelled by pausePlaying, stopPlaying and voutStart; handlePlayerError
     * reads its state.
     */
    WatchDog watchDog = new WatchDog();
    
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (libvlc != null) {
                // The player is detached before it is attached again, so after a format or size
                // change it draws on the holder's current surface.
                libvlc.detachSurface();
                libvlc.attachSurface(holder.getSurface(), vlcIVideoPlayerCallback);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (libvlc != null) {
                // The surface is no longer valid once this callback returns, so the player is
                // detached from it here.
                libvlc.detachSurface();
            }
        }
    };
    /**
     * Calls from LibVLC are turned into messages, so _Handler handles them instead of the thread
     * that made the call.
     */
    private IVideoPlayer vlcIVideoPlayerCallback = new IVideoPlayer() {

        @Override
        public void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
            Message msg = _Handler.obtainMessage(-1, new VideoSettingsProcessor.VideoSettings(width, height, visible_width, visible_height, sar_num, sar_den));
            msg.sendToTarget();
        }

        @Override
        public int configureSurface(Surface surface, int width, int height, int format) {
            Log.d(TAG, "configureSurface: width = " + width + ", height = " + height);

            // Returns -1 from ICS on or for a null surface, and 0 when either dimension is zero
            // (for example 0 x 720). Otherwise it sets the holder's format and fixed size and
            // returns 1.
            if (LibVlcUtil.isICSOrLater() || surface == null)
                return -1;

            if (width * height == 0)
                return 0;

            if (format != 0)
                _surfaceHolder.setFormat(format);
            _surfaceHolder.setFixedSize(width, height);
            return 1;
        }

        @Override
        public void eventHardwareAccelerationError() {
            Message msg = _Handler.obtainMessage(-2);
            msg.sendToTarget();
        }
    };

    /**
     * Set only by startPlaying from VLCTools.createPlayer. It is null before the first start,
     * after releasePlayer, or when creation failed.
     */
    private LibVLC libvlc;

    void playVLC() {
        if (libvlc == null) {
            startPlaying();
        } else {
            new Thread(new Runnable() {
                public void run() {
                    // The file path is turned into a URI by LibVLC.PathToURI, and playMRL runs on
                    // its own thread.
                    libvlc.playMRL(LibVLC.PathToURI(getFilePath()));
                }
            }).start();
            // Sent right after the thread is started, not after playMRL returns.
            _Handler.sendEmptyMessage(-6);
            watchDog.start(new WatchDog.TimeoutErrorCallback() {
                @Override
                public void timeoutError() {
                    // On timeout the WatchDog stops playback and reports a start error instead of
                    // retrying.
                    stopPlaying();
                    startPlayingErrorEvent();
                }
            });
        }
    }

    /**
     * Constructor
     */
    public VLCVideoPlayer(Context context) {
        super(context);
    }


    @Override
    public void setFilePathAndPlay(String filePath) {
        // Any existing instance is released first, so the restart builds a new one for the new
        // path. An empty path leaves the player released and does not restart.
        super.setFilePathAndPlay(filePath);
        if (libvlc != null) {
            releasePlayer();
        }
        if (!filePath.isEmpty())
            restartPlaying();
    }

    /**
     * Defaults to automatic hardware acceleration.
     */
    public void startPlaying() {
        startPlaying(true);
    }

    public void startPlaying(boolean bUseAutoHw) {
        // Needs initInternal to have run, because it reads _surfaceHolder and later
        // videoSettingsProcessor. With false and an existing instance, VLCTools reuses it with
        // hardware acceleration off.
        libvlc = vlcTools.createPlayer(getContext(), _Handler, _surfaceHolder.getSurface(), vlcIVideoPlayerCallback, bUseAutoHw);
        videoSettingsProcessor.start(_Handler);
        if (libvlc != null) {
            videoSettingsProcessor.setLibVlc(libvlc);
            LibVLC.setOnNativeCrashListener(new LibVLC.OnNativeCrashListener() {
                @Override
                public void onNativeCrash() {
                    // A native crash is reported as the end of playback.
                    VLCVideoPlayer.this.playingFinishEvent();
                }
            });
        } else
            Toast.makeText(getContext(), R.string.onairtv_create_player_error, Toast.LENGTH_LONG).show();
        // The restart is posted even when creation failed.
        restartPlaying();
    }

    /**
     * An error always restarts. A stop restarts only when the WatchDog state is VoutEnabled, and
     * otherwise reports that playback finished. Callers are serialized on this player.
     */
    protected synchronized void handlePlayerError(boolean errorOrStop) {
        Log.d(TAG, "VLC playing " + (errorOrStop ? "error" : "stop"));
        if (errorOrStop || (watchDog.getState() == WatchDog.WatchDogState.VoutEnabled)) {
            restartPlaying();
        } else {
            playingFinishEvent();
        }
    }

    @Override
    public void initInternal(FrameLayout playerHolder) {
        // The layout is inflated without attaching it, then added with its own layout params
        // below.
        FrameLayout rootView = (FrameLayout) ((LayoutInflater) playerHolder.getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_video_player, playerHolder, false);
        FrameLayout _surfaceFrame = (FrameLayout) rootView.findViewById(R.id.player_surface_frame);
        _videoSurface = (SurfaceView) rootView.findViewById(R.id.player_surface);

        // The processor needs the frame and surface from this layout. It must exist before
        // startPlaying, release, setVideoRatio or getCurrentVideoRatio is called.
        videoSettingsProcessor = new VideoSettingsProcessor(_surfaceFrame, _videoSurface);

        _surfaceHolder = _videoSurface.getHolder();
        _surfaceHolder.addCallback(surfaceCallback);

        playerHolder.addView(rootView, rootView.getLayoutParams());
    }

    @Override
    public void pausePlaying() {
        hideLoadingDlg();
        // Cancelling the WatchDog keeps a paused start from later firing the timeout callback.
        watchDog.cancel();
        if (libvlc != null) {
            libvlc.pause();
        }
    }

    @Override
    public void resumePlaying() {
        if (libvlc != null) {
            new Thread(new Runnable() {
                public void run() {
                    libvlc.play();
                }
            }).start();
        }
    }

    @Override
    public void stopPlaying() {
        Log.d(TAG, "Stop playing");
        hideLoadingDlg();
        watchDog.cancel();
        clearView();
        // Dropping a pending -5 keeps a queued restart from starting playback after the stop.
        _Handler.removeMessages(-5);
        if (libvlc != null) {
            new Thread("VLCStopper") {
                @Override
                public void run() {
                    // This reads the field when the thread runs, not when stopPlaying was called.
                    libvlc.stop();
                }
            }.start();
        }
    }

    @Override
    public boolean isPlaying() {
        return libvlc != null && libvlc.isPlaying();
    }

    @Override
    public void seekTo(float position) {
        if (libvlc != null) {
            // Converts a percentage to LibVLC's fraction, for example 50 becomes 0.5.
            libvlc.setPosition(position / 100);
        }
    }

    @Override
    public void release() {
        // The layout listener and surface callback are removed before the instance is destroyed.
        super.release();
        videoSettingsProcessor.stop();
        if (_surfaceHolder != null) {
            _surfaceHolder.removeCallback(surfaceCallback);
            _surfaceHolder = null;
        }
        releasePlayer();
    }

    private void releasePlayer() {
        vlcTools.releasePlayer();
        // With the field null, the next playVLC goes through startPlaying again.
        libvlc = null;
    }

    protected void voutStart() {
        Log.d(TAG, "Vout started");
        // A transparent curtain shows the video beneath; clearView turns it black again.
        getCurtain().setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        hideLoadingDlg();
        watchDog.cancel();
        startPlayingEvent();
    }

    protected void clearView() {
        // Posted to the main looper so any thread can call this; the colour change happens later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getCurtain().setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
            }
        });
    }

    @Override
    public void restartPlaying() {
        clearView();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showLoadingDlg();
            }
        });
        Log.d(TAG, "Restart playing VLC");
        Message msg = _Handler.obtainMessage(-5);

        // The 200 ms delay comes after the curtain and loading-dialog posts, and stopPlaying can
        // cancel it.
        _Handler.sendMessageDelayed(msg, 200);
    }

    @Override
    public float getPlayingProgress() {
        // The fraction from LibVLC times 100 gives a percentage that matches getPlayingLength's
        // fixed 100.
        return libvlc != null ? libvlc.getPosition() * 100 : 0f;
    }

    @Override
    public long getPlayingTime() {
        return libvlc != null ? libvlc.getTime() : 0;
    }

    public static String getDate(long milliSeconds) {
        // For 125000 ms, toMinutes gives 2 and toSeconds gives 125, and 125 - 120 leaves 5, so the
        // result is "2 min, 5 sec".
        return String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes(milliSeconds), TimeUnit.MILLISECONDS.toSeconds(milliSeconds) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
    }

    @Override
    public float getPlayingLength() {
        return libvlc != null ? 100 : 0f;
    }

    @Override
    public void setVideoRatio(int videoRatio) {
        videoSettingsProcessor.setVideoRatio(videoRatio);
    }

    @Override
    public int getCurrentVideoRatio() {
        return videoSettingsProcessor.getVideoRatio();
    }

    void setSize(VideoSettingsProcessor.VideoSettings videoSettings) {
        // The holder's size and current orientation are passed on; the processor swaps width and
        // height if they disagree.
        int screenWidth = getPlayerHolder().getWidth();
        int screenHeight = getPlayerHolder().getHeight();
        boolean isPortrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        videoSettingsProcessor.setSize(videoSettings, screenWidth, screenHeight, isPortrait);
        }

    @Override
    public Uri saveScreenShot() {
        Uri resultPath = null;
        // Copies the SurfaceView's drawing cache into a JPEG at quality 80, saved as
        // Pictures/SmotriTV/IMG_<millis>.jpg. Returns null if any step throws.
        View view = _videoSurface;
        boolean bRestoreCache = false;
        try {
            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File outDir = new File(picturesDir, "SmotriTV");
            outDir.mkdirs();
            File path = new File(outDir, String.format("IMG_%d.jpg", System.currentTimeMillis()));
            Log.d(TAG, "Screen shot file location " + path.getCanonicalPath());
            // The drawing cache is enabled only for this capture when it was off, and
            // bRestoreCache turns it off again afterwards.
            if (!view.isDrawingCacheEnabled()) {
                bRestoreCache = true;
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(path));
            resultPath = Uri.fromFile(path);
        } catch (Exception e) {
            Log.d(TAG, "Failed to create screen shot", e);
        }
        if (bRestoreCache) {
            try {
                view.setDrawingCacheEnabled(false);
            } catch (Exception e) {
            }
        }
        return resultPath;
    }
}
