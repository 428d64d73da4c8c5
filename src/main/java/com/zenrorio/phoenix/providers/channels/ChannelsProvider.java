/*
 * Builds the app's channel lineup by pairing categories and channels from the MDS service with
 * matching receiver channels from StbChannelsRepository, wrapping each pair in a HybridChannel.
 * Categories come either from the local database (restoreChannels) or from a fresh MDS fetch
 * (loadChannels). compareLists stores a fetch and rebuilds the lineup only when it differs from
 * the cached copy, and createChannelsCollection fills the category, service-id and id-mapping
 * maps. Until MDS data is applied, the getters fall back to the receiver repository. Rebuilds are
 * announced on a hot observable whose emitter exists only after init() connects it.
 */
package com.zenrorio.phoenix.providers.channels;

import android.util.Log;

import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.helpers.SignalStatusHelper;
import com.zenrorio.helpers.room.AppDatabase;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.mds_api.Models.Category;
import com.zenrorio.phoenix.mds_api.Models.MdsChannel;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.SNT;
import com.zenrorio.phoenix.stb.receiver.StbChannel;
import com.zenrorio.phoenix.stb.receiver.StbChannelsRepository;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ChannelsProvider implements IChannelsProvider {
    public static final String TAG = ChannelsProvider.class.getSimpleName();
    /**
     * Maps each category id to its channels, in the order the categories were added after sorting
     * by position.
     */
    private Map<String, List<Channel>> _channels = new LinkedHashMap<>();
    private Map<String, Category> _categories = new LinkedHashMap<>();
    private StbChannelsRepository stbChannelsProvider = MasterController.getInstance().getChannelsRepository();
    private ObservableEmitter channelsChangedObservableEmitter;
    /**
     * Maps each service id to its channel across all categories. Rebuilds and searches also use
     * this map as their lock.
     */
    private Map<String, Channel> _allChannels = new HashMap<>();
    /**
     * Maps MDS id to service id, and idByserviceId holds the reverse. createChannelsCollection
     * clears both and refills them on every rebuild.
     */
    private HashMap<String, String> serviceIdByID = new HashMap<>();
    private HashMap<String, String> idByserviceId = new HashMap<>();
    private boolean restoreIsEmpty = true;
    /**
     * publish() makes this observable hot. The create lambda runs, and sets the emitter field,
     * only when init() calls connect(). Until then the emitter is null and any onNext call fails.
     */
    private ConnectableObservable channelsChangedObservable = Observable.create(observableEmitter -> {
        channelsChangedObservableEmitter = observableEmitter;
    }).publish();


    /**
     * Holds the category list last passed to createChannelsCollection. Null means no MDS data has
     * been applied yet, which is how init() and loadChannels tell the two states apart.
     */
    private List<Category> originalMdsCategories;

    /**
     * Ranks two candidates that share a content id. When the receiver is connected, a channel
     * supporting the best available mode (independent if offered, otherwise mirror) ranks above
     * one that does not. When disconnected, every pair compares as 0, so the first channel seen
     * for a content id is kept.
     */
    private Comparator<HybridChannel> channelsComparator = new Comparator<HybridChannel>() {
        @Override
        public int compare(HybridChannel current, HybridChannel present) {
            int result = 0;
            //выбираем лучший канал для просмотра
            if (MasterController.getInstance().isConnected()) {
                StreamingMode bestMode = MasterController.getInstance().isIndependentStreamingAvailable() ? StreamingMode.MODE_INDEPENDENT : StreamingMode.MODE_MIRROR;
                result = compareBooleans(current.isStreamingModeEnable(bestMode), present.isStreamingModeEnable(bestMode));
            }
            return result;
        }
    };


    /**
     * Uses the MDS-based map and falls back to the receiver's own channel map while no MDS
     * categories are applied.
     */
    private Map<String, List<Channel>> getChannelsMap() {
        return (!_channels.isEmpty() ? _channels : stbChannelsProvider.getChannels());
    }

    @Override
    public String getCategoryName(String categoryId) {
        String categoryName;
        // With no MDS categories, the receiver repository supplies the name. Once MDS categories
        // exist, an unknown id yields an empty string.
        if (_categories.isEmpty()) {
            categoryName = stbChannelsProvider.getCategoryName(categoryId);
        } else {
            if (!_categories.containsKey(categoryId))
                return "";
            categoryName = _categories.get(categoryId).getName();
        }
        return categoryName;
    }

    @Override
    public StbChannel getStbChannel(Channel channel) {
        return stbChannelsProvider.getStbChannel(channel);
    }

    @Override
    public Observable getChannelsChangedObservable() {
        return channelsChangedObservable;
    }

    @Override
    public List<String> getCategories() {
        List<String> result;
        if (_categories.isEmpty())
            result = stbChannelsProvider.getCategories();
        else
            result = new ArrayList<>(_categories.keySet());
        return result;
    }


    /**
     * Connecting starts the hot observable and captures its emitter, so init() must run before any
     * load. The status callback triggers a load whenever its second value is true and no MDS
     * categories have been applied. Errors from that load are only logged.
     */
    public void init() {
        channelsChangedObservable.connect();
        SignalStatusHelper.getInstance().subScribeToStatusObservable(data -> {
            Log.d(TAG, "load channels via callback: ");
            if (data.second && originalMdsCategories == null)
                loadChannels().subscribe(() -> {}, error -> Log.d(TAG, "load channels via callback: " + error.toString()));
        });

    }

    /**
     * When MDS is online, categories cached in the database are applied first (if there are any),
     * so a lineup exists before the network answers; loadChannels then fetches fresh data.
     * Offline, only loadChannels runs. Nothing happens until the returned Completable is
     * subscribed.
     */
    public Completable restoreChannels() {
        MdsConnectionState mdsConnectionState = MDSInteractor.getInstance().getConnectionState();
        if (mdsConnectionState.equals(MdsConnectionState.ONLINE)) {
            return AppDatabase.Companion.getInstance(App.getContext()).categoryChannelJoinDao().getCategoryesWithChannels().
                    flatMapCompletable((rawJoinEntity -> {
                        return (completableEmitter) -> {
                            Log.d(TAG, "restoreChannels: ");
                            restoreIsEmpty = rawJoinEntity.isEmpty();
                            if (!restoreIsEmpty) {
                                Log.d(TAG, "subscribeActual: " + rawJoinEntity.size());
                                createChannelsCollection(new ArrayList<>(rawJoinEntity));
                                updateContentStatuses();
                            }
                            completableEmitter.onComplete();
                        };
                    })).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.computation()).andThen(loadChannels());
        }
        return loadChannels();
    }

    @Override
    public String getCategoryKey(String categoryName) {
        // Goes through the app-wide provider rather than this instance. It returns the first
        // category, in list order, whose name contains categoryName, for example "Sport" matches
        // "Sport HD", or an empty string if none does.
        List<String> list = App.getInstance().getChannelsProvider().getCategories();
        for (String category : list) {
            String name = App.getInstance().getChannelsProvider().getCategoryName(category);
            if (name != null && name.contains(categoryName)) {
                return category;
            }
        }
        return "";
    }


    /**
     * Checks whether the fetched categories differ from those stored in the database. An empty
     * list on either side, a different category count, or a different channel count in any
     * category counts as a change. Only a change rewrites the database and rebuilds the lineup;
     * the observer is completed in both cases.
     */
    private void compareLists(List<Category> newValue, CompletableObserver completableEmitter) {
        final long startTime = System.currentTimeMillis();
        AppDatabase.Companion.getInstance(App.getContext()).categoryChannelJoinDao().getCategoryesWithChannels().
                map(currentValue -> {
                    // Example: 5 stored categories against 6 fetched returns true at once, without
                    // comparing any channels.
                    boolean isDifferent = currentValue.isEmpty() || newValue.isEmpty() || currentValue.size() != newValue.size();
                    if (isDifferent)
                        return true;
                    for (int i = 0; i < currentValue.size(); i++) {
                        List<MdsChannel> currentChannels = currentValue.get(i).getChannels();
                        for (int j = 0; j < currentChannels.size(); j++) {
                            if (newValue.get(i).getChannels().size() != currentChannels.size())
                                return true;
                            isDifferent = !currentChannels.get(j).getId().equals(newValue.get(i).getChannels().get(j).getId());
                        }
                    }
                    return isDifferent;
                }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isDifferent) throws Exception {
                if (isDifferent) {
                    updateDatabaseChannels(newValue);
                    createChannelsCollection(newValue);
                    updateContentStatuses();
                }
                completableEmitter.onComplete();
                Log.d(TAG, "compareLists: finished for: " + (System.currentTimeMillis() - startTime));
            }
        });

    }


    /**
     * Each subscription starts a new MDS fetch on the io scheduler and completes only when
     * compareLists finishes; fetch errors go to the observer. Independently of the fetch, it
     * announces a change right away if the receiver already has channels. It also subscribes to
     * the receiver's change stream, so every subscription adds one more listener that rebuilds
     * from the last MDS categories and emits a change.
     */
    public Completable loadChannels() {
        Log.d(TAG, "loadChannels: ");
        return new Completable() {
            @Override
            protected void subscribeActual(CompletableObserver completableEmitter) {
                MDSInteractor.getInstance().loadCategoriesWithChannels().subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).subscribe((value) -> {
                    Log.d(TAG, "load mds Channels: ");
                    compareLists((List<Category>) value, completableEmitter);
                }, error -> {
                    Log.d(TAG, "loadChannels: " + error.toString());
                    completableEmitter.onError(error);
                }, () -> {
                });
                // если в потоке конвертации каналов возникли изменения, отреагировать
                Collection<List<Channel>> channels = stbChannelsProvider.getChannels().values();
                if (channels.size() != 0) {
                    if (originalMdsCategories != null) {
                        createChannelsCollection(originalMdsCategories);
                        Log.d(TAG, "channelsChangedObservableEmitter loadChannels subscribeActual: originalMdsCategories != null");
                        channelsChangedObservableEmitter.onNext(new Object());
                    } else {
                        Log.d(TAG, "channelsChangedObservableEmitter loadChannels subscribeActual: originalMdsCategories == null");
                        channelsChangedObservableEmitter.onNext(new Object());
                    }
                }
                stbChannelsProvider.getChannelsChangedObservable().observeOn(Schedulers.computation()).subscribe(observer -> {
                    Log.d(TAG, "load stb Channels: ");
                    if (originalMdsCategories != null) {
                        createChannelsCollection(originalMdsCategories);
                        Log.d(TAG, "channelsChangedObservableEmitter loadChannels subscribeActual: originalMdsCategories != null");
                    } else if (channelsChangedObservableEmitter != null) {
                        Log.d(TAG, "channelsChangedObservableEmitter loadChannels subscribeActual: originalMdsCategories == null");
                    }
                    channelsChangedObservableEmitter.onNext(new Object());
                });
            }
        };
    }

    private void updateContentStatuses() {
        synchronized (_allChannels) {
            for (List<Channel> channelList : _channels.values()) {
                for (Channel channel : channelList) {
                    if (channel.isStreamingModeEnable(StreamingMode.MODE_OTT)) {
                        MdsChannel mdsChannel = ((HybridChannel) channel).mdsChannel;
                        String contentId = mdsChannel.getContentId();
                        if (contentId != null)
                            contentId.replace("-", "");
                    }
                }
            }
        }
        // Announces the rebuilt lineup, which relies on init() having set the emitter.
        channelsChangedObservableEmitter.onNext(new Object());
    }

    /**
     * The names are read once, when the enum is first used. ALL uses a fixed literal, while the
     * others come from string resources.
     */
    public enum CATEGORIES {
        ALL("Все"),
        RECOMMENDATION(ResourceHelper.getString(com.zenrorio.smotritv.R.string.recomm_list_recommended)),
        POPULAR(ResourceHelper.getString(com.zenrorio.smotritv.R.string.recomm_list_popular));

        private String name;

        CATEGORIES(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }


    }

    private void updateDatabaseChannels(List<Category> newValues) {
        // The first category's channel count is logged only for a non-empty list, which avoids
        // calling get(0) on an empty one.
        Log.d(TAG, "updateDatabaseChannels: " + newValues.size() + " channels size: " + (newValues.size() != 0 ? newValues.get(0).getChannels().size() : ""));
        AppDatabase database = AppDatabase.Companion.getInstance(App.getContext());
        database.updateCategoriesWithChannels(newValues);
    }

    /**
     * Never returns null: an unknown category id gives a new empty list. A known id returns the
     * stored list itself, so changing that list changes the provider's data.
     */
    @Override
    public List<Channel> getChannels(String catrgoryId) {
        List<Channel> result = getChannelsMap().get(catrgoryId);
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Maps the service id to its MDS id and parses it as an int, so a channel with no mapping or a
     * non-numeric id throws NumberFormatException. The database query takes the first category key
     * as its second argument and is waited on with blockingGet(), so the calling thread stalls
     * until the query returns.
     */
    @Override
    public String getChannelCategoryId(Channel channel) {
        AppDatabase database = AppDatabase.Companion.getInstance(App.getContext());
        String serviceId = getChannelMdsIdByServiceId(channel.getServiceID());
        int id = Integer.parseInt(serviceId);
        return database.channelDao().getCategoryForChannel(
                id, App.getInstance().getChannelsProvider().getCategories().get(0)).subscribeOn(Schedulers.computation()).map(Object::toString).blockingGet();
    }

    @Override
    public boolean isEmpty() {
        return getChannelsMap().isEmpty();
    }


    /**
     * Searches the MDS channels, or the receiver's channels when none are applied. The trimmed
     * text is quoted, so characters like "+" match literally, and case is ignored: "  news " finds
     * "World News". A null mode accepts every channel.
     */
    @Override
    public ArrayList<Channel> findChannels(String searchName, StreamingMode forStreamingMode) {
        Collection<? extends Channel> channels = _allChannels.isEmpty() ? StbChannelsRepository.getAllChannels() : _allChannels.values();
        Pattern pat = Pattern.compile(".*" + Pattern.quote(searchName.trim()) + ".*", Pattern.CASE_INSENSITIVE);
        ArrayList<Channel> res = new ArrayList<>();
        synchronized (channels) {
            for (Channel ch : channels) {
                if (pat.matcher(ch.getName()).find() && (forStreamingMode == null || ch.isStreamingModeEnable(forStreamingMode)))
                    res.add(ch);
            }
        }
        return res;
    }

    @Override
    public String getChannelServiceIdByMdsId(String mdsId) {
        // Returns null for an unknown MDS id; the next method does the same for an unknown service
        // id.
        String mrl = serviceIdByID.get(mdsId);
        return mrl;
    }

    @Override
    public String getChannelMdsIdByServiceId(String serviceId) {
        String mrl = idByserviceId.get(serviceId);
        return mrl;
    }


    /**
     * Rebuilds the lineup from the given categories, sorting them in place by position and keeping
     * them as originalMdsCategories. Within a category, channels that share a content id (or the
     * SNT text when the content id is empty) collapse to one. _channels and _allChannels are
     * overwritten key by key, not cleared.
     */
    private synchronized void createChannelsCollection(List<Category> mdsCategories) {
        Log.d(TAG, "createChannelsCollection: ");
        LinkedHashMap<String, HybridChannel> channelsByContent = null;
        originalMdsCategories = mdsCategories;

        serviceIdByID.clear();
        idByserviceId.clear();
        synchronized (_categories) {
            _categories.clear();
        }
        synchronized (_allChannels) {

            Collections.sort(mdsCategories, (lhs, rhs) -> lhs.getPosition() - rhs.getPosition());

            for (Category mdsCategory : mdsCategories) {
                _categories.put(mdsCategory.getId(), mdsCategory);
                channelsByContent = new LinkedHashMap<>();
                HybridChannel channel;
                StbChannel stbChannel;
                for (MdsChannel mdsChannel : mdsCategory.getChannels()) {
                    stbChannel = null;
                    SNT snt = mdsChannel.getSNT();
                    if (snt != null)
                        stbChannel = stbChannelsProvider.getChannel(snt.toString());
                    channel = new HybridChannel(mdsChannel, stbChannel, mdsCategory.getId());

                    String contentId = mdsChannel.getContentId();
                    if (contentId == null || contentId.isEmpty())
                        contentId = mdsChannel.getSNT().toString();
                    // A later duplicate replaces the kept channel only if the comparator ranks it
                    // strictly higher. Example: with the receiver connected and independent
                    // streaming offered, an earlier channel lacking that mode is replaced by a
                    // later one that has it, while the reverse order keeps the first.
                    if (channelsByContent.containsKey(contentId) && channelsComparator.compare(channel, channelsByContent.get(contentId)) <= 0)
                        continue;
                    channelsByContent.put(contentId, channel);
                }

                List<Channel> channelList = new ArrayList<>(channelsByContent.values());

                for (Channel c : channelList) {
                    HybridChannel mdsCha = (HybridChannel) c;
                    _allChannels.put(mdsCha.getServiceID(), mdsCha);
                    serviceIdByID.put(mdsCha.getMdsId(), mdsCha.getServiceID());
                    idByserviceId.put(mdsCha.getServiceID(), mdsCha.getMdsId());
                }

                _channels.put(mdsCategory.getId(), channelList);
            }
        }

    }

    /**
     * Orders true above false: (true, false) gives 1, (false, true) gives -1, and equal values
     * give 0.
     */
    private int compareBooleans(boolean A, boolean B) {
        if (A == B)
            return 0;
        else if (A && !B)
            return 1;
        else
            return -1;
    }

    @Override
    public Channel getChannel(String serviceId) {
        // Falls back to the receiver repository while no MDS channels are applied. Otherwise, an
        // unknown service id gives null.
        return _allChannels.isEmpty() ? stbChannelsProvider.getChannel(serviceId) : _allChannels.get(serviceId);
    }

}
