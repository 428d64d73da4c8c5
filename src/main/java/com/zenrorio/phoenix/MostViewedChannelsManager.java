/*
 * Counts minutes watched per channel key and persists the counts as a JSON array in a private app
 * file. The constructor loads the file once; every addOneMinute updates the in-memory map and
 * rewrites the whole file. getMostViewedChannels returns the keys ordered from most to least
 * watched.
 */
package com.zenrorio.phoenix;

import android.content.Context;

import com.zenrorio.phoenix.stb.receiver.SNT;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MostViewedChannelsManager {
    private static final String FILENAME = "mostViewed";
    private Context _context;
    /**
     * Keeps insertion order, so the file lists channels in the order they were first counted.
     */
    LinkedHashMap<SNT, Integer> minutesOfWatching = new LinkedHashMap<SNT, Integer>();

    private static MostViewedChannelsManager mInstance;

    public static MostViewedChannelsManager getInstance() {
        if (mInstance == null) mInstance = new MostViewedChannelsManager(App.getContext());
        return mInstance;
    }

    public MostViewedChannelsManager(Context context) {
        _context = context;
        // On first run the file does not exist yet; the exception is caught and the map starts
        // empty.
        read();
    }

    /**
     * A new key starts from 0 and becomes 1; a key at 3 becomes 4. The full map is written out on
     * each call.
     */
    public void addOneMinute(SNT snt) {
        int oldChannelMinutes = 0;
        if (minutesOfWatching.containsKey(snt))
            oldChannelMinutes = minutesOfWatching.get(snt);
        oldChannelMinutes++;
        minutesOfWatching.put(snt, oldChannelMinutes);

        save();
    }

    private void save() {
        try {
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(_context.openFileOutput(FILENAME, Context.MODE_PRIVATE)));
            String favosString = getMostViewedJSON();
            bw.write(favosString);
            bw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void read() {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(_context.openFileInput(FILENAME)));
            StringBuilder stringBuilder = new StringBuilder();
            String str;
            // Lines are joined without separators, which JSON parsing tolerates.
            while ((str = br.readLine()) != null) {
                stringBuilder.append(str);
            }
            parseMostViewedJSON(stringBuilder.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getMostViewedJSON() {
        // Each entry becomes an object such as {"snt-s":1,"snt-n":2,"snt-t":3,"val":5}, holding
        // the key's three fields and its minute count.
        String favosString = null;
        try {
            JSONArray favosJSON = new JSONArray();
            for (SNT channelId : minutesOfWatching.keySet()) {
                JSONObject channel = new JSONObject();
                channel.put("snt-s", channelId._s);
                channel.put("snt-n", channelId._n);
                channel.put("snt-t", channelId._t);
                channel.put("val", minutesOfWatching.get(channelId));
                favosJSON.put(channel);
            }
            favosString = favosJSON.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return favosString;
    }

    private void parseMostViewedJSON(String savedFavosString) {
        // Cleared first, so a parse error part-way leaves only the entries read before it.
        minutesOfWatching.clear();
        try {
            JSONArray favosArr = new JSONArray(savedFavosString);
            for (int i = 0; i < favosArr.length(); i++) {
                JSONObject channel = favosArr.getJSONObject(i);
                int s = channel.getInt("snt-s");
                int n = channel.getInt("snt-n");
                int t = channel.getInt("snt-t");
                int val = channel.getInt("val");
                minutesOfWatching.put(new SNT(s, n, t), val);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorting goes through a TreeMap whose comparator orders by descending minutes; with counts 5,
     * 9 and 2 the result is 9, 5, 2. Among equal counts, the key inserted later comes first.
     */
    public ArrayList<SNT> getMostViewedChannels() {
        ValueComparator bvc = new ValueComparator(minutesOfWatching);
        TreeMap<SNT, Integer> sorted_map = new TreeMap<SNT, Integer>(bvc);
        sorted_map.putAll(minutesOfWatching);
        ArrayList<SNT> channels = new ArrayList<>(sorted_map.size());
        for (Map.Entry<SNT, Integer> entry : sorted_map.entrySet()) {
            channels.add(entry.getKey());
        }
        return channels;
    }

    class ValueComparator implements Comparator {

        Map<SNT, Integer> base;

        public ValueComparator(Map<SNT, Integer> base) {
            this.base = base;
        }

        public int compare(Object a, Object b) {

            // Both keys always come from base, so neither lookup is null here.
            if ((Integer) base.get(a) >= (Integer) base.get(b)) {
                return -1;
            } else {
                return 1;
            } // returning 0 would merge keys
        }
    }
}
