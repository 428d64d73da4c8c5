/*
 * JSON:API genres resource holding a name and a thumbnail URL, read from the thumbnail-url key.
 */
package com.zenrorio.phoenix.mds_api.Models;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "genres")
public class Genres extends Resource
{
    public @Json(name = "thumbnail-url") String thumbnail_url;
    public String name;

    public Genres(String name)
    {
        super();
        this.name = name;
    }

    Genres()
    {
        super();
    }
}
