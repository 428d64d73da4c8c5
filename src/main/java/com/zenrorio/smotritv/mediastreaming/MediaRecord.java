/*
 * Turns a JSON array of recording objects into MediaRecord items and can drop recordings whose
 * channel is radio. Start time and duration, both in milliseconds, give the StartTime and EndTime
 * calendars. Rating and thumbnail are optional, while the stream link is required. Results go into
 * a list because skipped entries make the final count unknown, and the list is then turned into an
 * array.
 */
package com.zenrorio.smotritv.mediastreaming;

import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.MasterController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaRecord extends Media {

    public String ChannelName;
    public Calendar StartTime;
    public Calendar EndTime;

    public static MediaRecord[] fromMedia12ApiJSON (String json, boolean withoutRadio) throws JSONException {
        JSONArray recordsJsonArray = new JSONArray(json);

        ArrayList<MediaRecord> result = new ArrayList<MediaRecord>();
        for (int i = 0; i < recordsJsonArray.length(); i++){
            JSONObject recordJSON = recordsJsonArray.getJSONObject(i);
            MediaRecord record = new MediaRecord();
            record.Name = recordJSON.getString("title");
            record.ChannelName = recordJSON.getString("channelName");

            boolean addRecord = true;
            if (withoutRadio){

                // The channel is looked up by name, and only the first match is checked. A name
                // with no match is kept, and skipped entries still need a title and channelName.
                List<Channel> channels = MasterController.getInstance().getChannelsRepository().findChannels(record.ChannelName, false);
                if (!channels.isEmpty() && channels.get(0).isRadio())
                    addRecord = false;

            }

            if (addRecord) {
                // For example, startTime 1,000,000 and duration 3,600,000 give an EndTime of
                // 4,600,000 ms, one hour after the start.
                long startTime = recordJSON.getLong("startTime");
                record.StartTime = Calendar.getInstance();
                record.StartTime.setTimeInMillis(startTime);
                record.Duration = recordJSON.getLong("duration");
                record.EndTime = Calendar.getInstance();
                record.EndTime.setTimeInMillis(startTime + record.Duration);

                if (!recordJSON.isNull("rating"))
                    record.Rating = recordJSON.getInt("rating");
                JSONObject linksJSON = recordJSON.getJSONObject("_links");
                record.StreamLink = linksJSON.getJSONObject("stream").getString("href");
                // If the thumbnail is absent or null, PreviewImageLink keeps its default from
                // Media.
                if (!linksJSON.isNull("thumbnail"))
                    record.PreviewImageLink = linksJSON.getJSONObject("thumbnail").getString("href");

                result.add(record);
            }
        }

        return result.toArray(new MediaRecord[result.size()]);
    }
}
