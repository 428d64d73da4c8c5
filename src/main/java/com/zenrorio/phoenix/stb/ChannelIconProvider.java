package com.zenrorio.phoenix.stb;

import android.net.Uri;
import android.util.Log;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ChannelIconProvider {

    private static final String TAG = "CHANNEL_ICON_PROVIDER";
    private static final String _androidAssets = "file:///android_asset/";
    protected static final String _archSubFolder = "icons/";
    protected static final String _jsonDescriptionFile = "icons.json";

    protected HashMap<String, String> _iconsCache = new HashMap<>();

    public ChannelIconProvider() {
        loadChannelNamesToFileMap();
    }

    public Uri getBitmapForChannel(Channel channel) {

        // Spaces are removed and the name is lowercased, so "Sport 1" becomes "sport1". Keys are
        // stored as written in the JSON, so only lowercase keys without spaces match.
        String alias = channel.getName().replaceAll(" ", "").toLowerCase();
        return Uri.parse(_androidAssets + _archSubFolder + _iconsCache.get(alias));
    }



    public static ChannelIconProvider getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }


    private void loadChannelNamesToFileMap() {
        try {
            _iconsCache.clear();

            String data = loadJSONFromAsset(_jsonDescriptionFile);
            JSONObject json = new JSONObject(data);
            Iterator<?> i = json.keys();
            while (i.hasNext()) {
                String channel = (String) i.next();
                JSONObject channelConfig = json.getJSONObject(channel);

                // An entry without source_short throws, which ends the loop and keeps earlier
                // entries.
                String source = channelConfig.getString("source_short");
                _iconsCache.put(channel, source);
            }

            } catch (Exception e) {
            Log.e(TAG, "loadChannelNameToFileMap", e);
        }
    }

    /**
     * Returns UTF-8 text, or null on IOException; the loader's JSONObject constructor then fails
     * and the error is logged.
     */
    public String loadJSONFromAsset(String fileName) {
        String json = null;
        try {

            InputStream is = App.getInstance().getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }



    public static class SingletonHolder {
        public static final ChannelIconProvider HOLDER_INSTANCE = new ChannelIconProvider();

    }

}
