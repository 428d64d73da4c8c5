/*
 * Turns a JSON array of movie objects into a MediaMovie array of the same length and order. Each
 * entry gets its name and description, an optional duration and rating, and the stream and
 * thumbnail hrefs nested under "_links". A missing required key or malformed JSON throws
 * JSONException, so callers get either a full array or nothing.
 */
package com.zenrorio.smotritv.mediastreaming;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaMovie extends Media {

    public String Description;

    public static MediaMovie[] fromMedia12ApiJSON (String json) throws JSONException {
        JSONArray moviesJsonArray = new JSONArray(json);
        MediaMovie[] result = new MediaMovie[moviesJsonArray.length()];
        for (int i = 0; i < moviesJsonArray.length(); i++){
            JSONObject movieJSON = moviesJsonArray.getJSONObject(i);
            MediaMovie movie = new MediaMovie();
            movie.Name = movieJSON.getString("name");
            movie.Description = movieJSON.getString("description");
            // isNull is true both for an absent key and for an explicit null, so Duration and
            // Rating keep the defaults from Media in either case.
            if (!movieJSON.isNull("duration"))
                movie.Duration = movieJSON.getInt("duration");
            if (!movieJSON.isNull("rating"))
                movie.Rating = movieJSON.getInt("rating");
            JSONObject linksJSON = movieJSON.getJSONObject("_links");
            movie.StreamLink = linksJSON.getJSONObject("stream").getString("href");
            movie.PreviewImageLink = linksJSON.getJSONObject("thumbnail").getString("href");
            result[i] = movie;
        }

        return result;
    }

}
