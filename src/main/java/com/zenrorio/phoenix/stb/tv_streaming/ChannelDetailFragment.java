/*
 * Shows the channel that is playing now: a toolbar title and icon, the current EPG event with its
 * progress and description, and a program guide in expandable groups. The host activity sets the
 * layout. A player host gets a player holder whose position is reported back on each layout pass,
 * and a radio host gets a pager header sized from the screen width. A handler holding a weak
 * reference drives refreshes: onResume posts one at once, each refresh schedules the next 30
 * seconds later, and channel switches post an extra one. Each refresh reloads the guide off the
 * main thread and keeps the user's expanded groups open.
 */
package com.zenrorio.phoenix.stb.tv_streaming;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.EpgEvents;
import com.zenrorio.phoenix.FavoriteChannelsManager;
import com.zenrorio.phoenix.PlayerActivity;
import com.zenrorio.phoenix.providers.IEpgProvider;
import com.zenrorio.phoenix.stb.ChannelIconProvider;
import com.zenrorio.phoenix.stb.tv_streaming.radio.RadioStreamingActivity;
import com.zenrorio.smotritv.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

/**
 * Listens for channel switches so the host can force a refresh, and for global layout so the
 * player holder's position can be reported to a player host.
 */
public class ChannelDetailFragment extends Fragment implements TVStreamingPlayingManager.OnChannelSwitchedListener, ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "TVStreamingFragment";
    /**
     * Message code for the refresh cycle; it is the only code the handler acts on.
     */
    private static final int UPDATE_DATA = 7;
    /**
     * Set only when the host is a PlayerActivity; stays null for radio, and onGlobalLayout skips
     * its work then.
     */
    FrameLayout playerHolder;
    private boolean loadEpgStarted;
    private TextView _channelTitle;
    private ExpandableListView _programGuideList;
    private ProgressBar _eventProgress;
    private TextView _eventName;
    private TextView _eventDescription;
    private ImageView _channelIcon;
    private ProgramGuideExpListAdapter _adapter;
    private Toolbar mToolbar;
    private FrameLayout flProgressBar;
    private FrameLayout flContainerEmpty;
    /**
     * Read once when the fragment is constructed and used only for the current event; loadEpg asks
     * the app for its provider again on every call.
     */
    IEpgProvider currentFollowingProvider = App.getInstance().getEpgProvider();
    /**
     * Tracks whether the description shows all its lines or is cut to three.
     */
    private boolean eventDescriptionExpanded;
    /**
     * Null until the options menu is created; updateFavoriteStatus does nothing while it is null.
     */
    private MenuItem likeBox;
    private View rootView;
    /**
     * Makes the expand button start fullscreen only once per resume; onResume clears it.
     */
    boolean playerAlreadyStarted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        rootView = inflater.inflate(R.layout.channel_detail_fragment, container, false);

        mToolbar = rootView.findViewById(R.id.toolbar);
        // Remove default title text
        mToolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow acts like the back key of the host activity.
        mToolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());

        _programGuideList = (ExpandableListView) rootView.findViewById(R.id.programGuideExpList);

        flProgressBar = rootView.findViewById(R.id.flProgressBar);
        flContainerEmpty = rootView.findViewById(R.id.flContainerEmpty);
        // The loading state shows until the first guide arrives; processEpg hides the progress
        // view and picks the list or the empty view.
        flContainerEmpty.setVisibility(View.GONE);
        flProgressBar.setVisibility(View.VISIBLE);

        TextView view = rootView.findViewById(R.id.backgroundText);

        // Player hosts get a header with the current event views and a holder the player is placed
        // over.
        if (getActivity() instanceof PlayerActivity) {
            _programGuideList.addHeaderView(inflater.inflate(R.layout.channel_detail_header, _programGuideList, false));
            playerHolder = (FrameLayout) rootView.findViewById(R.id.player_holder);
        } else if (getActivity() instanceof RadioStreamingActivity) {
            View headerView = inflater.inflate(R.layout.radio_channel_detail_header, _programGuideList, false);
            _programGuideList.addHeaderView(headerView);
            rootView.findViewById(R.id.player_frame).setVisibility(View.GONE);

            FrameLayout pagerHolder = headerView.findViewById(R.id.pagerHolder);
            Display d = getActivity().getWindowManager().getDefaultDisplay();
            Point p = new Point();
            d.getSize(p);
            // Only the height comes from this width, because the width is set to match the parent.
            // For example, a 1080 px screen with a 16 px margin gives 1048, then (1048 / 16) * 9 +
            // 20 = 65 * 9 + 20 = 605 px, using integer division.
            int width = p.x - ((int) getResources().getDimension(R.dimen.radio_pager_card_margin) * 2);
            ViewGroup.LayoutParams lp = pagerHolder.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = (width / 16) * 9 + 20;
            pagerHolder.setLayoutParams(lp);
            ((RadioStreamingActivity) getActivity()).setPagerHolder(pagerHolder);
        }

        // A custom view is added to the toolbar for the channel name and icon, since the default
        // title was cleared above.
        View channelTitleView = inflater.inflate(R.layout.channel_detail_toolbar_title, mToolbar,
                false);
        _channelTitle = (TextView) channelTitleView.findViewById(R.id.channel_name);
        _channelIcon = (ImageView) channelTitleView.findViewById(R.id.channel_icon);

        mToolbar.addView(channelTitleView);

        // These views may be absent, depending on which header was inflated; later code checks for
        // null before using them.
        _eventProgress = (ProgressBar) rootView.findViewById(R.id.progressBar);
        _eventName = (TextView) rootView.findViewById(R.id.current_program);
        _eventDescription = (TextView) rootView.findViewById(R.id.program_description);

        Resources r = getResources();
        // 50 dp and 5 dp are turned into pixels once and used to pin the group indicator near the
        // right edge.
        final int pxLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r
                .getDisplayMetrics());
        final int pxRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r
                .getDisplayMetrics());

        // Runs on every layout pass, so the indicator follows width changes. For example, at
        // density 2 with a list right edge and width of 1080, the bounds become 980 to 1070.
        _programGuideList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The relative variant, which respects layout direction, exists only from API 18;
                // older devices use the absolute bounds.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    _programGuideList.setIndicatorBounds(_programGuideList.getRight() -
                            pxLeft, _programGuideList.getWidth() - pxRight);
                } else {
                    _programGuideList.setIndicatorBoundsRelative(_programGuideList.getRight() -
                            pxLeft, _programGuideList.getWidth() - pxRight);
                }
            }
        });

        _adapter = new ProgramGuideExpListAdapter(getActivity());

        _programGuideList.setAdapter(_adapter);

        // Tapping a guide entry opens its detail dialog with the current channel. Returning true
        // consumes the click.
        _programGuideList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                EpgEvent event = (EpgEvent) _adapter.getChild(groupPosition, childPosition);
                Channel channel = getPlayingManager().getCurrentChannel();
                EventDetailDialogFragment.showDialog(getChildFragmentManager(), "TAG", event, channel);
                return true;
            }
        });
        Configuration conf = this.getResources().getConfiguration();
        // Tap to expand applies on phones (smallest width under 600 dp) or in portrait; large
        // landscape screens keep the text as laid out.
        if (conf.smallestScreenWidthDp < 600 || conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (_eventDescription != null)
                _eventDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap switches between a three-line limit and no limit.
                        if (eventDescriptionExpanded) {
                            _eventDescription.setMaxLines(3);
                            eventDescriptionExpanded = false;
                        } else {
                            eventDescriptionExpanded = true;
                            _eventDescription.setMaxLines(Integer.MAX_VALUE);
                        }
                    }
                });
        }

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called and the favorite item would never
        // exist.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes at once so the view is filled as soon as the fragment returns.
        mHandler.sendEmptyMessage(UPDATE_DATA);
        // Handling any UPDATE_DATA message first clears all pending ones and then schedules the
        // next one, so at most one delayed refresh stays queued.
        mHandler.sendEmptyMessageDelayed(UPDATE_DATA, 5000);

        playerAlreadyStarted = false;

        if (getActivity() instanceof PlayerActivity) {
            // Registered only for player hosts and removed in onPause, so the player holder's
            // position is reported only while resumed.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

            ((PlayerActivity) getActivity()).setExpandButtonEnabled(true);
            ((PlayerActivity) getActivity()).setExpandButtonOnClickListener(v -> {
                // Only a TV streaming host goes fullscreen, and only on the first tap after each
                // resume.
                if (getActivity() instanceof TVStreamingActivity && !playerAlreadyStarted) {
                    playerAlreadyStarted = true;
                    Configuration conf = getResources().getConfiguration();
                    // 600 dp is the same tablet threshold used for the description toggle.
                    final boolean largeScreenOrTablet = conf.smallestScreenWidthDp >= 600;
                    ((TVStreamingActivity) getActivity()).showFullScreen(largeScreenOrTablet);
                    ((TVStreamingActivity) getActivity()).setLockPlayer(true);
                    // Forces landscape that follows the sensor while fullscreen.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            });
        }

        // The tracker may be null, so the screen view is sent only when one exists.
        Tracker tracker = App.getInstance().getDefaultTracker();
        if (tracker != null) {
            tracker.setScreenName("Opisanie kanala");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onGlobalLayout() {
        // Gives the holder's position relative to the fragment root, not the screen. For example,
        // a holder at (0, 280) on screen with the root at (0, 80) is reported as (0, 200).
        if (playerHolder != null) {
            int width = playerHolder.getWidth();
            int height = playerHolder.getHeight();
            int[] location = new int[2];
            int[] rootLocation = new int[2];
            playerHolder.getLocationOnScreen(location);
            rootView.getLocationOnScreen(rootLocation);
            ((PlayerActivity) getActivity()).setPlayerCoordinates(location[0] - rootLocation[0], location[1] - rootLocation[1], width, height);
        }
    }

    @Override
    public void onPause() {
        // Matches the registration in onResume; it is called for all hosts, and removing a
        // listener that was never added has no effect.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // Disables the expand button and drops its listener, so a tap while paused does nothing.
        if (getActivity() instanceof PlayerActivity) {
            ((PlayerActivity) getActivity()).setExpandButtonEnabled(false);
            ((PlayerActivity) getActivity()).setExpandButtonOnClickListener(null);
        }

        // Ends the refresh cycle while paused; onResume starts it again.
        mHandler.removeMessages(UPDATE_DATA);

        // super is called last so cleanup runs while the fragment is still resumed.
        super.onPause();
    }

    @Override
    public void onChannelSwitched() {
        // Refreshes at once; the handler then restarts the 30-second cycle from now.
        mHandler.sendEmptyMessage(UPDATE_DATA);
    }

    /**
     * Returns early, in this order, when the host has no playing manager, the fragment is
     * detached, or no channel is playing.
     */
    protected void updateData() {
        TVStreamingPlayingManager playingManager = getPlayingManager();
        if (playingManager == null)
            return;

        Activity activity = getActivity();
        if (activity == null)
            return;


        // Runs before the channel check, so the favorite icon is refreshed even when no channel is
        // playing.
        updateFavoriteStatus();

        Channel channel = getPlayingManager().getCurrentChannel();
        if (channel == null)
            return;

        // Element 0 is treated as the event playing now; a null or empty result hides the event
        // views.
        EpgEvent[] events = currentFollowingProvider.getCurrentFollowing(channel);
        // Falls back to the default banner when the channel icon fails to load.
        Glide.with(_channelIcon.getContext())
                .load(ChannelIconProvider.getInstance().getBitmapForChannel(channel)).error(R.drawable.default_banner_320x180)
                .into(_channelIcon);
        _channelTitle.setText(channel.getName());

        if (_eventName != null) {
            if (events != null && events.length > 0) {
                EpgEvent current = events[0];
                _eventName.setText(getString(R.string.epg_title_current) + current.getName());
                _eventDescription.setText(current.getDescription());
                // The bar's maximum is the event length in seconds and its progress is the time
                // passed. For example, 3600 and 900 give a bar one quarter full.
                _eventProgress.setMax(EpgEvents.getDurationTimeSec(current));
                _eventProgress.setProgress(EpgEvents.getPassedTimeSec(current));
                _eventName.setVisibility(View.VISIBLE);
                _eventDescription.setVisibility(View.VISIBLE);
                _eventProgress.setVisibility(View.VISIBLE);
            } else {
                _eventName.setVisibility(View.GONE);
                _eventDescription.setVisibility(View.GONE);
                _eventProgress.setVisibility(View.GONE);
            }
        }

        // The full guide is reloaded on every refresh, not only on a channel change.
        loadEpg(channel);
    }

    private void loadEpg(Channel channel) {
        IEpgProvider epgProvider = App.getInstance().getEpgProvider();
        // Loads from the current time, with 7 as the count argument. The work runs on a new thread
        // and results come back on the main thread, because processEpg touches views. On error
        // nothing in the view changes.
        epgProvider.loadEpg(channel, System.currentTimeMillis(), 7)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((epgEvents -> processEpg(epgEvents)), (throwable -> System.out.println("")));
    }

    protected void processEpg(List<EpgEvent> events) {
        // Records the keys of the expanded groups before the data is replaced, because positions
        // can shift when new data arrives.
        HashSet<Integer> expandedDates = new HashSet<>();
        for (int i = 0; i < _adapter.getGroupCount(); i++) {
            if (_programGuideList.isGroupExpanded(i)) {
                expandedDates.add(_adapter.getGroupDate(i));
            }
        }

        boolean isFirstAdding = false;
        // An adapter with no groups means this is the first load for this view.
        if (_adapter.getGroupCount() == 0) {
            isFirstAdding = true;
        }

        _adapter.setEvents(events);
        _adapter.notifyDataSetChanged();

        // Expands each new group whose key was expanded before. For example, if B was expanded in
        // [A, B, C] and the new groups are [B, C, D], position 0 is expanded.
        if (!expandedDates.isEmpty()) {
            for (int i = 0; i < _programGuideList.getExpandableListAdapter().getGroupCount(); i++) {
                if (expandedDates.contains(_adapter.getGroupDate(i))) {
                    _programGuideList.expandGroup(i);
                }
            }
        } else if (isFirstAdding) {
            // On the first load with nothing expanded, the first group opens by default.
            _programGuideList.expandGroup(0);
        }
        loadEpgStarted = false;
        flProgressBar.setVisibility(View.GONE);
        // Only player hosts show the empty placeholder; radio hosts always show the list.
        if (getActivity() instanceof PlayerActivity) {
            if (events.size() == 0) {
                flContainerEmpty.setVisibility(View.VISIBLE);
                _programGuideList.setVisibility(View.GONE);
            } else {
                _programGuideList.setVisibility(View.VISIBLE);
                flContainerEmpty.setVisibility(View.GONE);
            }
        } else {
            _programGuideList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.channel_detail_menu, menu);
        // Keeps the item so refreshes can update its checked state and icon.
        likeBox = menu.findItem(R.id.menuLikeAction);
        // Syncs the heart with the stored favorites as soon as the menu exists, because updateData
        // may have run before it.
        updateFavoriteStatus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menuLikeAction:
                // Flips the item's checked state, saves it for the current channel's service ID,
                // then updates the icon to match.
                boolean status = (!item.isChecked());
                Channel channelDecorator = getPlayingManager().getCurrentChannel();
                FavoriteChannelsManager.getInstance().checkFavoriteChannel(channelDecorator
                        .getServiceID(), status);
                item.setChecked(status);
                item.setIcon(status ? R.drawable.ic_action_likebox_selected :
                        R.drawable.ic_action_likebox);
                result = true;
                break;
            default:
                // Other items, such as home, go to the default handling.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void updateFavoriteStatus() {
        TVStreamingPlayingManager playingManager = getPlayingManager();
        // Needs both the menu item and a playing manager. It is called from updateData and
        // onCreateOptionsMenu, so whichever runs later sets the state.
        if (likeBox != null && playingManager != null) {
            Channel channelDecorator = getPlayingManager().getCurrentChannel();
            boolean status = FavoriteChannelsManager.getInstance().isChannelInFavorites
                    (channelDecorator.getServiceID());
            likeBox.setChecked(status);
            likeBox.setIcon(status ? R.drawable.ic_action_likebox_selected :
                    R.drawable.ic_action_likebox);
        }
    }

    private TVStreamingPlayingManager getPlayingManager() {
        TVStreamingPlayingManager result = null;

        Activity activity = getActivity();
        // Returns null for any other host; updateData and updateFavoriteStatus treat null as
        // nothing to show.
        if (activity instanceof TVStreamingActivity)
            result = (TVStreamingPlayingManager) ((PlayerActivity) activity).getPlayingManager();
        else if (activity instanceof RadioStreamingActivity)
            result = ((RadioStreamingActivity) activity).getPlayingManager();

        return result;
    }

    /**
     * A static handler that holds a weak reference, so queued delayed messages do not keep the
     * fragment in memory.
     */
    private final Handler mHandler = new MyHandler(this);

    private static class MyHandler extends Handler {

        private WeakReference<ChannelDetailFragment> mOwner;

        public MyHandler(ChannelDetailFragment owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has been collected, the message is dropped and no further refresh is
            // scheduled.
            ChannelDetailFragment owner = mOwner.get();

            if (owner != null) {
                switch (msg.what) {
                    case UPDATE_DATA:
                        // Refresh now and reschedule the periodic update
                        owner.updateData();
                        // Clears pending refreshes, such as the one posted by onResume or a
                        // channel switch, so only one 30-second refresh stays queued.
                        removeMessages(UPDATE_DATA);
                        sendEmptyMessageDelayed(UPDATE_DATA, 30000);

                        break;
                }
            }
        }
    }
}
