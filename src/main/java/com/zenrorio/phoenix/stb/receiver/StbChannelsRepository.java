package com.zenrorio.phoenix.stb.receiver;

import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.smotritv.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StbChannelsRepository {
    public final static String TAG = "StbChannelsRepository";
    private final static String GENERAL_CATEGORY = "ТВ";
    private Map<String, List<Channel>>
            _channels = new LinkedHashMap<>();
    private Map<String, String>
            _listIdToName = new HashMap<>();
    private final List<OnStbChannelsRepositoryChanged>
            _observers = Collections.synchronizedList(new ArrayList<OnStbChannelsRepositoryChanged>());
    private boolean _channelListChanged = true;
    /**
     * Static, so every repository instance shares it. It is keyed by service id, and the first
     * channel seen for an id wins.
     */
    private static Map<String, StbChannel> _allChannels = new HashMap<>();
    private StbChannel _currentChannel = new StbChannel();

    private ObservableEmitter channelsChangedObservableEmitter;
    /**
     * The emitter is assigned only when the first subscriber connects, so it stays null until
     * then. publish().refCount() makes every subscriber share that one emitter.
     */
    private Observable channelsChangedObservable =
            Observable.create(observableEmitter -> channelsChangedObservableEmitter = observableEmitter)
                    .publish()
                    .refCount();

    public void registerObserver(OnStbChannelsRepositoryChanged observer) {
        synchronized (_observers) {
            _observers.add(observer);
        }
    }

    public void unRegisterObserver(OnStbChannelsRepositoryChanged observer) {
        synchronized (_observers) {
            _observers.remove(observer);
        }
    }

    public Map<String, List<Channel>> getChannels() {
        return this._channels;
    }

    public List<String> getCategories() {
        return new ArrayList<>(_channels.keySet());
    }

    public Observable<Object> getChannelsChangedObservable() {
        return channelsChangedObservable;
    }

    private List<Channel> getChannels(String category) {
        return this._channels.get(category);
    }

    private Channel getChannel(String listId, int number) {
        List<Channel> category = getChannels(listId);
        if (category == null)
            return null;
        for (Channel ch : category) {
            if (ch.getNumber() != number)
                continue;

            return ch;
        }

        return null;
    }

    /**
     * Notify observers about channel list has changed
     */
    private void notifyChannelListChanged() {
        // Observers are always called on the main thread, even when a parse runs elsewhere.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (_observers) {
                    for (OnStbChannelsRepositoryChanged observer: _observers) {
                        observer.onChanged();
                    }
                    // Null until someone has subscribed to getChannelsChangedObservable.
                    if (channelsChangedObservableEmitter != null) channelsChangedObservableEmitter.onNext(new Object());
                }
            }
        };

        mainHandler.post(myRunnable);
    }
    /**
     * updateChannels never notifies the list observers, so callers must call this after a
     * successful parse.
     */
    public synchronized void delayNotifyChannelList(){
        notifyChannelListChanged();
    }

    /**
     * Notify observers about channel has changed
     */
    private void notifyCurrentChannelChanged() {
        // Unlike the list notification, this runs on the caller's thread.
        synchronized (_observers) {
            for (OnStbChannelsRepositoryChanged observer: _observers) {
                observer.onNewCurrentChannel(_currentChannel);
            }
        }
    }

    private static void allChannelsAdd(StbChannel ch) {
        synchronized (_allChannels) {
            // Channels from the TV list are left out of the service-id index. For a repeated
            // service id, the first channel added is kept.
            if (!ch.getListId().equals(StbChannelsRepository.getTVListName())) {
                String serviceId = ch.getServiceID();
                if (!_allChannels.containsKey(serviceId)) {
                    _allChannels.put(serviceId, ch);
                }
            }
        }
    }

    /**
     * Categories start in the order of the list_names_v10 resource, and lists not in the resource
     * are appended after them. Categories that end up empty are removed. On malformed JSON this
     * returns null, which makes updateChannels clear every category. The static index is cleared
     * before parsing, so it keeps whatever was added before the failure.
     */
    private static Map<String, List<Channel>> parseJsonV10(String data) {
        Map<String, List<Channel>> channels = getCategoriesMap();
        synchronized (_allChannels) {
            _allChannels.clear();
            try {
                JSONArray array = new JSONArray(data);

                for (int j = 0; j < array.length(); j++) {
                    JSONObject object = array.getJSONObject(j);
                    String channel_list = object.getString("channelList");
                    String channel_name = object.getString("channelName");
                    Integer channel_number = object.getInt("channelNumber");
                    channel_name = channel_name.trim();

                    if (!channels.containsKey(channel_list)) {
                        channels.put(channel_list, new ArrayList<Channel>());
                    }
                    StbChannel ch = new StbChannel(channel_list, channel_name, channel_number);
                    channels.get(channel_list).add(ch);
                    StbChannelsRepository.allChannelsAdd(ch);
                }
                List<String> emptyChannelLists = new ArrayList<>();
                for (String s : channels.keySet()) {
                    if (channels.get(s).size() == 0) {
                        emptyChannelLists.add(s);
                    }
                }
                for (String el : emptyChannelLists) {
                    channels.remove(el);
                }

            } catch (JSONException e) {
                channels = null;
            }
            return channels;
        }
    }

    /**
     * True only when "streams" exists and none of its entries has type video, so an empty array
     * counts as radio. A missing or malformed "streams" gives false.
     */
    private static boolean isRadio(final JSONObject channel)
    {
        boolean result = false;

        try {
            JSONArray PIDs;
            PIDs = channel.getJSONArray("streams");

            for(int i = 0 ; i < PIDs.length() ; i++ ) {
                if (PIDs.getJSONObject(i).getString("type").equalsIgnoreCase("video")) {
                    return result;
                }
            }
            result = true;
        } catch (Exception e) { }

        return result;
    }

    /**
     * True when any video stream has codec h265. A video stream without "codec" throws, which ends
     * the scan with false.
     */
    private static boolean isH265(final JSONObject channel)
    {
        boolean result = false;
        try {
            JSONArray PIDs;
            PIDs = channel.getJSONArray("streams");
            for(int i = 0 ; i < PIDs.length() ; i++ ) {
                JSONObject pid = PIDs.getJSONObject(i);

                if (pid.getString("type").equalsIgnoreCase("video")) {
                    if(pid.getString("codec").equalsIgnoreCase("h265")) {
                        result = true;

                        break;
                    }
                }
            }
        } catch (Exception e) { }

        return result;
    }

    /**
     * Lists are keyed by channelListId, in order of first appearance. A list is created only when
     * a channel is added to it, so no list is ever empty. A missing required field on any channel
     * makes the whole result null.
     */
    private static Map<String, List<Channel>> parseJson(String data) {
        Log.d("CHANNEL_REP", "Channel_json" + data);

        boolean isTTVApp = App.getInstance().isModeTv;

        Map<String, List<Channel>> channels = new LinkedHashMap<>();

        synchronized (_allChannels) {
            _allChannels.clear();
            try {
                JSONArray array = new JSONArray(data);

                for (int j = 0; j < array.length(); j++) {
                    JSONObject object = array.getJSONObject(j);
                    JSONObject channelIdJSO = object.getJSONObject("channelId");
                    String channel_name = object.getString("channelName");

                    if(filterChannel(channel_name))
                    {
                        Integer s = channelIdJSO.getInt("s");
                        Integer n = channelIdJSO.getInt("n");
                        Integer t = channelIdJSO.getInt("t");
                        String channel_listName = object.getString("channelListName");
                        String channel_listId = object.getString("channelListId");
                        Integer channel_number = object.getInt("channelNumber");
                        boolean streamingEnable = object.getBoolean("streamable");
                        if (channel_name.contains("ULTRA")) {
                            Log.d("CHANNEL_REP", "ultra channel");
                        }
                        boolean isRadio = isRadio(object);
                        boolean isH265 = isH265(object);

                        channel_name = channel_name.trim();

                        if (!channels.containsKey(channel_listId)) {
                            channels.put(channel_listId, new ArrayList<Channel>());
                        }

                        StbChannel ch = new StbChannel(channel_listName, channel_listId, channel_name, channel_number, s, n, t, streamingEnable, isRadio, isH265);

                        ArrayList<StreamingMode> enabledStreamingModes = new ArrayList<>();

                        // Without "modes", the channel keeps the default modes StbChannel was
                        // constructed with. Unknown mode strings are ignored.
                        if (object.has("modes")) {
                            JSONArray streamingModesArray = object.getJSONArray("modes");

                            for (int i = 0; i < streamingModesArray.length(); i++) {
                                String mode = streamingModesArray.getString(i);

                                switch (mode) {
                                    case "live":
                                        // Live mirroring is not offered in TV mode.
                                        if (!isTTVApp)
                                            enabledStreamingModes.add(StreamingMode.MODE_MIRROR);
                                        break;
                                    case "discrete":
                                        enabledStreamingModes.add(StreamingMode.MODE_INDEPENDENT);
                                        break;
                                }
                            }

                            ch.setEnabledStreamingModes(enabledStreamingModes);
                        }

                        channels.get(channel_listId).add(ch);
                        StbChannelsRepository.allChannelsAdd(ch);
                    }
                }
            }
            catch(JSONException e){
                channels = null;
            }

            return channels;
        }
    }

    /**
     * Returns false, meaning drop the channel, when the name contains any of these substrings. The
     * match is case-sensitive.
     */
    private static boolean filterChannel(String sValueName)
    {
        if((sValueName.contains("UHD")) ||
                (sValueName.contains("C4K360")) ||
                (sValueName.contains("FASHION ONE 4K")) ||
                (sValueName.contains("Russian Extreme Ultra")))
            return false;

        return true;
    }

    private static Map<String, List<Channel>> getCategoriesMap() {
        Map<String, List<Channel>> channels = new LinkedHashMap<>();
        TypedArray arr = App.getContext().getResources().obtainTypedArray(R.array.list_names_v10);
        for (int i = 0; i < arr.length(); i++) {
            channels.put(arr.getText(i).toString(), new ArrayList<Channel>());
        }
        arr.recycle();
        return channels;
    }

    /**
     * Always returns a new object: a copy of the stored channel, or a placeholder with an empty
     * name when the channel is not found.
     */
    public StbChannel findChannel(String listId, int channelNumber) {
        if (_listIdToName.containsKey(listId)) {
            String categoryName = _listIdToName.get(listId);
        }
        StbChannel ch = (StbChannel) getChannel(listId, channelNumber);
        return (ch == null) ? new StbChannel(listId, "", channelNumber) : new StbChannel(ch);
    }

    public void setCurrentChannel(String listId, int channelNumber) {
        _currentChannel = findChannel(listId, channelNumber);
        // An empty name marks the placeholder, so observers hear only about channels that exist.
        if (!_currentChannel.getName().isEmpty()) {
            notifyCurrentChannelChanged();
        }
    }

    String getCurrentChannelServiceId() {
        return _currentChannel.getServiceID();
    }

    public boolean parseResponseV10(String jsonContent) {
        return updateChannels(parseJsonV10(jsonContent));
    }

    public boolean parseResponse(String jsonContent) {
        return updateChannels(parseJson(jsonContent));
    }

    /**
     * Returns false only when the new map equals the current one, in which case nothing changes.
     * Map.equals compares the lists element by element.
     */
    synchronized private boolean updateChannels(Map<String, List<Channel>> channels) {

        if (channels == null) {

            Log.d(TAG, "clear channels");
            _channels.clear();
        } else {
            if (!channels.equals(this._channels)) {
                Log.d(TAG, "add channels +" + channels.size());
                _channels = channels;
            } else {
                return false;
            }
            // The id-to-name table is rebuilt only for protocols v12 and v13. Those maps come from
            // parseJson, whose lists are never empty, so get(0) has an element.
            if (MasterController.getInstance().getProtocolVersion() == ProtocolVersion.v12
                    || MasterController.getInstance().getProtocolVersion() == ProtocolVersion.v13) {
                _listIdToName.clear();
                for (String id : channels.keySet()) {
                    StbChannel channel = (StbChannel) channels.get(id).get(0);
                    _listIdToName.put(id, channel.getListName());
                }
            }

            // Looks the current channel up again so it points at a copy from the new data.
            // Observers are notified if the channel still exists.
            setCurrentChannel(_currentChannel.getListId(), _currentChannel.getNumber());
        }

        return true;
    }

    public boolean isEmpty() {
        synchronized (_allChannels) {
            return _allChannels.isEmpty();
        }
    }

    public static String getTVListName() {
        return App.getInstance().getString(R.string.tv_listname_mobile);
    }

    public static String getRadioListName() {
        return App.getInstance().getString(R.string.radio_listname_mobile);
    }

    public int getStreamableCount() {
        int result = 0;

        // Counts channels that allow whichever streaming mode the receiver currently supports.
        final StreamingMode streamingMode = MasterController.getInstance().isIndependentStreamingAvailable()
                ? StreamingMode.MODE_INDEPENDENT
                : StreamingMode.MODE_MIRROR;

        synchronized (_allChannels) {
            for (StbChannel channel : _allChannels.values()) {
                if (channel.isStreamingModeEnable(streamingMode))
                    result++;
            }
        }

        return result;
    }

    public String getCategoryName(String id) {
        return _listIdToName.get(id);
    }


    /**
     * An StbChannel is returned as it is. Other channels are resolved through the service-id index
     * and yield null when they carry no SNT.
     */
    public StbChannel getStbChannel(Channel channel) {
        if (channel instanceof StbChannel) {
            return (StbChannel) channel;
        }

        if (channel.getSNT() == null)
            return null;

        synchronized (_allChannels) {
            return _allChannels.get(channel.getServiceID());
        }
    }

    public StbChannel getChannel(String serviceId) {
        synchronized (_allChannels) {
            return _allChannels.get(serviceId);
        }
    }

    /**
     * This is the map's live values view, so it reflects later parses.
     */
    public static Collection<StbChannel> getAllChannels() {
        return _allChannels.values();
    }
}
