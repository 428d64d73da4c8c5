/*
 * Gives the app one shared settings store. A singleton provider hands out a single presenter that
 * reads and writes typed values in a private SharedPreferences file, and the public constants
 * serve as keys. Every write uses a fresh editor and commit(), so the value is stored before the
 * method returns. Every access locks on the shared preferences object, so calls from different
 * threads never interleave.
 */
package com.zenrorio.phoenix.providers;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.Nullable;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.StreamingMode;

public class SettingsProvider implements ISettingsProvider {


    public static final String GUIDE_HAVE_BEING_CALLED = "GUIDE_HAVE_BEING_CALLED";
    public static final String SELECTED_RECEVER = "SELECTED_RECEVER";

    public static final String SHOW_ON_START = "SHOW_ON_START";


    public static final String SWITCH_CHANNELS_ON_STB = "SWITCH_CHANNELS_ON_STB";
    public static final String AUTOMATIC_RECEIVER_CONNECTION = "AUTOMATIC_RECEIVER_CONNECTION";

    /**
     * The key is the simple name of the SignalSource class, so renaming that class changes the key
     * and loses the stored value.
     */
    public static final String SELECTED_SIGNAL_SOURCE = SignalSource.class.getSimpleName();


    private static final SettingsProvider instance = new SettingsProvider();
    /**
     * Static and created with the class, so every caller of getSettingsPresenter() shares this one
     * presenter.
     */
    private static ISettingsPresenter settingsPresenter = new SettingsPresenter();


    public static SettingsProvider getInstance() {
        return instance;
    }


    @Override
    public ISettingsPresenter getSettingsPresenter() {
        return settingsPresenter;
    }


    public static class SettingsPresenter implements ISettingsPresenter {


        public static final String PREFS_NAME = "All_Tricolor_Prefs";

        /**
         * Loaded when SettingsPresenter is first initialized, so App.getContext() must already
         * return a context by then. The same object is the lock for every method below.
         */
        private static SharedPreferences settings = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);


        @Override
        public void saveBoolean(String tag, Boolean value) {
            synchronized (settings) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(tag, value);
                editor.commit();
            }
        }

        @Override
        public synchronized Boolean getBoolean(String tag, Boolean defval) {
            synchronized (settings) {
                return settings.getBoolean(tag, defval);
            }
        }

        @Override
        public synchronized void saveSignalSourceEnum(String tag, StreamingMode streamingMode) {
            synchronized (settings) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(SELECTED_SIGNAL_SOURCE, streamingMode.toString());
                editor.commit();
            }
        }

        @Override
        public synchronized StreamingMode getSignalSourceEnum(String tag, StreamingMode defVal) {
            synchronized (settings) {
                String streamingStr = settings.getString(tag, defVal != null ? defVal.toString() : "");
                return StreamingMode.toStreamingMode(streamingStr);
            }
        }

        @Override
        public synchronized void saveInt(String tag, Integer value) {
            synchronized (settings) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt(tag, value);
                editor.commit();
            }
        }

        @Override
        public synchronized Integer getInt(String tag, Integer defval) {
            synchronized (settings) {
                return settings.getInt(tag, defval);
            }
        }

        @Override
        public void removeString(String tag) {
            synchronized (settings) {
                SharedPreferences.Editor editor = settings.edit();
                editor.remove(tag);
                editor.commit();
            }
        }

        @Override
        public void saveString(String tag, String value) {
            synchronized (settings) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(tag, value);
                editor.commit();
            }
        }

        @Override
        public String getString(String tag, @Nullable String defval) {
            synchronized (settings) {
                return settings.getString(tag, defval);
            }
        }

        @Override
        public long getLong(String tag, long defval) {
            synchronized (settings) {
                return settings.getLong(tag, defval);
            }
        }

        @Override
        public void saveLong(String tag, long value) {
            synchronized (settings) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong(tag, value);
                editor.commit();
            }
        }

    }
}
