/*
 * Presenter for the TV page that turns the channels provider's categories and channels into what
 * the view shows, and loads program guide data for a selected channel. Category and channel lists
 * are filtered to non-radio channels that support independent or OTT streaming. loadChannels and
 * loadPrograms are delayed by timers of 200 ms and 1 s. Each new call disposes the pending work
 * held in its Disposable field, so only the latest request reaches the view. Loading channels
 * starts a program load for the first channel, and the provider change streams subscribed in the
 * constructor refresh the view on the main thread.
 */
package com.zenrorio.phoenix_tv.presenter.tv_page;

import androidx.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import com.arellomobile.mvp.InjectViewState;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.providers.IEpgProvider;
import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.phoenix_tv.presenter.BasePresenter;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.TvFragmentView;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

@InjectViewState
public class TvFragmentPresenterVer2 extends BasePresenter<TvFragmentView> {
    public static final String TAG = TvFragmentPresenterVer2.class.getSimpleName();

    /**
     * Delay in milliseconds before the guide for a chosen channel is fetched.
     */
    private final int DELAY_BEFORE_LOAD_EPG = 1000;
    /**
     * Holds the pending 200 ms timer and, once it fires, the channel load itself, so loadChannels
     * can cancel either stage.
     */
    public Disposable channelUpdateDisbosable;
    /**
     * Holds the pending 1 s timer and then the guide fetch, so loadPrograms can cancel either
     * stage.
     */
    public Disposable programUpdateDisposable;
    private int DElAY_BEFORE_LOAD_CHANNELS = 200;

    private ChannelOnCurrentFollowingChangedListener listener;

    /**
     * Records the category most recently passed to loadChannels.
     */
    private String lastCategory = "";

    private final IChannelsProvider channelsProvider;

    /**
     * Both provider streams are subscribed here, once per presenter instance, so updates are
     * handled from construction onward.
     */
    public TvFragmentPresenterVer2() {
        listener = new ChannelOnCurrentFollowingChangedListener();
        channelsProvider = App.getInstance().getChannelsProvider();

        subscribeToChannelsUpdate();
        subscribeToEpgUpdate();
    }

    private void subscribeToChannelsUpdate() {
        channelsProvider.getChannelsChangedObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    Log.d(TAG, "TvFragmentPresenterVer2: getChannelsChangedObservable.onNext()");
                    // Any channel change redraws the whole page.
                    getViewState().updateAll();
                });
    }

    private void subscribeToEpgUpdate() {
        App.getInstance().getEpgProvider().getOnCurrentFollowingChangedListener()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    Log.d(TAG, "TvFragmentPresenterVer2: NextEvent");
                    // A current/following guide change only refreshes the channel list.
                    getViewState().updateChannelsList();
                });
    }

    public void loadCategories() {
        Log.d(TAG, "loadCategories: ");
        List<Pair<String, String>> resultList = new ArrayList<>();

        for (ListIterator<String> stringListIterator = channelsProvider.getCategories().listIterator(); stringListIterator.hasNext(); ) {
            String s = stringListIterator.next();
            // A category is listed only if it still has channels after filtering; each pair holds
            // the category id and its display name.
            if (getChannelsCount(s) != 0) resultList.add(new Pair<>(s, getCategoryName(s)));
        }
        getViewState().setCategories(resultList);
    }


    public String getCategoryName(String categoryID) {
        return channelsProvider.getCategoryName(categoryID);
    }

    public int getChannelsCount(String categoryIdForPosition) {
        List<Channel> channels = channelsProvider.getChannels(categoryIdForPosition);
        // Filtering removes entries from the list the provider returned, and a null list counts as
        // zero.
        prepareChannelsList(channels);
        return channels != null ? channels.size() : 0;
    }

    public void loadChannels(String categoryIdForPosition) {
        // A null id is ignored. Example: calls for A, B and C within 200 ms dispose the first two
        // timers, so only C is loaded.
        if (categoryIdForPosition != null) {
            Log.d(TAG, "loadChannels: ");
            if (channelUpdateDisbosable != null && !channelUpdateDisbosable.isDisposed()) {
                channelUpdateDisbosable.dispose();
            }
            channelUpdateDisbosable = Observable.timer(DElAY_BEFORE_LOAD_CHANNELS,
                    TimeUnit.MILLISECONDS, Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((aLong) -> channelUpdateDisbosable = getChannels(categoryIdForPosition));
            lastCategory = categoryIdForPosition;
        }
    }


    private Disposable getChannels(String categoryIdForPosition) {
        Log.d(TAG, "getChannels: " + categoryIdForPosition);
        // Single.just takes the list already fetched on the calling thread, and the handler runs
        // on the main thread.
        return Single.just(channelsProvider.getChannels(categoryIdForPosition))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((channels, throwable) -> {
                    // On error channels is null: filtering skips it, the view receives null and no
                    // programs are loaded.
                    prepareChannelsList(channels);
                    getViewState().setChannels(channels);
                    // The first remaining channel's guide is loaded, so the programs row matches
                    // the top of the list.
                    if (channels != null && !channels.isEmpty()) loadPrograms(channels.get(0));
                });
    }

    private void prepareChannelsList(List<Channel> channels) {
        if (channels != null) {
            for (ListIterator<Channel> channelListIterator = channels.listIterator(); channelListIterator.hasNext(); ) {
                Channel channel = channelListIterator.next();

                // A channel stays only if it is not radio and supports MODE_INDEPENDENT or
                // MODE_OTT. An OTT-only TV channel is kept; an independent radio channel is
                // removed.
                if (!(channel.isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT) || channel.isStreamingModeEnable(StreamingMode.MODE_OTT)) || channel.isRadio()) {
                    channelListIterator.remove();
                }
            }
        }
    }

    public void loadPrograms(Channel channelForPosition) {
        // The row is blocked, cleared and shows progress at once; it is unblocked only when events
        // arrive.
        getViewState().blockProgramsRow();
        Log.d(TAG, "loadPrograms: " + channelForPosition);
        getViewState().clearPrograms();
        getViewState().showProgramProgressDialog();

        // Disposing the previous timer or fetch keeps a slow earlier response from overwriting the
        // new channel's programs.
        if ((programUpdateDisposable != null) && (!programUpdateDisposable.isDisposed()))
            programUpdateDisposable.dispose();

        //channel is presented
        if (channelForPosition != null) {
            getViewState().showProgramsSignalLost(false);
            programUpdateDisposable = Observable.timer(DELAY_BEFORE_LOAD_EPG, TimeUnit.MILLISECONDS) //1 seconds delay
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((aLong -> programUpdateDisposable = getPrograms(channelForPosition)));
        } else  //channel is not presented
        {

            // For a null channel nothing is fetched, and the signal-lost state is shown instead.
            getViewState().hideProgramProgressDialog();
            getViewState().showProgramsSignalLost(true);
        }
    }

    @NonNull
    private Disposable getPrograms(Channel channelForPosition) {
        Log.d(TAG, "getPrograms: ");
        // The fetch starts at the current time. An empty result is shown like a missing channel,
        // and on error only the message is logged.
        return App.getInstance().getEpgProvider().loadEpg(channelForPosition, System.currentTimeMillis(), 7)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(epgEvents -> {
                    Log.d(TAG, "getPrograms: " + epgEvents);
                    if (epgEvents.size() > 0) {
                        getViewState().hideProgramProgressDialog();
                        getViewState().setPrograms(preparePrograms(epgEvents));
                        getViewState().unBlockProgramsRow();
                    } else {
                        getViewState().hideProgramProgressDialog();
                        getViewState().showProgramsSignalLost(true);
                    }
                }, throwable -> {
                    Log.d(TAG, "getPrograms: " + throwable.getMessage());
                });
    }

    /**
     * Returns events interleaved with Calendar headers, where a header precedes the first event of
     * each day other than today. Example: with today as day 100, events at day 100 20:00, day 101
     * 01:00 and day 101 03:00 give [event, Calendar(day 101), event, event].
     */
    private List<Object> preparePrograms(List<EpgEvent> epgEvents) {
        List<Object> resultEventsWithDate = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);

        //inject calendar to epg data
        for (EpgEvent epgEvent : epgEvents) {
            calendar.setTime(new Date(epgEvent.getStartTime()));
            if (day != calendar.get(Calendar.DAY_OF_YEAR)) {
                day = calendar.get(Calendar.DAY_OF_YEAR);
                // A fresh Calendar is copied because calendar is reset for every event; adding
                // calendar itself would make all headers share one changing object.
                Calendar resultCalendar = Calendar.getInstance();
                resultCalendar.setTime(calendar.getTime());
                resultEventsWithDate.add(resultCalendar);
            }
            resultEventsWithDate.add(epgEvent);
        }
        return resultEventsWithDate;
    }

    /**
     * Refreshes the channel list when the current and following guide events change.
     */
    private class ChannelOnCurrentFollowingChangedListener implements IEpgProvider.OnCurrentFollowingChangedListener {
        @Override
        public void onCurrentFollowingChanged() {

            Log.d(TAG, "onCurrentFollowingChanged: ");
            getViewState().updateChannelsList();
        }
    }
}
