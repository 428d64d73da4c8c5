/*
 * Binds to the discovery service and passes the receiver list it keeps on to registered listeners.
 * The constructor prepares the connection and the repository observer, and startBrowsing binds.
 * Once the service connects, the observer is added to the shared ServicesRepository, listeners get
 * the current list, and the binder is told it is bound. Later repository changes reach listeners
 * through the observer, and stopBrowsing unbinds.
 */
package com.zenrorio.phoenix.stb.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zenrorio.phoenix.stb.mdns.DiscoveryService;
import com.zenrorio.phoenix.stb.mdns.ServicesRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class ServiceSearcher {
    public static final String TAG = "ServiceSearcher";

    /**
     * Application context captured by startBrowsing and reused by stopBrowsing to unbind.
     */
    Context appContext;
    private ServiceConnection _serviceConnection;
    /**
     * Set from the result of bindService. It guards unbinding and decides whether getServices
     * returns a list or null.
     */
    private boolean _isDiscoveryServerBound = false;
    private OnServiceUpdateObserver _onServicesChangedObserver;
    private ArrayList<ServiceListUpdatingListener> serviceListUpdatingListeners = new ArrayList<>();

    public interface ServiceListUpdatingListener {
        void onServiceListUpdated(final List<Receiver> serviceList);
    }

    public ServiceSearcher() {
        initDiscoveryServiceConnection();
    }

    public void startBrowsing(Context context) {
        Log.d(TAG, "startBrowsing");

        appContext = context.getApplicationContext();
        Intent discoveryServiceIntent = new Intent(appContext, DiscoveryService.class);
        _isDiscoveryServerBound = appContext.bindService(discoveryServiceIntent,
                _serviceConnection, Context.BIND_AUTO_CREATE);

        if (!_isDiscoveryServerBound) {
            Log.d(TAG, "Failed to bind to service");
        }
    }

    public void stopBrowsing() {
        Log.d(TAG, "stopBrowsing");

        try {
            if (_isDiscoveryServerBound) {
                appContext.unbindService(_serviceConnection);
                _isDiscoveryServerBound = false;
            }
        } catch (Exception e) {
        }

    }

    private void initDiscoveryServiceConnection() {
        // Casts the update argument to a list of Receiver objects and forwards it to every
        // listener.
        _onServicesChangedObserver = new OnServiceUpdateObserver() {
            @Override
            public void update(Observable o, Object services) {
                ArrayList<Receiver> sList = (ArrayList<Receiver>) services;
                notifyServiceListUpdated(sList);
            }
        };

        _serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                DiscoveryService.DiscoveryServiceBinder binder = (DiscoveryService.DiscoveryServiceBinder)service;
                ServicesRepository.getInstance().addObserver(_onServicesChangedObserver);
                notifyServiceListUpdated(getServices());
                binder.onBinded();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Removes the observer from the repository when the connection to the service is
                // lost.
                ServicesRepository.getInstance().deleteObserver(_onServicesChangedObserver);
            }
        };
    }

    public void addServiceListUpdatingListener(ServiceListUpdatingListener listener) {
        serviceListUpdatingListeners.add(listener);
    }

    public void removeServiceListUpdatingListener(ServiceListUpdatingListener listener) {
        serviceListUpdatingListeners.remove(listener);
    }

    private void notifyServiceListUpdated(final List<Receiver> services) {
        for (ServiceListUpdatingListener listener : serviceListUpdatingListeners) {
            listener.onServiceListUpdated(services);
        }
    }

    /**
     * Returns null while not bound, so callers must allow for a null list.
     */
    public ArrayList<Receiver> getServices() {
        return (!_isDiscoveryServerBound) ? null
                : ServicesRepository.getInstance().getServicesList();
    }
}
