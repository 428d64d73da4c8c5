/*
 * Runnable that repeatedly sends mDNS queries for SERVICE_TYPE on the multicast group and reports
 * each answering device to a DiscoveryThreadListener. Each loop pass waits a second, re-selects
 * the Wi-Fi interface (or, without Wi-Fi, one whose name starts with "eth") and reopens the socket
 * when that interface changes. It then sends a query and waits for one reply. Replies from the
 * device's own addresses are dropped; others are parsed as DNSMessage, and the service name and
 * model are cut out of the message text. A Wi-Fi multicast lock is held until the thread is
 * interrupted.
 */
package com.zenrorio.phoenix.stb.mdns;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zenrorio.phoenix.stb.receiver.ServiceInfo;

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

    private DiscoveryThreadListener _listener;
    private Context _context;

    /**
     * IPv4 mDNS group address and port from the mDNS standard.
     */
    private static final byte[] MDNS_ADDR = {(byte) 224,(byte) 0,(byte) 0,(byte) 251};
    private static final int MDNS_PORT = 5353;
    /**
     * Size of the reused receive buffer; the socket truncates a reply longer than this.
     */
    private static final int BUFFER_SIZE = 4096;
    private InetAddress _groupAddress;
    private NetworkInterface _networkInterface;
    private MulticastSocket _multicastSocket;
    private static final int    SLEEP_TIME              = 1000;
    public static String SERVICE_TYPE = "_stingray-remote._tcp.local.";
    /**
     * Distinct service names seen so far; a name is added once, yet every matching reply still
     * reaches the listener.
     */
    private ArrayList<String> _services;

    private String TAG = "MDNS";


    public DiscoveryThread(DiscoveryThreadListener listener, Context context)  {
        _context = context;
        _listener = listener;
        _services = new ArrayList<String>();
    }

    /**
     * Opens a multicast socket for this interface and joins the multicast group.
     * @throws IOException
     */
    private void openSocket() throws IOException {
        // Closing the previous socket first frees port 5353 before the new one binds after an
        // interface change.
        if (_multicastSocket != null) {
            _multicastSocket.close();
        }
        _multicastSocket = new MulticastSocket(MDNS_PORT);
        // A TTL of 2 lets the query cross at most one router.
        _multicastSocket.setTimeToLive(2);
        _multicastSocket.setReuseAddress(true);
        _multicastSocket.setNetworkInterface(_networkInterface);
        // Joining the group is what lets this socket receive replies sent to the multicast
        // address.
        _multicastSocket.joinGroup(_groupAddress);
    }

    private void sendRequest(String serviceName) throws IOException {
        byte[] requestData = new DNSMessage(serviceName).serialize();
        DatagramPacket request = new DatagramPacket(requestData, requestData.length, InetAddress.getByAddress(MDNS_ADDR), MDNS_PORT);
        // Before the first socket is opened, the query is skipped without error.
        if (_multicastSocket != null) {
            _multicastSocket.send(request);
        }
    }


    /** * Returns all the non-loopback addresses used by this device. * @return */
    private Set<InetAddress> getLocalAddresses() {
        Set<InetAddress> localAddresses = new HashSet<InetAddress>();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        localAddresses.add(inetAddress);
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, ex.toString());
        }
        return localAddresses;
    }


    /**
     * Reads four bytes big-endian from offset: {192,168,1,10} gives 0xC0A8010A. Returns -1 when
     * the array is null or fewer than four bytes remain; for a 16-byte IPv6 address only its first
     * four bytes are used.
     */
    private int byteArrayToInt(byte[] array, int offset) {
        if (array == null || array.length - offset < 4) {
            return -1;
        }

        return ((array[offset + 0] & 0xFF) << 24)
                + ((array[offset + 1] & 0xFF) << 16)
                + ((array[offset + 2] & 0xFF) << 8)
                + (array[offset + 3] & 0xFF);
    }

    private NetworkInterface getWiFiInterface(){
        Enumeration<NetworkInterface> interfaces;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            return null;
        }
        NetworkInterface ni;
        WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi address is 0 when the device has no Wi-Fi connection.
        int WiFiIP = wifiManager.getConnectionInfo().getIpAddress();
        int reversedWiFiIP = Integer.reverseBytes(WiFiIP);

        while(interfaces.hasMoreElements()) {
            ni = interfaces.nextElement();
            Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();
            while (inetAddresses.hasMoreElements()){
                InetAddress nextElement = inetAddresses.nextElement();
                int addressByteToInt = byteArrayToInt(nextElement.getAddress(), 0);
                // Without a Wi-Fi address, the first interface whose name starts with "eth" is
                // chosen.
                if(WiFiIP == 0){
                    if(ni.getName().startsWith("eth"))
                        return ni;
                }
                else if((addressByteToInt == WiFiIP) || (addressByteToInt == reversedWiFiIP)){
                    return ni;
                }
            }
        }

        // Null means no matching interface; refreshInterface turns it into an IOException.
        return null;
    }

    @Override
    public void run() {
        Log.d(TAG, "START  NETWORK THREAD");
        Set<InetAddress> localAddrs = getLocalAddresses();

        WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
        // Android Wi-Fi filters out multicast packets unless a multicast lock is held, so replies
        // would not arrive without it.
        WifiManager.MulticastLock lock = wifiManager.createMulticastLock("discoveryLock");
        lock.acquire();
        byte[] responseData = new byte[BUFFER_SIZE];
        DatagramPacket response = new DatagramPacket(responseData, responseData.length);


        while (!Thread.currentThread().isInterrupted()) {
            Arrays.fill(responseData, (byte) 0x00); // clear response data buffer
            try {
            	Thread.sleep(SLEEP_TIME);
                // The first pass always reopens because _networkInterface starts null; later
                // passes reopen, and refresh the own-address set, only after the interface
                // changes.
                if(refreshInterface()) {
                    openSocket();
                    localAddrs = getLocalAddresses();
                }
                sendRequest(SERVICE_TYPE);

                // No receive timeout is set, so the loop waits here until some packet arrives
                // before sending the next query.
                if(isSocketOnOuterInterface()) {
                    _multicastSocket.receive(response);
                }
            } catch (IOException ioex) {
                if(_multicastSocket != null) {
                    _multicastSocket.disconnect();
                }
                continue;
            } catch (InterruptedException iterx) {
                // Interruption during the sleep ends the loop so the multicast lock is released.
                break;
            }
            // Drops the device's own query, which the joined socket receives back.
            if (localAddrs.contains(response.getAddress())) {
                continue;
            } else{
                processResponse(response);

            }

        }

        lock.release();
        Log.d(TAG, "Stopping discovery thread");
    }

    private void processResponse(DatagramPacket response){
        try {
            // decompose response datagram packet into DNSMessage object
            DNSMessage message = new DNSMessage(response.getData(), response.getOffset(), response.getLength());
            String msg = message.toString();
            // return if message isn't a response
            if (!message.isResponse()) {
                return;
            }
            Log.d(TAG, "\nMESSAGE {\n" + msg + "\n}");

            String serviceName = getServiceNameFromResponse(msg);
            String model = getServiceModelFromResponse(msg);

            // A reply whose text lacks the service type yields an empty name and is ignored.
            if(!serviceName.equals("")){
                if(!_services.contains(serviceName)){
                    _services.add(serviceName);
                }
                android.util.Log.d(TAG,"MODEL = " + model);
                // The model-taking ServiceInfo constructor is used only when a model= field was
                // found.
                if(model.isEmpty()){
                    _listener.serviceDetected(new ServiceInfo(serviceName, response.getAddress().toString(),
                            SystemHelper.getCurrentSSId()));
                } else{
                    _listener.serviceDetected(new ServiceInfo(serviceName, response.getAddress().toString(),
                            SystemHelper.getCurrentSSId(), model));
                }
            }
        } catch (Exception e) {
            // Any parse or extraction error is logged and the reply is dropped.
            android.util.Log.d(TAG, "exception ", e);
        }
    }

    private String getServiceNameFromResponse(String msg){
        String retString = "";
        // Drops the trailing dot, so the search is for "_stingray-remote._tcp.local".
        String subStringToFind = SERVICE_TYPE.substring(0, SERVICE_TYPE.length()-1);
        int serviceSubsNameIndex = msg.indexOf(subStringToFind);
        if (serviceSubsNameIndex != -1) {
            // Takes the text before the type minus its separating dot: "Living
            // Room._stingray-remote._tcp.local" gives "Living Room".
            retString = msg.substring(0, serviceSubsNameIndex - 1);
        }
        return retString;
    }
    private String getServiceModelFromResponse(String msg){
        String retString = "";
        String subStringModelToFind = "model=";
        int serviceSubsModelIndex = msg.indexOf(subStringModelToFind);
        if (serviceSubsModelIndex != -1) {
            // Takes the text after model= up to the next space: "model=X7 ttl" gives "X7".
            String modelName = msg.substring(serviceSubsModelIndex + subStringModelToFind.length());
            retString = modelName.substring(0, modelName.indexOf(' '));
        }
        return retString;
    }

    private boolean refreshInterface() throws IOException {
        boolean isNetworkChanged = false;
        NetworkInterface networkInterface = getWiFiInterface();
        if(networkInterface == null)
            throw new IOException("WiFi not enabled");

        // True only for a different non-loopback interface; finding the same interface again
        // returns false so the open socket is kept.
        if ((networkInterface != null) && (!networkInterface.equals(_networkInterface)) && (!networkInterface.isLoopback())) {
            _networkInterface = networkInterface;
            // The group address is set here, so openSocket depends on this step having succeeded
            // first.
            _groupAddress = InetAddress.getByAddress(MDNS_ADDR);
            isNetworkChanged = true;
        }

        return isNetworkChanged;
    }


    private boolean isSocketOnOuterInterface() throws SocketException {
        boolean isOuterIface = true;
        // With no socket, or one bound to loopback, receiving is skipped for this pass.
        if (_multicastSocket == null || _multicastSocket.getNetworkInterface().isLoopback()) {
            isOuterIface = false;
        }
        return isOuterIface;
    }

    /**
     * Only disconnects the socket; the run loop stops only when the thread is interrupted.
     */
    public void disconnect() {
        if(_multicastSocket != null) {
            _multicastSocket.disconnect();
        }
    }


}
