/*
 * Describes one discovered device by name, IP address, network SSID and model, and carries it
 * across a Parcel. The address loses every '/' character whenever it is set through a constructor
 * or setIpAddress. Equality and hashing use all four fields.
 */
package com.zenrorio.phoenix.stb.receiver;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceInfo implements Parcelable {
    private static final String TAG = ServiceInfo.class.getSimpleName();
    private static final String MODEL = "model";
    private static final String NAME = "name";
    private static final String IPADDRESS = "address";
    private static final String SSID = "ssid";

    public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(android.os.Parcel source) {
            return new ServiceInfo(source);
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };

    /**
     * Fields start as empty strings, so equals and hashCode can call methods on them even for an
     * instance made with the no-argument constructor.
     */
    private String _name = "";
    private String _ipAddress = "";
    private String _ssid = "";
    private String _model = "";

    public ServiceInfo() {
    }

    /**
     * Reads name, address and SSID in writeToParcel order, then a fourth string. A null or empty
     * model leaves _model at its empty default.
     */
    private ServiceInfo(Parcel in) {
        _name = in.readString();
        _ipAddress = in.readString();
        _ssid = in.readString();
        String model = in.readString();
        if (model != null && !model.isEmpty())
            _model = model;
    }

    /**
     * Removes all '/' characters from the address, so a value made of a slash followed by host
     * text keeps only the host text. A null address throws NullPointerException.
     */
    public ServiceInfo(String name, String ipAddress, String ssid) {
        _name = name;
        _ipAddress = ipAddress.replace("/", "");
        _ssid = ssid;
    }

    /**
     * Delegates to the three-argument constructor first, so the address is cleaned the same way,
     * then sets the model.
     */
    public ServiceInfo(String name, String ipAddress, String ssid, String model) {
        this(name, ipAddress, ssid);
        _model = model;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeString(_ipAddress);
        dest.writeString(_ssid);
        if (!_model.isEmpty())
            dest.writeString(_model);
    }

    //Getters and setters
    public void setSSId(String ssId) {
        this._ssid = ssId;
    }

    public String getSSId() {
        return this._ssid;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public void setIpAddress(String ipAddress) {
        _ipAddress = ipAddress.replace("/", "");
    }

    public String getIpAddress() {
        return _ipAddress;
    }
    public String getModel() {
        return _model;
    }

    public void setModel(String model) {
        this._model = model;
    }

    /**
     * Requires exactly the same class, then compares address, name, SSID and model with
     * String.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceInfo that = (ServiceInfo) o;

        if (!_ipAddress.equals(that._ipAddress)) return false;
        if (!_name.equals(that._name)) return false;
        if (!_ssid.equals(that._ssid)) return false;
        return _model.equals(that._model);

    }

    @Override
    public int hashCode() {
        int result = _name.hashCode();
        result = 31 * result + _ipAddress.hashCode();
        result = 31 * result + _ssid.hashCode();
        result = 31 * result + _model.hashCode();
        return result;
    }
}
