/*
 * Sets up process-wide state and services when the app starts. onCreate stores the static
 * instance, decides whether the device is in TV UI mode, and starts the MDS interactor, the
 * channel provider and the EPG change stream. It also subscribes to the receiver connection-state
 * stream and registers the lifecycle handler that drives bCurrentState. Receiver configuration and
 * the last video ratio are kept in one private SharedPreferences file. startLoadMdsData chains a
 * channel restore into loading current and following EPG events, then starts periodic full EPG
 * updates.
 */
package com.zenrorio.phoenix;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zenrorio.helpers.room.AppDatabase;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.providers.EpgProvider;
import com.zenrorio.phoenix.providers.IEpgProvider;
import com.zenrorio.phoenix.providers.SettingsProvider;
import com.zenrorio.phoenix.providers.channels.ChannelsProvider;
import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.phoenix.stb.mdns.ReceiverRepository;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix.stb.receiver.ReceiverState;
import com.zenrorio.smotritv.R;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class App extends MultiDexApplication implements
        ActivityLifecycleHandler.LifecycleListener {
    public static final String TAG = "App";
    /**
     * Defaults to true and is overwritten in onCreate only when the UiModeManager service is
     * available.
     */
    public Boolean isModeTv = true;

    /**
     * Set by streamingModeSelected, and cleared by resetStreamingModeSelected or by the receiver
     * reporting ONLINE.
     */
    private boolean isStreamingModeSelected = false;

    final static public String OptVideoRatio = "lastVideoRatio";
    /**
     * True from onApplicationResumed until the next pause or stop callback from
     * ActivityLifecycleHandler.
     */
    public static Boolean bCurrentState = false;
    private ChannelsProvider channelsProvider = new ChannelsProvider();
    private EpgProvider _epgProvider = new EpgProvider();
    private Tracker mTracker;
    private ReceiverRepository receiverRepository;
    /**
     * Assigned at the start of onCreate; getInstance and getContext return null before that.
     */
    private static App instance;


    public static App getInstance() {
        return instance;
    }

    public static App getContext() {
        return instance;
    }

    public Boolean getModeTv() {
        return isModeTv;
    }

    /**
     * Called for every state from MasterController's connection stream; only ONLINE changes
     * anything.
     */
    public void onConnectionStatusChanged(ReceiverState state) {
        if (state == ReceiverState.ONLINE) {
            isStreamingModeSelected = false;
        }
    }

    public boolean isStreamingModeSelected() {
        return isStreamingModeSelected;
    }

    public void resetStreamingModeSelected() {
        isStreamingModeSelected = false;
    }

    public void streamingModeSelected() {
        isStreamingModeSelected = true;
    }

    @Override
    public void onCreate() {
        // Assigned before the provider setup below, so getInstance already returns this object
        // while that setup runs.
        instance = this;
        super.onCreate();

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager != null) {
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                isModeTv = true;
            } else {
                isModeTv = false;
            }
        }

        SettingsProvider settingsProvider = new SettingsProvider();
        // The flag is reset to false on every process start.
        settingsProvider.getSettingsPresenter().saveBoolean("GUIDE_HAVE_BEING_CALLED", false);

        // The interactor is initialised before its periodic connection updating starts.
        MDSInteractor.getInstance().init();
        MDSInteractor.getInstance().startConnectionUpdating();
        channelsProvider.init();
        _epgProvider.initChangeObservable();

        // The subscription is held for the whole process lifetime and routes each state to
        // onConnectionStatusChanged.
        MasterController.getInstance().getStbConnectionStateObservable().subscribe(this::onConnectionStatusChanged);

        registerActivityLifecycleCallbacks(new ActivityLifecycleHandler(this));
    }

    //
    // Preference related service definitions
    //
    public static final String PreferenceName = "serviceInfo";
    public static final String OptReceiverCfg = "receiverCfg";

    /**
     * All preference helpers in this class read and write the same private "serviceInfo" file.
     */
    protected SharedPreferences getSetting() {
        return getSharedPreferences(App.PreferenceName, Context.MODE_PRIVATE);
    }

    public void saveReceiverInfo(Receiver info) {
        SharedPreferences settings = getSetting();
        SharedPreferences.Editor editor = settings.edit();
        // A null receiver is stored as an empty string rather than removing the key.
        editor.putString(OptReceiverCfg, info != null ? info.toJSON().toString() : "");
        editor.apply();
    }

    public Receiver loadReceiverInfo() {
        // Returns whatever Receiver.fromJson makes of the stored string, or of "" when nothing was
        // saved.
        return Receiver.fromJson(getSetting().getString(OptReceiverCfg, ""));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here loads the secondary dex files before onCreate runs.
        MultiDex.install(this);
    }

    public void setLastVideoRatio(String videoRatio) {
        SharedPreferences.Editor editor = getSetting().edit();
        editor.putString(OptVideoRatio, videoRatio);
        editor.apply();
    }

    public String getLastVideoRatio(String defValue) {
        return getSetting().getString(OptVideoRatio, defValue);
    }

    /**
     * Gets the default {@link Tracker} for this application.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker1);
        }
        return mTracker;
    }

    /**
     * Returned by getStbOkHttpClient, allowing 8 seconds to connect and 20 seconds per read.
     */
    private OkHttpClient stbOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    public void startLoadMdsData() {
        Log.d(TAG, "startLoadMdsData: ");
        // EPG loading starts only after restoreChannels completes successfully.
        channelsProvider.restoreChannels().subscribe(() -> {
            Log.d(TAG, "startLoadMdsData: load current following");
            _epgProvider.loadCurrentFollowing();
            // Reads the stored channel list from Room on a new thread and hands each emitted list
            // to the periodic full EPG update.
            AppDatabase.Companion.getInstance(getContext()).channelDao().getAll().subscribeOn(Schedulers.newThread())
                .subscribe(channels -> {
                    _epgProvider.startIntervalFullEpgUpdate(channels);
                }, throwable -> Log.d(TAG, "startLoadMdsData: " + throwable.getMessage()));
        }, throwable -> {
            // RuntimeExceptions are rethrown from the error callback; any other failure is only
            // logged.
            if (throwable instanceof RuntimeException) {
                throw (RuntimeException) throwable;
            } else {
                Log.d(TAG, "load Channels and CurrentFollowing: " + throwable.getMessage());
            }
        });
    }

    public IChannelsProvider getChannelsProvider() {
        return channelsProvider;
    }

    public IEpgProvider getEpgProvider() {
        return _epgProvider;
    }

    public OkHttpClient getStbOkHttpClient() {
        return stbOkHttpClient;
    }

    @Override
    public void onApplicationStarted() {

    }

    @Override
    public void onApplicationStopped() {
        // Paused and stopped both mark the app as not in the foreground.
        bCurrentState = false;
    }

    @Override
    public void onApplicationPaused() {
        bCurrentState = false;
    }

    @Override
    public void onApplicationResumed() {
        bCurrentState = true;
    }
}
