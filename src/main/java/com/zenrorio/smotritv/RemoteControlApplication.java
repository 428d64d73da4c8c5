/*
 * Sets up the app-wide state at start: it keeps a static reference to itself, creates the shared
 * MasterController and registers a screen on/off receiver that pauses or resumes the controller's
 * thread. It also starts a Timer that purges old EPG entries every three hours. It compares the
 * stored version code with the installed one and wipes the app's data directory when they differ,
 * then records the new code. Most other methods are thin readers and writers over one private
 * SharedPreferences file. The rest launch the EPG screen, build share intents, check whether
 * streaming is possible and apply the icon font.
 */
package com.zenrorio.smotritv;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorio.smotritv.mdns.ServiceInfo;
import com.zenrorio.smotritv.provider.ReceiverContentProviderHelper;
import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.smotritv.receiver.RecentChannels;
import com.zenrorio.smotritv.util.TimeUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RemoteControlApplication extends Application {
	public static final String TAG = "ControlApp";
	public static final String PreferenceName = "serviceInfo"; 
	protected BroadcastReceiver _br;
	public static final String OptReceiverCfg = "receiverCfg"; 
	public static final String OptLastVCode = "lastVCode";
    public static final String OptRecentChannels = "recentChannels";
    public static final String OptVideoRatio = "lastVideoRatio";
    public static final String OptShowAlertScanChannels = "showAlertScanChannels";
    
    private static final String OptLastStreamingChannelListID = "lastStreamingChannelListId";
    private static final String OptLastStreamingChannelNumber = "lastStreamingChannelNumber";
	/**
	 * Set at the top of onCreate, so getInstance and getContext return null until the framework
	 * has created the application.
	 */
	private static RemoteControlApplication instance;
	
	public static RemoteControlApplication getInstance() {
		return instance;
	}
	
	public static RemoteControlApplication getContext() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		// Assigned before super.onCreate and before the controller is created, so every later step
		// in this method sees a non-null instance.
		instance = this;
		
		super.onCreate();
		//create application wide object
		MasterController.getInstance();
		
		
		_br = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
			     // Only the two actions added to the filter below reach this receiver.
			     if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			    	 screenEnabled(true);
			    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			    	 screenEnabled(false);
			    }
			}
		};

		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction( Intent.ACTION_SCREEN_ON );
		intFilter.addAction( Intent.ACTION_SCREEN_OFF );
		// Registered at runtime because screen on/off broadcasts are only delivered to receivers
		// registered from code, not to ones declared in the manifest.
		registerReceiver(_br, intFilter);
		
		
		
		int nLast	= getLastVCode();
		int nCur	= getCurrentVCode();
		Log.d(TAG, "Current version code " + nCur + " last version code " + nLast);
		
		
		// A fresh install reads the default 0, so any nonzero installed code triggers a wipe. For
		// example, stored 0 and installed 12 clears the data directory and then saves 12, so the
		// next start skips this branch.
		if (nLast != nCur) {
			//clear data in storage
			clearApplicationData();
			saveLastVCode(nCur);
		}
		
		Log.d(TAG, "Settings " + getSetting().getAll().toString());
		
		// Started last, so the first immediate cleanup runs after the settings have been read.
		scheduleCleanDB();
		
	}

    /**
     * Created by scheduleCleanDB during onCreate and cancelled through stopCleanDBTimer in
     * onTerminate.
     */
    private Timer _dbCleanTimer;

    @Override
	public void onTerminate() {
		Log.d(TAG, "Terminated");
		if (_br != null) {
			unregisterReceiver(_br);
			_br = null;
		}
        stopCleanDBTimer();
		super.onTerminate();
	}
	
	
    /**
     * Passes only when both the stored IP address and the stored name are non-empty. On success it
     * also calls Connect with that info, so a check is also a connect request.
     */
    public boolean validateMasterController() {
    	ServiceInfo info = loadReceiverInfo();
    	boolean res = !info.getIpAddress().isEmpty() && !info.getName().isEmpty();
    	
    	if (res) {
    		Log.d(TAG, "Master controller validated");
    		MasterController.getInstance().Connect(info);
    	} else {
    		Log.d(TAG, "Master controller not validated");
    	}
    	
    	return res;
    }
    
	public void saveReceiverInfo(ServiceInfo info) {
    	SharedPreferences settings 	= getSetting();
        SharedPreferences.Editor editor = settings.edit();
        // A null info is saved as an empty string, which leaves no receiver for loadReceiverInfo
        // to return.
        editor.putString(OptReceiverCfg, info != null ? info.toJSON().toString() : "");
        editor.apply();
    }
    
    public ServiceInfo loadReceiverInfo() {
        // When nothing is saved, the empty default string is handed to ServiceInfo.fromJson as is.
        String data = getSetting().getString(OptReceiverCfg, "");  
        return ServiceInfo.fromJson(data);
    }
    
    /**
     * The channel is stored as its list id and number pair; getLastActiveChannel resolves that
     * pair back through the channels repository.
     */
    public void storeActiveChannel(Channel ch) {
    	SharedPreferences.Editor editor = getSetting().edit();
    	editor.putString(OptLastStreamingChannelListID, ch.GetListId());
    	editor.putInt(OptLastStreamingChannelNumber, ch.GetNumber());
    	editor.apply();
    }
    
    public Channel getLastActiveChannel() {
        SharedPreferences settings = getSetting();
        // Falls back to list "TV" and number 0 when no channel was stored. Whatever the repository
        // lookup returns is passed on unchanged.
        String channelListId = settings.getString(OptLastStreamingChannelListID, "TV");
        int channelNumber = settings.getInt(OptLastStreamingChannelNumber, 0);
        Channel lastActiveChannel = MasterController.getInstance().getChannelsRepository().GetChannelByListIdAndNum(channelListId, channelNumber);
    	return lastActiveChannel;
    }

	public String getRecentChannels() {
		return getSetting().getString(OptRecentChannels, "");
	}
	
	/**
	 * The caller serializes the recent list; this only stores the string under OptRecentChannels.
	 */
	public void storeRecentChannels(String json) {
        SharedPreferences.Editor editor = getSetting().edit();
        editor.putString(OptRecentChannels, json);
        editor.apply();
	}
	
	/**
	 * Clears the receiver database, the in-memory recent list and five per-receiver keys. The
	 * saved receiver config and the last version code are kept.
	 */
	public void resetReceiverCustomSettings() {
		ReceiverContentProviderHelper.cleanDB();
		RecentChannels.getInstance().reset();
		
		SharedPreferences.Editor editor = getSetting().edit();
		editor.remove(OptLastStreamingChannelListID);
		editor.remove(OptLastStreamingChannelNumber);
		editor.remove(OptRecentChannels);
		editor.remove(OptVideoRatio);
		editor.remove(OptShowAlertScanChannels);
		editor.apply();
	}
	
    /**
     * Every preference read and write in this class goes through this single private file named by
     * PreferenceName.
     */
    protected SharedPreferences getSetting() {
        return getSharedPreferences(PreferenceName, Context.MODE_PRIVATE);
    }
    
    public int getLastVCode() {
        return getSetting().getInt(OptLastVCode, 0);  
    }
    
    protected void saveLastVCode(int code) {
    	SharedPreferences settings 	= getSetting();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(OptLastVCode, code);
        editor.apply();
    }

    public boolean getShowAlertScanChannels() {
        // Defaults to true, so the alert shows until disableShowAlertScanChannels has been called.
        return getSetting().getBoolean(OptShowAlertScanChannels, true);
    }

    public void disableShowAlertScanChannels() {
        SharedPreferences settings = getSetting();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(OptShowAlertScanChannels, false);
        editor.apply();
    }

    public void enableShowAlertScanChannels() {
        getSetting().edit().putBoolean(OptShowAlertScanChannels, true).apply();
    }

    
    /**
     * Returns 0 when the package lookup throws. onCreate compares that 0 against the stored code
     * like any other value.
     */
    public int getCurrentVCode() {
    	int nCode = 0;

    	try {
    	    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    	    nCode = pInfo.versionCode;
    	} catch (Exception e) {
    		Log.d(TAG, "Failed to get current code", e);
    	}
    	
    	return nCode;
    }
    
	/**
	 * The controller call runs on a new thread for each broadcast, so onReceive returns at once on
	 * the main thread that delivers broadcasts.
	 */
	protected void screenEnabled(final boolean enabled) {
		Log.d(TAG, "Screen " + (enabled ? "on" : "off"));
		
		//FIXME: invent different way for communicate with controller
		new Thread() {
			public void run() {
				MasterController.getInstance().resumeControlThread(enabled);
			};
		}.start();
	}

    private void scheduleCleanDB() {
        _dbCleanTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ReceiverContentProviderHelper.cleanOldEPG();
            }
        };
        // The delay of 0 runs the cleanup at once. After that it repeats every 3*60*60*1000 =
        // 10,800,000 ms, which is three hours, on the Timer's own background thread.
        _dbCleanTimer.schedule(task, 0, 3*60*60*1000);
    }

    private void stopCleanDBTimer() {
        _dbCleanTimer.cancel();
    }
    
    /**
     * The app data directory is taken as the parent of the cache directory. Every entry in it
     * except one named "lib" is deleted, including the cache directory and stored files.
     */
    public void clearApplicationData()
    {
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                }
            }
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. It stops at the
     * first failure and returns false, leaving later entries in place. A null dir counts as
     * success.
     */
    public boolean deleteDir(File dir) {
        if (dir == null) {
            return true;
        }
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }
        if (!dir.delete()) {
            Log.d(TAG, "Failed to delete " + dir);
            return false;
        } 
        
        return true;
    }


    /**
     * Returns an empty string when Wi-Fi is off, there is no connection info or the SSID is null.
     * Surrounding double quotes are stripped, so a reported "\"Home\"" becomes Home.
     */
    protected String getWifiName() {
    	String name = "";
    	
    	WifiManager wfMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	if (wfMgr != null && wfMgr.isWifiEnabled()) {
    		WifiInfo info = wfMgr.getConnectionInfo();
    		if (info != null) {
    			name = info.getSSID();
    			if (name == null)
    				name = "";
    			
    			if (name.startsWith("\"")) {
    				name = name.substring(1);
    			}
    			if (name.endsWith("\"")) {
    				name = name.substring(0, name.length() -1);
    			}
    		}
    	}
    	
		return name;
	}
    
 
    public void callEpgForChannel(Context context, Channel ch) {
    	Intent epgActIntent = new Intent(context, ChannelEPGActivity.class);
    	
    	// NEW_TASK is needed because startActivity is called on the Application context rather
    	// than on an activity. The context argument is only used to build the component.
    	epgActIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	
    	epgActIntent.putExtra("EPG_CHANNEL", ch);
    	startActivity(epgActIntent);
    }
    
    /**
     * Same as the overload above, but also passes the event under EPG_FIRST_EVENT.
     */
    public void callEpgForChannel(Context context, Channel ch, EpgEvent firstEvent) {
    	Intent epgActIntent = new Intent(context, ChannelEPGActivity.class);
    	
    	epgActIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	
    	epgActIntent.putExtra("EPG_CHANNEL", ch);
    	epgActIntent.putExtra("EPG_FIRST_EVENT", firstEvent);
    	startActivity(epgActIntent);
    }

	/**
	 * Checks in a fixed order: connection, then streaming support, then the channel. A non-null
	 * channel must allow streaming or be radio; a null channel needs a non-empty repository. The
	 * first failing check shows its toast and returns false.
	 */
	public static boolean validateChannelStreaming(Channel ch, Context context) {
		boolean result = false;
		if(MasterController.getInstance().isConnected() == false) {
			Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
		}
		else if(MasterController.getInstance().isStreamingAvailable() == false) {
			Toast.makeText(context, R.string.onairtv_not_supported, Toast.LENGTH_SHORT).show();
		}
		else if(ch != null) {
			if(ch.isStreamingEnable() || ch.isRadio()) {
				result = true;
			}
			else {
				Toast.makeText(context, R.string.onairtv_channel_unstreamable, Toast.LENGTH_SHORT).show();
			}
		}
		else {
			if(!MasterController.getInstance().getChannelsRepository().isEmpty()) {
				result = true;
			}
			else {
				Toast.makeText(context, R.string.onairtv_channels_repo_isempty, Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	public void setLastVideoRatio(int videoRatio) {
		SharedPreferences.Editor editor = getSetting().edit();
		editor.putInt(OptVideoRatio, videoRatio);
		editor.apply();	
	}
	public int getLastVideoRatio(int defValue) {
		return getSetting().getInt(OptVideoRatio, defValue);
	}

	/**
	 * Event fields are used only when the event is non-null and has a non-empty program name;
	 * otherwise all four strings stay empty. In watchNow mode the subject always names the channel
	 * and app, and text is added only for a known program. Otherwise the subject is the bare
	 * channel name or a program/channel/start line, and the text is the event text when non-empty.
	 * The result is wrapped in a chooser.
	 */
	public static Intent getShareTextIntent(Channel currentChannel, EpgEvent epgEvent, boolean watchNow)
	{
		String epgName = "";
		String epgDsc = "";
		String epgText = "";
	    String epgStartTime = "";
	    if(epgEvent != null && !epgEvent._programName.isEmpty())
		{
			epgName = epgEvent._programName;
			epgDsc = epgEvent._description;
			epgText = epgEvent._text;
			epgStartTime = TimeUtil.convertTimeToFormat(epgEvent._startTime, "HH:mm dd.MM.yy");
		}
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		if(watchNow)
		{
			share.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(getInstance().getString(R.string.social_watch_share_subject), currentChannel.GetName(), getInstance().getString(R.string.app_name)));
			if(!epgName.isEmpty())
			{
				share.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getInstance().getString(R.string.social_watch_share_text), epgName, epgDsc));
			}
		}
		else
		{
			if(epgName.isEmpty()) {
				share.putExtra(android.content.Intent.EXTRA_SUBJECT, currentChannel.GetName());
			}
			else
			{
				share.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(getInstance().getString(R.string.social_epg_share_subject), epgName, currentChannel.GetName(), epgStartTime));
			}
			if(!epgText.isEmpty())
			{
				share.putExtra(android.content.Intent.EXTRA_TEXT, epgText);
			}

		}
		return  Intent.createChooser(share, getInstance().getString(R.string.social_share_chooser_title));
	}

    protected Typeface _awesomeFont;

    /**
     * Loaded from assets on the first call and cached in _awesomeFont for later calls.
     */
    public Typeface getAwesomeFont()
    {
        if(_awesomeFont == null)
            _awesomeFont = Typeface.createFromAsset(getAssets(), "untitled-font-7.ttf");
        return _awesomeFont;
    }

    /**
     * Accepts any TextView subclass. A null view or any other view type is only logged and left
     * unchanged.
     */
    public static void setAwesomeFont(View viewById) {
        if(viewById == null)
        {
            Log.e(TAG, "Failed to set awesome font, null object");
        }
        else if (viewById instanceof TextView)
        {
            ((TextView) viewById).setTypeface(RemoteControlApplication.getInstance().getAwesomeFont());
        }
        else
        {
            Log.e(TAG, "Unknown view type " + viewById.toString());
        }
    }
}
