/*
 * JSON:API category resource whose channel links are resolved into channel objects on request,
 * with null entries removed and the rest ordered by channel number.
 */
package com.zenrorio.phoenix.mds_api.Models;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "categories")
public class WebCategory extends Resource implements Category
{
    public static final String TAG = WebCategory.class.getSimpleName();

    public String name;
    @Json(name = "thumbnail-url") String thumbnail_url;
    private HasMany<RestMdsChannel> channels;
    public int position;
    boolean sorted;

    @Override
    public List<MdsChannel> getChannels()
    {
        // Works on a copy, so removals and sorting leave the relationship unchanged; null entries
        // from resolution are dropped in the loop below.
        List<MdsChannel> channelsList = new ArrayList<MdsChannel>(channels.get(getContext()));
        ListIterator<MdsChannel> it = channelsList.listIterator();
        while (it.hasNext())
        {
            MdsChannel mdsChannel = it.next();
            if (mdsChannel == null)
            {
                it.remove();
            }
        }
        if (!sorted)
        {
            // Ascending by getNumber, which is the channel position: for numbers 5 and 2 the
            // difference 3 is positive, so 2 goes first. The flag is set right after, so only a
            // call made while sorted is false sorts its copy.
            Collections.sort(channelsList, (o1, o2) -> o1.getNumber() - o2.getNumber());
            sorted = true;
        }
        return channelsList;
    }

    @Override
    public String getThumbnail_url()
    {
        return this.thumbnail_url;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getPosition()
    {
        return position;
    }

    @Override
    public boolean isSorted() {
        return sorted;
    }
}
