/*
 * EPG event contract adding settable start and end times, a show id and a possibly null event id.
 */
package com.zenrorio.phoenix.mds_api.Models;

import com.zenrorio.phoenix.EpgEvent;

import org.jetbrains.annotations.Nullable;

public interface MdsEpgEvent extends EpgEvent
{
    void setStartTime(long startTime);
    void setEndTime(long endTime);
    String getShowId();
    @Nullable
    String getId();
}
