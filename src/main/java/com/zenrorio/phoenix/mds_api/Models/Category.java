/*
 * Serializable view of a channel category: name, id, thumbnail, position, its channels and whether
 * they are sorted.
 */
package com.zenrorio.phoenix.mds_api.Models;

import java.io.Serializable;
import java.util.List;

public interface Category extends Serializable
{
    public List<MdsChannel> getChannels();
    public boolean isSorted();
    public String getThumbnail_url();
    public String getId();
    public String getName();
    int getPosition();
}
