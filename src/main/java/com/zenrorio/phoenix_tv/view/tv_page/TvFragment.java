/*
 * Builds a three-column TV guide of categories, channels and programs. Each column is a
 * VerticalGridView wrapped by a GridDecorator that fades it or changes its active look. The
 * injected presenter loads the data and calls back into setCategories, setChannels and
 * setPrograms, and each of these installs a fresh adapter. The adapters report focus and clicks
 * back to this fragment, which then changes which column stands out, asks for the next column's
 * data, or hands playback, content cards and notifications to the hosting activity. onCreateView
 * must run first, because every other method reaches the grids through viewHolder and the
 * decorators.
 */
package com.zenrorio.phoenix_tv.view.tv_page;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arellomobile.mvp.MvpFragment;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.zenrorio.helpers.room.AppDatabase;
import com.zenrorio.helpers.room.MdsProgram;
import com.zenrorio.helpers.room.NotificationWithProgramm;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.mds_api.Models.MdsEpgEvent;
import com.zenrorio.phoenix_tv.LeanbackMainActivity;
import com.zenrorio.phoenix_tv.LeanbackMainActivityView;
import com.zenrorio.phoenix_tv.presenter.tv_page.TvFragmentPresenterVer2;
import com.zenrorio.phoenix_tv.view.tv_page.adapters.CategoryAdapter;
import com.zenrorio.phoenix_tv.view.tv_page.adapters.ChannelAdapter;
import com.zenrorio.phoenix_tv.view.tv_page.adapters.ProgramAdapter;
import com.zenrorio.phoenix_tv.view.tv_page.adapters.TvAdapter;
import com.zenrorio.phoenix_tv.view.tv_page.decorators.grid.CategoriesGridDecorator;
import com.zenrorio.phoenix_tv.view.tv_page.decorators.grid.ChannelsGridDecorator;
import com.zenrorio.phoenix_tv.view.tv_page.decorators.grid.GridDecorator;
import com.zenrorio.phoenix_tv.view.tv_page.decorators.grid.ProgramsGridDecorator;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.OnBackPressedListener;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.OnTvGridClickListener;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.OnTvGridFocusChangeListener;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.TvFragmentView;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.TvGridClass;
import com.zenrorio.smotritv.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the presenter's view contract plus the back, focus and click listener interfaces;
 * adapters receive this fragment as their listener, so grid events reach it through onFocusChange
 * and onClick.
 */
@SuppressLint("RestrictedApi")
public class TvFragment extends MvpFragment implements TvFragmentView,
                                                       OnBackPressedListener,
                                                       OnTvGridFocusChangeListener,
                                                       OnTvGridClickListener {
    public static final String  TAG            = TvFragment.class.getSimpleName();
    private static final String LAST_FOCUSED   = "last_focused";
    @InjectPresenter
    public TvFragmentPresenterVer2 tvFragmentPresenterVer2;
    /**
     * Null until onCreateView runs; every other method reaches the grids through it.
     */
    ViewHolder       viewHolder;
    /**
     * The three adapters stay null until the presenter first delivers data, so the polls and
     * several methods below check them before use; each delivery replaces the adapter instead of
     * updating it.
     */
    CategoryAdapter  categoryAdapter;
    ChannelAdapter   channelAdapter;
    ProgramAdapter   programAdapter;

    /**
     * Divider between program rows; ChannelsAnimatorListener removes it while the channels column
     * animates and puts it back afterwards.
     */
    private DividerItemDecoration dividerItemDecoration;
    
    // 1 .Create decorators
    private GridDecorator channelsGridDecorator;
    /**
     * Each decorator owns one grid and its background view; the fade and active-state calls below
     * go through these, never to the grids directly.
     */
    private GridDecorator categoriesGridDecorator;
    private GridDecorator programsGridDecorator;
    
    // 2. Create variable for holding adapter states
    private boolean       categoriesIsFaded;
    private boolean       channelsIsFaded;
    private boolean       programsIsFaded;
    /**
     * Cache the last active state sent to the channel and program decorators, so initChannelMode
     * and initProgramMode call the decorator only when the state changes.
     */
    private boolean       channelsIsNotActive;
    private boolean       programIsNotActive;
    
    // 3. Create variables for holding controllers states
    private boolean programNotActive;
    /**
     * True once the guide has been reset to the first category; set back to false when a channel
     * or program gets focus, which lets moveToInitialPosition run again.
     */
    private boolean isInitialPosition;
    /**
     * Updated by onHiddenChanged.
     */
    private boolean isHidden = true;
    
    /**
     * Last known signal status, passed to each new ChannelAdapter and pushed to existing adapters
     * by updateAdaptersSignalLost; both start as online.
     */
    private Boolean isReceiverOnline = true;
    private boolean isMdsOnline      = true;
    
    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_tv_ver2, container, false);
        viewHolder = new ViewHolder(view);
        
        // The channels decorator is the only one with an animator listener, and that listener
        // toggles the program divider.
        channelsGridDecorator = new ChannelsGridDecorator(viewHolder.getTvChannelsGridView(), viewHolder.tvChannelsViewBackground);
        channelsGridDecorator.addAnimatorListener(new TvFragment.ChannelsAnimatorListener());
        categoriesGridDecorator = new CategoriesGridDecorator(viewHolder.getTvCategoriesGridView(), viewHolder.tvCategoriesViewBackground);
        // The programs decorator also gets the progress bar, so it can manage it together with the
        // column.
        programsGridDecorator = new ProgramsGridDecorator(viewHolder.getTvProgramsGridView(), viewHolder.tvProgramsViewBackground, viewHolder.programProgressBar);
    
        // Uses the application context, so the decoration holds no reference to the activity.
        dividerItemDecoration = new DividerItemDecoration(App.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(App.getContext(), R.drawable.tv_fragment_program_divider));
        programsGridDecorator.addItemDecoration(dividerItemDecoration);
        
        return viewHolder.view;
    }
    
    @Override
    public void moveToInitialPosition() {
        Log.d(TAG, "moveToInitialPosition: " + isInitialPosition);
        // Guard so repeated calls, such as from onBackPressed, reset the guide only when the user
        // has moved off the initial state.
        if (!isInitialPosition) {
            isInitialPosition = true;
            tvFragmentPresenterVer2.loadCategories();
            // Holds the two polling subscriptions in an array so each lambda can dispose its own
            // subscription; a captured local variable could not be reassigned from inside the
            // lambda.
            final Disposable[] disposable =  { null, null };
            
            // Checks every second on the main thread whether setCategories has created
            // categoryAdapter. On the first tick where it exists, loads channels for the category
            // at position 0 and stops. For example, if categories arrive after 2.5 s, the tick at
            // 3 s loads the channels.
            Observable.interval(1, TimeUnit.SECONDS).doOnSubscribe(disposable1 -> disposable[ 0 ] = disposable1).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                if (categoryAdapter != null) {
                    Log.d(TAG, "moveToInitialPosition: loadChannels");
                    tvFragmentPresenterVer2.loadChannels(categoryAdapter.getCategoryIdForPosition(0));
                    disposable[ 0 ].dispose();
                }
            });
            
            // Second poll, chained after the first through the data: it waits until setChannels
            // has produced at least one channel, then loads programs for the first channel and
            // stops polling.
            Observable.interval(1, TimeUnit.SECONDS).doOnSubscribe(disposable1 -> disposable[ 1 ] = disposable1).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                if (channelAdapter != null && channelAdapter.getItemCount() != 0) {
                    Log.d(TAG, "moveToInitialPosition: loadPrograms");
                    tvFragmentPresenterVer2.loadPrograms(channelAdapter.getChannelForPposition(0));
                    disposable[ 1 ].dispose();
                }
            });
           
            // isInitialPosition was set to true just above, so this passes false and the programs
            // column is not faded.
            fadePrograms(isInitialPosition? false : true);
            fadeChannels(false);
            // Puts the channels column in its not-active look with the same alphas used when a
            // category gains focus.
            initChannelMode(isInitialPosition, 0.8f, 0.6f, 0.8f);
        }
    }
    
    @Override
    public void setInitialPositionState(boolean initialPosition) {
        // onFocusChange calls this with false when channels or programs gain focus.
        isInitialPosition = initialPosition;
    }
    
    @Override
    public void hideProgramProgressDialog() {
        viewHolder.getProgramProgressBar().setVisibility(View.GONE);
    }
    
    @Override
    public void showProgramProgressDialog() {
        // The bar is shown only when programsIsFaded is false.
        if(!programsIsFaded) {
            viewHolder.getProgramProgressBar().setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onStart() {
        // Asks the channel and program adapters to renew their invalidate subscriptions each time
        // the fragment starts; both grids' adapters must extend TvAdapter for the casts to hold.
        super.onStart();
        // Renew the adapters' invalidate subscriptions
        if (viewHolder.getTvChannelsGridView().getAdapter() != null)
            ((TvAdapter) viewHolder.getTvChannelsGridView().getAdapter()).updateInvalidateSubscription();
        if (viewHolder.getTvProgramsGridView().getAdapter() != null)
            ((TvAdapter) viewHolder.getTvProgramsGridView().getAdapter()).updateInvalidateSubscription();
    }
    
    @Override
    public void initChannelMode(boolean isNotActive, float imageAlpha, float itemBackgroundAlpha, float selectedImageAlpha) {
            // Only a change of state reaches the decorator, so new alphas alone are ignored: after
            // PROGRAMS focus sets true with 0.6/0.0/0.9, a CATEGORY focus passing true with
            // 0.8/0.6/0.8 leaves the channels look unchanged.
            if (channelsIsNotActive != isNotActive) {
                ((ChannelsGridDecorator) channelsGridDecorator).setActiveState(isNotActive, imageAlpha, itemBackgroundAlpha, selectedImageAlpha);
                channelsIsNotActive = isNotActive;
            }
    }
    
    @Override
    public void initProgramMode(boolean isNotActive) {
        // Forwards to the decorator only when the requested state differs from the cached one.
        if(programIsNotActive != isNotActive) {
            ((ProgramsGridDecorator) programsGridDecorator).setActiveState(isNotActive);
            programIsNotActive = isNotActive;
        }
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: ");
        // Starts the initial load here, not in onCreateView, so the view hierarchy and decorators
        // already exist when data starts arriving.
        moveToInitialPosition();
    }
    
    private void loadPrograms(Channel channel) {
        tvFragmentPresenterVer2.loadPrograms(channel);
    }
    
    private void loadChannels(int selectedPosition) {
        // Turns a grid position into a category id through the current category adapter, which
        // must already exist.
        tvFragmentPresenterVer2.loadChannels(categoryAdapter.getCategoryIdForPosition(selectedPosition));
    }
    private void loadChannels(String categoryId) {
        tvFragmentPresenterVer2.loadChannels(categoryId);
    }
    
    public ViewHolder getViewHolder() {
        return viewHolder;
    }
    
    /**
     * Stores the new status first, because updateAdaptersSignalLost reads these fields.
     */
    public void updateSignalsStatus(Boolean isReceiverOnline, boolean isMdsOnline) {
        this.isReceiverOnline = isReceiverOnline;
        this.isMdsOnline = isMdsOnline;
        updateAdaptersSignalLost();
    }
    
    public boolean isProgramNotActive() {
        // Reads the state from the decorator instead of the programIsNotActive cache.
        return ((ProgramsGridDecorator) programsGridDecorator).isNotActive();
    }
    
    @Override
    public void setCategories(List<Pair<String, String>> categories) {
        // The fragment is passed in as the listener, so category focus changes come back to
        // onFocusChange; the categories column starts faded.
        categoryAdapter = new CategoryAdapter(this, categories);
        viewHolder.getTvCategoriesGridView().setAdapter(categoryAdapter);
        fadeCategories(true);
        
    }
    
    @Override
    public void fadeCategories(boolean isFade) {
        categoriesGridDecorator.fade(isFade);
    }
    
    @Override
    public void setChannels(List<Channel> channels) {
        // Builds the adapter with the current signal flags, so channels loaded while offline show
        // the lost-signal state at once.
        channelAdapter = new ChannelAdapter(channels, isReceiverOnline, isMdsOnline, this, this);
        viewHolder.getTvChannelsGridView().setAdapter(channelAdapter);
    }
    
    @Override
    public void fadeChannels(boolean isFade) {
        channelsGridDecorator.fade(isFade);
    }
    
    @Override
    public void fadePrograms(boolean isHide) {
        programsGridDecorator.fade(isHide);
    }
    
    @Override
    public void setPrograms(List<Object> mdsEpgEvents) {
        Log.d(TAG, "setPrograms: ");
        // Mark programs as active
        programIsNotActive = false;
        
        // getSelectedPosition is negative when nothing is selected, so it is clamped to 0. The
        // flag is read now, before the asynchronous database query, so it matches the channel
        // selected at call time.
        Boolean isNotActive = channelAdapter.isChanelNotActive(Math.max(0, viewHolder.getTvChannelsGridView().getSelectedPosition()));
        // Create programAdapter
        
        AppDatabase.Companion.getInstance(App.getContext()).notificationDao().getAll().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(notificationWithProgramms -> {
            List<EpgEvent> events = new ArrayList<EpgEvent>();
    
            for (NotificationWithProgramm notificationWithProgramm : notificationWithProgramms) {
                List<MdsProgram> epgEvents = notificationWithProgramm.getMdsProgram();
                // Notifications without programs are skipped, so events holds only real programs.
                if(notificationWithProgramm.getMdsProgram() != null) {
                    events.addAll(epgEvents);
                }
            }
            // The adapter receives the new program items and the programs that already have
            // notifications.
            programAdapter = new ProgramAdapter(mdsEpgEvents, events, this, this);
            programAdapter.setChannelNotActive(isNotActive);
    
            // Set adapter
            viewHolder.getTvProgramsGridView().setAdapter(programAdapter);
            // Makes the grid and its container focusable again; updateChannelsList turns focus off
            // before it asks for new programs.
            viewHolder.getTvProgramsGridView().setFocusable(true);
            ((View) viewHolder.getTvProgramsGridView().getParent()).setFocusable(true);
    
            // Update program items background
            initProgramMode(true);
    
        });
    }
    
    @Override
    public void clearPrograms() {
        // Nothing to clear before the first setPrograms.
        if(programAdapter != null) {
            programAdapter.clear();
        }
    }
    
    @Override
    public boolean onBackPressed() {
        // Returns true when the press was handled here; false lets the host handle it.
        VerticalGridView programVerticalGridView = viewHolder.getTvProgramsGridView();
        VerticalGridView channelVerticalGridView = viewHolder.getTvChannelsGridView();
        boolean hooked = false;
        
        // Check which column has focus
        if (programVerticalGridView.findFocus() != null) {
            Log.d(TAG, "getSelectedPosition: " + programVerticalGridView.getSelectedPosition());
            if (programVerticalGridView.getSelectedPosition() != 0) {
                programVerticalGridView.scrollToPosition(0);
            } else {
                channelVerticalGridView.requestFocus();
            }
            hooked = true;
        } else if (channelVerticalGridView.findFocus() != null) {
            // In the channels column the first press scrolls back to the top; a press at the top
            // switches the host to tab 1 and resets the guide.
            if (channelVerticalGridView.getSelectedPosition() != 0) {
                channelVerticalGridView.scrollToPosition(0);
                hooked = true;
            } else {
                ((LeanbackMainActivity) getActivity()).setCurrentTab(1);
                moveToInitialPosition();
                hooked = true;
            }
        } else if (viewHolder.getTvCategoriesGridView().findFocus() != null) {
            ((LeanbackMainActivity) getActivity()).setCurrentTab(1);
            moveToInitialPosition();
            hooked = true;
    
        }
        Log.d(TAG, "onBackPressed: return " + hooked);
        return hooked;
    }
    
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: " + hidden);
        isHidden = hidden;
        // Refreshes the notification marks each time the fragment is shown or hidden.
        updateNotificationsStatus();
    }
    
    /**
     * Keeps the program divider out of the channels animation: removes it when the animation
     * starts and adds it back at the end only if the programs column is still not active.
     */
    private class ChannelsAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            programsGridDecorator.removeItemDecoration(dividerItemDecoration);
        }
        
        @Override
        public void onAnimationEnd(Animator animation) {
            if (programIsNotActive) {
                programsGridDecorator.addItemDecoration(dividerItemDecoration);
            }
        }
        
        @Override
        public void onAnimationCancel(Animator animation) {
        }
        
        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
    
    @Override
    @Nullable
    public void updateContentCardFragment(View itemContainer, EpgEvent epgEvent) {
            // Null events are ignored; the host activity must implement LeanbackMainActivityView
            // for the cast to hold.
            if (epgEvent != null) {
                ((LeanbackMainActivityView) getActivity()).showContentCard(this, epgEvent, itemContainer);
            }
    }
    
    @Override
    public void updateChannelsList() {
        if (channelAdapter != null) {
            // Redraws every channel row and then asks for the selected channel's programs; focus
            // on the program grid stays off until setPrograms turns it back on. Nothing is loaded
            // when no channel is selected (position -1).
            channelAdapter.notifyItemRangeChanged(0, channelAdapter.getItemCount());//channel adapter update
            int position = viewHolder.getTvChannelsGridView().getSelectedPosition();
            if (position >= 0) {
                viewHolder.getTvProgramsGridView().setFocusable(false);
                loadPrograms(channelAdapter.getChannelForPposition(position));
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }
    
    @Override
    public void startPlay(Channel channel) {
        ((LeanbackMainActivity) getActivity()).startVideoPlaybackFragment(channel,
                        categoryAdapter.getCategoryIdForPosition(viewHolder.getTvCategoriesGridView().getSelectedPosition()));
    }
    
    @Override
    public void startPlay(EpgEvent epgEvent) {
        ((LeanbackMainActivity) getActivity()).startVideoPlaybackFragment(epgEvent,
                categoryAdapter.getCategoryIdForPosition(viewHolder.getTvCategoriesGridView().getSelectedPosition()));
    }
    
    @Override
    public void addNotification(EpgEvent epgEvent) {
        ((LeanbackMainActivity) getActivity()).addNotification(epgEvent);
    }
    
    @Override
    public void removeNotification(EpgEvent epgEvent) {
        ((LeanbackMainActivity) getActivity()).removeNotification(epgEvent);
    }
    
    @Override
    public void updateNotificationsStatus() {
        Log.d(TAG, "updateNotificationsStatus: ");
        if (programAdapter != null) {
            // Same notification query as setPrograms, but it flattens the programs in map on the
            // io scheduler and only passes the result to the adapter on the main thread. Runs only
            // once a program adapter exists.
            AppDatabase.Companion.getInstance(App.getContext()).notificationDao().getAll().subscribeOn(Schedulers.io()).map(
                            notificationWithProgramms -> {
                                List<MdsEpgEvent> mdsEpgEvents = new ArrayList<>();
    
                                for (NotificationWithProgramm notificationWithProgramm : notificationWithProgramms) {
                                    List<MdsProgram> events = notificationWithProgramm.getMdsProgram();
                                    if(events!= null) {
                                        mdsEpgEvents.addAll(events);
                                    }
                                }
                                return mdsEpgEvents;
                            }).observeOn(AndroidSchedulers.mainThread()).subscribe(mdsEpgEvents -> {
                                // Replaces the adapter's notified events and redraws all rows,
                                // because any row's mark may have changed.
                                programAdapter.setNotifyEvents(mdsEpgEvents);
                                programAdapter.notifyDataSetChanged();
                            });
        }
    }
    
    @Override
    public void blockProgramsRow() {
        ((TvFragmentChildContainerFrameLayout) viewHolder.getTvChannelsGridView().getParent()).addBlockDirection(View.FOCUS_RIGHT);
    }
    
    @Override
    public void unBlockProgramsRow() {
        ((TvFragmentChildContainerFrameLayout) viewHolder.getTvChannelsGridView().getParent()).removeBlockDirection(View.FOCUS_RIGHT);
    }
    
    @Override
    public void updateAdaptersSignalLost() {
        if (channelAdapter != null) {
            // Pushes the current flags to the channel rows. The program adapter then takes the
            // active state of the selected channel, so the program column follows its channel.
            channelAdapter.setLostSignal(isReceiverOnline, isMdsOnline);
            channelAdapter.notifyDataSetChanged();
        }
        if (programAdapter != null) {
            programAdapter.setChannelNotActive(channelAdapter.isChanelNotActive(viewHolder.getTvChannelsGridView().getSelectedPosition()));
            programAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void showProgramsSignalLost(boolean show) {
        viewHolder.programLostSignalText.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Reloads all three columns like moveToInitialPosition but without its guard. Programs reload
     * for the selected channel, clamped to 0, instead of always the first channel.
     */
    @Override
    public void updateAll() {
        Log.d(TAG, "updateAll: ");
        tvFragmentPresenterVer2.loadCategories();
        
        final Disposable[] disposable =  { null, null };
        
        // Runs the interval on the main-thread scheduler itself, so no observeOn step is needed;
        // it stops after loading channels for the first category.
        Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).doOnSubscribe(disposable1 -> disposable[ 0 ] = disposable1).subscribe(aLong -> {
            if (categoryAdapter != null) {
                tvFragmentPresenterVer2.loadChannels(categoryAdapter.getCategoryIdForPosition(0));
                disposable[ 0 ].dispose();
            }
        });
        
        Observable.interval(1, TimeUnit.SECONDS).doOnSubscribe(disposable1 -> disposable[ 1 ] = disposable1).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            if (channelAdapter != null && channelAdapter.getItemCount() != 0) {
                tvFragmentPresenterVer2.loadPrograms(channelAdapter.getChannelForPposition(Math.max(0, viewHolder.getTvChannelsGridView().getSelectedPosition())));
                disposable[ 1 ].dispose();
            }
        });
    }
    
    @Override
    public void onFocusChange(TvGridClass category, Object... object) {
        switch (category) {
            case CATEGORY:
                // Category focus counts only while the channels column is not faded. It then
                // brings the categories forward, fades programs and dims the channels.
                if (!channelsGridDecorator.isFaded()) {
                    String categoryId = (String) object[ 0 ];
                    fadeCategories(false);
                    fadePrograms(true);
                    
                    initChannelMode(true, 0.8f, 0.6f, 0.8f);
                    
                    if((Boolean) object[1]) {
                       loadChannels(categoryId);
                    }
                }
                break;
            case CHANNELS:
                // Channel focus clears the initial-position flag, so a later back press can reset
                // the guide. It also highlights channels and fades categories, and brings the
                // channel column to the front so its items draw above the other columns.
                Channel channel = (Channel) object[ 0 ];
                setInitialPositionState(false);
                // Update fading of the columns
                fadeChannels(false);
                fadeCategories(true);
                fadePrograms(false);
                
                initChannelMode(false, -1, -1, -1);
                initProgramMode(true);
                
                ((FrameLayout) viewHolder.getTvChannelsGridView().getParent()).bringToFront();
        
                if((Boolean) object[1]) {
                    loadPrograms(channel);
                }
                break;
            case PROGRAMS:
                // Program focus fades both other columns and gives channels a dimmer look
                // (0.6/0.0/0.9). It then brings the programs column to the front.
                setInitialPositionState(false);
                // Fade channels and categories
                fadeChannels(true);
                fadeCategories(true);
                fadePrograms(false);
                
                initChannelMode(true, 0.6f, 0.0f, 0.9f);
                initProgramMode(false);
                
                ((FrameLayout) viewHolder.getTvProgramsGridView().getParent()).bringToFront();
                break;
        }
    }
    
    @Override
    public void onFocusChange(TvGridClass category) {
        // Forwards with a null payload; only the PROGRAMS case reads nothing from it.
        onFocusChange(category, null);
    }
    
    @Override
    public void onClick(TvGridClass tvGridClass, Object o) {
        switch (tvGridClass) {
            case CHANNELS:
                final Channel channel = (Channel) o;
                startPlay(channel);
                break;
            case PROGRAMS:
                if(o instanceof Pair) {
                    if (((Pair) o).first instanceof View) {
                        final Pair<View, EpgEvent> eventPair = (Pair<View, EpgEvent>) o;
                        updateContentCardFragment(eventPair.first, eventPair.second);
                    } else {
                        final Pair<Boolean, EpgEvent> eventPair = (Pair<Boolean, EpgEvent>) o;
                        final EpgEvent epgEvent = eventPair.second;
                
                        // Events that have already started play; future ones toggle their
                        // notification. For example, an event starting in ten minutes with first
                        // == false gets a notification added, and with true it is removed.
                        if (epgEvent.getStartTime() < System.currentTimeMillis()) {
                            startPlay(epgEvent);
                        } else {
                            if (eventPair.first) {
                                removeNotification(epgEvent);
                            } else {
                                addNotification(epgEvent);
                            }
                        }
                    }
                } else {
                    if (o instanceof EpgEvent) {
                        startPlay((EpgEvent) o);
                    }
                }
                break;
        }
    }
    
    /**
     * Looks up every child view once. The three column layouts reuse the same child ids, so each
     * lookup is scoped to its own column container.
     */
    public class ViewHolder {
        View             view;
        ViewGroup        tvCategoriesView;
        ViewGroup        tvChannelsView;
        ViewGroup        tvProgramsView;
        VerticalGridView tvCategoriesGridView;
        VerticalGridView tvChannelsGridView;
        VerticalGridView tvProgramsGridView;
                
        ViewGroup tvCategoriesViewBackground;
        ViewGroup tvChannelsViewBackground;
        ViewGroup tvProgramsViewBackground;
        
        ProgressBar programProgressBar;
        
        View lastFocused;
        
        TextView programLostSignalText;
        
        public ProgressBar getProgramProgressBar() {
            return programProgressBar;
        }
        
        public VerticalGridView getTvCategoriesGridView() {
            return tvCategoriesGridView;
        }
        
        public VerticalGridView getTvChannelsGridView() {
            return tvChannelsGridView;
        }
        
        public VerticalGridView getTvProgramsGridView() {
            return tvProgramsGridView;
        }
        
        public ViewHolder(View view) {
            this.view = view;
            tvCategoriesView = view.findViewById(R.id.tv_categories_view);
            tvChannelsView = view.findViewById(R.id.tv_channels_view);
            tvProgramsView = view.findViewById(R.id.tv_programs_view);
    
            // The parent of each grid sends upward focus to the view with id tv_category_tv.
            tvCategoriesGridView = tvCategoriesView.findViewById(R.id.rv_tv_vertical_grid);
            ((View)tvCategoriesGridView.getParent()).setNextFocusUpId(R.id.tv_category_tv);
    
            tvChannelsGridView = tvChannelsView.findViewById(R.id.rv_tv_vertical_grid);
            ((View)tvChannelsGridView.getParent()).setNextFocusUpId(R.id.tv_category_tv);
    
            tvProgramsGridView = tvProgramsView.findViewById(R.id.rv_tv_vertical_grid);
            ((View)tvProgramsGridView.getParent()).setNextFocusUpId(R.id.tv_category_tv);
    
            tvCategoriesViewBackground = tvCategoriesView.findViewById(R.id.vg_background);
            tvChannelsViewBackground = tvChannelsView.findViewById(R.id.vg_background);
            tvProgramsViewBackground = tvProgramsView.findViewById(R.id.vg_background);
    
            // Only the programs column has a progress bar and a lost-signal text.
            programProgressBar = tvProgramsView.findViewById(R.id.progressbar);
    
            programLostSignalText = tvProgramsView.findViewById(R.id.tv_lost_signal);
    
        }
    }
}
