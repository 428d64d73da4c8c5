/*
 * Movie media with a description, parsed from a JSON array. Each element gives name and
 * description, an optional duration and rating, and the stream and thumbnail links under _links,
 * each in an href.
 */
package com.zenrorio.phoenix.stb.mediastreaming;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaMovie extends Media
{
    public String Description;

    public static MediaMovie[] fromMedia12ApiJSON( String raw ) throws JSONException
    {
        // The result array has the same length as the JSON array, one MediaMovie per element in
        // order.
        JSONArray moviesJsonArray = new JSONArray(raw);

        MediaMovie[] result = new MediaMovie[moviesJsonArray.length()];
        for (int iRec=0; iRec<moviesJsonArray.length(); iRec++)
        {
            JSONObject movieJSON = moviesJsonArray.getJSONObject(iRec);
            MediaMovie movie = new MediaMovie();
            movie.Name = movieJSON.getString("name");
            movie.Description = movieJSON.getString("description");
            // isNull is true for both absent keys and JSON null, so such movies keep the default
            // duration and rating of 0.
            if( !movieJSON.isNull("duration"))
                movie.Duration = movieJSON.getInt("duration");
            if( !movieJSON.isNull("rating"))
                movie.Rating = movieJSON.getInt("rating");
            JSONObject linksJSON = movieJSON.getJSONObject("_links");
            movie.StreamLink = linksJSON.getJSONObject("stream").getString("href");
            movie.PreviewImageLink = linksJSON.getJSONObject("thumbnail").getString("href");

            result[iRec] = movie;
        }

        return result;
    }
}
