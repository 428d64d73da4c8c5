package com.zenrorio.smotritv.receiver;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SNT implements Parcelable, Serializable {
    public int _s = 0;
    public int _n = 0;
    public int _t = 0;

    public SNT(int s, int n, int t) {
        this._s = s;
        this._n = n;
        this._t = t;
    }

    public SNT(Parcel src) {
        _s = src.readInt();
        _n = src.readInt();
        _t = src.readInt();
    }

    public SNT(SNT src) {
        _s = src._s;
        _n = src._n;
        _t = src._t;
    }

    public static final Creator<SNT> CREATOR = new Creator<SNT>() {
        @Override
        public SNT createFromParcel(Parcel src) {
            return new SNT(src);
        }

        @Override
        public SNT[] newArray(int size) {
            return new SNT[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_s);
        dest.writeInt(_n);
        dest.writeInt(_t);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SNT)) return false;

        SNT snt = (SNT) o;

        if (_s != snt._s) return false;
        if (_n != snt._n) return false;
        return _t == snt._t;

    }

    @Override
    public int hashCode() {
        int result = _s;
        result = 31 * result + _n;
        result = 31 * result + _t;
        return result;
    }

    @Override
    public String toString() {
        return String.format("%d-%d-%d", _s, _n, _t);
    }

    public static SNT parse(String snt) {
        String[] values = snt.split("-");
        if (values.length != 3)
            return null;

        int s = Integer.parseInt(values[0]);
        int n = Integer.parseInt(values[1]);
        int t = Integer.parseInt(values[2]);

        return new SNT(s, n, t);
    }
}
