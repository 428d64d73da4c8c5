/*
 * Channel contract extended with logical channel number, resource id, stream URL, content id and a
 * name setter.
 */
package com.zenrorio.phoenix.mds_api.Models;

import androidx.annotation.Nullable;

import com.zenrorio.phoenix.Channel;

public interface MdsChannel extends Channel{
    @Nullable
    public int getLcn();
    public String getId();
    public String getStreamUrl();
    String getContentId();
    void setName(String name);
}
