/*
 * Keeps a list of receivers added by hand and persists it across launches. The constructor
 * restores the list from a JSON array stored in private SharedPreferences. addReceiver appends,
 * rewrites the whole array and then notifies the listener. The shared instance comes from
 * getInstance.
 */
package com.zenrorio.phoenix.stb;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.stb.receiver.Receiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ManualReceiverRepository {
    private static final String MANUAL_RECEIVER_REP_PREFS = "ManualReceiverRepository.PREFS";
    private static final String ARG_RECEIVERS = "ManualReceiverRepository.ARG_RECEIVERS";
    private List<Receiver> receivers;

    private static ManualReceiverRepository instance;
    private OnReceiversChangedListener onReceiversChangedListener;

    /**
     * Creates the instance on the first call; the constructor is also public, and each new
     * instance rereads the preferences.
     */
    public static ManualReceiverRepository getInstance() {
        if (instance == null) {
            instance = new ManualReceiverRepository();
        }
        return instance;
    }

    public ManualReceiverRepository() {
        receivers = new ArrayList<>();
        restoreReceivers();
    }

    /**
     * Has no duplicate check, so adding the same receiver twice stores it twice.
     */
    public synchronized void addReceiver(Receiver receiver) {
        receivers.add(receiver);
        saveReceivers();

        if (onReceiversChangedListener != null) {
            onReceiversChangedListener.onReceiverAdded(receiver);
        }
    }

    private void saveReceivers() {
        JSONArray jsArray = new JSONArray();

        for (Receiver receiver : receivers) {
            jsArray.put(receiver.toJSON());
        }

        String savedState = jsArray.toString();

        SharedPreferences preferences = App
                .getContext()
                .getSharedPreferences(MANUAL_RECEIVER_REP_PREFS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(ARG_RECEIVERS, savedState);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    private void restoreReceivers() {
        receivers.clear();
        SharedPreferences preferences = App
                .getContext()
                .getSharedPreferences(MANUAL_RECEIVER_REP_PREFS, Context.MODE_PRIVATE);
        // The empty default means nothing has been saved yet, and the list stays empty.
        String restoredState = preferences.getString(ARG_RECEIVERS, "");

        if (!restoredState.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(restoredState);

                for (int i=0; i<jsonArray.length(); i++) {
                    // A malformed entry throws and stops restoring; receivers parsed before it
                    // stay in the list.
                    receivers.add(new Receiver(jsonArray.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it are saved only on the next
     * addReceiver.
     */
    public List<Receiver> getReceivers() {
        return receivers;
    }

    public interface OnReceiversChangedListener {
        void onReceiverAdded(Receiver receiver);
    }

    public void setOnReceiversChangedListener(OnReceiversChangedListener onReceiversChangedListener) {
        this.onReceiversChangedListener = onReceiversChangedListener;
    }
}
