/*
 * Plays a list of media items one at a time in a video player, with a seek bar, a clock, a volume
 * bar, a pause toggle and a skip button. onCreate must run first because it creates the player
 * that onCreateView initializes, and onViewCreated then reads the arguments and starts the first
 * item through updateMedia. onPause saves the position and stops playback, onResume restarts it,
 * and ClientHandler seeks back to the saved position when the player sends messages 0, 1 or 2.
 * While resumed, a loop refreshes the clock every second and a settings observer keeps the volume
 * bar matched to the system music volume.
 */
package com.zenrorio.smotritv.mediastreaming;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.smotritv.video_player.BaseVideoPlayer;
import com.zenrorio.smotritv.video_player.VideoPlayer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MediaPlayerFragment extends Fragment {

    private static final String ARG_MEDIA_LIST = "MediaPlayerFragment.ARG_MEDIA_LIST";
    private static final String ARG_CURRENT_ITEM = "MediaPlayerFragment.ARG_CURRENT_ITEM";

    private ArrayList<Media> _medias;
    /**
     * Index of the playing item in _medias; the skip button advances it by one.
     */
    private int _curentMediaOrder;
    private Media _media;

    private TextView tvTitle;
    private TextView tvDuration;
    private TextView tvTime;

    private SeekBar _seekBar;
    private SeekBar _volumeSeekBar;

    /**
     * A value of -1 means there is no position to restore. onPause sets it, and ClientHandler
     * seeks to it and resets it to -1.
     */
    float startPosition = -1;
    /**
     * Mirrors the pause checkbox so ClientHandler can pause again after restoring a position.
     */
    boolean paused;
    /**
     * Gates the one-second refresh loop; clearing it in onPause ends the loop at its next tick.
     */
    private boolean updateTime;
    private View btnSkip;

    public static MediaPlayerFragment newInstance(ArrayList<Media> medias, int currentItem) {

        // Both values go into the arguments so they are still there when the fragment is
        // recreated.
        Bundle args = new Bundle();
        args.putSerializable(ARG_MEDIA_LIST, medias);
        args.putInt(ARG_CURRENT_ITEM, currentItem);

        MediaPlayerFragment fragment = new MediaPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MediaPlayerFragment() {
    }

    private VideoPlayer _videoPlayer;
    private Handler mainLooperHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _videoPlayer = BaseVideoPlayer.createPlayerInstance(getActivity());
        // The player reports its state to ClientHandler, which holds this fragment only weakly.
        _videoPlayer.setPlayerHandler(new ClientHandler(this));
        mSettingsContentObserver = new SettingsContentObserver(this,new Handler());
    }

    @Override
    public void onPause() {

        // The saved value sits 0.01 below the current progress. A progress of 0 therefore gives
        // -0.01, which is not positive, so neither onResume nor ClientHandler tries a restore.
        startPosition = _videoPlayer.getPlayingProgress() - 0.01f;
        _videoPlayer.stopPlaying();
        updateTime = false;
        // Matches the registration in onResume, so the observer is only active while the fragment
        // is resumed.
        getActivity().getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mainLooperHandler = new Handler(Looper.getMainLooper());
        if (startPosition > 0) {
            _videoPlayer.restartPlaying();
        }
        updateTime = true;
        // The first tick runs after one second, and each tick reposts itself for as long as
        // updateTime is true.
        mainLooperHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (updateTime) {
                    setOverlayProgress();
                    mainLooperHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);

        // The range and position are read again on every resume because the volume may have
        // changed while the fragment was paused.
        _volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        _volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // With descendants set to true, any change under the system settings URI reaches the
        // observer, including volume changes.
        getActivity().getApplicationContext().getContentResolver().registerContentObserver(
                android.provider.Settings.System.CONTENT_URI, true,
                mSettingsContentObserver );
    }

    @Override
    public void onDestroy() {
        _videoPlayer.release();
        super.onDestroy();
    }

    AudioManager audioManager;
    SettingsContentObserver mSettingsContentObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.media_player_controls, null);

        // The player renders into playerHolder and gets the hideableControls view so it can hide
        // them later.
        _videoPlayer.init((FrameLayout) rootView.findViewById(R.id.playerHolder));
        _videoPlayer.setHideableUI(rootView.findViewById(R.id.hideableControls));

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvDuration = (TextView) rootView.findViewById(R.id.tvDuration);
        tvTime = (TextView) rootView.findViewById(R.id.tvTime);
        _seekBar = (SeekBar) rootView.findViewById(R.id.player_seek_bar);
        _seekBar.setVisibility(View.VISIBLE);
        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The player seeks only when the thumb is released, not on every drag step, and
                // the overlay is refreshed at once instead of at the next tick.
                _videoPlayer.seekTo(seekBar.getProgress());
                setOverlayProgress();
            }
        });

        audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        _volumeSeekBar = (SeekBar)rootView.findViewById(R.id.volume_seek_bar);
        _volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user change the system volume. The setProgress calls from
                // onResume and the observer also reach this listener, but with fromUser false, so
                // they do not write the volume back.
                if (fromUser)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(),0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final View buttonPlayCircle = rootView.findViewById(R.id.btnPlay);

        final CheckBox _chkPause = (CheckBox) rootView.findViewById(R.id.pauseCheckbox);
        // The checkbox holds the pause state, and the play circle is shown only while playback is
        // paused.
        _chkPause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                paused = isChecked;
                if (paused) {
                    _videoPlayer.pausePlaying();
                    buttonPlayCircle.setVisibility(View.VISIBLE);
                } else {
                    _videoPlayer.resumePlaying();
                    buttonPlayCircle.setVisibility(View.INVISIBLE);
                }
            }
        });

        buttonPlayCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecking fires the listener above, which resumes playback and hides the
                // circle.
                _chkPause.setChecked(false);
            }
        });

        btnSkip = rootView.findViewById(R.id.btnSkip);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is advanced before the next item loads. Because updateMedia hides this
                // button on the last item, the index stays inside the list.
                updateMedia(++_curentMediaOrder);
            }
        });

        return rootView;
    }

    private void updateMedia(int mediapos) {
        // mediapos must lie inside the list, or get throws IndexOutOfBoundsException.
        _media = _medias.get(mediapos);
        _curentMediaOrder = mediapos;

        // Once hidden, the button is never made visible again in this code.
        if (_curentMediaOrder == _medias.size() - 1)
            btnSkip.setVisibility(View.INVISIBLE);

        tvTitle.setText(_media.Name);
        String sDuration = "";
        // Duration is treated as milliseconds, and an hour prefix is added because mm:ss only
        // covers minutes and seconds. For example, 5,400,000 ms gives 1 hour, so the text is "1:"
        // plus "30:00".
        long hours = _media.Duration / (1000 * 60 * 60);
        if (hours != 0)
            sDuration += hours + ":";

        sDuration += new SimpleDateFormat("mm:ss").format(new Date(_media.Duration));

        tvDuration.setText(sDuration);

        // MasterController converts the item's stream link into the URL that the player opens.
        _videoPlayer.setFilePathAndPlay(MasterController.getInstance().getStreamingURL(_media.StreamLink));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list and index are read here, after the view exists, because updateMedia writes into
        // the views.
        _medias = (ArrayList<Media>) getArguments().getSerializable(ARG_MEDIA_LIST);
        _curentMediaOrder = getArguments().getInt(ARG_CURRENT_ITEM);

        updateMedia(_curentMediaOrder);

    }

    protected void setOverlayProgress() {
        // The seek bar uses the player's progress and length units, while the clock text is built
        // from getPlayingTime in milliseconds. For example, 3,725,000 ms is shown as "1:02:05".
        int progress = Math.round(_videoPlayer.getPlayingProgress());
        int length = (int) _videoPlayer.getPlayingLength();
        long time = _videoPlayer.getPlayingTime();

        _seekBar.setMax(length);
        _seekBar.setProgress(progress);
        String sDuration = "";
        long hours = time / (1000 * 60 * 60);
        if (hours != 0)
            sDuration += hours + ":";

        sDuration += new SimpleDateFormat("mm:ss").format(new Date(time));

        tvTime.setText(sDuration);
    }

    /**
     * On any system settings change, reads the music stream volume again and moves the volume bar
     * to match.
     */
    public class SettingsContentObserver extends ContentObserver {
        WeakReference<MediaPlayerFragment>  mOwner;

        public SettingsContentObserver(MediaPlayerFragment owner, Handler handler) {
            super(handler);
            mOwner = new WeakReference<MediaPlayerFragment>(owner);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            MediaPlayerFragment owner = mOwner.get();
            // This setProgress reaches the volume listener with fromUser false, so it does not
            // change the volume again.
            owner._volumeSeekBar.setProgress(owner.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }

    }

    /**
     * The static class with a weak reference keeps queued messages from holding on to the
     * fragment.
     */
    private static class ClientHandler extends Handler {

        private final WeakReference<MediaPlayerFragment> mOwner;

        ClientHandler(MediaPlayerFragment owner) {
            mOwner = new WeakReference<MediaPlayerFragment>(owner);
        }

        @Override
        public void handleMessage(Message msg) {

            final MediaPlayerFragment owner = mOwner.get();
            // Messages 1 and 2 queue a back press on the UI thread, which leaves the player. They
            // then fall through to the same restore and hide steps as message 0.
            switch (msg.what) {
                case 1:
                case 2:
                    owner.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            owner.getActivity().onBackPressed();
                        }
                    });
                    // fall through
                case 0:
                    // restore the position saved in onPause
                    if (owner.startPosition > 0) {
                        owner._videoPlayer.seekTo(owner.startPosition);
                        // paused still holds the checkbox state, so an item that was paused before
                        // onPause is paused again after the seek.
                        if (owner.paused)
                            owner._videoPlayer.pausePlaying();
                        owner.startPosition = -1;
                    }

                    // The controls are hidden two seconds after any of these three messages.
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            owner._videoPlayer.hideHideableUI(true);
                        }
                    }, 2000);
                    break;

                default:
                    break;
            }
        }
    }

}
