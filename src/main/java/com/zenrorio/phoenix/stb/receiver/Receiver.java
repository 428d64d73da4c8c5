/*
 * Models one receiver found on the network. Name, address, SSID and model live in a ServiceInfo,
 * while this class keeps the port, online flag, software version, protocol version and capability
 * flags. A receiver can be built from plain values, from a JSONObject or from a Parcel, and is
 * written back through toJSON and writeToParcel. gatherReceiverCapabilities runs a fixed series of
 * HTTP probes with the caller's OkHttpClient. It settles the protocol version first, because every
 * later probe builds its URL from that version. Sorting goes through compareTo, which switches
 * criteria on the app-wide TV mode flag, and display names come from ReceiverAliasHolder.
 */
package com.zenrorio.phoenix.stb.receiver;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenrorio.phoenix.App;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Receiver implements Parcelable, Comparable {

    public static final String GAME_CONSOLE_USER_AGENT = "GS Gaming Console";

    private static final String TAG = Receiver.class.getSimpleName();
    /**
     * These keys are shared by toJSON and the JSONObject constructor, so renaming one breaks the
     * round trip between them; toString also uses several of them as labels.
     */
    private static final String SSID = "ssid";
    private static final String IPADDRESS = "address";
    private static final String MODEL = "model";
    private static final String SW_VERSION = "swVersion";

    private static final String NAME = "name";
    /**
     * Only the no-argument and ServiceInfo constructors keep this port. The (name, ipAddress) and
     * (name, ipAddress, ssid) constructors pass 0, and the other paths overwrite it.
     */
    private static final int DEFAULT_PORT = 50000;
    private static final String PORT = "port";
    private static final String ISONLINE = "isonline";
    private static final String IS_GSOP = "is_gsop";
    private static final String IS_INDEPENDENT = "is_independent";
    private static final String PROTOCOL_VERSION = "protocol_version";

    private String _name = "";
    private String _ipAddress = "";
    private int _port = DEFAULT_PORT;
    private boolean _isOnline = false;
    private String _ssid = "";
    private String _model = "";
    /**
     * The Parcel constructor keeps this default when the parceled string is null or empty.
     * hashCode and the comparisons read the value, so it is expected to be non-null.
     */
    private String _swVersion = "2.4";
    /**
     * Stays null until askReceiverProtocolVersion or setProtocolVersion runs. The probe methods
     * pass it straight to ApiUrlsProvider, and toString prints an empty string while it is null.
     */
    private ProtocolVersion _protocolVersion = null;
    private String _userAgent;

    /**
     * These capability flags are set by the HTTP probes. Only the independent-streaming and GSOP
     * flags go into JSON and Parcel output, so the others start false on any restored receiver.
     */
    protected Boolean _isStreaming = false;
    protected Boolean _isLiveStreaming = false;
    protected Boolean _isStreamingIndependent = false;
    protected Boolean _isRecorder = false;
    protected Boolean _isMediaServer = false;
    protected Boolean _isSchedulingRecords = false;
    protected Boolean _isSchedulingView = false;
    protected Boolean _isGSOPDrmProvider = false;

    /**
     * Holds the identity fields, and equals compares only this object.
     */
    private ServiceInfo _serviceInfo;

    /**
     * Constructors that chain to this() get a fresh ServiceInfo first, so the setters that
     * delegate to it have a target.
     */
    public Receiver() {
        _serviceInfo = new ServiceInfo();
    }

    /**
     * Stores the given reference itself, so the setters of this receiver change that same
     * ServiceInfo object.
     */
    public Receiver(ServiceInfo serviceInfo) {
        _serviceInfo = serviceInfo;
    }

    /**
     * Copies the identity, port, online flag and software version into a new ServiceInfo. The
     * protocol version, user agent and capability flags keep their defaults.
     */
    public Receiver(Receiver old) {
        this();
        setName(old.getName());
        setIpAddress(old.getIpAddress());
        setPort(old.getPort());
        setIsOnline(old.getIsOnline());
        setSSId(old.getSSId());
        setModel(old.getModel());
        setSwVersion(old.getSwVersion());
    }

    public Receiver(String name, String ipAddress) {
        this(name, ipAddress, 0);
    }

    public Receiver(String name, String ipAddress, String ssid) {
        this(name, ipAddress, 0, false, ssid);
    }

    public Receiver(String name, String ipAddress, String ssid, String model) {
        this(name, ipAddress, ssid);
        setModel(model);
    }

    public Receiver(String name, String ipAddress, String ssid, String model, String sw_version) {
        this(name, ipAddress, ssid, model);
        setSwVersion(sw_version);
    }

    public Receiver(String name, String ipAddress, int port, String ssid) {
        this(name, ipAddress, port, false, ssid);
    }

    public Receiver(String name, String ipAddress, int port) {
        this(name, ipAddress, port, false, "");
    }

    /**
     * All the string-based constructors end here, so each of them strips slashes from the address;
     * a null ipAddress throws NullPointerException.
     */
    public Receiver(String name, String ipAddress, int port, Boolean isOnline, String ssid) {
        this();
        setName(name);
        String tmp = ipAddress.replace("/", "");
        setIpAddress(tmp);
        setIsOnline(isOnline);
        setPort(port);
        setSSId(ssid);
    }

    public Receiver(String name, String ipAddress, int port, Boolean isOnline, String ssid, String swVersion) {
        this(name, ipAddress, port, isOnline, ssid);
        setSwVersion(swVersion);
    }

    /**
     * Returns null for an empty string and for any parse or cast failure, logging the cause. A
     * null argument throws inside the try block, so it is caught as well and also yields null.
     */
    public static Receiver fromJson(String jString) {
        try {
            if (!jString.isEmpty()) {
                JSONObject js = new JSONObject(jString);
                return new Receiver(js);
            }
        } catch (Exception e) {
            Log.d(TAG, "JSON constructor", e);
        }
        return null;
    }

    /**
     * The keys name, address, port, isonline and ssid are required, and get throws JSONException
     * when one is missing. The casts throw ClassCastException on other types, for example a port
     * stored as a string. The optional keys are applied only when present, and the protocol
     * version is never restored.
     */
    public Receiver(JSONObject jObj) throws JSONException {
        this();
        setName((String) jObj.get(NAME));
        setIpAddress((String) jObj.get(IPADDRESS));
        setPort((Integer) jObj.get(PORT));
        setIsOnline((Boolean) jObj.get(ISONLINE));
        setSSId((String) jObj.get(SSID));
        if (jObj.has(IS_GSOP)) {
            setIsGSOPDrmProvider((Boolean) jObj.get(IS_GSOP));
        }
        if (jObj.has(IS_INDEPENDENT)) {
            setIsIndependentStreaming((Boolean) jObj.get(IS_INDEPENDENT));
        }
        if (jObj.has(MODEL)) {
            setModel((String) jObj.get(MODEL));
        }
        if (jObj.has(SW_VERSION)) {
            setSwVersion((String) jObj.get(SW_VERSION));
        }

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the two flags, name, address,
     * port, online as 1 or 0, SSID, model and software version. A null or empty model or version
     * leaves the default in place.
     */
    private Receiver(Parcel in) {
        _serviceInfo = new ServiceInfo();
        // The length must match the two-element array written in writeToParcel, so any flag added
        // there must be added here too.
        boolean[] tmp = new boolean[2];
        in.readBooleanArray(tmp);
        _isStreamingIndependent = tmp[0];
        _isGSOPDrmProvider = tmp[1];
        setName(in.readString());
        setIpAddress(in.readString());
        setPort(in.readInt());
        setIsOnline(in.readInt() == 1);
        setSSId(in.readString());
        String tmpModel = in.readString();
        if (tmpModel != null && !tmpModel.isEmpty()) {
            setModel(tmpModel);
        }
        String tmpSwVersion = in.readString();
        if (tmpSwVersion != null && !tmpSwVersion.isEmpty()) {
            setSwVersion(tmpSwVersion);
        }
    }

    public static final Creator<Receiver> CREATOR = new Creator<Receiver>() {
        @Override
        public Receiver createFromParcel(Parcel in) {
            return new Receiver(in);
        }

        @Override
        public Receiver[] newArray(int size) {
            return new Receiver[size];
        }
    };

    public void setServiceInfo(ServiceInfo serviceInfo) {
        _serviceInfo = serviceInfo;
    }

    public ServiceInfo getServiceInfo() {
        return _serviceInfo;
    }


    /**
     * Name, IP, SSID and model all delegate to ServiceInfo, so changing them also changes what
     * equals compares.
     */
    public void setSSId(String ssid) {
        getServiceInfo().setSSId(ssid);
    }

    public String getSSId() {
        return getServiceInfo().getSSId();
    }

    public void setName(String name) {
        getServiceInfo().setName(name);
    }

    public String getName() {
        return getServiceInfo().getName();
    }

    /**
     * Looks the alias up by the current name, which parseReceiverInfo may replace with a serial
     * number; returns an empty string when no alias is stored.
     */
    public String getAlias() {
        return ReceiverAliasHolder.Instance.getAlias(getName());
    }

    /**
     * Shows the alias when it is non-empty and the raw name otherwise.
     */
    public String getUiName() {
        return getAlias().isEmpty() ? getName() : getAlias();
    }

    public void setIpAddress(String ipAddress) {
        getServiceInfo().setIpAddress(ipAddress);
    }

    public String getIpAddress() {
        return getServiceInfo().getIpAddress();
    }

    public void setPort(int port) {
        _port = port;
    }

    public int getPort() {
        return _port;
    }

    public boolean getIsOnline() {
        return _isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this._isOnline = isOnline;
    }

    public String getModel() {
        return getServiceInfo().getModel();
    }

    public void setModel(String model) {
        getServiceInfo().setModel(model);
    }

    public String getSwVersion() {
        return _swVersion;
    }

    public void setSwVersion(String sw_version) {
        _swVersion = sw_version;
    }

    public void setIsStreamable(Boolean isStreamabale) {
        this._isStreaming = isStreamabale;
    }

    public Boolean isStreamabale() {
        return _isStreaming;
    }

    public void setIsLiveStreaming(Boolean isLiveStreaming) {
        this._isLiveStreaming = isLiveStreaming;
    }

    public Boolean isLiveStreaming() {
        return _isLiveStreaming;
    }

    public void setIsIndependentStreaming(Boolean isIndependentStreaming) {
        this._isStreamingIndependent = isIndependentStreaming;
    }

    public Boolean isIndependentStreaming() {
        return _isStreamingIndependent;
    }

    public void setIsRecorder(Boolean isRecorder) {
        this._isRecorder = isRecorder;
    }

    public Boolean isRecorder() {
        return _isRecorder;
    }

    public void setIsMediaServer(Boolean isMediaServer) {
        this._isMediaServer = isMediaServer;
    }

    public Boolean isMediaServer() {
        return _isMediaServer;
    }

    public void setIsSchedulingRecords(Boolean isSchedulingRecords) {
        this._isSchedulingRecords = isSchedulingRecords;
    }

    public Boolean isSchedulingRecords() {
        return _isSchedulingRecords;
    }

    public void setIsSchedulingView(Boolean isSchedulingView) {
        this._isSchedulingView = isSchedulingView;
    }

    public Boolean isSchedulingView() {
        return _isSchedulingView;
    }

    public void setIsGSOPDrmProvider(Boolean isGSOPDrmProvider) {
        this._isGSOPDrmProvider = isGSOPDrmProvider;
    }

    public Boolean isGSOPDrmProvider() {
        return _isGSOPDrmProvider;
    }

//Utils

    public JSONObject toJSON() {
        // Writes the keys the JSONObject constructor reads, and adds model and swVersion only when
        // they are non-empty. A failing put is logged and the partly filled object is still
        // returned.
        JSONObject ret = new JSONObject();
        try {
            ret.put(NAME, getName());
            ret.put(IPADDRESS, getIpAddress());
            ret.put(PORT, getPort());
            ret.put(ISONLINE, getIsOnline());
            ret.put(SSID, getSSId());
            ret.put(IS_GSOP, this.isGSOPDrmProvider());
            ret.put(IS_INDEPENDENT, this.isIndependentStreaming());
            if (!getModel().isEmpty()) {
                ret.put(MODEL, getModel());
            }
            if (!getSwVersion().isEmpty()) {
                ret.put(SW_VERSION, getSwVersion());
            }
        } catch (JSONException e) {
            Log.d(TAG, "toJSON", e);
        }
        return ret;
    }

    //Receiver api interactions

    void collectMeta(OkHttpClient httpClient) {
        try {
            // The meta path depends on the protocol version, so this needs
            // askReceiverProtocolVersion to have run first.
            String url = "http://" + getIpAddress() + ":" + getPort() + ApiUrlsProvider.getUrlMeta(this.getProtocolVersion());
            Request request = new Request.Builder().url(url).build();
            Response response = httpClient.newCall(request).execute();
            // The HTTP status is not checked, so any body is parsed. A body that is not JSON ends
            // in the catch block and leaves the fields unchanged.
            String body = response.body().string();
            response.body().close();
            Log.d(TAG, "response body: " + body);
            JSONObject json = new JSONObject(body);
            parseReceiverInfo(json);
        } catch (Exception e) {
            Log.d(TAG, "collectMeta: " + e.toString());
        }
    }

    public void gatherReceiverCapabilities(OkHttpClient httpClient) throws IOException {
        // This call must come first, because every later URL depends on the protocol version. Its
        // IOException is rethrown, which aborts the remaining probes. The other probes catch their
        // own IOException, so one failing probe leaves its flag as it was and the sequence goes
        // on.
        askReceiverProtocolVersion(httpClient);
        collectMeta(httpClient);
        askReceiverIfStreaming(httpClient);
        askReceiverIfMirrorStreaming(httpClient);
        askIfMediaRecorder(httpClient);
        askIfMediaMovies(httpClient);
        askReceiverIfRecorder(httpClient);
        askDrmOnReceiver(httpClient);
    }

    public String getUrlBase() {
        return "http://" + this.getIpAddress() + ":" + this.getPort();
    }

    public void setProtocolVersion(ProtocolVersion protocolVersion) {
        _protocolVersion = protocolVersion;
    }

    public ProtocolVersion getProtocolVersion() {
        return _protocolVersion;
    }

    void checkVersion(ProtocolVersion version, OkHttpClient httpClient) throws IOException {
        // Walks recursively from the top version downwards through getNextProtocolVersion. A
        // network IOException at any step propagates to the caller.
        String url = getUrlBase() + ReceiverParams.getVersionCheckUrl(version);
        Log.d("FIX", "checkVersion " + url);
        Request request = new Request.Builder().url(url).build();
        Response response = httpClient.newCall(request).execute();
        response.body().close();
        // Accepts the first version whose check URL answers with a 2xx status. v10 is accepted
        // whatever the response, which is what stops the recursion there.
        if (response.isSuccessful() || version == ProtocolVersion.v10) {
            this.setProtocolVersion(version);
        } else {
            checkVersion(ReceiverParams.getNextProtocolVersion(version), httpClient);
        }
    }

    void askReceiverProtocolVersion(OkHttpClient httpClient) throws IOException {
        try {
            // Starts the walk at the top protocol version, logs any IOException and rethrows it.
            checkVersion(ReceiverParams.getTopProtocolVersion(), httpClient);
        } catch (IOException e) {
            Log.d(TAG, "askReceiverProtocolVersion " + e.toString());
            throw e;
        }
    }

    boolean askAbility(String urlSuffix, OkHttpClient httpClient) throws IOException {
        // An OPTIONS request counts as "supported" when the status is any 2xx. IOException goes to
        // the caller.
        Request request = new Request.Builder()
                .url(getUrlBase() + urlSuffix)
                .method("OPTIONS", null)
                .build();
        Response response = httpClient.newCall(request).execute();
        boolean result = response.isSuccessful();
        response.body().close();
        return result;
    }

    void askReceiverIfStreaming(OkHttpClient httpClient) {
        try {
            // Sets independent streaming only on a 2xx reply. A non-2xx reply leaves the flag
            // unchanged.
            String urlSuffix = ApiUrlsProvider.getUrlCheckOnAirStreamingSession(getProtocolVersion());
            Request request = new Request.Builder()
                    .url(getUrlBase() + urlSuffix)
                    .method("OPTIONS", null)
                    .build();
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String allowedMethods = response.headers().get("Allow");
                // This is a substring check on the Allow header: "GET, POST, OPTIONS" gives true,
                // while "GET, OPTIONS" or a missing header gives false.
                boolean ans = (allowedMethods != null && allowedMethods.contains("POST")) ? true : false;
                response.body().close();
                setIsIndependentStreaming(ans);
            }
        } catch (IOException e) {
            Log.d(TAG, "askReceiverIfStreaming " + e.toString());
        }
    }

    void askReceiverIfMirrorStreaming(OkHttpClient httpClient) {
        try {
            // As with the recorder and media probes below, an IOException is only logged and the
            // flag keeps its previous value.
            setIsLiveStreaming(askAbility(ApiUrlsProvider.getUrlCheckIfMirrorStreaming(getProtocolVersion()), httpClient));
        } catch (IOException e) {
            Log.d(TAG, "askReceiverIfMirrorStreaming " + e.toString());
        }
    }

    void askReceiverIfRecorder(OkHttpClient httpClient) {
        try {
            setIsRecorder(askAbility(ApiUrlsProvider.getUrlCheckIfReceiverIsRecorder(getProtocolVersion()), httpClient));
        } catch (IOException e) {
            Log.d(TAG, "askReceiverIfRecorder " + e.toString());
        }
    }

    void askIfMediaRecorder(OkHttpClient httpClient) {
        try {
            setIsMediaServer(askAbility(ApiUrlsProvider.getUrlCheckIfMediaRecords(getProtocolVersion()), httpClient));
        } catch (IOException e) {
            Log.d(TAG, "askIfMediaRecorder " + e.toString());
        }
    }

    void askIfMediaMovies(OkHttpClient httpClient) {
        try {
            setIsLiveStreaming(askAbility(ApiUrlsProvider.getUrlIfMediaMovies(getProtocolVersion()), httpClient));
        } catch (IOException e) {
            Log.d(TAG, "askIfMediaMovies " + e.toString());
        }
    }

    void askDrmOnReceiver(OkHttpClient httpClient) {
        try {
            String urlSuffix = ApiUrlsProvider.getUrlDrmAvailable(getProtocolVersion());
            Request request = new Request.Builder()
                    .url(getUrlBase() + urlSuffix)
                    .method("OPTIONS", null)
                    .build();
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String allowedMethods = response.headers().get("Allow");
                // Uses the same Allow-header rule as the streaming probe, but looks for "GET" to
                // set the GSOP flag.
                boolean ans = (allowedMethods != null && allowedMethods.contains("GET")) ? true : false;
                response.body().close();
                setIsGSOPDrmProvider(ans);
            }
        } catch (IOException e) {
            Log.d(TAG, "askDrmOnReceiver " + e.toString());
        }
    }

    void askIfMediaRecords(OkHttpClient httpClient) throws IOException {
        // Unlike the probes above, this one lets IOException propagate to the caller.
        setIsMediaServer(askAbility(ApiUrlsProvider.getUrlCheckIfMirrorStreaming(getProtocolVersion()), httpClient));
    }


    public Boolean makePing(OkHttpClient httpClient) throws Exception {
        Boolean res;
        try {
            // Returns true on a 2xx reply to the ping OPTIONS request.
            res = askAbility(ApiUrlsProvider.getUrlPing(getProtocolVersion()), httpClient);
        } catch (SocketTimeoutException e) {
            // Only a socket timeout is turned into false; other IOExceptions propagate to the
            // caller.
            res = false;
        }
        return res;
    }

    public void parseReceiverInfo(JSONObject json) throws JSONException {
        try {
            // Maps softwareVersion to the software version, modelName to the model and
            // serialNumber to the name. Setting the name changes equals and the alias lookup.
            if (json.has("softwareVersion")) {
                setSwVersion((String) json.get("softwareVersion"));
            }
            if (getProtocolVersion() == ProtocolVersion.v13) {
                // For v13 hardwareId is read only for logging. If it is missing, the JSONException
                // skips the model and name updates that follow.
                Log.d(TAG, "hardware version = " + (String) json.get("hardwareId"));
            }
            if (json.has("modelName")) {
                setModel(json.getString("modelName"));
            }
            if (json.has("serialNumber")) {
                setName(json.getString("serialNumber"));
            }
        } catch (JSONException e) {
            Log.d(TAG, "parseReceiverInfo " + e.toString());
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    //Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads the fields
        dest.writeBooleanArray(new boolean[]{isIndependentStreaming(), isGSOPDrmProvider()});
        dest.writeString(getName());
        dest.writeString(getIpAddress());
        dest.writeInt(getPort());
        // Written as 1 or 0, and the Parcel constructor reads it back as a comparison with 1.
        dest.writeInt(getIsOnline() ? 1 : 0);
        dest.writeString(getSSId());
        dest.writeString(getModel());
        dest.writeString(getSwVersion());
    }

    @Override
    public synchronized boolean equals(Object other) {
        // Equality ignores the port, the protocol version and every flag, and compares only the
        // ServiceInfo.
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        return getServiceInfo().equals(((Receiver) other).getServiceInfo());
    }


    @Override
    public synchronized int hashCode() {
        // Combines the ServiceInfo hash with the port, SSID and software version, using the factor
        // 31. The port is multiplied by 31 before it is added, so port 50000 contributes 1550000
        // at that step.
        int res = getServiceInfo().hashCode();
        res = 31 * res + (31 * getPort());
        res = 31 * res + getSSId().hashCode();
        res = 31 * res + getSwVersion().hashCode();
        return res;
    }

    public static int softwareVersionComparison(String o1, String o2) {
        // Splits on literal dots and compares the parts as integers from left to right. "2.10"
        // against "2.4" gives 10 - 4 = 6, and "2.4" against "2.4.1" gives -1 because only the
        // second has a part left. A non-numeric or empty part throws NumberFormatException, and a
        // difference is returned as it is rather than as -1 or 1.
        List<String> listFirst = Arrays.asList(o1.split("\\."));
        List<String> listSecond = Arrays.asList(o2.split("\\."));
        Iterator<String> iterFirst = listFirst.iterator();
        Iterator<String> iterSecond = listSecond.iterator();
        while (iterFirst.hasNext() && iterSecond.hasNext()) {
            int n1 = Integer.parseInt(iterFirst.next());
            int n2 = Integer.parseInt(iterSecond.next());
            if (n1 != n2)
                return n1 - n2;
        }
        if (iterFirst.hasNext())
            return 1;
        if (iterSecond.hasNext())
            return -1;
        return 0;
    }

    @Override
    public synchronized int compareTo(Object obj) {
        // The cast throws ClassCastException for anything other than a Receiver. The TV mode flag
        // is read again on every call, so the ordering follows its current value.
        Receiver otherReceiver = (Receiver) obj;
        return App.getInstance().isModeTv ? compareForTv(otherReceiver) : compareForNotTv(otherReceiver);
    }

    private int compareForTv(Receiver otherReceiver) {
        // First orders by the GSOP flag, then by independent streaming, then by ascending software
        // version, and finally by name. Boolean.compareTo puts false before true, so receivers
        // lacking a capability sort first.
        if (!isGSOPDrmProvider().equals(otherReceiver.isGSOPDrmProvider()))
            return isGSOPDrmProvider().compareTo(otherReceiver.isGSOPDrmProvider());
        else {
            if (!isIndependentStreaming().equals(otherReceiver.isIndependentStreaming()))
                return _isStreamingIndependent.compareTo(otherReceiver._isStreamingIndependent);
            else {
                return softwareVersionComparison(getSwVersion(), otherReceiver.getSwVersion()) != 0 ? softwareVersionComparison(getSwVersion(), otherReceiver.getSwVersion()) : getName().compareTo(otherReceiver.getName());
            }
        }
    }

    private int compareForNotTv(Receiver otherReceiver) {
            // Uses the same ordering as the TV variant without the GSOP step.
            if (!isIndependentStreaming().equals(otherReceiver.isIndependentStreaming()))
                return _isStreamingIndependent.compareTo(otherReceiver._isStreamingIndependent);
            else {
                return softwareVersionComparison(getSwVersion(), otherReceiver.getSwVersion()) != 0 ? softwareVersionComparison(getSwVersion(), otherReceiver.getSwVersion()) : getName().compareTo(otherReceiver.getName());
            }
    }

    public void setUserAgent(String userAgent) {
        // The user agent is neither parceled nor written to JSON, so restored copies have it null.
        this._userAgent = userAgent;
    }

    public String getUserAgent() {
        return _userAgent;
    }


    @Override
    public String toString() {
        // Each field goes on its own "label: value" line after a newline. The protocol version
        // text is appended directly with no newline before it.
        String ret = "";
        String template = "\n%s: %s";
        ret += String.format(template, SSID, getServiceInfo().getSSId());
        ret += String.format(template, IPADDRESS, getServiceInfo().getIpAddress());
        ret += String.format(template, MODEL, getServiceInfo().getModel());
        ret += String.format(template, NAME, getServiceInfo().getName());
        ret += String.format(template, PORT, _port);
        ret += String.format(template, ISONLINE, _isOnline);
        ret += String.format(template, "isGSOP", isGSOPDrmProvider());
        ret += String.format(template, "isIndependent", isIndependentStreaming());
        ret += String.format(template,SW_VERSION, _swVersion);
        ret += "Protocol Version " + (getProtocolVersion() == null ? "" : getProtocolVersion());
        return ret;
    }

    class ApiInteractor {

    }
}
