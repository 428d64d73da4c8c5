/*
 * Plays a video behind the overlay from PlaybackFragment and fills its rows through an MVP
 * presenter. setUpRows builds an adapter with a presenter selector and asks the presenter to load
 * the controls row, program rows and time headers, which come back through setPlaybackControlsRow,
 * setProgramRows and setTimeHeaders. A PlaybackController created on attach owns the VideoView and
 * its path; on Lollipop and later, a callback on the activity's MediaController keeps the controls
 * row's current time up to date. A key intercept listener on the grid uses currentFadeState to
 * turn D-pad and back keys into fade transitions, channel switches and restarts of the hide timer.
 */
package com.zenrorio.phoenix_tv.view.playback_page;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.PlaybackControlsRow;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.zenrorio.phoenix_tv.presenter.main_page.ProgramsRowPresenterImpl;
import com.zenrorio.phoenix_tv.presenter.playback_page.DetailsDescriptionPresenter;
import com.zenrorio.phoenix_tv.presenter.playback_page.MPlaybackControlsRowPresenter;
import com.zenrorio.phoenix_tv.presenter.playback_page.VideoPlaybackOverlayPresenterImpl;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;

public class VideoPlaybackOverlayFragment extends PlaybackFragment implements VideoPlaybackOverlayView {

    private String debugVideoPath = "http://commondatastorage.googleapis.com/android-tv/Sample%20videos/Zeitgeist/Zeitgeist%202010_%20Year%20in%20Review.mp4";

    private MediaController mediaController;
    private MediaControllerCallback mediaControllerCallback;
    private PlaybackController mPlaybackController;

    /**
     * Argument key read in onCreateView for the initial video path.
     */
    private static final String VIDEO_PATH = "PlaybackOverlayActivity_video_path";
    public static final String TAG = VideoPlaybackOverlayFragment.class.getSimpleName();

    @InjectPresenter
    VideoPlaybackOverlayPresenterImpl videoPlaybackOverlayPresenter;
    private ProgramsRowPresenterImpl programsRowPresenter;
    /**
     * Built fresh in each setUpRows call; the presenter's row callbacks append to it.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private PlaybackControlsRow mPlaybackControlsRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "setOnChannelsUpdateListener");

        super.onCreate(savedInstanceState);
    }

    @ProvidePresenter
    public VideoPlaybackOverlayPresenterImpl createPresenter() {
        return null;
    }

    // Initialize presenter selector with presenter class
    private void setUpRows() {
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(
                PlaybackControlsRow.class,
                new MPlaybackControlsRowPresenter( new DetailsDescriptionPresenter()));

        programsRowPresenter = new ProgramsRowPresenterImpl(3);
        programsRowPresenter.setShadowEnabled(false);
        presenterSelector.addClassPresenter(ListRow.class, programsRowPresenter);
        // Created before the load calls, because the presenter answers through
        // setPlaybackControlsRow and setProgramRows, which add to this adapter.
        mRowsAdapter = new ArrayObjectAdapter(presenterSelector);

        // The controls row is requested first; notifyPlaybackRowChanged reads adapter item 0 as
        // that row.
        videoPlaybackOverlayPresenter.loadPlaybackControlRow();
        videoPlaybackOverlayPresenter.loadOtherRows();
        videoPlaybackOverlayPresenter.loadTimeHeaders();
        setAdapter(mRowsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Installed on every resume, after the superclass has focused the grid.
        getVerticalGridView().setOnKeyInterceptListener(new MyOnKeyInterceptListener());

        getVerticalGridView().setOnChildSelectedListener((parent, view, position, id) -> {
            // When a program row is selected, the bottom buttons lose their selector backgrounds
            // (color 0 is transparent) and the controls row dims to half alpha; back on row 0,
            // both are restored.
            if (position > 0) {
                getBottomContorlView().findViewById(R.id.playback_bottom_container_more_info).setBackgroundColor(0);
                getBottomContorlView().findViewById(R.id.playback_bottom_container_web_stream).setBackgroundColor(0);
                getControlRowView().setAlpha(0.5f);
            } else {
                getBottomContorlView().findViewById(R.id.playback_bottom_container_more_info).setBackground(getResources().getDrawable(R.drawable.playback_bottom_container_background_selector));
                getBottomContorlView().findViewById(R.id.playback_bottom_container_web_stream).setBackground(getResources().getDrawable(R.drawable.playback_bottom_container_background_selector));
                getControlRowView().setAlpha(1);
            }
        });
        // Rebuilds the rows and replaces the grid adapter on every resume.
        setUpRows();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPlaybackController.stopPlayback();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttach();
    }

    /**
     * Shared by both onAttach overloads; it creates the controller before onCreateView uses it,
     * and creates the media controller only where the Lollipop API exists.
     */
    private void onAttach() {
        mPlaybackController = new PlaybackController(getActivity());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            createMediaController();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        onAttach();
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
    private void createMediaController() {
        // Registers for playback-state callbacks on the activity's controller, then asks it to
        // start playing.
        mediaController = getActivity().getMediaController();
        mediaControllerCallback = new MediaControllerCallback();
        mediaController.registerCallback(mediaControllerCallback);
        MediaController.TransportControls transportControls = mediaController.getTransportControls();
        transportControls.play();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // The VideoView comes from the layout inflated by PlaybackFragment; a path found in the
        // arguments is applied right away, and setVideoPath can set one later.
        mPlaybackController.setVideoView((VideoView) view.findViewById(R.id.videoView));
        Bundle args = getArguments();
        if (args != null) {
            String path = args.getString(VIDEO_PATH);
            if (path != null)
                mPlaybackController.setVideoPath(path);
        }
        // This fragment receives the prepared event, which starts the progress updates.
        mPlaybackController.setOnVideoPreparedListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        // Unregisters the callback before detaching, under the same version check as its
        // registration.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (mediaController != null) {
                mediaController.unregisterCallback(mediaControllerCallback);
            }
        }
        super.onDetach();
    }

    /**
     * Returning true consumes the key, so the grid does not handle it.
     */
    private class MyOnKeyInterceptListener implements BaseGridView.OnKeyInterceptListener {

        @Override
        public boolean onInterceptKeyEvent(KeyEvent event) {
            int keyEvent = event.getKeyCode();
            boolean isConsumed = false;

            switch (keyEvent) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up and down switch channel in NOT_FOCUSED, pass to the grid in FOCUSED to
                    // move between rows, and bring the overlay back when hidden; every case
                    // restarts the hide timer.
                    if (currentFadeState == FADE_STATE_NOT_FOCUSED || currentFadeState == FADE_STATE_FOCUSED) {
                        if (currentFadeState == FADE_STATE_NOT_FOCUSED) {
                                    onUpDownKeyEvent(keyEvent);
                                    isConsumed = true;
                        }
                    } else {
                        fade(true);
                        isConsumed = true;
                    }
                    startFadeTimer();
                    break;

                case KeyEvent.KEYCODE_BACK:
                    // Back only closes the full overlay; in the other states it is not consumed.
                    if (currentFadeState == FADE_STATE_FOCUSED) {
                        fade(false);
                        isConsumed = true;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Forcing NOT_FOCUSED makes fade(true) take its full-overlay branch, so when
                    // the fade guard passes, a centre press from hidden or partial jumps straight
                    // to FOCUSED.
                    if (currentFadeState != FADE_STATE_FOCUSED) {
                        currentFadeState = FADE_STATE_NOT_FOCUSED;
                        fade(true);
                        startFadeTimer();
                        isConsumed = true;
                    } else {
                        startFadeTimer();
                    }
                    break;

                default:
                    // Any other key only postpones the hide.
                    startFadeTimer();
                    break;
            }
            return isConsumed;
        }
    }

    @Override
    public void setPlaybackControlsRow(PlaybackControlsRow controlsRow) {
        mPlaybackControlsRow = controlsRow;
        // The controller's duration and position are cast to int for the row before it is appended
        // to the adapter.
        mPlaybackControlsRow.setTotalTime((int) mPlaybackController.getDuration());
        mPlaybackControlsRow.setCurrentTime((int) mPlaybackController.getCurrentPosition());
        mRowsAdapter.add(mPlaybackControlsRow);
    }

    @Override
    public void setProgramRows(ListRow listRow) {
        mRowsAdapter.add(listRow);
    }

    @Override
    public void setVideoPath(String videoPath) {
        mPlaybackController.setVideoPath(videoPath);
    }

    @Override
    public void onVideoPrepared() {
        startProgressAutomation();
    }

    @Override
    public void setCurrentVideoTimeProgress() {
            // Sends the controller's current position to the timeline of adapter item 0.
            notifyPlaybackRowChanged((int)mPlaybackController.getCurrentPosition());
    }

    @Override
    public void setTimeHeaders(ArrayList timeHeaders) {
        programsRowPresenter.setTimeHeaders(timeHeaders);
    }

    private void onUpDownKeyEvent(int keyEvent) {
        // Called only for DPAD_UP and DPAD_DOWN: the presenter moves the channel selection, then
        // loadNewVideo runs for either direction.
        switch (keyEvent)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
                videoPlaybackOverlayPresenter.getNextChannelUp();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                videoPlaybackOverlayPresenter.getNextChannelDown();
                break;
        }
        videoPlaybackOverlayPresenter.loadNewVideo();
    }

    private void startProgressAutomation()
    {
        // Delegates progress updates to the presenter.
        videoPlaybackOverlayPresenter.getProgressTimerDisposable();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class MediaControllerCallback extends MediaController.Callback {
        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackState state) {
            super.onPlaybackStateChanged(state);
            Log.d(TAG, "playback state changed: " + state.toString());
            final int playbackState = state.getState();
            // Only STATE_PLAYING updates the controller status and starts progress; the position
            // update below runs for every state.
            if (playbackState == PlaybackState.STATE_PLAYING) {
                mPlaybackController.setCurrentStatus(PlaybackState.STATE_PLAYING);
                startProgressAutomation();
            }

            // Update the controls row with the reported playback position
            int position = (int) state.getPosition();
            mPlaybackControlsRow.setCurrentTime(position);
        }

        @Override
        public void onMetadataChanged(@Nullable MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            Log.d(TAG, "received update of media metadata");
        }

    }

}
