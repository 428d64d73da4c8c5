/*
 * Builds the control overlay drawn over a playing stream. It holds back, lock and favorite
 * controls, a category label, an optional horizontal strip of on-air channels, optional
 * previous/next buttons, and a status panel showing the current EPG event with its progress. Every
 * channel change, whether from the strip or the buttons, first updates this overlay through
 * updateUIElementsOnSwitch and then passes the channel to the playing manager taken from the host
 * activity. A self-rescheduling handler message refreshes the status panel every 5 seconds between
 * onResume and onPause, and connection-state streams from MDS and the STB rebuild the channel
 * strip whenever they emit. Locking hides most controls, pins the screen orientation and blocks
 * the volume and brightness gestures.
 */
package com.zenrorio.phoenix.stb.tv_streaming;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.EpgEvents;
import com.zenrorio.phoenix.FavoriteChannelsManager;
import com.zenrorio.phoenix.OnAirChannelAdapter;
import com.zenrorio.phoenix.PlayerActivity;
import com.zenrorio.phoenix.PlayerOverlayFragment;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.providers.IEpgProvider;
import com.zenrorio.phoenix.providers.ISettingsProvider;
import com.zenrorio.phoenix.providers.SettingsProvider;
import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.phoenix.stb.TimeUtil;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.ReceiverState;
import com.zenrorio.phoenix.stb.tv_streaming.radio.RadioStreamingActivity;
import com.zenrorio.phoenix.util.ScreenMetrics;
import com.zenrorio.phoenix.views.controller.ChannelDrawingOrderController;
import com.zenrorio.smotritv.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TVStreamingFragment extends PlayerOverlayFragment implements TVStreamingPlayingManager.OnChannelSwitchedListener{
    /**
     * Tag that endClientFragment searches for in the fragment manager.
     */
    private static final String ON_SCREEN_UI = "clientUI";
    /**
     * Event currently shown in the status panel. updateStatusBar clears it on every refresh and
     * showCurrentChannelEpg sets it again.
     */
    protected EpgEvent _lastChannelEvent = null;
    public static final String ARG_CURRENT_CHANNEL = "arg_current_channel";
    /**
     * Request codes for child activities. onActivityResult acts only on
     * CHANGE_CHANNEL_OR_EXIT_REQUEST.
     */
    public static final int CHANGE_CHANNEL_OR_EXIT_REQUEST = 1;
    public static final int STREAMING_MODE_PICKER_REQUEST = 2;
    /**
     * Message id for the periodic status refresh. StreamingFragmentHandler handles only this id.
     */
    private static final int UPDATE_STATUS_BAR = 7;
    private static final int AUDIO_SERVICE_CONNECTION_FAILED = 6;
    private static final String TAG = "TVStreamingFragment";
    /**
     * Preference file and key read in onViewCreated and written by the guide's do-not-show button.
     */
    public static final String PREFS = "TVStreamingFragment.PREFS";
    public static final String PREF_NOT_SHOW_GUIDE = "TVStreamingFragment.PREFS";

    private View _controls;
    private TextView currentEventName;
    private TextView currentEventStartTime;
    private ProgressBar timelineProgress;
    OnAirChannelAdapter mChanListAdapter;
    RecyclerView mChannelsView;
    private ViewGroup statusPanel;

    private ISettingsProvider settingsProvider;
    ImageButton btnLock;
    /**
     * True while the overlay is locked. It also gates doVolumeTouch and doBrightnessTouch.
     */
    boolean isLocked = false;

    View btnBack;

    TextView categoryName;

    private CheckBox likeBox;

    private View hideableUI;

    private ImageButton previousChBtn;
    private ImageButton nextChBtn;

    private ChannelDrawingOrderController mChannelDrawingController;
    /**
     * Pixel offset used to scroll the selected channel toward the screen centre. It stays 0 until
     * onResume computes it.
     */
    private int mScreenSetOff;

    /**
     * The handler reaches the fragment only through a weak reference, so queued delayed messages
     * do not keep the fragment reachable.
     */
    private final Handler mHandler = new StreamingFragmentHandler(this);

    /**
     * Provider is read from App once, when the fragment instance is constructed, not per refresh.
     */
    IEpgProvider currentFollowingProvider = App.getInstance().getEpgProvider();

    /**
     * Lets the expand button open the details only once until the next onResume resets this flag.
     */
    private boolean detailesAlreadyStarted = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateControlsView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_tvstreaming, null);

        _controls = view.findViewById(R.id.onair_overlay_controls);
        settingsProvider = new SettingsProvider();
        timelineProgress = (ProgressBar) _controls.findViewById(R.id.onair_timeline_prgbar);
        currentEventStartTime = (TextView) _controls.findViewById(R.id.onair_event_start);
        currentEventName = (TextView) _controls.findViewById(R.id.onair_current_program);
        statusPanel = (ViewGroup) _controls.findViewById(R.id.onair_status_panel);

        btnBack = view.findViewById(R.id.onair_btn_back);
        categoryName = (TextView) view.findViewById(R.id.category_name);
        likeBox = (CheckBox) view.findViewById(R.id.onair_btn_like);
        btnLock = (ImageButton) view.findViewById(R.id.onair_btn_lock);
        // The tag mirrors the lock icon state, and onLockClick rewrites it on every toggle.
        btnLock.setTag("locked");

        btnBack.setOnClickListener((v)-> onBackClick());
        btnLock.setOnClickListener((v)-> { tickle(); onLockClick(); });

        // getPlayingManager throws AssertionError unless the host is a TV or radio streaming
        // activity that returns a manager.
        Channel ch = getPlayingManager().getCurrentChannel();

        previousChBtn = (ImageButton) view.findViewById(R.id.onair_btn_previous);
        nextChBtn = (ImageButton) view.findViewById(R.id.onair_btn_next);

        // These buttons become visible only under the STB-switching condition checked further
        // down.
        previousChBtn.setOnClickListener(v -> {switchToNext(false); tickle();});
        nextChBtn.setOnClickListener(v -> {switchToNext(true); tickle();});

        mChannelsView = (RecyclerView) view.findViewById(R.id.onair_recyclerview_channels);
        mChannelDrawingController = new ChannelDrawingOrderController(mChannelsView);
        // The controller gets the selected item's position from the adapter's selectChannel
        // callback and uses it to order child drawing.
        mChannelsView.setChildDrawingOrderCallback(mChannelDrawingController);

        String categoryNameStr = App.getInstance().getChannelsProvider().getCategoryName(ch.getListId());
        categoryName.setText(categoryNameStr);

        // The strip and its adapter exist only when independent streaming is available. Later
        // calls that use mChanListAdapter check the same condition.
        if(MasterController.getInstance().isIndependentStreamingAvailable()){
            mChannelsView.setOnTouchListener((v, event) -> {
                tickle();

                // Returning false leaves the event to the RecyclerView, so scrolling still works
                // while each touch also calls tickle().
                return false;
            });
            updateChannelsView();
        }else{
            mChannelsView.setVisibility(View.GONE);
        }
        View expandButton = view.findViewById(R.id.collapse_video_button);
        // Opens the details once. On screens with a smallest width under 600dp it also sets the
        // player lock and forces sensor portrait. onStop clears the lock only on wider screens.
        expandButton.setOnClickListener(v -> {
            if(getActivity() instanceof TVStreamingActivity && !detailesAlreadyStarted) {
                detailesAlreadyStarted = true;
                ((TVStreamingActivity) getActivity()).showDetailes(false);

                Configuration conf = getResources().getConfiguration();
                if (conf.smallestScreenWidthDp < 600) {
                    ((TVStreamingActivity) getActivity()).setLockPlayer(true);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        });

        boolean isIndependentStreamingAvailable = MasterController.getInstance().isIndependentStreamingAvailable();
        // Previous/next buttons appear only without independent streaming and with
        // SWITCH_CHANNELS_ON_STB enabled, which defaults to false.
        if(!isIndependentStreamingAvailable && settingsProvider.getSettingsPresenter().getBoolean("SWITCH_CHANNELS_ON_STB", false)) {
            // Channel switching buttons are shown only when switching on the STB is enabled
            previousChBtn.setVisibility(View.VISIBLE);
            nextChBtn.setVisibility(View.VISIBLE);
        }

        // Also runs when updateStatusBar changes the checked state in code, which passes that
        // state straight back to checkFavoriteChannel.
        likeBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Channel currentChannel = getPlayingManager().getCurrentChannel();

            FavoriteChannelsManager.getInstance().checkFavoriteChannel(currentChannel.getServiceID(), isChecked);
        });

        return view;
    }

    /**
     * Creates a fresh adapter on every call, so the connection-state handlers rebuild the whole
     * strip. The current channel is selected before the adapter is attached.
     */
    private void updateChannelsView(){
        Channel ch = getPlayingManager().getCurrentChannel();
        mChanListAdapter = new OnAirChannelAdapter(getActivity(), App.getInstance().getChannelsProvider());
        mChanListAdapter.selectChannel(ch, (integer -> {mChannelDrawingController.setCurrentChannelPosition(integer);}));
        mChanListAdapter.setOnItemClickListener((Channel ch_) -> {
            // The overlay is updated first, including an immediate status refresh, and the playing
            // manager is switched afterwards. switchToNext uses the same order.
            updateUIElementsOnSwitch(ch_);

            getPlayingManager().setCurrentChannel(ch_);
            tickle();});

        mChannelsView.setAdapter(mChanListAdapter);

    }

    /**
     * Gives the start offset that puts the current item's centre at the screen centre. For
     * example, with width 1080, padding 16, margin 8 and item 96: 540 − 16 − 8 − 48 = 468.
     */
    private int getCentralChanElementOffset(){
        int statusPanelPadding =  (int)getResources().getDimension(R.dimen.onair_status_panel_left_right_padding);
        int curChanItemWidth = (int)getResources().getDimension(R.dimen.onair_cur_channel_item_size);
        int curElementLeftMargin = (int)getResources().getDimension(R.dimen.onair_cur_channel_item_left_margin);
        return (ScreenMetrics.getDisplayWidth(getActivity())/2) - statusPanelPadding - curElementLeftMargin - curChanItemWidth/2;
    }

    private void updateUIElementsOnSwitch(Channel ch) {
        // The LinearLayoutManager cast assumes the strip's layout manager is linear. The check
        // skips this step when no layout manager is set.
        if(MasterController.getInstance().isIndependentStreamingAvailable() && mChannelsView.getLayoutManager() != null){
            mChanListAdapter.selectChannel(ch, (integer -> {mChannelDrawingController.setCurrentChannelPosition(integer);}));
            ((LinearLayoutManager)mChannelsView.getLayoutManager()).scrollToPositionWithOffset(mChanListAdapter.getSelectedChannelPosition(), mScreenSetOff);
        }

        String categoryNameStr = App.getInstance().getChannelsProvider().getCategoryName(ch.getListId());
        categoryName.setText(categoryNameStr);
        // Sending the message now triggers an immediate refresh, and the handler then restarts its
        // 5-second cycle.
        mHandler.sendEmptyMessage(UPDATE_STATUS_BAR);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The default of false means the guide is shown until the user presses do-not-show.
        boolean isShowGuide = sharedPreferences.getBoolean(PREF_NOT_SHOW_GUIDE, false);

        if(!isShowGuide) {
            // Added to the back stack so that a back press, or the guide's own dismissal, removes
            // it.
            getFragmentManager().beginTransaction()
                    .replace(R.id.onair_client, new TVStreamingGuideFragment())
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Moves one step forward or back from the current channel and keeps stepping while the
     * candidate has neither mirror nor OTT mode enabled. The starting list is the category's full
     * list. Any list reached by crossing a category boundary keeps only non-radio channels with
     * either mode, and categories left empty after that filter are skipped.
     */
    private void switchToNext(boolean nextOrPrevious) {
        TVStreamingPlayingManager playingManager = getPlayingManager();
        Channel currentChannel = playingManager.getCurrentChannel();
        // Tracks which category the channels list belongs to as boundaries are crossed.
        String currentCategory = currentChannel.getListId();

        IChannelsProvider repository = App.getInstance().getChannelsProvider();
        List<Channel> channels = repository.getChannels(currentChannel.getListId());
        int currentChannelPosition = channels.indexOf(currentChannel);
        int newChannelPosition = -1;

        while(
            newChannelPosition == -1 // if not assigned, need to assign
            || (!channels.get(newChannelPosition).isStreamingModeEnable(StreamingMode.MODE_MIRROR) &&
                !channels.get(newChannelPosition).isStreamingModeEnable(StreamingMode.MODE_OTT))
            ) { // and while it is not enabled in current mode

            // After a rejected candidate, the next step starts from that candidate and not from
            // the original channel.
            if(newChannelPosition!= -1)
                currentChannelPosition = newChannelPosition;

            // Example: in [A,B,C] with C current and next requested, the position is 2 = size − 1,
            // so the next non-empty filtered category is loaded, say [D,E]. The position becomes
            // −1 and the step lands on index 0, which is D.
            if(nextOrPrevious && currentChannelPosition == channels.size() - 1){
                List<String> categories = repository.getCategories();
                do {
                    int categoryPosition = categories.indexOf(currentCategory);
                    // Wraps from the last category to the first: −1 + 1 = 0.
                    if (categoryPosition == categories.size() - 1)
                        categoryPosition = -1;
                    currentCategory = categories.get(categoryPosition + 1);
                    channels = repository.getChannels(currentCategory);
                    ArrayList<Channel> tmp = new ArrayList<>();
                    for(Channel ch : channels){
                        if(!ch.isRadio()&&(
                                ch.isStreamingModeEnable(StreamingMode.MODE_MIRROR)
                                || ch.isStreamingModeEnable(StreamingMode.MODE_OTT))
                        ){
                            tmp.add(ch);
                        }
                    }
                    channels = tmp;
                } while (channels.isEmpty());
                // Set to −1 so that the +1 step lands on index 0.
                currentChannelPosition = -1;
            } else if(!nextOrPrevious && currentChannelPosition == 0){
                List<String> categories = repository.getCategories();
                do {
                    int categoryPosition = categories.indexOf(currentCategory);
                    // Wraps from the first category to the last: size − 1.
                    if (categoryPosition == 0)
                        categoryPosition = categories.size();
                    currentCategory = categories.get(categoryPosition - 1);
                    channels = repository.getChannels(currentCategory);
                    ArrayList<Channel> tmp = new ArrayList<>();
                    for(Channel ch : channels){
                        if(!ch.isRadio()&&(
                                ch.isStreamingModeEnable(StreamingMode.MODE_MIRROR)
                                || ch.isStreamingModeEnable(StreamingMode.MODE_OTT))
                        ){
                            tmp.add(ch);
                        }
                    }
                    channels = tmp;
                } while (channels.isEmpty());
                // Set to size so that the −1 step lands on the last index.
                currentChannelPosition = channels.size();
            }
            newChannelPosition = currentChannelPosition + (nextOrPrevious?+1:-1);
        }

        Channel chToSwitch = channels.get(newChannelPosition);

        updateUIElementsOnSwitch(chToSwitch);
        playingManager.setCurrentChannel(chToSwitch);
    }

    /**
     * Unlocking restores the hidden controls, and the previous/next buttons only under the same
     * setting check as at creation. Locking hides them and pins orientation to the sensor variant
     * of the current orientation, so the screen can flip only within landscape or within portrait.
     */
    private void onLockClick() {
        boolean isIndependentStreamingAvailable = MasterController.getInstance().isIndependentStreamingAvailable();
        if(isLocked) {
                isLocked = false;
                btnBack.setVisibility(View.VISIBLE);
                categoryName.setVisibility(View.VISIBLE);
                likeBox.setVisibility(View.VISIBLE);

            statusPanel.setVisibility(View.VISIBLE);

            if(!isIndependentStreamingAvailable ) {
                    if(settingsProvider.getSettingsPresenter().getBoolean("SWITCH_CHANNELS_ON_STB", false)) {
                        previousChBtn.setVisibility(View.VISIBLE);
                        nextChBtn.setVisibility(View.VISIBLE);
                    }
                }
                btnLock.setImageResource(R.drawable.ic_lock_button);
                btnLock.setTag("locked");
                // The cast assumes a TVStreamingActivity host. When the player lock is set,
                // orientation stays sensor landscape; otherwise the user's rotation preference is
                // restored.
                if(((TVStreamingActivity)getActivity()).isLockPlayer()){
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }else{
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
        }
        else {
                isLocked = true;
                btnBack.setVisibility(View.INVISIBLE);
                categoryName.setVisibility(View.INVISIBLE);
                likeBox.setVisibility(View.INVISIBLE);
                if(!isIndependentStreamingAvailable) {
                    previousChBtn.setVisibility(View.INVISIBLE);
                    nextChBtn.setVisibility(View.INVISIBLE);
                }
                statusPanel.setVisibility(View.GONE);


                btnLock.setImageResource(R.drawable.ic_unlock_button);
                btnLock.setTag("unlocked");


                int currentOrientation = getResources().getConfiguration().orientation;
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE){
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        }

    void onBackClick(){
        getActivity().onBackPressed();
    }

    @Override
    public void onResume(){
        // Order here: reset player coordinates, refresh the status bar now, centre the strip, then
        // subscribe to connection changes.
        super.onResume();
        ((TVStreamingActivity)getActivity()).setPlayerCoordinatesToDef();
        mHandler.sendEmptyMessage(UPDATE_STATUS_BAR);
        if(MasterController.getInstance().isIndependentStreamingAvailable()) {
            // Needs mChanListAdapter, which exists only under this same condition.
            setCurrenChannelItemOffset();
        }
        tickle();

        // A new container is created on every resume because onPause disposes the previous one,
        // and a disposed CompositeDisposable immediately disposes anything added to it.
        connectionDisposables = new CompositeDisposable();
        connectionDisposables.add(
                MDSInteractor.getInstance().getConnectionStateObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onMdsConnectionStateChanged));
        connectionDisposables.add(
                MasterController.getInstance().getStbConnectionStateObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onStbConnectionStateChanged));
        // Allows the expand button to open the details again after returning to this screen.
        detailesAlreadyStarted = false;
    }

    /**
     * Computes the centring offset and scrolls the selected channel into place.
     * updateUIElementsOnSwitch reuses mScreenSetOff for later switches.
     */
    private void setCurrenChannelItemOffset(){
        mScreenSetOff = getCentralChanElementOffset();
        int position = mChanListAdapter.getSelectedChannelPosition();
        ((LinearLayoutManager)mChannelsView.getLayoutManager()).scrollToPositionWithOffset(position, mScreenSetOff);
    }

    CompositeDisposable connectionDisposables;

    @Override
    public void onPause(){
        // Without removing it, the handler would keep rescheduling the refresh every 5 seconds
        // while paused.
        mHandler.removeMessages(UPDATE_STATUS_BAR);
        // Pairs with the subscriptions made in onResume.
        connectionDisposables.dispose();
        super.onPause();
    }

    @Override
    public void onChannelSwitched() {
        // Listener callback that queues an immediate status refresh.
        mHandler.sendEmptyMessage(UPDATE_STATUS_BAR);
    }


    /**
     * Returns early when detached. It refreshes the panel only when the channel's getSNT() is
     * non-null; otherwise only _lastChannelEvent is cleared. The first event returned counts as
     * current and the second as next, and missing entries stay null.
     */
    protected void updateStatusBar(){
        Activity activity = getActivity();
        if(activity == null)
            return;

        _lastChannelEvent = null;

        Channel channel = getPlayingManager().getCurrentChannel();
        if (channel.getSNT() != null) {
            updateChannelInClientFragment(channel);

            likeBox.setChecked(FavoriteChannelsManager.getInstance().isChannelInFavorites(channel.getServiceID()));

            EpgEvent[] events = currentFollowingProvider.getCurrentFollowing(channel);
            EpgEvent current = null;
            EpgEvent next = null;
            if(events != null && events.length > 0){
                current = events[0];
            }
            if(events != null && events.length > 1){
                next = events[1];
            }
            showCurrentChannelEpg(current, next);
        }
    }


   /**
    * A null event or an event with an empty name blanks the texts and hides the progress bar.
    * Otherwise progress runs in seconds; for example, with a 3600-second duration and 900 seconds
    * passed, the bar sits at a quarter.
    */
   protected void showCurrentChannelEpg(EpgEvent event, EpgEvent next)
    {
        _lastChannelEvent = event;
        if (_lastChannelEvent == null) {
            currentEventName.setText("");
            timelineProgress.setVisibility(View.INVISIBLE);
            currentEventStartTime.setText("");
        } else {
            currentEventName.setText(_lastChannelEvent.getName());
            timelineProgress.setVisibility(_lastChannelEvent.getName().isEmpty() ? View.INVISIBLE : View.VISIBLE);
            if (!_lastChannelEvent.getName().isEmpty()) {
                ProgressBar timeline = (ProgressBar) _controls.findViewById(R.id.onair_timeline_prgbar);
                timeline.setMax(EpgEvents.getDurationTimeSec(_lastChannelEvent));
                timeline.setProgress(EpgEvents.getPassedTimeSec(_lastChannelEvent));
                currentEventStartTime.setText(TimeUtil.getTimeFromUnixTime(_lastChannelEvent.getStartTime()));
            } else
                currentEventStartTime.setText("");
        }
    }

    private void updateChannelInClientFragment(Channel channel){
    }

    /**
     * RESULT_OK calls chooseChannel and RESULT_CANCELED finishes the host. Other request codes and
     * result codes are only passed to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            case CHANGE_CHANNEL_OR_EXIT_REQUEST:
                if(resultCode == Activity.RESULT_OK)
                {
                    chooseChannel();
                }
                else if(resultCode == Activity.RESULT_CANCELED)
                {
                    getActivity().finish();
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the fragment tagged ON_SCREEN_UI, pops one back stack entry, and reports whether
     * that fragment was found. Both operations are queued, not executed immediately.
     */
    boolean endClientFragment(){
        Fragment f            = getFragmentManager().findFragmentByTag(ON_SCREEN_UI);
        boolean isFragmentOpened = f != null;
        if (f != null) {
            getFragmentManager().beginTransaction().remove(f).commit();
            getFragmentManager().popBackStack();
        }
        return isFragmentOpened;
    }


    public void chooseChannel(){
    }

    /**
     * Vertical-swipe volume changes are ignored while the overlay is locked. Brightness below
     * follows the same rule.
     */
    @Override
    protected void doVolumeTouch(float y_changed){
        if(!isLocked)
            super.doVolumeTouch(y_changed);
    }

    @Override
    protected void doBrightnessTouch(float y_changed){
        if(!isLocked)
            super.doBrightnessTouch(y_changed);
    }

    /**
     * On screens with a smallest width of 600dp or more, leaving the fragment restores user
     * rotation and clears the player lock. Narrower screens keep both.
     */
    @Override
    public void onStop () {
        super.onStop();
        Configuration conf = getResources().getConfiguration();
        if (conf.smallestScreenWidthDp >= 600) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            ((TVStreamingActivity)getActivity()).setLockPlayer(false);
        }
    }

    /**
     * Resolves the manager from the host activity on every call. A missing activity, any other
     * host type or a null manager throws AssertionError.
     */
    private TVStreamingPlayingManager getPlayingManager() {
        TVStreamingPlayingManager result = null;

        Activity activity = getActivity();
        if (activity instanceof TVStreamingActivity) {
            result = (TVStreamingPlayingManager) ((PlayerActivity) activity).getPlayingManager();
        } else if (activity instanceof RadioStreamingActivity) {
            result = ((RadioStreamingActivity) activity).getPlayingManager();
        }

        if (result == null)
            throw new AssertionError();

        return result;
    }

    /**
     * Both connection callbacks rebuild the strip with a new adapter, even when the strip is
     * hidden.
     */
    private void onStbConnectionStateChanged(ReceiverState receiverState) {
        updateChannelsView();
    }

    private void onMdsConnectionStateChanged(MdsConnectionState mdsState){
        updateChannelsView();
    }

    /**
     * On each UPDATE_STATUS_BAR it refreshes, drops any queued duplicates and schedules the next
     * refresh 5000 ms later. Every send therefore restarts the cycle instead of stacking extra
     * refreshes.
     */
    private static class StreamingFragmentHandler extends Handler {
        private WeakReference<TVStreamingFragment> mOwner;

        public StreamingFragmentHandler(TVStreamingFragment owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            TVStreamingFragment owner = mOwner.get();
            // Once the fragment has been collected, the message is dropped and the refresh chain
            // ends.
            if (owner != null) {
                switch (msg.what) {
                    case UPDATE_STATUS_BAR:
                        owner.updateStatusBar();
                        removeMessages(UPDATE_STATUS_BAR);
                        sendEmptyMessageDelayed(UPDATE_STATUS_BAR, 5000);
                        break;
                }
            }
        }
    }
}
