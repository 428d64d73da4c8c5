/*
 * Android service that keeps the last known list of receivers found on the local network and
 * publishes it to the ServicesRepository singleton. On creation it reloads the list saved in
 * SharedPreferences. It then starts the network browse thread feeding a
 * ServiceDiscoveringObserver, plus a polling thread that asks that observer to update every three
 * seconds. The observer publishes only when its list differs from the cached one; binding
 * republishes the cache, and destruction saves it before stopping discovery.
 */
package com.zenrorio.phoenix.stb.mdns;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zenrorio.phoenix.stb.receiver.Receiver;

import java.util.ArrayList;

import org.json.JSONArray;

public class DiscoveryService extends Service {

    public class DiscoveryServiceBinder extends Binder {
        /**
         * Lets a client that has just bound get the cached list at once instead of waiting for the
         * next change.
         */
        public void onBinded(){
            publishDiscoveredServices(_lastServices);
        }
    }

    private static final String DISCIVERYSERVICEPREFS = "discoveryserviceprefs";
    private static final String ARG_SAVEDSTATE = "arg_saved_state";

    private static final String TAG = "DiscoveryService";

    /**
     * Cached copy of the last published receivers; restored at start, compared against in
     * NotifyAdapter and saved on destroy.
     */
    private ArrayList<Receiver> _lastServices = new ArrayList<>();
    private NetworkDiscoveryServices _networkDiscovery;
    /**
     * Set by stopNetworkDiscovery so the polling loop ends after its current sleep and update.
     */
    private boolean _cleanerInterrupted = false;
    private ServiceDiscoveringObserver _serviceObserverImpl;
    private DiscoveryServiceBinder _binder = new DiscoveryServiceBinder();

    @Override
    public void onCreate() {
        super.onCreate();

        restoreState();
        startNetworkDiscovery();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // The system does not recreate this service after killing it unless new start intents
        // arrive.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return _binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void restoreState(){

        SharedPreferences prefs = getSharedPreferences(DISCIVERYSERVICEPREFS, Context.MODE_PRIVATE);
        String restoredState = prefs.getString(ARG_SAVEDSTATE, "");
        // An empty stored value, as on first run, restores nothing; a parse failure is logged and
        // keeps the receivers added before it.
        if(!restoredState.isEmpty()){
            try {
                JSONArray jrecs = new JSONArray(restoredState);
                for(int i = 0; i < jrecs.length(); i++){
                    _lastServices.add(new Receiver(jrecs.getJSONObject(i)));
                }
            } catch (Exception e) {
                Log.d(TAG, "restoreState", e);
            }
        }
    }

    private void startNetworkDiscovery(){
       if(_networkDiscovery == null){
           _networkDiscovery = new NetworkDiscoveryServices(getApplicationContext());
       }

        // Assigned before the polling thread starts, because that thread calls updateServices on
        // this field.
        _serviceObserverImpl = new ServiceDiscoveringObserver(){

            @Override
            protected synchronized void NotifyAdapter() {
                // ArrayList equality compares elements in order with Receiver.equals; an unchanged
                // list publishes nothing.
                if(!_lastServices.equals(_services)){
                    _lastServices.clear();
                    for(Receiver si : _services){
                        _lastServices.add(new Receiver(si));

                    }

                    // Publishes the observer's own list, not the new Receiver objects just placed
                    // in the cache.
                    publishDiscoveredServices(_services);
                }
            }
        };

        new Thread(new Runnable() {

            @Override
            public void run() {
                while(!_cleanerInterrupted){
                    try {
                        // Sleeping first means the first update comes about three seconds after
                        // start; any exception is logged and the loop continues.
                        Thread.sleep(3000);
                        _serviceObserverImpl.updateServices();
                    } catch (Exception e) {
                        Log.d(TAG, "Failed to update ", e);
                    }
                }
            }
        }).start();

        // Keeps a browse thread that is already running instead of starting a second one.
        if(!_networkDiscovery.isRunning())
            _networkDiscovery.StartBrowseThread(_serviceObserverImpl);
    }

    private void stopNetworkDiscovery(){
        _cleanerInterrupted = true;
        if(_networkDiscovery != null)
            _networkDiscovery.StopBrowseThread();
    }

    @Override
    public void onDestroy() {
        // Saving before stopping stores the cache as it stood when the service was destroyed.
        saveState();
        stopNetworkDiscovery();
    }

    private void saveState(){
        JSONArray jsArray = new JSONArray();
        for(Receiver si : _lastServices){
            jsArray.put(si.toJSON());
        }

        String savedState = jsArray.toString();

        SharedPreferences prefs = getSharedPreferences(DISCIVERYSERVICEPREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ARG_SAVEDSTATE, savedState);
        editor.apply();
    }

    private void publishDiscoveredServices(ArrayList<Receiver> services){
        ServicesRepository.getInstance().updateServicesList(services);
    }
}
