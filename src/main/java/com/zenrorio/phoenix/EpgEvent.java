/*
 * Contract for one programme-guide entry: times, names, descriptions and ids. It is parcelable and
 * comparable, and the channel id may be null.
 */
package com.zenrorio.phoenix;

import android.os.Parcelable;

import org.jetbrains.annotations.Nullable;

public interface EpgEvent extends Parcelable, Comparable<EpgEvent> {
    String getPosterUrl();
    Long getStartTime();
    Long getEndTime();
    String getName();
    String getDescription();
    String getShortDescription();
    @Nullable
    String getChannelID();
    String getServiceId();
}
