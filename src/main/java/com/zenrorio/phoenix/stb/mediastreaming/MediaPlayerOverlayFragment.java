/*
 * Builds the on-screen playback controls for a single media item and wires them to the
 * MediaPlayingManager held by the hosting PlayerActivity. Back, lock, seek and play/pause controls
 * act through that manager. A ClientHandler on the main looper redraws the seek bar and elapsed
 * time every 500 ms while the fragment is resumed. onResume starts that loop and onPause removes
 * pending refresh messages; both use the handler created in onCreateControlsView, so that method
 * must run before them. While the overlay is locked, most controls are hidden and the inherited
 * volume and brightness swipe gestures are ignored.
 */
package com.zenrorio.phoenix.stb.mediastreaming;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrorio.phoenix.PlayerActivity;
import com.zenrorio.phoenix.PlayerOverlayFragment;
import com.zenrorio.smotritv.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaPlayerOverlayFragment extends PlayerOverlayFragment {

    private static final int AUDIO_SERVICE_CONNECTION_FAILED = 6;
    private static final String ON_SCREEN_UI = "clientUI";
    private static final String TAG = MediaPlayerOverlayFragment.class.getSimpleName();
    private TextView tvTitle;
    private TextView tvDuration;
    private TextView tvTime;
    private SeekBar _seekBar;
    private View _controls;
    private View titleView;
    private ViewGroup statusPanel;
    /**
     * Main-thread handler that carries UPDATE_STATUS_BAR messages; it is shared by the refresh
     * loop, onResume, onPause and seekToTime.
     */
    private Handler mainLooperHandler;
    private int mScreenSetOff;
    /**
     * Taken from the hosting PlayerActivity when the controls view is built; every control and the
     * refresh loop act through it.
     */
    private MediaPlayingManager playingManager;
    private CheckBox playPause;
    View btnBack;
    ImageButton btnLock;
    boolean paused;
    /**
     * Flipped only by onLockClick; doVolumeTouch and doBrightnessTouch read it to drop gestures
     * while the overlay is locked.
     */
    boolean isLocked = false;

    public MediaPlayerOverlayFragment() {
    }

    @Override
    public View onCreateControlsView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_mediaplayer, null);

        _controls = contentView.findViewById(R.id.onair_overlay_controls);
        _seekBar = (SeekBar) _controls.findViewById(R.id.player_seek_bar);
        tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        tvDuration = (TextView) contentView.findViewById(R.id.tvDuration);
        titleView = contentView.findViewById(R.id.media_name);
        tvTime = (TextView) contentView.findViewById(R.id.tvTime);
        statusPanel = (ViewGroup) _controls.findViewById(R.id.onair_status_panel);
        btnBack = contentView.findViewById(R.id.onair_btn_back);
        btnLock = (ImageButton) contentView.findViewById(R.id.onair_btn_lock);

        // The tag is kept in step with the lock state by onLockClick: it reads "locked" while
        // isLocked is false and "unlocked" while it is true.
        btnLock.setTag("locked");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tickle();
                onBackClick();
            }
        });

        btnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tickle();
                onLockClick();
            }
        });

        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the finger is lifted, not on every progress change
                // during a drag. The progress is in milliseconds because setOverlayProgress sets
                // the bar's max to the media Duration.
                seekToTime(seekBar.getProgress());
            }
        });

        playPause = (CheckBox) contentView.findViewById(R.id.pauseCheckbox);
        playPause.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A checked box means paused: true pauses the player, and false resumes it or
                // restarts it at a seek position chosen while paused.
                playingManager.pausePlaying(b);
            }
        });

        // This cast assumes the host is a PlayerActivity whose playing manager is a
        // MediaPlayingManager; any other host throws ClassCastException here.
        playingManager = (MediaPlayingManager) ((PlayerActivity) getActivity()).getPlayingManager();
        Media media = playingManager.getCurrentMedia();
        tvTitle.setText(media.Name);
        String durationText = "";
        // Whole hours are counted separately and padded to two digits when under 10. For example,
        // 5,025,000 ms gives 1 hour, written "01:". Minutes and seconds then come from formatting
        // the same millisecond value as a Date with the pattern mm:ss.
        long duraHours = media.Duration / (60 * 60 * 1000);
        if (duraHours < 10)
            durationText += "0";
        durationText += duraHours + ":";
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        Date duraTime = new Date(media.Duration);
        durationText += formatter.format(duraTime);
        tvDuration.setText(durationText);

        // The handler is created after the views exist, so the first refresh from onResume finds
        // the seek bar and time label in place.
        mainLooperHandler = new ClientHandler(this, Looper.getMainLooper());

        return contentView;
    }

    /**
     * Toggles lock mode. Locking hides the back button, play/pause and title as INVISIBLE, so they
     * keep their layout space, while the status panel is set to GONE and gives up its space.
     * Unlocking shows all four again and restores the lock icon.
     */
    private void onLockClick() {
        if (isLocked) {
            isLocked = false;
            btnBack.setVisibility(View.VISIBLE);
            statusPanel.setVisibility(View.VISIBLE);
            playPause.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            btnLock.setImageResource(R.drawable.ic_lock_button);
            btnLock.setTag("locked");
        } else {
            isLocked = true;
            btnBack.setVisibility(View.INVISIBLE);
            playPause.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            statusPanel.setVisibility(View.GONE);
            btnLock.setImageResource(R.drawable.ic_unlock_button);
            btnLock.setTag("unlocked");
            int orientation = getResources().getConfiguration().orientation;
        }
    }


    void onBackClick() {
        getActivity().onBackPressed();
    }

    @Override
    public void onPause() {
        // Removing pending refresh messages stops the seek bar from being updated after the
        // fragment has left the resumed state.
        mainLooperHandler.removeMessages(UPDATE_STATUS_BAR);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // One message starts the self-repeating refresh loop in ClientHandler.
        mainLooperHandler.sendEmptyMessage(UPDATE_STATUS_BAR);
    }

    private void seekToTime(int time) {
        // The bar position is turned into a fraction of the Duration: for example, progress 30,000
        // on a 120,000 ms item seeks to 0.25.
        playingManager.seekPlaying((float)time / (float)playingManager.getCurrentMedia().Duration);
        mainLooperHandler.removeMessages(UPDATE_STATUS_BAR);
        // The 500 ms refresh is held off for 4 s after a seek, so during that time the loop does
        // not overwrite the position the user picked.
        mainLooperHandler.sendEmptyMessageDelayed(UPDATE_STATUS_BAR,4000);
    }

    protected void setOverlayProgress() {

        int pastTime = playingManager.getPlayingTime();
        // The bar's max is the Duration in milliseconds, cast to int, so progress and seekToTime
        // use the same millisecond scale.
        _seekBar.setMax((int) playingManager.getCurrentMedia().Duration);
        _seekBar.setProgress(pastTime);

        String dateString = "";


        // This uses the same hours-plus-mm:ss format as the duration label, applied to the elapsed
        // time from the manager.
        long hours = pastTime / (60 * 60 * 1000);
        if (hours < 10)
            dateString += "0";
        dateString += hours + ":";
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        Date date = new Date(pastTime);
        dateString += formatter.format(date);
        tvTime.setText(dateString);

    }


    private static final int UPDATE_STATUS_BAR = 7;


    /**
     * Holds the fragment through a WeakReference, so queued messages do not keep a destroyed
     * fragment alive.
     */
    private static class ClientHandler extends Handler {
        private final WeakReference<MediaPlayerOverlayFragment> mOwner;

        ClientHandler(MediaPlayerOverlayFragment owner, Looper looper) {
            super(looper);
            mOwner = new WeakReference<MediaPlayerOverlayFragment>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaPlayerOverlayFragment that = mOwner.get();
            switch (msg.what) {
                case UPDATE_STATUS_BAR: {
                    // The loop only reschedules itself while the fragment is resumed, so it ends
                    // once the fragment stops being resumed and is restarted by onResume.
                    if (mOwner.get().isResumed()) {
                        mOwner.get().setOverlayProgress();
                        sendEmptyMessageDelayed(UPDATE_STATUS_BAR, 500);
                    }

                    break;
                }
                default:
                    break;
            }
        }

    }

    @Override
    protected void doVolumeTouch(float y_changed) {
        // While locked, vertical swipes neither change the volume nor, in doBrightnessTouch below,
        // the brightness.
        if (!isLocked) super.doVolumeTouch(y_changed);

    }

    @Override
    protected void doBrightnessTouch(float y_changed) {
        if (!isLocked) super.doBrightnessTouch(y_changed);
    }
}
