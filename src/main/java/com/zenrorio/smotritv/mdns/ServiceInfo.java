/*
 * Describes one discovered receiver: its name, IP address, port, online flag, network SSID and
 * model, plus an alias looked up for display. Instances travel between Android components as a
 * Parcel, are written and read as JSON through toJSON and fromJson, and are compared with equals
 * and hashCode. The parcel writer and the private parcel constructor must keep the same field
 * order. The JSON keys at the bottom are shared by toJSON and the JSON constructor, so a written
 * object can be read back.
 */
package com.zenrorio.smotritv.mdns;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenrorio.smotritv.receiver.ReceiverAliasHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceInfo implements Parcelable {

    private final static String TAG = ServiceInfo.class.getSimpleName();
    /**
     * All string fields start as empty strings rather than null, because equals, hashCode and
     * toJSON call methods on them directly.
     */
    private String _name = "";
    private String _ipAddress = "";
    private int _port = 0;
    private boolean _isOnline = false;
    private String _ssid = "";
    private String _model = "";

    public ServiceInfo() {
        super();
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, and the online flag travels
     * as an int where 1 means true. A null or empty model leaves the empty-string default in
     * place.
     */
    private ServiceInfo(Parcel in) {
        super();
        _name = in.readString();
        _ipAddress = in.readString();
        _port = in.readInt();
        _isOnline = in.readInt() == 1;
        _ssid = in.readString();
        String tmpModel = in.readString();
        if (tmpModel != null && !tmpModel.isEmpty()) {
            _model = tmpModel;
        }
    }

    /**
     * The strings are shared references, which is harmless because String is immutable.
     */
    public ServiceInfo(final ServiceInfo info){
        super();
        _name = info._name;
        _ipAddress = info._ipAddress;
        _port = info._port;
        _isOnline = info._isOnline;
        _ssid = info._ssid;
        _model = info._model;
    }

    public ServiceInfo(String name, String ipAddress, int port, Boolean isOnline, String ssId) {
        _name = name;
        _ipAddress = ipAddress.replace("/", "");
        _isOnline = isOnline;
        _port = port;
        _ssid = ssId;
    }

    /**
     * Requires name, address, port, isonline and ssid, and a missing key makes get throw
     * JSONException. The casts need exact types, so "port": 50000 works while "port": "50000"
     * throws ClassCastException. Model is optional and stays empty when absent.
     */
    public ServiceInfo(JSONObject jsonObject) throws JSONException {
        _name = (String) jsonObject.get(NAME);
        _ipAddress = (String) jsonObject.get(IPADDRESS);
        _port = (Integer) jsonObject.get(PORT);
        _isOnline = (Boolean) jsonObject.get(ISONLINE);
        _ssid = (String)jsonObject.get(SSID);
        if (jsonObject.has(MODEL)) {
            _model = (String) jsonObject.get(MODEL);
        }
    }

    public ServiceInfo(String name, String ipAddress) {
        this(name, ipAddress, 0); // port 0 by default, defined stb port is 50000
    }

    public ServiceInfo(String name, String ipAddress, String ssId) {
        this(name, ipAddress, 0, false, ssId);
    }

    public ServiceInfo(String name, String ipAddress, String ssid, String model) {
        this(name, ipAddress, ssid);
        _model = model;
    }

    public ServiceInfo(String name, String ipAddress, int port, String ssId){
        this(name, ipAddress, port, false, ssId);
    }

    public ServiceInfo(String name, String ipAddress, int port){
        this(name, ipAddress, port, false, "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_name);
        out.writeString(_ipAddress);
        out.writeInt(_port);
        out.writeInt(_isOnline ? 1:0);
        out.writeString(_ssid);
        // always written so that the reader stays aligned with the parcel
        out.writeString(_model);
    }

    /**
     * Model is written only when non-empty, which matches the JSON constructor treating that key
     * as optional, and _model must not be null here. A JSONException is only logged, so the caller
     * may get a partly filled object.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(NAME, _name);
            jsonObject.put(IPADDRESS, _ipAddress);
            jsonObject.put(PORT, _port);
            jsonObject.put(ISONLINE, _isOnline);
            jsonObject.put(SSID, _ssid);
            if (!_model.isEmpty()) {
                jsonObject.put(MODEL, _model);
            }
        } catch (JSONException e) {
            Log.d(TAG, "toJSON", e);
        }
        return jsonObject;
    }

    /**
     * Returns null for an empty string and for any parse or type failure, since every exception is
     * caught and logged. A null argument also ends in null through the same catch.
     */
    public static ServiceInfo fromJson(String info) {
        try {
            if(info.isEmpty()){
                return null;
            }
            JSONObject js = new JSONObject(info);
            return new ServiceInfo(js);
        } catch (Exception e) {
            Log.d(TAG, "JSON constructor", e);
        }
        return null;
    }

    public void setSSId(String ssId) {
        _ssid = ssId;
    }

    public String getSSId(){
        return _ssid;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public String getAlias(){
        return ReceiverAliasHolder.Instance.getAlias(_name);
    }

    /**
     * Prefers the alias and falls back to the raw name when the alias is empty. getAlias is called
     * twice and must not return null.
     */
    public String getUiName(){
        return getAlias().isEmpty() ? getName() : getAlias();
    }

    public void setIpAddress(String ipAddress) {
        _ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return _ipAddress;
    }

    public void setPort(int port){
        _port = port;
    }

    public int getPort() {
        return _port;
    }

    public boolean getIsOnline() {
        return _isOnline;
    }

    public void setIsOnline(boolean isOnline){
        _isOnline = isOnline;
    }

    public String getModel() {
        return _model;
    }

    public void setModel(String model) {
        _model = model;
    }

    /**
     * Checks port, then address, name, ssid and model. A null string field on this object throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {

        boolean result = true;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ServiceInfo that = (ServiceInfo) o;

        if (_port != that._port) return false;
        if (!_ipAddress.equals(that._ipAddress)) return false;
        if (!_name.equals(that._name)) return false;
        if (!_ssid.equals(that._ssid)) return false;
        if (!_model.equals(that._model)) return false;

        return result;
    }

    /**
     * Combines the fields with the usual multiply-by-31 scheme, and the online flag contributes 1
     * or 0 at its step.
     */
    @Override
    public int hashCode() {
        int result = _name.hashCode();
        result = 31 * result + _ipAddress.hashCode();
        result = 31 * result + _port;
        result = 31 * result + (_isOnline ? 1 : 0);
        result = 31 * result + _ssid.hashCode();
        result = 31 * result + _model.hashCode();
        return result;
    }

    private static final String NAME = "name";
    private static final String IPADDRESS = "address";
    private static final String PORT = "port";
    private static final String ISONLINE = "isonline";
    private static final String SSID = "ssid";
    private static final String MODEL = "model";


    /**
     * Lets Android rebuild instances from a Parcel through the private constructor and allocate
     * typed arrays.
     */
    public static final Parcelable.Creator<ServiceInfo> CREATOR = new Parcelable.Creator<ServiceInfo>() {

        @Override
        public ServiceInfo createFromParcel(Parcel in) {
            return new ServiceInfo(in);
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };
}
