/*
 * Keeps the set of favourite service ids in memory and persists it as a JSON array in the
 * app-private file "favorites". The file is read once, in the constructor. After that, each change
 * that alters the set rewrites the whole file. The two public methods are synchronized on the
 * instance.
 */
package com.zenrorio.phoenix;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoriteChannelsManager {
    private static final String FILENAME = "favorites";
    private Context _context;
    /**
     * LinkedHashSet keeps insertion order, so ids are saved in the order they were added, and
     * duplicates are dropped.
     */
    private LinkedHashSet<String> favorites = new LinkedHashSet<>();

    private static FavoriteChannelsManager mInstance;

    public static FavoriteChannelsManager getInstance() {
        if (mInstance == null) mInstance = new FavoriteChannelsManager(App.getContext());
        return mInstance;
    }

    public FavoriteChannelsManager(Context context) {
        _context = context;
        read();
    }

    public synchronized boolean isChannelInFavorites(String serviceId) {
        return favorites.contains(serviceId);
    }

    public synchronized void checkFavoriteChannel(String serviceId, boolean favorite) {
        // add and remove report whether the set changed. Adding an id already present, or removing
        // one that is absent, writes nothing.
        boolean changed = favorite ? favorites.add(serviceId) : favorites.remove(serviceId);
        if (changed)
            save();
    }

    private void save() {
        try {
            // MODE_PRIVATE overwrites the file, so it always holds the full current set.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(_context.openFileOutput(FILENAME, Context.MODE_PRIVATE)));
            bw.write(new JSONArray(favorites).toString());
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void read() {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(_context.openFileInput(FILENAME)));
            StringBuilder stringBuilder = new StringBuilder();
            String str;
            // Lines are joined with no separator before the JSON is parsed.
            while ((str = br.readLine()) != null) {
                stringBuilder.append(str);
            }
            br.close();
            JSONArray favosArr = new JSONArray(stringBuilder.toString());
            for (int i = 0; i < favosArr.length(); i++)
                favorites.add(favosArr.getString(i));
        } catch (FileNotFoundException e) {
            // no favourites saved yet
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
