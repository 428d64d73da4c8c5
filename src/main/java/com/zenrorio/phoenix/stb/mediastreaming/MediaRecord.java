/*
 * Turns a JSON array of recording objects into MediaRecord instances, keeping the JSON order. When
 * the hide flag is set, it drops records whose channel name first matches a radio channel in the
 * app's channel provider. Records with no matching channel are kept. A missing required field
 * throws JSONException, which ends the whole parse.
 */
package com.zenrorio.phoenix.stb.mediastreaming;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaRecord extends Media {
    public Calendar StartTime;
    public Calendar EndTime;
    public String ChannelName;


    public static MediaRecord[] fromMedia12ApiJSON(String json, boolean hidePasswodRadioChannel) throws JSONException {
        JSONArray recordsJsonArray = new JSONArray(json);
        ArrayList<MediaRecord> result = new ArrayList<MediaRecord>();
        for (int i = 0; i < recordsJsonArray.length(); i++) {
            JSONObject recordJSON = recordsJsonArray.getJSONObject(i);
            MediaRecord record = new MediaRecord();
            record.Name = recordJSON.getString("title");
            record.ChannelName = recordJSON.getString("channelName");
            // Only the first channel found for the name is checked; an empty result keeps the
            // record.
            if (hidePasswodRadioChannel) {
                List<Channel> foundChannels = App.getInstance().getChannelsProvider().findChannels(record.ChannelName,null);
                if (!foundChannels.isEmpty()) {
                    Channel channel = foundChannels.get(0);
                    if (channel.isRadio()) {
                        // A skipped record is dropped before its remaining fields are read, so
                        // those fields cannot fail the parse for it.
                        continue;
                    }
                }
            }
            long startTime = recordJSON.getLong("startTime");
            record.StartTime = Calendar.getInstance();
            record.StartTime.setTimeInMillis(startTime);
            record.Duration = recordJSON.getLong("duration");
            record.EndTime = Calendar.getInstance();
            // The end is the start plus the Duration, both in the same millisecond scale. For
            // example, start 1,000,000 with Duration 3,600,000 gives 4,600,000.
            record.EndTime.setTimeInMillis(startTime + record.Duration);
            // isNull is true for both an absent key and a JSON null, so in either case Rating
            // keeps its default.
            if (!recordJSON.isNull("rating")) {
                record.Rating = recordJSON.getInt("rating");
            }
            JSONObject linksJSON = recordJSON.getJSONObject("_links");
            // The stream href is required: a missing "stream" object or "href" throws and aborts
            // the parse. The thumbnail below is optional.
            record.StreamLink = linksJSON.getJSONObject("stream").getString("href");
            if (!linksJSON.isNull("thumbnail")) {
                record.PreviewImageLink = linksJSON.getJSONObject("thumbnail").getString("href");
            }
            result.add(record);
        }
        return result.toArray(new MediaRecord[result.size()]);

    }
}
