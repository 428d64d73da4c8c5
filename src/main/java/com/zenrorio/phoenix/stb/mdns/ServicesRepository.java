/*
 * Singleton Observable holding receivers that answered an HTTP ping, kept unique by IP address and
 * sorted by name. updateServicesList pings each candidate asynchronously, adding it on success and
 * removing entries with its IP on failure. While at least one observer is registered, a background
 * thread re-pings every listed IP every 5 s and removes those that fail. Each change pushes the
 * current list to the observers, on whichever worker thread made it.
 */
package com.zenrorio.phoenix.stb.mdns;

import android.util.Log;

import com.zenrorio.phoenix.stb.receiver.CommandHandler;
import com.zenrorio.phoenix.stb.receiver.CommandResult;
import com.zenrorio.phoenix.stb.receiver.HttpMethod;
import com.zenrorio.phoenix.stb.receiver.Receiver;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class ServicesRepository extends Observable {
    static final String TAG = ServicesRepository.class.getSimpleName();
    private static final ServicesRepository _instance = new ServicesRepository();
    /**
     * addObserver, deleteObserver and notifyObservers are overridden to use this list, so the base
     * Observable's list and changed flag play no part.
     */
    ArrayList<Observer> _observers = new ArrayList<Observer>();
    ArrayList<Receiver> _services = new ArrayList<Receiver>();
    protected HashMap<String, String> _idToIpMap = new HashMap<String, String>();

    /**
     * True means no check thread is running; it starts true so the first observer launches one.
     */
    private boolean _isDataCheckInterrupted = true;

    protected Comparator<Receiver> _sortComparator = new Comparator<Receiver>() {
        @Override
        public int compare(Receiver lhs, Receiver rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    };

    private ServicesRepository() {
    }

    public static ServicesRepository getInstance() {
        return _instance;
    }

    @Override
    public synchronized void addObserver(Observer observer) {
        // No duplicate check: an observer added twice gets two updates and must be deleted twice.
        _observers.add(observer);
        if (_isDataCheckInterrupted) {
            startRepositoryDataCheckThread();
        }
    }

    @Override
    public synchronized void deleteObserver(Observer observer) {
        _observers.remove(observer);
        if (_observers.isEmpty()) {
            // Only sets the flag; the thread notices after its current 5 s sleep.
            stopRepositoryDataCheckThread();
        }
    }

    @Override
    public void notifyObservers() {
        for (Observer o : _observers)
            o.update(this, _services);
    }

    public void updateServicesList(ArrayList<Receiver> list) {
        // Results arrive later on separate threads, in no fixed order.
        for (Receiver inList : list) {
            checkAndAdd(inList);
        }
    }

    public ArrayList<Receiver> getServicesList() {
        // Returns the live list, but removeServiceByIp clears it and swaps in a new one, so a held
        // reference ends up empty.
        return _services;
    }

    public String translateIdToIp(String idStr) {
        if (_idToIpMap.containsKey(idStr))
            return _idToIpMap.get(idStr);
        return "";
    }

    private void removeServiceByIp(String ipToRemove) {
        ArrayList<Receiver> newServicesList = new ArrayList<Receiver>();
        synchronized (_services) {
            for (Receiver receiver : _services) {
                if (!receiver.getIpAddress().equals(ipToRemove)) {
                    newServicesList.add(receiver);
                }
            }
            _services.clear();
            _services = newServicesList;
            // Observers are notified even when no entry had that IP.
            notifyObservers();
        }
    }

    private void checkAndAdd(final Receiver receiver) {
        final String serviceIp = receiver.getIpAddress();
        CommandHandler handler = new CommandHandler() {
            @Override
            public void OnOk(CommandResult result) {
                addUnique(receiver);
            }

            @Override
            public void OnError(CommandResult result) {
                removeServiceByIp(serviceIp);
            }
        };
        pingService(serviceIp, handler);
    }

    private void addUnique(Receiver receiver) {
        synchronized (_services) {
            for (Receiver service : _services) {
                // A receiver whose IP is already listed is ignored without notifying, so the first
                // one seen is kept.
                if (service.getIpAddress().equals(receiver.getIpAddress())) {
                    return;
                }
            }
            _services.add(receiver);
            // Re-sorted after every insert, so the list stays in name order.
            Collections.sort(_services, _sortComparator);
            notifyObservers();
        }
    }

    private void startRepositoryDataCheckThread() {
        _isDataCheckInterrupted = false;
        new Thread() {
            @Override
            public void run() {
                while (!_isDataCheckInterrupted) {
                    try {
                        Thread.sleep(5000);
                        // The IPs are copied first, so removals made by ping results do not
                        // disturb this loop.
                        ArrayList<String> ipList = getIpListFromServices(_services);
                        for (final String serviceIp : ipList) {
                            CommandHandler handler = new CommandHandler() {
                                @Override
                                public void OnError(final CommandResult result) {
                                    removeServiceByIp(serviceIp);
                                }
                            };
                            pingService(serviceIp, handler);
                        }
                    } catch (InterruptedException e) {
                        _isDataCheckInterrupted = true;
                        break;
                    }
                }
            }
        }.start();
    }

    private void stopRepositoryDataCheckThread() {
        _isDataCheckInterrupted = true;
    }

    private void pingService(final String serviceIp, final CommandHandler handler) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = getConnectionForService(serviceIp);
                int httpCode = 0;
                try {
                    connection.connect();
                    httpCode = connection.getResponseCode();

                    // 200 and 204 count as success; any other code goes to errorMessage with the
                    // code and status message.
                    switch (httpCode) {
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_NO_CONTENT:
                            handler.OnOk(null);
                            break;
                        default:
                            handler.errorMessage(httpCode, connection.getResponseMessage());
                    }
                } catch (Exception e) {
                    // Any exception, including a null connection from getConnectionForService, is
                    // reported with the code read so far (0 if none) and a fixed message.
                    handler.errorMessage(httpCode, "socket timeout");
                }
            }
        }.start();
    }

    ArrayList<String> getIpListFromServices(ArrayList<Receiver> list) {
        ArrayList<String> ipList = new ArrayList<String>();
        for (Receiver receiver : list) {
            ipList.add(receiver.getIpAddress());
        }
        return ipList;
    }

    HttpURLConnection getConnectionForService(String serviceIp) {
        String urlString = "http://" + serviceIp + ":" + "50000" + "/ping";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // 5 s to connect and 10 s to read before the ping fails.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(5000);
            connection.setRequestMethod(HttpMethod.OPTIONS.toString());
        } catch (Exception e) {
            Log.d(TAG, "getConnectionForService", e);
            // On failure the caller gets whatever was built so far, possibly null.
            return connection;
        }
        return connection;
    }
}
