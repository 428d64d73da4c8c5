/*
 * Holds a process-wide, name-keyed list of known receiver services, stored as a JSON array in a
 * cache file and tracked for online status. The single Instance loads the file when it is built.
 * AddService inserts new services as offline, Remove deletes a service and rewrites the file, and
 * SaveServicesList writes the JSON from toString. SetOnline updates both the service and a
 * per-name state map. Each refresher cycle resets every state to false, sleeps five seconds,
 * copies the states onto the services and fires the notifier, so a service stays online only if
 * SetOnline(true) arrives within that window.
 */
package com.zenrorio.smotritv.discovery;

import android.content.Context;
import android.util.Log;

import com.zenrorio.smotritv.RemoteControlApplication;
import com.zenrorio.smotritv.mdns.ServiceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesListHolder implements Serializable {
    /**
     * Insertion order is kept so that GetServices can return the most recently added service
     * first.
     */
    private Map<String, ServiceInfo> _services = new LinkedHashMap<String, ServiceInfo>();
    /**
     * Online flags gathered during the current refresher cycle, keyed by service name.
     */
    private Map<String, Boolean> _servicesPreviousState = new HashMap<String, Boolean>();
    private StatusRefreshNotifier _refreshNotifier = null;
    private Thread _refresher;
    private Context _context;
    private final static String TAG = "SERVICES_LIST_HOLDER";
    /**
     * Built eagerly, so the application instance must already exist when this class is first used.
     */
    public final static ServicesListHolder Instance = new ServicesListHolder();

    private ServicesListHolder() {
        _context = RemoteControlApplication.getInstance().getApplicationContext();
        LoadServicesList();
    }

    public void SaveServicesList() {
        File file = new File(_context.getCacheDir(), servicesStorageFile);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Writes the JSON text in the platform default charset, replacing any earlier content.
            fos.write(this.toString().getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e(TAG, "Failed to save recent receivers", e);
        }
    }

    public void LoadServicesList() {
        File file = new File(_context.getCacheDir(), servicesStorageFile);
        BufferedReader br;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            if (file.exists()) {
                FileReader fr = new FileReader(file);
                br = new BufferedReader(fr);
                // Lines are joined without separators, which is enough for JSON text.
                while ((line = br.readLine()) != null)
                    sb.append(line);

                Log.d("DEBUG", "LOAD SERVICE LIST :" + sb.toString());
                JSONArray json = new JSONArray(sb.toString());

                for (int i = 0; i < json.length(); i++) {
                    JSONObject serviceInfo = json.getJSONObject(i);
                    // Every object needs name, ip, port and ssid. A missing key throws into the
                    // catch below, so services before the bad entry are kept and those after it
                    // are skipped.
                    AddService(new ServiceInfo(serviceInfo.getString("name"), serviceInfo.getString("ip"),
                            serviceInfo.getInt("port"), serviceInfo.getString("ssid")));
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "Failed to load recent receivers", e);
        }

    }

    private void refreshServices() {
        for (String si : _services.keySet()) {
            // Copies the flags collected during the cycle onto the service objects.
            _services.get(si).setIsOnline(_servicesPreviousState.get(si));
        }

    }

    public void AddService(ServiceInfo si) {
        // The duplicate check uses ServiceInfo equality while the key is the name. An unequal
        // service with an existing name therefore replaces the entry and resets its state to
        // false.
        if (!_services.values().contains(si)) {
            _services.put(si.getName(), si);
            _servicesPreviousState.put(si.getName(), false);
        }
    }

    public void Remove(ServiceInfo info) {
        _services.remove(info.getName());
        SaveServicesList();
    }

    public void SetOnline(ServiceInfo si, boolean isOnline) {

        SetOnline(si.getName(), isOnline);
    }

    public void SetOnline(String siName, boolean isOnline) {
        // Names that are not known are ignored, so a discovery cannot add services here.
        if (_services.keySet().contains(siName)) {
            _services.get(siName).setIsOnline(isOnline);
            _servicesPreviousState.put(siName, isOnline);
        }

    }

    public boolean Contains(ServiceInfo si) {
        return Contains(si.getName());
    }

    public boolean Contains(String isName) {
        return _services.keySet().contains(isName);
    }

    public ServiceInfo Resolve(String siName) {
        return Contains(siName) == true ? _services.get(siName) : null;
    }

    public List<ServiceInfo> GetServices() {
        // Returns a reversed copy: the last service added comes first, and changes to the list do
        // not reach the map.
        ArrayList<ServiceInfo> result = new ArrayList<ServiceInfo>(_services.values());
        Collections.reverse(result);
        return result;

    }

    public String toString() {

        JSONArray result = new JSONArray();
        JSONObject serviceInfo;

        // On a JSONException the array keeps only the objects added before the failure.
        try {
            for (ServiceInfo si : _services.values()) {
                serviceInfo = new JSONObject();
                serviceInfo.put("name", si.getName());
                serviceInfo.put("ip", si.getIpAddress());
                serviceInfo.put("port", si.getPort());
                serviceInfo.put("ssid", si.getSSId());
                result.put(serviceInfo);
            }
        } catch (JSONException e) {

        }
        return result.toString();
    }

    private void refreshNotification() {
        if (_refreshNotifier != null)
            _refreshNotifier.refreshNotification();
    }

    public void setRefreshNotifier(StatusRefreshNotifier notifier) {
        _refreshNotifier = notifier;
    }

    public void startRefreshThread() {
        // Starts a new thread only when none is running, so at most one refresher is active.
        if (_refresher == null || !_refresher.isAlive()) {
            _refresher = new Thread(new RefresherRunnable());
            _refresher.start();
        }
    }

    public void stopRefreshThread() {
        // The interrupt ends the loop either through the isInterrupted check or through the
        // exception thrown by sleep.
        if (_refresher != null && _refresher.isAlive())
            _refresher.interrupt();
    }

    class RefresherRunnable implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "refresher thread started");
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Log.d(TAG, "refresher thread cycle");
                    // Every state is cleared before the wait, so only services reported online
                    // during the next five seconds count as online.
                    for (String name : _servicesPreviousState.keySet())
                        _servicesPreviousState.put(name, false);
                    Thread.sleep(5000);
                    refreshServices();
                    refreshNotification();
                } catch (InterruptedException e) {
                    break;
                }
            }
            Log.d(TAG, "refresher thread stopped");
        }

    }

    private final String servicesStorageFile = "servicesListStorage";
}
