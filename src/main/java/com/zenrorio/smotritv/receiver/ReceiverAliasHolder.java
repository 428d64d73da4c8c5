/*
 * Keeps a map from string keys to alias strings and saves it as a JSON array of key/value objects
 * in a file under the app cache directory. The single instance is built in a static initializer,
 * which reads the file once. addAlias changes only memory; saveAliases must be called to write the
 * whole map back, replacing the file.
 */
package com.zenrorio.smotritv.receiver;

import android.content.Context;
import android.util.Log;

import com.zenrorio.smotritv.RemoteControlApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverAliasHolder {
    private static final String TAG = "ReceiverAliasHolder";
    private static final String aliasStorageFile = "receiversAliasesListStorage";
    private Context _context;
    HashMap<String, String> _aliasMap = new HashMap<String, String>();

    /**
     * Built when the class loads, so the application instance must already exist, since the
     * constructor reads its context.
     */
    public static ReceiverAliasHolder Instance;
    static
    {
        Instance = new ReceiverAliasHolder();
    }

    private ReceiverAliasHolder() {
        _context = RemoteControlApplication.getInstance().getApplicationContext();
        loadAliases();
    }

    /**
     * Lines are joined without separators before parsing. A missing file leaves the map empty; a
     * parse error keeps the entries read before it and is logged.
     */
    private void loadAliases() {

        File file = new File(_context.getCacheDir(), aliasStorageFile);
        StringBuilder text = new StringBuilder();
        try {
            if (file.exists()) {
                FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                Log.d("DEBUG", "LOAD SERVICE LIST :" + text.toString());
                JSONArray jArray = new JSONArray(text.toString());
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject object = jArray.getJSONObject(i);
                    _aliasMap.put(object.getString(KEY), object.getString(VALUE));
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load receiver aliases", e);
        }
    }

    public void saveAliases() {
        File file = new File(_context.getCacheDir(), aliasStorageFile);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The file holds exactly the JSON from toString. getBytes uses the platform default
            // charset, as FileReader does on load.
            fos.write(this.toString().getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e(TAG, "Failed to save receiver aliases", e);
        }
    }

    @Override
    public String toString() {
        JSONArray array = new JSONArray();

        try {
            for (String key : _aliasMap.keySet()) {
                JSONObject object = new JSONObject();
                object.put(KEY, key);
                object.put(VALUE, _aliasMap.get(key));
                array.put(object);
            }
        } catch (JSONException ex) {

        }

        return array.toString();
    }

    public void addAlias(String key, String value) {
        _aliasMap.put(key, value);
    }

    /**
     * Returns an empty string, not null, for unknown keys.
     */
    public String getAlias(String key) {
        if (_aliasMap.containsKey(key))
            return _aliasMap.get(key);
        else
            return "";
    }


    private static final String KEY = "key";
    private static final String VALUE = "value"; 
}
