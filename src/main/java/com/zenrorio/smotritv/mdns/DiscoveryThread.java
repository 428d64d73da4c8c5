/*
 * Runnable that repeatedly multicasts an mDNS PTR query for one service type and reports replies
 * to a listener as ServiceInfo. Each cycle it sleeps one second, then looks for the interface
 * whose address matches the Wi-Fi IP. It reopens the multicast socket only when that interface
 * changes, then sends the query and blocks for one packet. Packets from the device's own addresses
 * are dropped. Other packets are parsed as DNSMessage, and the service name and model are cut from
 * its text. A Wi-Fi multicast lock is held for the whole loop and released once the thread is
 * interrupted out of it.
 */
package com.zenrorio.smotritv.mdns;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

class DiscoveryThread implements Runnable {

    final static private int MDNS_PORT = 5353;
    final static private byte[] MDNS_ADDR = {(byte) 224, 0, 0, (byte) 251};
    /**
     * Matching in responses uses this text without its final dot.
     */
    public static String SERVICE_TYPE = "_stingray-remote._tcp.local.";
    private static final int BUFFER_SIZE = 4096;

    private static final int SLEEP_TIME = 1000;
    private String TAG = "MDNS";
    /**
     * Names seen so far, without duplicates; entries are only ever added.
     */
    private ArrayList<String> _services;

    private NetworkInterface _networkInterface;
    private MulticastSocket _multicastSocket;
    private InetAddress _groupAddress;
    private DiscoveryThreadListener _listener;
    private Context _context;

    public DiscoveryThread(DiscoveryThreadListener listener, Context c) {
        _context = c;
        _listener = listener;
        _services = new ArrayList<String>();
    }

    private void openSocket() throws IOException {
        // Closing the old socket first frees port 5353 before a new socket binds to it.
        if (_multicastSocket != null) {
            _multicastSocket.close();
        }

        _multicastSocket = new MulticastSocket(MDNS_PORT);
        // Limits outgoing packets to two hops.
        _multicastSocket.setTimeToLive(2);
        _multicastSocket.setReuseAddress(true);
        _multicastSocket.setNetworkInterface(_networkInterface);
        _multicastSocket.joinGroup(_groupAddress);
    }

    private void sendRequest(String service) throws IOException {
        DNSMessage message = new DNSMessage(service);
        byte[] buffer = message.serialize();
        DatagramPacket request = new DatagramPacket(buffer, buffer.length, InetAddress.getByAddress(MDNS_ADDR), MDNS_PORT);
        // Before any socket is open, the query is built but not sent.
        if (_multicastSocket != null) {
            _multicastSocket.send(request);
        }
    }

    private Set<InetAddress> getLocalAddresses() {
        Set<InetAddress> addresses = new HashSet<InetAddress>();
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Loopback is left out. The set is used to drop this device's own query when
                    // multicast echoes it back.
                    if (!inetAddress.isLoopbackAddress()) {
                        addresses.add(inetAddress);
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, ex.toString());
        }
        return addresses;
    }

    private int byteArrayToInt(byte[] arr, int offset) {
        // Returns -1 for null or for fewer than 4 bytes after offset. A 16-byte IPv6 address
        // passes and yields its first four bytes.
        if (arr == null || arr.length - offset < 4) {
            return -1; // Return invalid
        }

        return ((0xff & arr[offset]) << 24) +
                ((0xff & arr[offset + 1]) << 16) +
                ((0xff & arr[offset + 2]) << 8) +
                (0xff & arr[offset + 3]);
    }

    private NetworkInterface getWiFiInterface() {
        NetworkInterface ni;
        Enumeration<NetworkInterface> interfaces;

        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            return null;
        }

        WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
        // A value of 0 is handled below by falling back to an interface whose name starts with
        // eth.
        int WiFiIP = wifiManager.getConnectionInfo().getIpAddress();

        // the Wi-Fi address may come in either byte order
        int reversedWiFiIP = Integer.reverseBytes(WiFiIP);

        while(interfaces.hasMoreElements()) {
            ni = interfaces.nextElement();
            Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();

            while(inetAddresses.hasMoreElements()) {
                InetAddress inetAddress = inetAddresses.nextElement();
                int addressIP = byteArrayToInt(inetAddress.getAddress(), 0);
                // The first matching interface wins. With no Wi-Fi IP, the first eth interface
                // with any address is taken.
                if (    (0 == WiFiIP && ni.getName().startsWith("eth")) ||
                        addressIP == WiFiIP || addressIP == reversedWiFiIP ) {
                    return ni;
                }
            }
        }

        return null;
    }

    public void run() {
        boolean found;

        Log.d(TAG, "START  NETWORK THREAD");
        Set<InetAddress> localAddresses = getLocalAddresses();
        WifiManager wifi = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);

        WifiManager.MulticastLock multicastLock = wifi.createMulticastLock("discoveryLock");
        // Android filters incoming Wi-Fi multicast unless a multicast lock is held. This one is
        // held until the loop exits.
        multicastLock.acquire();

        byte[] buffer = new byte[BUFFER_SIZE];  // responce buffer
        DatagramPacket packet = new DatagramPacket(buffer, BUFFER_SIZE);

        while (!Thread.currentThread().isInterrupted()) {
            Log.d(TAG, "thread cycle");
            // Clears bytes left over from the previous reply.
            Arrays.fill(buffer, (byte) 0);

            try {
                Thread.sleep(SLEEP_TIME);
                // True only when the interface changed, so the socket and local address set are
                // rebuilt only then. Missing Wi-Fi throws IOException, which skips the cycle.
                found = refreshInterface();
                if (found) {
                    openSocket();
                    localAddresses = getLocalAddresses();
                }

                sendRequest(SERVICE_TYPE);
                // receive blocks until a datagram arrives. It is attempted only when a socket
                // exists on a non-loopback interface.
                found = !isSocketOnOuterInterface();
                if (!found) {
                    _multicastSocket.receive(packet);
                }
            } catch (IOException ioe) {
                if (_multicastSocket != null) {
                    // On any I/O failure the rest of the cycle is skipped, and the next attempt
                    // follows another sleep.
                    _multicastSocket.disconnect();
                }
                continue;
            } catch (InterruptedException e) {
                // An interrupt during sleep ends the loop, and the lock is released below.
                break;
            }

            // Drops this device's own query echoed back by the group.
            if (!localAddresses.contains(packet.getAddress())) {
                processResponse(packet);
            }
        }
        multicastLock.release();

        Log.d(TAG, "Stopping discovery thread");
    }

    private void processResponse(DatagramPacket p) {
        try {
            DNSMessage message = new DNSMessage(p.getData(), p.getOffset(), p.getLength());
            String serviceStr = message.toString();

            // Queries sent by other hosts are parsed but ignored.
            if (message.isResponse()) {
                Log.d(TAG, "\nMESSAGE {\n" + serviceStr + "\n}");

                String serviceName = getServiceNameFromResponse(serviceStr);
                String model = getServiceModelFromResponse(serviceStr);

                // check if service exists
                if (!serviceName.equals("")) {
                    // The name is recorded only once, but serviceDetected fires on every reply, so
                    // the listener sees repeats.
                    if (!_services.contains(serviceName)) {
                        _services.add(serviceName);
                    }
                    Log.d(TAG, "MODEL = " + model);

                    if (model.isEmpty()) {
                        _listener.serviceDetected(new ServiceInfo(serviceName, p.getAddress().toString(), SystemHelper.getCurrentSSId()));
                    } else {
                        _listener.serviceDetected(new ServiceInfo(serviceName, p.getAddress().toString(),
                                SystemHelper.getCurrentSSId(), model));
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "exception ", e);
        }
    }

    private String getServiceNameFromResponse(String responseStr) {
        String name = "";

        // The name is all text from the start up to the dot before the type. For "Den." followed
        // by the type, the index is 4, and substring(0, 3) gives "Den".
        int serviceSubsNameIndex = responseStr.indexOf(SERVICE_TYPE.substring(0, SERVICE_TYPE.length() - 1));     // leave out last char
        if (serviceSubsNameIndex != -1) {
            name = responseStr.substring(0, serviceSubsNameIndex - 1);
        }

        return name;
    }

    private String getServiceModelFromResponse(String responseStr) {
        String model = "";
        String modelMarkerStr = "model=";

        int serviceSubsModelIndex = responseStr.indexOf(modelMarkerStr);

        if (serviceSubsModelIndex != -1) {
            String tmpStr = responseStr.substring(serviceSubsModelIndex + modelMarkerStr.length());
            // The model runs to the next space, so "model=X2 ..." gives "X2". With no space after
            // it, indexOf returns -1 and substring throws; processResponse catches and logs that.
            model = tmpStr.substring(0, tmpStr.indexOf(' '));
        }

        return model;
    }

    private boolean refreshInterface() throws IOException {
        boolean changed = false;
        NetworkInterface iface = getWiFiInterface();
        if (iface == null) {
            throw new IOException("WiFi not enabled");
        }

        // Loopback interfaces are never adopted. An unchanged interface leaves the socket as it
        // is.
        if (!iface.equals(_networkInterface) && !iface.isLoopback()) {
            _networkInterface = iface;
            _groupAddress = InetAddress.getByAddress(MDNS_ADDR);
            changed = true;
        }

        return changed;
    }

    private boolean isSocketOnOuterInterface() throws SocketException {
        // False when no socket exists yet. getNetworkInterface can throw SocketException, which
        // run treats as an I/O failure.
        boolean result = _multicastSocket != null && !_multicastSocket.getNetworkInterface().isLoopback();
        return result;
    }

    public void disconnect() {
        if (null != _multicastSocket) {
            // MDNSManager calls this from another thread right after interrupting the thread.
            _multicastSocket.disconnect();
        }
    }
}
