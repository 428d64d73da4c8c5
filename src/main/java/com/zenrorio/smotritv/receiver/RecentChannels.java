/*
 * Keeps up to MAX_RECENT watched channels, newest first, in one shared instance whose methods all
 * lock it. The list is stored in the settings as a JSON array of listId/number pairs. initRecent
 * turns those pairs back into channels through the channel repository, and updateRecentChannels
 * moves a channel to the front and can save it. getNextRandom picks uniformly among the kept
 * channels.
 */
package com.zenrorio.smotritv.receiver;

import android.util.Log;

import com.zenrorio.smotritv.RemoteControlApplication;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The channels last watched, newest first, kept in the settings; a shake switches to one of them.
public class RecentChannels {

	private static final String TAG = RecentChannels.class.getSimpleName();
	private static final int MAX_RECENT = 10;
	private static final RecentChannels _instance = new RecentChannels();

	private final ArrayList<Channel> _recent = new ArrayList<Channel>();
	private final Random _random = new Random();

	public static RecentChannels getInstance() {
		return _instance;
	}

	// reads the stored list again, keeping the channels the receiver still has
	public synchronized void initRecent() {
		_recent.clear();
		String stored = RemoteControlApplication.getInstance().getRecentChannels();
		if (stored.isEmpty()) {
			return;
		}
		ChannelsRepository repository = MasterController.getInstance().getChannelsRepository();
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); ++i) {
				JSONObject obj = array.getJSONObject(i);
				Channel ch = repository.findChannel(obj.getString("listId"), obj.getInt("number"));
				// Channels with an empty name are skipped. A malformed entry throws JSONException,
				// which ends the loop and keeps the channels read before it.
				if (!ch.GetName().isEmpty()) {
					_recent.add(ch);
				}
			}
		} catch (JSONException e) {
			Log.d(TAG, "initRecent", e);
		}
	}

	public synchronized void saveRecent() {
		JSONArray array = new JSONArray();
		try {
			for (Channel ch : _recent) {
				JSONObject obj = new JSONObject();
				obj.put("listId", ch.GetListId());
				obj.put("number", ch.GetNumber());
				array.put(obj);
			}
		} catch (JSONException e) {
			Log.d(TAG, "saveRecent", e);
		}
		RemoteControlApplication.getInstance().storeRecentChannels(array.toString());
	}

	public synchronized void updateRecentChannels(Channel ch, boolean save) {
		if (ch == null || ch.GetName().isEmpty()) {
			return;
		}
		// Removing first keeps each channel only once, by Channel equality: with the list [B, A],
		// watching A gives [A, B].
		_recent.remove(ch);
		_recent.add(0, ch);
		// Trims from the oldest end until at most MAX_RECENT remain.
		while (_recent.size() > MAX_RECENT) {
			_recent.remove(_recent.size() - 1);
		}
		if (save) {
			saveRecent();
		}
	}

	// a recent channel other than the current one, or null when there is none
	public synchronized Channel getNextRandom() {
		Channel current = MasterController.getInstance().getChannelsRepository().getCurrentChannel();
		ArrayList<Channel> candidates = new ArrayList<Channel>(_recent);
		// The current channel is dropped by equals; a null current matches nothing, because
		// updateRecentChannels never adds null.
		candidates.remove(current);
		return candidates.isEmpty() ? null : candidates.get(_random.nextInt(candidates.size()));
	}

	public synchronized void reset() {
		_recent.clear();
	}
}
