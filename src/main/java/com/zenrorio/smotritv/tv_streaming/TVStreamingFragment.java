/*
 * Plays a live TV stream inside a fragment and lays channel, program and mode controls over the
 * video. On each resume it builds a StreamingSession for the current mode: mirror, or independent
 * over RTSP or HLS. The session listener passes the stream address to the VideoPlayer and turns
 * errors into background text. The player posts messages to ClientHandler; message 0 marks a new
 * channel, which updates overlay state, restarts a repeating EPG reload through
 * CurrentChannelEPGLoader and briefly shows the mode banner. The channel picker and the
 * aspect-ratio chooser open as child fragments under the shared ON_SCREEN_UI tag in onair_client.
 */
package com.zenrorio.smotritv.tv_streaming;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorio.smotritv.ChannelIconProvider;
import com.zenrorio.smotritv.EpgEvent;
import com.zenrorio.smotritv.FragmentVideoRatio;
import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.RemoteControlApplication;
import com.zenrorio.smotritv.channel_catalogue.FragmentChannelsSelect;
import com.zenrorio.smotritv.channel_catalogue.OnChannelChangedListener;
import com.zenrorio.smotritv.provider.ContentContract;
import com.zenrorio.smotritv.provider.ReceiverContentProvider;
import com.zenrorio.smotritv.provider.ReceiverContentProviderHelper;
import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.smotritv.receiver.RecentChannels;
import com.zenrorio.smotritv.tv_streaming.streaming_session.HLSIndependentStreamingSession;
import com.zenrorio.smotritv.tv_streaming.streaming_session.MirrorStreamingSession;
import com.zenrorio.smotritv.tv_streaming.streaming_session.RTSPIndependentStreamingSession;
import com.zenrorio.smotritv.tv_streaming.streaming_session.SessionListener;
import com.zenrorio.smotritv.tv_streaming.streaming_session.StreamingSession;
import com.zenrorio.smotritv.util.TimeUtil;
import com.zenrorio.smotritv.video_player.BaseVideoPlayer;
import com.zenrorio.smotritv.video_player.VideoPlayer;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class TVStreamingFragment extends Fragment {

    private static final String TAG = "TVStreamingFragment";
    /**
     * Bundle key for a Parcelable Channel. When it is present, initViews forces independent mode
     * and getCurrentStreamingChannel reads the channel from it.
     */
    public static final String ARG_CURRENT_CHANNEL = "arg_current_channel";

    /**
     * Request code handled in onActivityResult: RESULT_OK opens the channel picker and
     * RESULT_CANCELED finishes the host activity.
     */
    public static final int CHANGE_CHANNEL_OR_EXIT_REQUEST = 1;
    public static final int STREAMING_MODE_PICKER_REQUEST = 2;

    /**
     * Fragment tag shared by the channel picker and the ratio overlay, so a lookup by this tag
     * finds whichever of them is showing.
     */
    private static final String ON_SCREEN_UI = "clientUI";
    /**
     * Loader id used both when starting the EPG loader and when matching it in
     * CurrentChannelEPGLoader.
     */
    private static final int CURRENT_CHANNEL_EPG = 2;
    TextView _backgroundText;
    FloatingActionButton _btnChangeMode;
    View _btnWatchTv;
    /**
     * Static, so the mode is shared by every instance and read through get_currentMode. initViews
     * sets it again on each view creation, and the mode picker changes it.
     */
    private static SessionMode _currentMode = SessionMode.MODE_MIRROR;
    private ProgressBar _timelineProgress;
    private StreamingSession _session;
    // video player
    private VideoPlayer _videoPlayer;
    private View _controls;
    /**
     * Stream address from the last onSessionDone. onChannelSwitch plays its own address without
     * storing it here.
     */
    protected String _streamMRL = "";
    /**
     * Airing program from the latest EPG load. It is cleared on each channel change, so shareClick
     * can pass null until the next load finishes.
     */
    protected EpgEvent _lastChannelEvent = null;
    private LoaderManager.LoaderCallbacks<Cursor> epgLoaderCallbacks = new CurrentChannelEPGLoader();
    /**
     * Picker page to reopen. It is seeded from the current channel's list when empty and updated
     * from the picker whenever the picker closes.
     */
    private String _lastCategory = "";
    /**
     * Drives the periodic EPG refresh. It is replaced rather than rescheduled, because a cancelled
     * java.util.Timer accepts no new tasks.
     */
    private Timer updateStatusTimer = new Timer();
    /**
     * Channel shown in independent mode. It is read lazily from the arguments and overwritten when
     * the user picks a channel.
     */
    Channel _currentStreamingChannel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The player is created before any view exists so onCreateView can attach it to
        // playerHolder. Player events are delivered to ClientHandler, which holds this fragment
        // only weakly.
        _videoPlayer = BaseVideoPlayer.createPlayerInstance(getActivity());
        _videoPlayer.setPlayerHandler(new ClientHandler(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tvstreaming, null);
        // The player is attached first and given the stored ratio, so video can show before the
        // overlay buttons are wired.
        _videoPlayer.init((FrameLayout) rootView.findViewById(R.id.playerHolder));
        int videoRatio = RemoteControlApplication.getInstance().getLastVideoRatio(1);
        _videoPlayer.setVideoRatio(videoRatio);
        _controls = rootView.findViewById(R.id.onair_overlay_controls);
        // Everything under _controls is shown and hidden by the player through showHideableUI and
        // hideHideableUI.
        _videoPlayer.setHideableUI(_controls);

        _backgroundText = (TextView) rootView.findViewById(R.id.backgroundText);

        RemoteControlApplication.setAwesomeFont(rootView.findViewById(R.id.onair_btnRatio));
        RemoteControlApplication.setAwesomeFont(rootView.findViewById(R.id.onair_btnShare));
        RemoteControlApplication.setAwesomeFont(rootView.findViewById(R.id.onair_btnWatchTv));

        _controls.findViewById(R.id.onair_btnChooseChannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseChannel();
            }
        });
        _btnWatchTv = _controls.findViewById(R.id.onair_btnWatchTv);
        _btnWatchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchTVClick();
            }
        });
        _controls.findViewById(R.id.onair_btnRatio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratioClick();
            }
        });
        _btnChangeMode = (FloatingActionButton) _controls.findViewById(R.id.onair_btnStreamingMode);
        _btnChangeMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeModeClick();
            }
        });

        // initViews must run after _btnChangeMode is found, since it may hide that button. It must
        // also run before updateViewsOnStreamingModeColor, which styles the views by the mode
        // initViews chose.
        initViews();

        _timelineProgress = (ProgressBar) _controls.findViewById(R.id.onair_timeline_prgbar);
        updateViewsOnStreamingModeColor();

        return rootView;
    }

    /**
     * Chooses the starting mode from what MasterController reports. Both mirror and independent
     * available gives mirror with the mode button visible. Independent only gives independent with
     * the button hidden. Any other case gives mirror with the button hidden.
     */
    private void initViews() {
        final boolean isMirrorStreaming = MasterController.getInstance().isMirrorStreamingAvailible();
        final boolean isIndependentStreaming = MasterController.getInstance().isIndependentStreamingAvailible();

        if (isMirrorStreaming && isIndependentStreaming) {
            _currentMode = SessionMode.MODE_MIRROR;
        }
        else if (isIndependentStreaming) {
            _currentMode = SessionMode.MODE_INDEPENDENT;
            _btnChangeMode.setVisibility(View.INVISIBLE);
        }
        else {
            _currentMode = SessionMode.MODE_MIRROR;
            _btnChangeMode.setVisibility(View.INVISIBLE);
        }

        // A channel passed in the arguments overrides the capability check and starts independent
        // mode, leaving the button visibility as set above.
        if(getArguments() != null && getArguments().containsKey(ARG_CURRENT_CHANNEL))
            _currentMode = SessionMode.MODE_INDEPENDENT;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume. onPause drops the session, so each return to the screen builds a
        // new one.
        createSession();
    }

  /**
   * Builds a session only when none exists; otherwise it asks the existing session to switch to
   * its current channel. The listener's view changes go through hideBackgroundText or
   * setBackgroundText, which post to the UI thread.
   */
  private void createSession() {
        if(_session == null) {
            _session = buildStreamingSession(new SessionListener() {
                @Override
                public void onSessionError(int error) {
                    handleSessionError(error);
                    Log.d(TAG, "Session conflict");
                }

                @Override
                public void onSessionDone(String streamMRL) {
                    hideBackgroundText();
                    // The player is null-checked here, while onChannelSwitch below calls it
                    // directly.
                    if (_videoPlayer != null)
                        _videoPlayer.setFilePathAndPlay(streamMRL);
                    // Stored after playback starts, and only for full session setups, not for
                    // channel switches.
                    _streamMRL = streamMRL;
                    Log.d(TAG, "Session done, playlist url " + _streamMRL);
                }

                @Override
                public void onChannelSwitch(Channel ch, String streamMRL) {
                    hideBackgroundText();

                    Log.d(TAG, "Channel switched " + ch);
                    _videoPlayer.setFilePathAndPlay(streamMRL);
                }
            });
        } else {
            // Reached only when _session is still set. onPause and the mode picker both clear it
            // before calling this method.
            _session.switchCurrentChannel();
        }
    }

    /**
     * Returns the channel for independent mode. The argument channel is cached in
     * _currentStreamingChannel on first use. If there is none, the application's last active
     * channel is returned, but it is not cached, so later calls ask again.
     */
    private Channel getCurrentStreamingChannel() {
        Channel showChannel = null;
        if (_currentStreamingChannel == null && getArguments() != null) {
            _currentStreamingChannel = getArguments().getParcelable(ARG_CURRENT_CHANNEL);
        }
        showChannel = _currentStreamingChannel;
        if (showChannel == null) {
            showChannel = RemoteControlApplication.getInstance().getLastActiveChannel();
        }
        else {
            Log.d(TAG, "Request channel to show " + showChannel);
        }
        return showChannel;
    }


   public static SessionMode get_currentMode() {
        return _currentMode;
    }

    /**
     * Mirror mode always yields a MirrorStreamingSession. Independent mode picks the class from
     * the controller's protocol value, and any value other than 1 or 2 matches no case and returns
     * null.
     */
    private StreamingSession buildStreamingSession(SessionListener listener)
    {
        StreamingSession session = null;
        final int streamingProtocol = MasterController.getInstance().getActualStreamingProtocol();

        if(_currentMode == SessionMode.MODE_INDEPENDENT) {
            // 1 - RTSP, 2 - HLS
            switch (streamingProtocol) {
                case 1:
                    session = new RTSPIndependentStreamingSession(getCurrentStreamingChannel(), listener);
                    break;
                case 2:
                    session = new HLSIndependentStreamingSession(getCurrentStreamingChannel(), listener);
                    break;
            }
        }
        else {
            session = new MirrorStreamingSession(listener);
        }

        return session;
    }
    @Override
    public void onPause() {
        // Playback stops and the session is closed and cleared, so onResume will build a fresh
        // one. The refresh timer is cancelled so no EPG reload runs while paused.
        _videoPlayer.stopPlaying();

        if (_session != null) {
            _session.closeSession();
            _session = null;
        }

        updateStatusTimer.cancel();

        super.onPause();
    }

    /**
     * Stops playback and maps error codes to messages: 4, 404 and 2 each show the text of their
     * string resource. Any other code is only logged and leaves the background text unchanged.
     * ClientHandler reports its failure messages here as 404.
     */
    private void handleSessionError(final int error) {
        _videoPlayer.stopPlaying();

        switch (error) {
            case 4:
                Log.d(TAG, "Session channel disallow");
                setBackgroundText(R.string.onairtv_error_disallow);
                break;
            case 404:
                Log.d(TAG, "Session channel not found error");
                setBackgroundText(R.string.onairtv_error_not_found);
                break;
            case 2:
                Log.d(TAG, "Session conflict");
                setBackgroundText(R.string.onairtv_error_session_conflict);
                break;
            default:
                Log.d(TAG, "Session error " + error);
                break;
        }
    }

    /**
     * Runs the view change on the UI thread, so session callbacks on any thread can call it. It
     * uses getActivity() without a null check, so it needs the fragment to be attached.
     */
    private void setBackgroundText(final int textRes) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _backgroundText.setText(textRes);
                _backgroundText.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideBackgroundText() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _backgroundText.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Called from ClientHandler on message 0. It resets the stale program, tells an open picker
     * about the new channel and loads EPG at once, then every 10 s.
     */
    private void setNewCurrentChannel() {
        _lastChannelEvent = null;
        final Channel _currentChannel = getCurrentChannel();
        updateChannelInClientFragment(_currentChannel);
        Log.d(TAG, "New channel " + _currentChannel);

        updateStatusBar();

        updateStatusTimer.cancel();
        updateStatusTimer = new Timer();
        // First run after 5000 ms, then every 10000 ms, on the Timer's own thread; updateStatusBar
        // moves the loader work to the UI thread.
        updateStatusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateStatusBar();
            }
        }, 5000, 10000);

        // Only independent mode records the channel as last active and in the recent list. In
        // mirror mode the channel comes from the receiver's repository instead.
        if(_currentMode == SessionMode.MODE_INDEPENDENT) {
            RemoteControlApplication.getInstance().storeActiveChannel(_currentChannel);
            RecentChannels.getInstance().updateRecentChannels(_currentChannel, true);
        }
     }
    /**
     * Safe to call from the timer thread: it returns quietly when the fragment has no activity and
     * posts the loader calls to the UI thread.
     */
    protected void updateStatusBar() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    @SuppressWarnings("unchecked")
                    Loader<Cursor> loader = getLoaderManager().getLoader(CURRENT_CHANNEL_EPG);

                    // restartLoader drops the old result and calls onCreateLoader again, which
                    // reads the current channel afresh. initLoader is needed only for the first
                    // load.
                    if (loader != null)
                        getLoaderManager().restartLoader(CURRENT_CHANNEL_EPG, null, epgLoaderCallbacks);
                    else
                        getLoaderManager().initLoader(CURRENT_CHANNEL_EPG, null, epgLoaderCallbacks);
                }
            });
        }
    }

    /**
     * Fills the overlay from the airing and next programs. It stores the airing one in
     * _lastChannelEvent even when it returns early, and it returns early when the channel has no
     * name or there is no airing event.
     */
    protected void showCurrentChannelEpg(EpgEvent event, EpgEvent next) {
        _lastChannelEvent = event;
        EpgEvent lastChannelNextEvent = next;

        final Channel _currentChannel = getCurrentChannel();
        if (_currentChannel.GetName().isEmpty() || _lastChannelEvent == null)
            return;

        ((TextView) _controls.findViewById(R.id.onair_current_channel)).setText(_currentChannel.GetName());

        final ImageView imageView = (ImageView) _controls.findViewById(R.id.onair_current_channel_img);
        ChannelIconProvider.getInstance().setImageIcon(imageView, _currentChannel);
        ((TextView) _controls.findViewById(R.id.onair_current_program)).setText(_lastChannelEvent._programName);

        // An empty program name hides the timeline and clears the start and end labels instead of
        // filling them.
        _controls.findViewById(R.id.onair_timeline_prgbar).setVisibility(_lastChannelEvent._programName.isEmpty() ? View.INVISIBLE : View.VISIBLE);

        if (!_lastChannelEvent._programName.isEmpty()) {
            final ProgressBar progressBar = (ProgressBar) _controls.findViewById(R.id.onair_timeline_prgbar);
            // Both the max and the progress are in seconds, so the bar fills in step with the
            // programme's running time.
            progressBar.setMax(_lastChannelEvent.getDurationTimeSec());
            progressBar.setProgress(_lastChannelEvent.getPassedTimeSec());

            ((TextView) _controls.findViewById(R.id.onair_event_start)).setText(TimeUtil.getTimeFromUnixTime(_lastChannelEvent._startTime));
            // Remaining seconds become hours and minutes, with no wrap at a day. For example, 5400
            // s gives 1 h and 30 min, shown as "01:30", and 90000 s gives "25:00".
            int leftTime = _lastChannelEvent.getLeftTimeSec();
            int hours = leftTime / 3600;
            int mins = (leftTime / 60) % 60;

            ((TextView) _controls.findViewById(R.id.onair_event_end)).setText(String.format(
                    getString(R.string.onairtv_event_time_left), String.format("%02d:%02d", hours, mins)));
        }
        else {
            ((TextView) _controls.findViewById(R.id.onair_event_start)).setText("");
            ((TextView) _controls.findViewById(R.id.onair_event_end)).setText("");
        }

        // With no next program, the next-start label is cleared and the next-program name is set
        // to the empty name.
        if (lastChannelNextEvent._programName.isEmpty())
            ((TextView) _controls.findViewById(R.id.onair_event_next)).setText("");
        else
            ((TextView) _controls.findViewById(R.id.onair_event_next)).setText(TimeUtil.getTimeFromUnixTime(lastChannelNextEvent._startTime));
        ((TextView) _controls.findViewById(R.id.onair_next_program)).setText(lastChannelNextEvent._programName);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only CHANGE_CHANNEL_OR_EXIT_REQUEST is acted on. Any other result code or request code
        // only reaches the superclass.
        switch (requestCode) {
            case CHANGE_CHANNEL_OR_EXIT_REQUEST:
                if (resultCode == Activity.RESULT_OK)
                    chooseChannel();
                else if (resultCode == Activity.RESULT_CANCELED) {
                    getActivity().finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Swaps the mode button icon, the timeline drawable and the ripple colour for the current
     * mode. It shows the watch-on-TV button only in independent mode, where the phone plays a
     * channel of its own.
     */
    private void updateViewsOnStreamingModeColor() {
        switch (_currentMode) {
            case MODE_MIRROR:
                _btnChangeMode.setImageResource(R.drawable.ic_action_ico_streaming_mirror);
                _btnWatchTv.setVisibility(View.INVISIBLE);
                _timelineProgress.setProgressDrawable(getResources().getDrawable(R.drawable.timeline_progressbar_mirror));
                _btnChangeMode.setRippleColor(getResources().getColor(R.color.mirror_streaming_mode_color));
                break;
            case MODE_INDEPENDENT:
                _btnChangeMode.setImageResource(R.drawable.ic_action_ico_streaming_stand_alone);
                _btnWatchTv.setVisibility(View.VISIBLE);
                _timelineProgress.setProgressDrawable(getResources().getDrawable(R.drawable.timeline_progressbar_independent));
                _btnChangeMode.setRippleColor(getResources().getColor(R.color.independent_streaming_mode_color));
                break;
            default:
                break;
        }
    }

    /**
     * Independent mode shows this fragment's own channel, while mirror mode shows whatever channel
     * the receiver's repository marks as current.
     */
    public Channel getCurrentChannel() {
        return _currentMode == SessionMode.MODE_INDEPENDENT ? getCurrentStreamingChannel() : MasterController.getInstance().getChannelsRepository().getCurrentChannel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The player is released on a new thread, so the release work stays off the main thread
        // while the fragment is destroyed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                _videoPlayer.release();
            }
        }).start();
    }

    /**
     * Receives player messages on the thread whose Looper it was created with. The weak reference
     * lets the fragment be collected while messages are still queued.
     */
    private static class ClientHandler extends Handler {

        private final WeakReference<TVStreamingFragment> mOwner;

        ClientHandler(TVStreamingFragment owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            final TVStreamingFragment owner = mOwner.get();
            // Messages that arrive after the fragment is gone or detached are dropped, since every
            // branch needs the activity and views.
            if (owner == null || owner.getActivity() == null)
                return;
            switch (msg.what) {
                // Message 0 updates channel state, then shows the mode banner and the overlay for
                // 2000 ms before hiding the overlay again.
                case 0:
                    owner.setNewCurrentChannel();

                    owner.showModeBanner();
                    owner._videoPlayer.showHideableUI();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            owner._videoPlayer.hideHideableUI(true);
                        }
                    }, 2000);
                    break;
                // Codes 1, 2 and 3 are all reported as the not-found error text.
                case 1:
                case 2:
                case 3:
                    owner.handleSessionError(404);
                    break;

            }
        }
    }

    /**
     * Closes the overlay found under ON_SCREEN_UI and returns whether one was closed with playback
     * still going. A picker closed while the player is not playing returns false, and so does the
     * case with no overlay.
     */
    private boolean endClientFragment()
    {
        boolean res = true;
        Fragment frm = getFragmentManager().findFragmentByTag(ON_SCREEN_UI);
        if(frm == null)
            res = false;
        else {
            if (frm instanceof FragmentChannelsSelect) {
                _lastCategory = ((FragmentChannelsSelect) frm).getCurrentPage();
                // Saves the picker's page first, so the next chooseChannel reopens the same page.
                if (_videoPlayer != null && !_videoPlayer.isPlaying()) {
                    Log.d(TAG, "Channel isn't selected after error, exiting");
                    res = false;
                }
            }
            else if (frm instanceof FragmentVideoRatio){
                // Reapplies the stored ratio. The ratio overlay previews ratios without saving
                // them, so closing it this way undoes an unapplied preview.
                int videoRatio = RemoteControlApplication.getInstance().getLastVideoRatio(1);
                _videoPlayer.setVideoRatio(videoRatio);
            }
            // Removing the fragment and popping the back stack entry from addToBackStack keeps
            // Back from trying to restore an overlay that is gone.
            getFragmentManager().beginTransaction().remove(frm).commit();
            getFragmentManager().popBackStack();
            _videoPlayer.hideHideableUI(true);
        }

        return res;
    }

    /**
     * Opens the channel picker over the video. Any open overlay is closed first so only one
     * fragment holds the ON_SCREEN_UI tag.
     */
    public void chooseChannel() {
        Log.d(TAG, "Menu click");
        _videoPlayer.hideHideableUI(false);

        // On the first open the page comes from the current channel's list. After that, the page
        // last viewed in the picker is reused.
        if(_lastCategory.isEmpty())
            _lastCategory = getCurrentChannel().GetList();
        endClientFragment();
        final FragmentTransaction tx = getFragmentManager().beginTransaction();

        final FragmentChannelsSelect fragment = (FragmentChannelsSelect) FragmentChannelsSelect.newInstance(_lastCategory, getCurrentChannel(), true);

        fragment.setOnChannelChangedListener(new OnChannelChangedListener() {
            @Override
            public void channelChanged(Channel ch) {
                // The picker closes itself before the switch, keeping its page. The cast assumes
                // that the tagged overlay is the picker.
                Fragment frm = getFragmentManager().findFragmentByTag(ON_SCREEN_UI);
                if (frm != null) {
                    _lastCategory = ((FragmentChannelsSelect) frm).getCurrentPage();
                    getFragmentManager().beginTransaction().remove(frm).commit();
                    getFragmentManager().popBackStack();
                }

                // In independent mode the chosen channel is also stored, so later
                // getCurrentChannel calls and EPG loads use it. In mirror mode the repository
                // supplies the channel instead.
                _session.switchChannel(ch);
                if(_currentMode == SessionMode.MODE_INDEPENDENT)
                    _currentStreamingChannel = ch;

                _videoPlayer.hideHideableUI(true);
            }
        });

        // Added to the back stack so the Back key closes the picker.
        tx.add(R.id.onair_client, fragment, ON_SCREEN_UI);
        tx.addToBackStack(ON_SCREEN_UI);

        tx.commit();
    }

    /**
     * Updates the picker's highlighted channel when it is the open overlay. The ratio overlay is
     * ignored.
     */
    private void updateChannelInClientFragment(Channel channel) {
        Fragment frm = getFragmentManager().findFragmentByTag(ON_SCREEN_UI);
        if (frm != null) {
            if (frm instanceof FragmentChannelsSelect)
                ((FragmentChannelsSelect) frm).currentChannelChanged(channel);
        }
    }

    /**
     * Shows the mode picker in place of the mode button. Picking a different mode stops playback,
     * closes the session and builds a new one. Picking the same mode, or touching the picker's
     * background, only closes the picker.
     */
    private void changeModeClick() {
        _videoPlayer.showHideableUI();
        final View streamingModePicker = getView().findViewById(R.id.streamingModePicker);
        final ListView streamingModePickerList = (ListView) streamingModePicker.findViewById(R.id.streamingModePickerList);
        _btnChangeMode.setVisibility(View.INVISIBLE);
        // The list shows SessionMode.getNames, which follows the order of values(), so a row
        // position matches the ordinal.
        streamingModePickerList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.streaming_mode_checker_list_item, SessionMode.getNames()) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                        // Only the row whose position equals the current mode's ordinal is
                        // checked. For example, row 1 is checked while in MODE_INDEPENDENT.
                        view.setChecked(position == _currentMode.ordinal());
                        view.setTextColor(getResources().getColor(android.R.color.black));

                        return view;
                    }
                }
        );

        streamingModePicker.setVisibility(View.VISIBLE);
        streamingModePickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                streamingModePicker.setVisibility(View.INVISIBLE);
                _btnChangeMode.setVisibility(View.VISIBLE);
                // The row position is turned back into a mode by the same values() order the names
                // came from.
                SessionMode newMode = SessionMode.values()[position];
                if (newMode != _currentMode) {
                    _currentMode = newMode;
                    updateViewsOnStreamingModeColor();

                    // The old session must be closed and cleared first, because createSession
                    // builds a new one only when _session is null.
                    _videoPlayer.stopPlaying();
                    if (_session != null) {
                        _session.closeSession();
                        _session = null;
                    }
                    createSession();
                }
            }
        });

        streamingModePicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    streamingModePicker.setVisibility(View.INVISIBLE);
                    _btnChangeMode.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the touch unconsumed, so list rows still receive their
                // clicks.
                return false;
            }
        });

    }

    /**
     * Shows the icon for the current mode and hides it 2000 ms later through the view's own
     * message queue.
     */
    private void showModeBanner() {
        final ImageView imageView = (ImageView) getView().findViewById(R.id.streaming_mode_banner);
        imageView.setImageResource(_currentMode == SessionMode.MODE_MIRROR ? R.drawable.ico_streaming_mirror : R.drawable.ico_streaming_stand_alone);
        imageView.setVisibility(View.VISIBLE);
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }

    /**
     * Asks the receiver to tune the TV to the channel shown here and confirms with a centred short
     * toast.
     */
    public void watchTVClick() {
        Log.d(TAG, "Watch on TV click");
        MasterController.getInstance().doSwitchChannel(getCurrentChannel());
        final Toast toast = Toast.makeText(getActivity(), getString(R.string.onairtv_switch_tv), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Shares a screenshot of the video as a JPEG. A null path from saveScreenShot shows a failure
     * toast and nothing is sent.
     */
    protected void shareVideo(String epgName, String epgDsc) {
        Uri path = _videoPlayer.saveScreenShot();
        if (path == null)
            Toast.makeText(getActivity(), R.string.onairtv_failed_to_share, Toast.LENGTH_SHORT).show();
        else
        {
            try { // let the media scanner pick up the new file
                String[] toScan = {path.getPath()};
                String[] mimes = {"image/jpeg"};
                MediaScannerConnection.scanFile(getActivity(), toScan, mimes, null);
            }
            catch (Exception e) {}

            // The subject is formatted with the channel name and the app name. The text is added
            // only for a non-empty program name.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, path);
            share.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(
                            R.string.social_watch_share_subject), getCurrentChannel().GetName(),
                    getString(R.string.app_name)));
            if (!epgName.isEmpty())
                share.putExtra(Intent.EXTRA_TEXT, String.format(
                        getString(R.string.social_watch_share_text), epgName, epgDsc));
            startActivity(Intent.createChooser(share, getString(R.string.social_share_chooser_title)));
        }
    }

    /**
     * Builds the share intent from the current channel and the last airing program, which can be
     * null right after a channel change.
     */
    public void shareClick() {
        Log.d(TAG, "Social share click");
        final Intent intent = RemoteControlApplication.getShareTextIntent(getCurrentChannel(), _lastChannelEvent, true);
        startActivity(intent);
    }

    public void ratioClick() {
        Log.d(TAG, "Change ration click");

        _videoPlayer.hideHideableUI(false);
        final FragmentTransaction tx = getFragmentManager().beginTransaction();

        final Bundle args = new Bundle();
        // Passes the current ratio so the overlay can mark it as selected.
        args.putInt("ARG_CURRENT_RATIO", _videoPlayer.getCurrentVideoRatio());

        final FragmentVideoRatio fragment = new FragmentVideoRatio();
        fragment.setArguments(args);

        // onNewRation previews a ratio on the player without saving it. onApply closes the overlay
        // and saves the ratio, so onCreateView and endClientFragment will use it later.
        fragment.setOnAspectRationChange(new FragmentVideoRatio.OnAspectRationChange() {
            @Override
            public void onNewRation(int ratio) {
                _videoPlayer.setVideoRatio(ratio);
            }

            @Override
            public void onApply(int ratio) {
                Fragment frm = getFragmentManager().findFragmentByTag(ON_SCREEN_UI);
                if (frm != null) {
                    getFragmentManager().beginTransaction().remove(frm).commit();
                    getFragmentManager().popBackStack();
                    _videoPlayer.hideHideableUI(true);
                }
                RemoteControlApplication.getInstance().setLastVideoRatio(ratio);
            }
        });

        tx.add(R.id.onair_client, fragment, ON_SCREEN_UI);
        tx.addToBackStack(ON_SCREEN_UI);
        tx.commit();
    }

    /**
     * Stream modes in picker order. Each holds the display text that getNames returns for the mode
     * picker.
     */
    public static enum SessionMode {
        MODE_MIRROR("Дублирование видео"),
        MODE_INDEPENDENT("Независимый просмотр");

        private String name ="";

        private SessionMode(String name) {
            this.name=name;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns names in values() order, which the mode picker uses to map row positions back to
         * modes.
         */
        public static String[] getNames() {
            String[] result = new String[SessionMode.values().length];
            int i = 0;

            for(SessionMode mode : SessionMode.values())
                result[i++] = mode.getName();
            return result;
        }
    }

    /**
     * Loads the current channel's programs from the EPG content provider and splits them into the
     * airing and the next program for showCurrentChannelEpg.
     */
    private class CurrentChannelEPGLoader implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case CURRENT_CHANNEL_EPG:
                    CursorLoader loader = null;

                    // A channel with an empty name yields a null loader, and so does any other
                    // loader id.
                    final Channel ch = getCurrentChannel();
                    if (!ch.GetName().isEmpty()) {
                        final String query = ReceiverContentProviderHelper.queryPrograms(ch, false);
                        try {
                            loader = new CursorLoader(getActivity(), ContentContract.EPG_TIME_URI, null, query, null, null);
                        }
                        catch (Exception e) {  }
                    }
                    return loader;
                default:
                    break;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case CURRENT_CHANNEL_EPG:
                    EpgEvent current = new EpgEvent(), next = new EpgEvent();

                    final Long curTime = ReceiverContentProvider.currentUnixTime();
                    // Rewinds first, because a restarted loader can hand back a cursor that has
                    // already been moved.
                    data.moveToPosition(-1);
                    while (data.moveToNext())
                    {
                        // Rows starting before the current time overwrite current, and the first
                        // row at or after it becomes next and ends the loop. With rows in start
                        // order at 10:00, 11:00 and 12:00 and the time 11:30, current is the 11:00
                        // row and next the 12:00 row.
                        if (data.getLong(data.getColumnIndex("startTime")) >= curTime) {
                            Log.d(TAG, "EPG next channel event");
                            next = EpgEvent.getEventFromCursor(data);
                            break;
                        }
                        Log.d(TAG, "EPG current channel event");
                        current = EpgEvent.getEventFromCursor(data);
                    }
                    // The cursor is closed here after reading, once both events have been copied
                    // out of it.
                    data.close();

                    showCurrentChannelEpg(current, next);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }
}
