/*
 * Holds the channel lists received from the receiver, grouped by list name, plus a static flat
 * list of channels with distinct names used for search and counts. parseResponse or
 * parseResponseV10 turns a JSON array into a fresh map, and updateChannels swaps it in only when
 * it differs, then re-resolves the current channel and marks the lists as changed. Observers hear
 * about list changes on the main thread through delayNotifyChannelList, and about a new current
 * channel synchronously from setCurrentChannel. Lookups by list id go through an id-to-name map
 * that is filled only for protocol v12 and v13.
 */
package com.zenrorio.smotritv.receiver;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.RemoteControlApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsRepository {

  /**
   * Static, so every repository instance shares it. Iteration and updates synchronize on the list
   * itself.
   */
  private static ArrayList<Channel> _allChannels = new ArrayList<Channel>();
  /**
   * LinkedHashMap keeps list names in insertion order, and GetCategories returns a copy in that
   * order.
   */
  private Map<String, List<Channel>> _channels = new LinkedHashMap<String, List<Channel>>();
  private Map<String, String> _listIdToName = new HashMap<String, String>();
  private final List<OnChannelsRepositoryChanged> _observers = Collections
      .synchronizedList(new ArrayList<OnChannelsRepositoryChanged>());
  /**
   * Starts true, so the first delayNotifyChannelList call notifies even before any data has been
   * parsed.
   */
  private boolean _channelListChanged = true;

  private Channel _currentChannel = new Channel();

  public void RegisterObserver(OnChannelsRepositoryChanged observer) {

    _observers.add(observer);
  }

  public void UnRegisterObserver(OnChannelsRepositoryChanged observer) {

    _observers.remove(observer);
  }

  public List<String> GetCategories() {

    return new ArrayList<String>(_channels.keySet());
  }

  public List<Channel> GetChannels(String category) {

    return _channels.get(category);
  }

  public ArrayList<Channel> findChannels(String text, boolean onlyStreamable) {

    // The trimmed text is quoted so regex characters match literally, and find() with the
    // surrounding wildcards gives a substring match. For example, " news " becomes "news" and
    // matches "World NEWS" case-insensitively.
    Pattern pat = Pattern.compile(".*" + Pattern.quote(text.trim()) + ".*", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    ArrayList<Channel> res = new ArrayList<Channel>();

    synchronized (_allChannels) {

      for (Channel channel : _allChannels) {

        // With onlyStreamable set, radio channels are excluded even when they are streamable.
        if (pat.matcher(channel.GetName()).find() && (!onlyStreamable || (channel.isStreamingEnable() && !channel.isRadio()))) {

          res.add(channel);
        }
      }
    }

    return res;
  }

  public Channel GetChannelByListIdAndNum(String listId, int channelNumber) {

    // findChannel never returns null, and an empty name marks a miss. On a miss the first channel
    // of the all-TV list is returned if that list exists and is non-empty; otherwise the
    // placeholder is returned.
    Channel ch = findChannel(listId, channelNumber);

    if (ch.GetName().isEmpty()) {
      List<Channel> catTV = getTVChannels();
      if (catTV != null && !catTV.isEmpty()) {
        ch = catTV.get(0);
      }
    }
    
    return ch;
  }

  /**
   * \brief Get channel object (class) from the Channel repository.
   * 
   * @param listName
   *          Name of the Channel list
   * @param number
   *          Channel number inside the list. If more than one channel with the
   *          given number found the method returns the first one.
   * @return Object of the class, or null if nothing found.
   */
  public Channel getChannel(String listName, int number) {

    List<Channel> category = GetChannels(listName);

    if (category != null) {

      for (Channel channel : category) {

        if (channel.GetNumber() == number) {

          return channel;
        }
      }
    }

    return null;
    
  }
  
  public int getChannelCount() {
    return _allChannels.size();
  }

  private void notifyChannelListChanged() {

    // Posting to the main looper makes every onChanged call run on the UI thread, whatever thread
    // called this.
    new Handler(Looper.getMainLooper()).post(new Runnable() {

      @Override
      public void run() {

        for (OnChannelsRepositoryChanged observer : _observers) {

          observer.onChanged();
        }
      }
    });
  }

  /**
   * Shares the instance monitor with updateChannels, so the flag is read and reset atomically.
   * Repeated calls after one update post only one notification.
   */
  public synchronized void delayNotifyChannelList() {
    if ( _channelListChanged ) {
      _channelListChanged = false;
      notifyChannelListChanged();
    }
  }
  
  private void notifyCurrentChannelChanged() {

	// Runs on the caller's thread while holding the observer list's lock, so concurrent register
	// or unregister calls wait until the loop ends.
	synchronized ( _observers ) {
		
	    for ( OnChannelsRepositoryChanged observer : _observers ) {
	      observer.onNewCurrentChannel(_currentChannel);
	    }
	}
  }

  /**
   * Skips a channel whose name is already stored, so a name present in several lists is kept once.
   * For example, the same name in two lists leaves one entry, and getChannelCount counts it once.
   */
  private static void allChannelsAdd(Channel ch) {

    synchronized (_allChannels) {

      for (Channel channel : _allChannels) {

        if (ch.GetName().equals(channel.GetName())) {
          return;
        }
      }

      _allChannels.add(ch);
    }
  }

  private static Map<String, List<Channel>> parseJsonV10(String data) {

    // Seeding with the predefined list names from the resource fixes their order first. Lists
    // found in the JSON but not in the resource are appended after them.
    final Map<String, List<Channel>> channels = getCategoriesMap();

    synchronized (_allChannels) {

      _allChannels.clear();

      try {
        final JSONArray array = new JSONArray(data);

        for (int j = 0; j < array.length(); j++) {
          final JSONObject object = array.getJSONObject(j);

          final String channel_list = object.getString("channelList");
          String channel_name = object.getString("channelName");
          final Integer channel_number = object.getInt("channelNumber");

          // Names are trimmed before storing, so search, name dedupe and empty-name checks ignore
          // surrounding whitespace.
          channel_name = channel_name.trim();

          if (!channels.containsKey(channel_list)) {
            channels.put(channel_list, new ArrayList<Channel>());
          }

          Channel ch = new Channel(channel_list, channel_name, channel_number);
          channels.get(channel_list).add(ch);

          allChannelsAdd(ch);
        }

        // remove empty lists;
        ArrayList<String> emptyChannelLists = new ArrayList<String>();
        // Predefined lists that received no channels are dropped so they don't show up as
        // categories.
        for (String s : channels.keySet()) {
          if (channels.get(s).size() == 0) {
            emptyChannelLists.add(s);
          }
        }

        // Removal runs in a second loop because removing from the map while iterating its key set
        // would throw ConcurrentModificationException.
        for (String el : emptyChannelLists) {
          channels.remove(el);
        }
      } catch (JSONException e) {
        // A malformed array or a missing key yields null, which updateChannels treats as clearing
        // all categories.
        return null;
      }

      return channels;
    }
  }

  // A channel is a radio channel when none of its streams is a video stream.
  private static boolean isRadio(JSONObject channel) {
    // A channel without a "streams" array, or with any other read failure, counts as not radio. An
    // empty streams array counts as radio.
    try
    {
      final JSONArray PIDs = channel.getJSONArray("streams");
      for (int i = 0; i < PIDs.length(); i++)
        if (PIDs.getJSONObject(i).getString("type").equalsIgnoreCase("video"))
          return false;
      return true;
    }
    catch (final Exception e)
    {
      return false;
    }
  }


  private static Map<String, List<Channel>> parseJson(String data) {

    Log.d("CHANNEL_REP", "Channel_json" + data);

    // Lists are created only when their first channel arrives, so unlike the v10 parser no empty
    // lists need removing.
    final Map<String, List<Channel>> channels = new LinkedHashMap<String, List<Channel>>();

    synchronized (_allChannels) {

      _allChannels.clear();
      
      try {
        final JSONArray array = new JSONArray(data);

        for (int j = 0; j < array.length(); j++) {
          final JSONObject object = array.getJSONObject(j);

          final JSONObject channelIdJSO = object.getJSONObject("channelId");
          final Integer s = channelIdJSO.getInt("s");
          final Integer n = channelIdJSO.getInt("n");
          final Integer t = channelIdJSO.getInt("t");

          final String channel_listName = object.getString("channelListName");
          final String channel_listId = object.getString("channelListId");
          String channel_name = object.getString("channelName");
          final Integer channel_number = object.getInt("channelNumber");
          // getBoolean throws when "streamable" is missing, which aborts the whole parse and makes
          // it return null.
          final boolean streamingEnable = object.getBoolean("streamable");
          final boolean isRadio = isRadio(object);
          
          channel_name = channel_name.trim();

          if (!channels.containsKey(channel_listName)) {
            channels.put(channel_listName, new ArrayList<Channel>());
          }

          Channel ch = new Channel(channel_listName, channel_listId, channel_name, channel_number, s, n, t,
              streamingEnable, isRadio);
          channels.get(channel_listName).add(ch);

          allChannelsAdd(ch);
        }
      } catch (JSONException e) {
        return null;
      }

      return channels;
    }
  }

  private static Map<String, List<Channel>> getCategoriesMap() {

    Map<String, List<Channel>> channels = new LinkedHashMap<String, List<Channel>>();

    Resources res = RemoteControlApplication.getContext().getResources();
    // The TypedArray must be recycled after reading, as is done below.
    TypedArray arr = res.obtainTypedArray(R.array.list_names_v10);

    for (int i = 0; i < arr.length(); i++) {
      channels.put(arr.getText(i).toString(), new ArrayList<Channel>());
    }

    arr.recycle();

    return channels;
  }

  public Channel findChannel(String listId, int channelNumber) {

    String listName;
    // The map is filled only for protocol v12 and v13. Otherwise the id is used directly as the
    // list name.
    if (_listIdToName.containsKey(listId)) {

      listName = _listIdToName.get(listId);

    } else {

      listName = listId;
    }

    Channel ch = getChannel(listName, channelNumber);

    // Returns a copy so callers can't change stored channels. A miss gives a placeholder with the
    // resolved list name, the requested number and an empty name.
    return (ch == null) ? new Channel(listName, "", channelNumber) : new Channel(ch);
  }

  public void setCurrentChannel(String listId, int channelNumber) {

    // The current channel is replaced even on a miss, but observers are told only when a named
    // channel was found.
    _currentChannel = findChannel(listId, channelNumber);

    if (!_currentChannel.GetName().isEmpty()) {

      notifyCurrentChannelChanged();
    }
  }

  public Channel getCurrentChannel() {

    return _currentChannel;
  }

  public boolean parseResponseV10(String jsonContent) {

    return updateChannels(parseJsonV10(jsonContent));
  }

  public boolean parseResponse(String jsonContent) {

    return updateChannels(parseJson(jsonContent));
  }

  private synchronized boolean updateChannels(Map<String, List<Channel>> channels) {

    // Null means the parse failed. The categories are cleared, and the change is still flagged and
    // true is returned.
    if (channels == null) {

      _channels.clear();

    } else {

      // Map equality compares the lists element by element with Channel.equals. Identical data
      // therefore returns false without touching the flag or the current channel.
      if (channels.equals(_channels)) {
        return false;
      }

      _channels = channels;

      if (MasterController.getInstance().getProtocolVersion() == ProtocolVersion.v12 || MasterController.getInstance().getProtocolVersion() == ProtocolVersion.v13) {
        _listIdToName.clear();

        for (String name : channels.keySet()) {

          // Each list's id is taken from its first channel.
          _listIdToName.put(channels.get(name).get(0).GetListId(), name);
        }

      }

      // Re-resolves the current channel against the new lists by passing its list name, which
      // findChannel uses as is when it isn't a known id. Observers are notified if the channel is
      // still found.
      setCurrentChannel(_currentChannel.GetList(), _currentChannel.GetNumber());
    }

    _channelListChanged = true;
    
    return true;

  }

  public boolean isEmpty() {

    synchronized (_allChannels) {

      return _allChannels.isEmpty();
    }
  }

  protected List<Channel> getTVChannels() {

    return GetChannels(getTVListName());
  }

  public static String getTVListName() {

    // Returns the name of the list holding all TV channels, read from a string resource;
    // getTVChannels uses it as the category key.
    return RemoteControlApplication.getInstance().getString(R.string.tv_listname_all);
  }

  public Channel validateChannel(Channel channel) {
    if (channel != null) {
      // Looks the channel up in its own list by SNT and returns a copy of the stored one. Without
      // a match, or for null input, the argument is returned unchanged.
      if (_channels.containsKey(channel.GetList())) {
        for (Channel ch : _channels.get(channel.GetList())) {
          if (ch.getSNT().equals(channel.getSNT())) {
            channel = new Channel(ch);
            break;
          }
        }
      }
    }
    return channel;
  }

  public int getStreamableCount() {

    int result = 0;

    synchronized (_allChannels) {

      for (Channel channel : _allChannels) {

        // Streamable radio channels are counted too, unlike in findChannels with onlyStreamable.
        if (channel.isStreamingEnable()) {
          ++result;
        }
      }
    }

    return result;
  }
}
