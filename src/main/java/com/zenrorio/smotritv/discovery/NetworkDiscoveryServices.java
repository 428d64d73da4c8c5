package com.zenrorio.smotritv.discovery;

import android.content.Context;
import android.util.Log;

import com.zenrorio.smotritv.mdns.MDNSManager;
import com.zenrorio.smotritv.mdns.MDNSServiceListener;
import com.zenrorio.smotritv.mdns.ServiceInfo;

import java.util.ArrayList;

/**
 * Wraps the mDNS manager. Keeps the services seen since the last start and passes each new one to
 * the observer.
 */
public class NetworkDiscoveryServices {
    private MDNSManager _mdnsImpl;
    ArrayList<ServiceInfo> _services; // Список обнаруженных сервисов
    private Context _context;
    private String TAG = "NEWMDNS";

    public NetworkDiscoveryServices(Context context) {
        _context = context;
        Log.d(TAG, "nds construct");
    }

    public void StartBrowseThread(final IServiceDiscoveringObserver observer) {
        // Чистим список обнаруженных сервисов
        if (_services != null)
            _services.clear();
        // A new list for each start, so Resolve only sees services found in the current browse.
        _services = new ArrayList<ServiceInfo>();

        // The manager is created once and reused across restarts. Each start adds another listener
        // to it.
        if (_mdnsImpl == null)
            _mdnsImpl = MDNSManager.create(_context); // Создаём mDNS
        // интерфейс

        MDNSServiceListener newListener = new MDNSServiceListener() {
            // Вызывается при обнаружении нового сервиса в локальной сети
            public void serviceAdded(ServiceInfo newServiceInfo) {
                // Оповещаем обсёрвера
                Log.d(TAG, "service added" + newServiceInfo.getName()
                        + " /" + newServiceInfo.getIpAddress());
                // The observer is told before the service is added, so Resolve called inside Found
                // does not see it yet.
                observer.Found(newServiceInfo);
                // Добавляем сервис в список
                _services.add(newServiceInfo);
            }

            // Вызывается при исчезновении сервиса в локальной сети
            public void serviceRemoved(ServiceInfo serviceInfo) {
                Log.d(TAG, "service removed" + serviceInfo.getName());
            }

            @Override
            public void serviceResolved(ServiceInfo serviceInfo) {
                Log.d(TAG, "service resolved" + serviceInfo.getName());
            }
        };

        // Добавляем созданный слушатель
        _mdnsImpl.addServiceListener(newListener);

        // Запускаем поток
        _mdnsImpl.startDiscoveryThread();

    }

    public boolean isRunning() {
        return _mdnsImpl != null && _mdnsImpl.isAlive();
    }

    public void StopBrowseThread() {
        if (_mdnsImpl != null) {
            _mdnsImpl.stopDiscoveryThread();
        }
    }

    // / <summary>
    // / Возвращает адрес сервиса
    // / </summary>
    // / <param name="siName">Имя сервиса</param>
    // / <returns>Адрес сервиса или null если не найден</returns>
    public ServiceInfo Resolve(String siName) {
        // Matches by exact name. The first match wins, and null means not found.
        for (ServiceInfo si: _services)
            if (si.getName().equals(siName))
                return si;

        return null;
    }
}
