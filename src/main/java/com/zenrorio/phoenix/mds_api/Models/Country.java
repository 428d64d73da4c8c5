/*
 * JSON:API countries resource whose name field is filled during parsing.
 */
package com.zenrorio.phoenix.mds_api.Models;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "countries")
public class Country extends Resource 
{
    String name;

    public String getName()
    {
        return name;
    }
}
