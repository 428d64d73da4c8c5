/*
 * Keeps a map from receiver name to a user-chosen alias. The map is loaded from a file in the app
 * cache directory when the singleton is created, and is written back only when saveAliases is
 * called. The file holds a JSON array of {key, value} objects, the same text toString produces.
 * addAlias changes only memory, so a new alias is not on disk until saveAliases runs.
 */
package com.zenrorio.phoenix.stb.receiver;

import android.content.Context;
import android.util.Log;

import com.zenrorio.phoenix.App;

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
    /**
     * Created eagerly when the class loads, and the constructor calls App.getInstance(), so the
     * application object must exist before this class is first used.
     */
    public static ReceiverAliasHolder Instance = new ReceiverAliasHolder();

    private static final String KEY = "key";
    private static final String VALUE = "value";
    HashMap<String, String> _aliasMap = new HashMap<>();

    private Context _context;
    private ReceiverAliasHolder() {
        _context = App.getInstance().getApplicationContext();
        loadAliases();
    }

    private void loadAliases() {
        // A missing file leaves the map empty. A malformed file is logged, and any entries read
        // before the failure stay in the map. Lines are joined with no separator before parsing.
        File cacheFile = new File(_context.getCacheDir(), aliasStorageFile);

        StringBuilder text = new StringBuilder();
        try {
            if (cacheFile.exists()) {
                FileReader fr = new FileReader(cacheFile);

                BufferedReader br = new BufferedReader(fr);
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                Log.d("DEBUG", "LOAD SERVICE LIST :" + text.toString());
                JSONArray jsonArray = new JSONArray(text.toString());
                for(int i = 0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    _aliasMap.put(jsonObject.getString(KEY), jsonObject.getString(VALUE));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load receiver aliases", e);
        }
    }

    public void saveAliases() {
        // Replaces the whole file with the current map, and a write failure is only logged.
        File cacheFile = new File(_context.getCacheDir(), aliasStorageFile);

        try {
            FileOutputStream fos = new FileOutputStream(cacheFile);
            fos.write(toString().getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e(TAG, "Failed to save receiver aliases", e);
        }
    }

    @Override
    public String toString() {
        // Entries come out in HashMap iteration order, so their order in the file is not stable.
        JSONArray jsonArray = new JSONArray();
        try {
            for (String key : _aliasMap.keySet()) {
                JSONObject alias = new JSONObject();
                alias.put(KEY, key);
                alias.put(VALUE, _aliasMap.get(key));
                jsonArray.put(alias);
            }
        } catch (JSONException je) {
        }
        return jsonArray.toString();
    }

    public void addAlias(String name, String alias) {
        // Replaces any alias already stored for that name.
        _aliasMap.put(name, alias);
    }

    public String getAlias(String name) {
        // Returns an empty string when the name has no alias, which getUiName treats as "use the
        // raw name".
        if (_aliasMap.containsKey(name)) {
            return _aliasMap.get(name);
        }
        return "";
    }


}
