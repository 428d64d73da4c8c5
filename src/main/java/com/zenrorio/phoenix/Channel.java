/*
 * Parcelable channel contract exposing IDs, SNT, name, description, numbering, radio flag and
 * per-mode streaming availability.
 */
package com.zenrorio.phoenix;

import android.os.Parcelable;

import com.zenrorio.phoenix.stb.receiver.SNT;

public interface Channel extends Parcelable {
    String getListId();
    String getServiceID();

    SNT getSNT();

    String getName();
    String getDescription();

    int getNumber();
    int getLcn();

    boolean isStreamingModeEnable(StreamingMode mode);
    boolean isRadio();
}
