/*
 * Keeps an in-memory programme guide per channel from two sources: events pushed by the set-top
 * box and events loaded from the MDS service. Current and next queries prefer the MDS data
 * whenever it holds anything. MDS results are written to the Room database with updateEpg, and the
 * current programme is read back from there when memory has nothing left. Changes reach registered
 * listeners and a published observable; initChangeObservable must run before the first
 * notification, because the emitter is only assigned when it connects. A timer repeats a week-long
 * MDS download every four hours, resuming from the last saved start time.
 */
package com.zenrorio.phoenix.providers;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrorio.helpers.room.AppDatabase;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.mds_api.Models.MdsEpgEvent;
import com.zenrorio.phoenix.mds_api.Models.RestMdsEpgEvent;
import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.phoenix.stb.StbEpgEvent;
import com.zenrorio.phoenix.stb.receiver.CommandHandler;
import com.zenrorio.phoenix.stb.receiver.CommandResult;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.SNT;
import com.zenrorio.phoenix.util.OrderedList;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpgProvider implements IEpgProvider {
    public static final String TAG = EpgProvider.class.getSimpleName();
    /**
     * Message code for the debounced notification; MyHandler switches on it.
     */
    private static final int DELAY_NOTIFY_CHANGED = 1;
    /**
     * Settings key holding the start time of the last full EPG download, in epoch milliseconds.
     */
    private final String EPG_LAST_UPDATE_TIME = "EPG_LAST_UPDATE_TIME";
    private final int DAYS_IN_WEEK = 7;
    /**
     * Upper bound on consecutive attempts of the current/following MDS load when it fails with 403
     * or 503.
     */
    private final int RETRY_LOADING_MDS_COUNT = 100;
    private final int CLEAN_EPG_PERIOD = 60;
    //Делим дни на несколько периодов (сейчас по 12 часов)
    private final int EPG_HOURS_SPLIT = 12;
    /**
     * Hours between full EPG downloads, and the minimum gap kept across restarts through
     * EPG_LAST_UPDATE_TIME.
     */
    private final int FULL_EPG_UPDATE_PERIOD_IN_HOURS = 4;
    /**
     * Number of request windows per day: 24 / 12 = 2, so each day is fetched as 00:00 to 12:00 and
     * 12:00 to 24:00.
     */
    private final int DAY_DELIMITER = 24 / EPG_HOURS_SPLIT;
    private long timeBeforeFirstFullEpgUpdateStart = 0;
    /**
     * Set-top box events, keyed by the channel's SNT string; each list is kept ordered by start
     * time.
     */
    private Map<String, OrderedList<EpgEvent>> _stbEpgData = new HashMap<>();
    /**
     * MDS events, keyed by the service id obtained from each event's MDS channel id.
     */
    private Map<String, OrderedList<EpgEvent>> _mdsEpgData = new HashMap<>();
    private List<OnCurrentFollowingChangedListener> mListeners = new ArrayList<>();
    private MyHandler mHandler = new MyHandler(this);
    private ConnectableObservable epgChangedObservable;
    private ObservableEmitter connectableEmmiter;
    /**
     * Counts failed current/following loads; reset to zero on success or once the retry limit is
     * reached.
     */
    private int tryCount = 0;

    public EpgProvider() {
        startIntervalCleanEpgEvents();
    }

    /**
     * MDS data wins as soon as it holds any channel; the set-top box map is only consulted while
     * the MDS map is completely empty.
     */
    private Map<String, OrderedList<EpgEvent>> getEpgData() {
        return !_mdsEpgData.isEmpty() ? _mdsEpgData : _stbEpgData;
    }

    @Override
    public synchronized EpgEvent getCurrentEvent(Channel channel) {
        EpgEvent event = null;

        Map<String, OrderedList<EpgEvent>> epgData = getEpgData();
        if (channel == null || channel.getServiceID() == null) {
            return event;
        }
        if (epgData.containsKey(channel.getServiceID())) {
            String mdsChannelId = App.getInstance().getChannelsProvider().getChannelMdsIdByServiceId(channel.getServiceID());
            OrderedList<EpgEvent> events = epgData.get(channel.getServiceID());
            // Expired events are dropped lazily, on each query, not on a timer.
            cleanList(events);   //убиарем с устаревшие события
            // When every cached event has ended, this falls back to the database row for the MDS
            // channel id. The call blocks the caller, which still holds this object's lock, until
            // the query finishes. A hit is cached in the MDS map so the next call is answered from
            // memory. Example: cached list holds 20:00 to 21:00 and it is now 21:05, so the list
            // empties and the database is asked.
            if (events.isEmpty() && mdsChannelId != null) {
                event = AppDatabase.Companion.getInstance(App.getContext()).mdsProgramDao().getCurrentProgrammForChannel(System.currentTimeMillis(), Integer.valueOf(mdsChannelId)).subscribeOn(Schedulers.newThread()).blockingGet();
                if (event != null) {
                    addEventToCollection(event, _mdsEpgData, channel.getServiceID());
                }
            } else if (!events.isEmpty()) {
                // After cleanList the first element is the earliest-starting event that has not
                // yet ended.
                event = events.getFirst();
            }
        }
        return event;
    }

    @Override
    public synchronized EpgEvent[] getCurrentFollowing(Channel channel) {
        // Stays null when the channel is unknown or all its events have ended; otherwise a
        // two-slot array whose second slot stays null when only one event remains.
        EpgEvent[] events = null;
        Map<String, OrderedList<EpgEvent>> epgData = getEpgData();

        if (channel.getServiceID() == null) {
            return events;
        }

        if (epgData.containsKey(channel.getServiceID())) {
            OrderedList<EpgEvent> evDeque = epgData.get(channel.getServiceID());
            cleanList(evDeque);   //убиарем с устаревшие события
            if (evDeque.size() != 0) {
                events = new EpgEvent[2];
                events[0] = evDeque.get(0);
                if (evDeque.size() > 1) {
                    events[1] = evDeque.get(1);
                }
            }
        }
        return events;
    }

    @Override
    public Observable getOnCurrentFollowingChangedListener() {
        // Null until initChangeObservable has run.
        return epgChangedObservable;
    }

    @Override
    public void addOnCurrentFollowingChangedListener(OnCurrentFollowingChangedListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeOnCurrentFollowingChangedListener(OnCurrentFollowingChangedListener listener) {
        mListeners.remove(listener);
    }

    //для очистки списка от дефектных событий
    private void cleanList(OrderedList<EpgEvent> list) {
        long curUnixTime = System.currentTimeMillis();
        //clean corrupt data from stb
        ListIterator<EpgEvent> iter = list.listIterator();
        while (iter.hasNext()) {
            EpgEvent event = iter.next();
            if (event.getEndTime() < curUnixTime) {
                iter.remove();
            }
        }
    }

    public void loadCurrentFollowing() {
        // The database is read first so cached programmes are available at once, then the network
        // load refreshes them; both paths feed addEventsToEpgCollection.
        AppDatabase.Companion.getInstance(App.getContext()).getCurrentPrograms().subscribeOn(Schedulers.newThread()).subscribe(mdsEpgEvents -> {
            Log.d(TAG, "loadCurrentFollowing: restore: " + mdsEpgEvents.size());
            addEventsToEpgCollection(mdsEpgEvents);
            loadCurrentFolowingFromMds();
        });
    }

    /**
     * Maps each event's MDS channel id to a service id and adds it to the MDS map. The
     * non-short-circuit |= processes every event, and listeners are notified once, only if at
     * least one event was new.
     */
    private void addEventsToEpgCollection(List mdsEpgEvents) {
        IChannelsProvider channelsProvider = App.getInstance().getChannelsProvider();
        boolean updated = false;
        for (Object object : mdsEpgEvents) {
            MdsEpgEvent mdsEpgEvent = (MdsEpgEvent) object;
            String serviceId = channelsProvider.getChannelServiceIdByMdsId(mdsEpgEvent.getChannelID());
            updated |= addEventToCollection(mdsEpgEvent, _mdsEpgData, serviceId);
        }
        if (updated) {
            notifyChanged();
        }
    }

    private void loadCurrentFolowingFromMds() {
        // Counted before the request so the retry check sees how many attempts have been made.
        tryCount++;
        MDSInteractor.getInstance().loadCurrentFollowing().subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(mdsEpgEvents -> {
                    Log.d(TAG, "loadCurrentFolowingFromMds: " + mdsEpgEvents.size());
                    tryCount = 0;
                    // Stored in the database before memory, so getCurrentEvent's fallback also
                    // finds these events.
                    AppDatabase.Companion.getInstance(App.getInstance()).updateEpg(mdsEpgEvents);
                    addEventsToEpgCollection(mdsEpgEvents);
                },
                throwable -> {
                    Log.d(TAG, "load CurrentFollowing: " + throwable.toString());
                    if (throwable instanceof RuntimeException) {
                        throw (RuntimeException) throwable;
                    }
                    // Only 403 and 503 responses trigger an immediate retry; after
                    // RETRY_LOADING_MDS_COUNT attempts the counter resets and loading stops until
                    // the next call.
                    if (throwable instanceof HttpException) {
                        if (((((HttpException) throwable).code() == 403) || (((HttpException) throwable).code() == 503))) {
                            if (tryCount < RETRY_LOADING_MDS_COUNT) loadCurrentFolowingFromMds();
                            else tryCount = 0;
                        }
                    }
                });
    }


    public void loadFullEpgForchannelList(List<Channel> channelList) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());
        Calendar nextTime = Calendar.getInstance();
        IChannelsProvider channelsProvider = App.getInstance().getChannelsProvider();
        String channelId;
        // Channels with no MDS id are skipped, and the set drops duplicate ids.
        HashSet<String> mdsIs = new HashSet<>(channelList.size());
        for (Channel channel : channelList) {
            channelId = channelsProvider.getChannelMdsIdByServiceId(channel.getServiceID());
            if (channelId != null) {
                mdsIs.add(channelId);
            }
        }
        //грузим по 12 часов
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            // Sends 7 × 2 = 14 independent requests, each subscribed at once and not awaited. Day
            // 0 starts at today's midnight, not at the current time. For j = 1 the end hour is set
            // to 24, which the lenient Calendar rolls over to the next midnight.
            for (int j = 0; j < DAY_DELIMITER; j++) {
                currentTime.set(Calendar.HOUR_OF_DAY, EPG_HOURS_SPLIT * j);
                currentTime.set(Calendar.MINUTE, 0);
                currentTime.set(Calendar.SECOND, 0);
                currentTime.set(Calendar.MILLISECOND, 0);
                nextTime.setTimeInMillis(currentTime.getTimeInMillis());
                nextTime.set(Calendar.HOUR_OF_DAY, EPG_HOURS_SPLIT * j + EPG_HOURS_SPLIT);
                Log.d(TAG, "loadFullEpgForchannelList: from"+new Date(currentTime.getTimeInMillis()).toString()+" to "+new Date(nextTime.getTimeInMillis()).toString());
                loadEpgFromMds(mdsIs, currentTime.getTimeInMillis(), nextTime.getTimeInMillis()).subscribe(
                        () -> {
                        }, throwable ->
                                Log.d(TAG, "loadFullEpgForchannelList: " + throwable.getMessage()));

            }
            // Moves to the next day; the hour fields are set again at the top of the next pass.
            currentTime.add(Calendar.DAY_OF_YEAR, 1);


        }
    }

    public void addStbEvent(JSONObject jsonEvent) {
        try {
            // Set-top box events are keyed by the string form of this SNT triple, not by service
            // id.
            JSONObject jsonChannelSNT = (JSONObject) jsonEvent.get("channelId");
            SNT sntChannel = new SNT(
                    jsonChannelSNT.getInt("s"),
                    jsonChannelSNT.getInt("n"),
                    jsonChannelSNT.getInt("t"));

            EpgEvent event = StbEpgEvent.getEventFromJson(jsonEvent);
            // Events lacking a start or end time are dropped, since ordering and expiry both
            // depend on them.
            if (event == null || event.getStartTime() == null || event.getEndTime() == null) return;
            addEventToCollection(event, _stbEpgData, sntChannel.toString());
            // Debounced, so a burst of pushed events leads to a single notification.
            delayNotifyChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each channel's list is created on first use with a start-time comparator. Returns true only
     * when the event was not already present, judged by equals, so re-sent events neither
     * duplicate nor trigger notifications.
     */
    synchronized private boolean addEventToCollection(EpgEvent event, Map<String, OrderedList<EpgEvent>> evMapList, String channelId) {
        boolean updated = false;
        if (!evMapList.containsKey(channelId)) {
            evMapList.put(channelId, new OrderedList<EpgEvent>(new Comparator<EpgEvent>() {
                @Override
                public int compare(EpgEvent event1, EpgEvent event2) {
                    return (int) (event1.getStartTime() - event2.getStartTime());
                }
            }));
        }

        List<EpgEvent> evlist = evMapList.get(channelId);
        if (evlist.indexOf(event) == -1) {//чтобы не было повтора событий(благодоря корректному equals)

            evlist.add(event);
            updated = true;
        }
        return updated;
    }

    private void notifyChanged() {
        // Runs on whichever thread added the events; listeners first, then the observable.
        for (OnCurrentFollowingChangedListener listener : mListeners)
            listener.onCurrentFollowingChanged();
        connectableEmmiter.onNext(true);
    }

    public void initChangeObservable() {
        // The create lambda runs when publish() connects upstream, so the emitter is assigned by
        // connect() below.
        Observable<Object> epgchangeEmmiterObservable = Observable.create(e -> this.connectableEmmiter = e);
        epgChangedObservable = epgchangeEmmiterObservable.publish();
        epgChangedObservable.connect();
        // Keeps a logging subscriber attached to the published stream.
        epgChangedObservable.subscribe((tick) -> Log.d(TAG, "notifyChanged: EPGUpdated"));
    }

    private void delayNotifyChanged() {
        // Drops any pending message, so calls within 500 ms of each other produce one
        // notification, 500 ms after the last call.
        mHandler.removeMessages(DELAY_NOTIFY_CHANGED);
        mHandler.sendEmptyMessageDelayed(DELAY_NOTIFY_CHANGED, 500);
    }

    void startIntervalCleanEpgEvents() {
    }

    @Override
    public Single<List<EpgEvent>> loadEpg(Channel channel, long fromTimeInMillis, int daysCount) {
        // Only the hour of the requested start is kept: 14:37:12.500 becomes 14:00:00.000, and
        // events ending from 14:00 on are returned from the set-top box read.
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(fromTimeInMillis);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        fromTimeInMillis = currentTime.getTimeInMillis();

        // Passes the current time to the database's clearEpgEvents before the read.
        AppDatabase.Companion.getInstance(App.getContext()).clearEpgEvents(System.currentTimeMillis());

        IChannelsProvider channelsProvider = App.getInstance().getChannelsProvider();
        channelsProvider.getChannelMdsIdByServiceId(channel.getServiceID());
        return loadEpgFromStb(channel, fromTimeInMillis);
    }

    private Single<List<EpgEvent>> loadEpgFromStb(Channel _channel, long fromTimeInMillis) {
        Log.d(TAG, "loadEpgFromStb: ");

        // Never signals an error: a failed command and an empty payload both yield an empty list.
        return Single.create(new SingleOnSubscribe<List<EpgEvent>>() {
            @Override
            public void subscribe(SingleEmitter<List<EpgEvent>> singleEmitter) throws Exception {
                MasterController.getInstance().doReadChannelEpg(_channel, new CommandHandler() {

                    @Override
                    public void OnOk(CommandResult _res) {
                        String data = _res._data;
                        ArrayList<EpgEvent> list;
                        if (!data.isEmpty()) {

                            JSONArray jsa = null;
                            try {
                                jsa = new JSONArray(data);
                            } catch (JSONException e) {
                                Log.d(TAG, "process epg request result", e);
                            }
                            list = StbEpgEvent.JsonArrayToEpgEventList(jsa, App.getContext(), _channel.getServiceID());
                            // Sorted by EpgEvent's natural ordering before filtering.
                            Collections.sort(list);
                        } else {
                            list = new ArrayList<>();
                        }
                        ArrayList<EpgEvent> resultEpgEvent = new ArrayList<>();
                        for (EpgEvent epgEvent:
                                list) {
                            // Keeps events still running at the rounded start or later; an event
                            // from 13:30 to 14:10 survives a 14:00 start.
                            if (epgEvent.getEndTime()>=fromTimeInMillis) resultEpgEvent.add(epgEvent);
                        }

                        singleEmitter.onSuccess(resultEpgEvent);
                    }

                    @Override
                    public void OnError(CommandResult _res) {
                        singleEmitter.onSuccess(new ArrayList<>());

                    }
                });
            }
        });
    }

    private Observable<List<EpgEvent>> loadEpgFromMds(Channel channel, long fromTimeInMillis, int daysCount) {
        Log.d(TAG, "loadEpgFromMds: ");
        IChannelsProvider channelsProvider = App.getInstance().getChannelsProvider();
        String channelId = channelsProvider.getChannelMdsIdByServiceId(channel.getServiceID());
        // Each response is written to the database, then emitted as one list.
        return MDSInteractor.getInstance().getEpgForChannel(channelId, fromTimeInMillis, daysCount).subscribeOn(Schedulers.io()).map(mdsEpgEvents -> {
            Log.d(TAG, "loadEpgFromMds: finished : " + mdsEpgEvents.size());
            AppDatabase.Companion.getInstance(App.getContext()).updateEpg(mdsEpgEvents);
            return new ArrayList<EpgEvent>(mdsEpgEvents);
        }).flatMapSingle(Single::just);
    }

    private Completable loadEpgFromMds(List<Channel> channelList, long fromTimeInMillis, long toTimeMillis) {
        Log.d(TAG, "loadEpgFromMds from: " + fromTimeInMillis + " to " + toTimeMillis);
        HashSet<String> mdsIs;
        IChannelsProvider channelsProvider = App.getInstance().getChannelsProvider();
        String channelId;
        mdsIs = new HashSet<>(channelList.size());
        for (Channel channel : channelList) {
            channelId = channelsProvider.getChannelMdsIdByServiceId(channel.getServiceID());
            if (channelId != null) {
                mdsIs.add(channelId);
            }
        }
        // An empty channel list gives an already-completed Completable; otherwise the work is the
        // same as the set-based overload.
        return channelList.isEmpty() ? Completable.complete() : getFullEpgLoadCompletable(fromTimeInMillis, toTimeMillis, mdsIs);
    }

    private Completable loadEpgFromMds(HashSet<String> mdsIs, long fromTimeInMillis, long toTimeMillis) {
        Log.d(TAG, "loadEpgFromMds: ");
        return getFullEpgLoadCompletable(fromTimeInMillis, toTimeMillis, mdsIs);
    }

    /**
     * Sends one request per MDS id for the UTC window. The pool runs 5 to 10 threads, all expiring
     * after 1 s idle, and queues up to 5000 pending requests. Responses are grouped into batches
     * of up to 200 per-channel lists and flattened. Each batch is written to the database in one
     * updateEpg call, and the Completable finishes once every batch is stored.
     */
    private Completable getFullEpgLoadCompletable(long fromTimeInMillis, long toTimeMillis, HashSet<String> mdsIs) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                5, // corePoolSize
                10, // maximumPoolSize
                1, // keepAliveTime
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(5000)); // workQueue
        executor.allowCoreThreadTimeOut(true);
        // ISO-8601 in UTC, e.g. epoch 0 formats as 1970-01-01T00:00:00Z.
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        sdformat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strDateFrom = sdformat.format(new Date(fromTimeInMillis));
        String strDateTo = sdformat.format(new Date(toTimeMillis));
        return Observable.fromArray(mdsIs.toArray(new String[mdsIs.size()]))
                .flatMap(s -> MDSInteractor.getInstance().getEpgForChannels(s, strDateFrom, strDateTo)
                        .subscribeOn(Schedulers.from(executor))
                ).buffer(200).map(
                        new Function<List<List<RestMdsEpgEvent>>, ArrayList<EpgEvent>>() {
                            @Override
                            public ArrayList<EpgEvent> apply(List<List<RestMdsEpgEvent>> lists) throws Exception {
                                ArrayList<EpgEvent> events = new ArrayList<>();
                                for (List<RestMdsEpgEvent> list : lists) {
                                    events.addAll(list);
                                }
                                return events;
                            }
                        }
                ).flatMapCompletable(restMdsEpgEvents -> Completable.create(CompletableEmitter ->
                        {
                            AppDatabase.Companion.getInstance(App.getContext()).updateEpg(restMdsEpgEvents);
                            CompletableEmitter.onComplete();
                        }
                ));
    }

    public void startIntervalFullEpgUpdate(List<com.zenrorio.helpers.room.Channel> channelList) {
        // The first run waits until four hours after the saved last update. It starts at once if
        // that moment has passed or nothing was saved (default 0). Example: last run 10:00, now
        // 12:30, so it waits 1.5 h, then repeats every 4 h.
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());
        Calendar nextTime = Calendar.getInstance();
        nextTime.setTimeInMillis(SettingsProvider.getInstance().getSettingsPresenter().getLong(EPG_LAST_UPDATE_TIME, 0));
        nextTime.add(Calendar.HOUR_OF_DAY, FULL_EPG_UPDATE_PERIOD_IN_HOURS);
        if (nextTime.getTimeInMillis() - currentTime.getTimeInMillis() < 0)
            timeBeforeFirstFullEpgUpdateStart = 0;
        else
            timeBeforeFirstFullEpgUpdateStart = nextTime.getTimeInMillis() - currentTime.getTimeInMillis();
        Log.d(TAG, "startIntervalFullEpgUpdate: " + timeBeforeFirstFullEpgUpdateStart);
        Observable.timer(timeBeforeFirstFullEpgUpdateStart, TimeUnit.MILLISECONDS)
                .doOnNext(tick -> saveLoadTimeAndStartUpdateFullEpg(channelList))
                .switchMap(tick -> Observable.interval(FULL_EPG_UPDATE_PERIOD_IN_HOURS, TimeUnit.HOURS))
                .subscribe(o -> {
                    saveLoadTimeAndStartUpdateFullEpg(channelList);
                });
    }

    private void saveLoadTimeAndStartUpdateFullEpg(List<com.zenrorio.helpers.room.Channel> channelList) {
        // The time is saved before loading, so a restart during the download still counts this
        // run.
        SettingsProvider.getInstance().getSettingsPresenter().saveLong(EPG_LAST_UPDATE_TIME, System.currentTimeMillis());
        loadFullEpgForchannelList(new ArrayList<>(channelList));
    }

    private class MyHandler extends Handler {

        /**
         * Held weakly so pending delayed messages don't keep the provider alive.
         */
        WeakReference<EpgProvider> mOwner;

        MyHandler(EpgProvider owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            EpgProvider owner = mOwner.get();

            switch (msg.what) {
                case DELAY_NOTIFY_CHANGED:
                    //INFO: на случай если MDS перешел в OFFLINE, мы перекидываем EPG
                    Log.d(TAG, "handleMessage: DELAY_NOTIFY_CHANGED");
                    // Set-top box events are passed to listeners only while MDS is not ONLINE.
                    if (!MDSInteractor.getInstance().getConnectionState().equals(MdsConnectionState.ONLINE)) {
                        owner.notifyChanged();
                    }
                    break;
            }
        }
    }



}
