/*
 * Keeps one shared, name-sorted list of reachable receivers and pushes it to registered observers
 * whenever it changes. Candidates arrive through updateServicesList and are added only after an
 * OPTIONS request to their /ping endpoint on port 50000 succeeds; a failed ping removes any entry
 * with that address. Once an observer registers, a background thread re-pings every listed address
 * every five seconds and drops the ones that fail. Pings run on their own threads, so list changes
 * and notifications happen off the caller's thread.
 */
package com.zenrorio.smotritv.mdns;

import android.util.Log;

import com.zenrorio.smotritv.receiver.CommandHandler;
import com.zenrorio.smotritv.receiver.CommandResult;
import com.zenrorio.smotritv.receiver.HttpMethod;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class ServicesRepository extends Observable {
    final static String TAG = ServicesRepository.class.getSimpleName();
    private static final ServicesRepository _instance = new ServicesRepository();
    /**
     * Separate from Observable's internal list. Only observers stored here are notified, because
     * addObserver, deleteObserver and notifyObservers are all overridden.
     */
    ArrayList<Observer> _observers = new ArrayList<Observer>();
    ArrayList<ServiceInfo> _services = new ArrayList<ServiceInfo>();
    /**
     * Serves translateIdToIp, which maps device IDs with no entry to an empty string.
     */
    protected HashMap<String, String> _idToIpMap = new HashMap<>();
    /**
     * Starts true so the first addObserver call launches the check thread. It is set back to true
     * when the last observer leaves or the thread is interrupted.
     */
    private boolean _isDataCheckInterrupted = true;

    /**
     * Uses case-sensitive String order, so "Kitchen" sorts before "living"; names must be
     * non-null.
     */
    protected Comparator<ServiceInfo> _sortComparator = new Comparator<ServiceInfo>() {
        @Override
        public int compare(ServiceInfo lhs, ServiceInfo rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    };


    private ServicesRepository(){
        // Exists to defeat instantiation.
    }

    public static ServicesRepository getInstance() {
        return _instance;
    }

    @Override
    public synchronized void addObserver(Observer o) {
        _observers.add(o);
        if (_isDataCheckInterrupted) {
            startRepositoryDataCheckThread();
        }
    }

    @Override
    public synchronized void deleteObserver(Observer o) {
        _observers.remove(o);
        if (_observers.isEmpty()) {
            stopRepositoryDataCheckThread();
        }
    }

    /**
     * Calls update directly without setChanged and passes the live list as the argument.
     */
    @Override
    public void notifyObservers() {
        for (Observer o : _observers) {
            o.update(this, _services);
        }
    }

    /**
     * Returns before any ping completes; additions and removals arrive later from the ping
     * threads.
     */
    public void updateServicesList(ArrayList<ServiceInfo> _receivedServices){
        // each received service is pinged before being added
        for (ServiceInfo serviceInfo: _receivedServices){
            checkAndAdd(serviceInfo);
        }
    }

    public ArrayList<ServiceInfo> getServicesList(){
        return _services;
    }

    public String translateIdToIp(String deviceId){
        return _idToIpMap.containsKey(deviceId) ? _idToIpMap.get(deviceId) : "";
    }

    /**
     * Builds a filtered copy, then empties the old list before switching the field, so a list
     * obtained earlier through getServicesList or update ends up empty instead of holding stale
     * entries. Observers are notified even when no entry matched.
     */
    private void removeServiceByIp(String ip){
        ArrayList<ServiceInfo> newServicesList = new ArrayList<>();
        synchronized (_services) {
            for (ServiceInfo serviceInfo : _services) {
                if (!serviceInfo.getIpAddress().equals(ip)) {
                    newServicesList.add(serviceInfo);
                }
            }
            _services.clear();
            _services = newServicesList;
            notifyObservers();
        }
    }

    /**
     * On success the service is added unless one with the same address is already listed. On error
     * every entry with that address is removed.
     */
    private void checkAndAdd(final ServiceInfo serviceInfo) {
        final String serviceIp = serviceInfo.getIpAddress();
        CommandHandler handler = new CommandHandler(){
            @Override
            public void OnError(CommandResult result){
                removeServiceByIp(serviceIp);
            }

            @Override
            public void OnOk(CommandResult result){
                addUnique(serviceInfo);
            }
        };
        pingService(serviceIp, handler);
    }

    /**
     * Uniqueness is by address only, so a second service with another name at the same IP is
     * ignored. The list is re-sorted after each insert to keep the name order.
     */
    private void addUnique(ServiceInfo serviceInfo) {
        synchronized (_services) {
            for (ServiceInfo service : _services) {
                if (service.getIpAddress().equals(serviceInfo.getIpAddress())) {
                    return;
                }
            }
            _services.add(serviceInfo);
            Collections.sort(_services, _sortComparator);
            notifyObservers();
        }
    }


    private void startRepositoryDataCheckThread(){
        _isDataCheckInterrupted = false;
        new Thread() {

            @Override
            public void run() {
                // A stop is noticed only at this check, so one more sleep-and-ping pass may still
                // run after it.
                while (!_isDataCheckInterrupted) {
                    try {
                        Thread.sleep(5000);
                        // Addresses are copied first, so removals that replace the list during the
                        // pass do not disturb this loop.
                        ArrayList<String> ipsList = getIpListFromServices(_services);
                        for (String serviceIp : ipsList) {
                            final String finalServiceIp = serviceIp;
                            CommandHandler handler = new CommandHandler() {
                                @Override
                                public void OnError(CommandResult result) {
                                    removeServiceByIp(finalServiceIp);
                                }
                            };
                            pingService(finalServiceIp, handler);
                        }
                    } catch (InterruptedException e) {
                        _isDataCheckInterrupted = true;
                    }
                }
            }
        }.start();
    }

    private void stopRepositoryDataCheckThread() {
        _isDataCheckInterrupted = true;
    }

    /**
     * Each ping gets its own thread. A 200 or 204 reply calls OnOk with a null result, and any
     * other code goes to errorMessage with the server's message. Any exception, including a
     * connection that could not be set up, goes to errorMessage with code 0 if no response code
     * was read yet.
     */
    private void pingService(final String serviceIp, final CommandHandler handler) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = getConnectionForService(serviceIp);
                int httpCode = 0;
                try {
                    connection.connect();
                    httpCode = connection.getResponseCode();
                    switch (httpCode) {
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_NO_CONTENT:
                            handler.OnOk(null);
                            break;
                        default:
                            handler.errorMessage(httpCode, connection.getResponseMessage());
                            break;
                    }
                } catch (Exception e) {
                    handler.errorMessage(httpCode, "socket timeout");
                }
            }
        }.start();
    }

    ArrayList<String> getIpListFromServices(ArrayList<ServiceInfo> services){
        ArrayList<String> ipList = new ArrayList<>();
        for (ServiceInfo service : services){
            ipList.add(service.getIpAddress());
        }
        return ipList;
    }

    /**
     * Builds an OPTIONS request with a 5 s connect timeout and a 10 s read timeout, and returns
     * null if the URL or the connection cannot be created.
     */
    HttpURLConnection getConnectionForService(final String serviceIp){
        String urlString = "http://" + serviceIp + ":50000/ping";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout( 5000);
            connection.setRequestMethod(HttpMethod.OPTIONS.toString());
        } catch (Exception e) {
            Log.d(TAG, "getConnectionForService", e);
        }
        return connection;
    }
}
