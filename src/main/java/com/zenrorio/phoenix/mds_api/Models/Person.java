/*
 * JSON:API persons resource carrying only a name.
 */
package com.zenrorio.phoenix.mds_api.Models;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "persons")
public class Person extends Resource
{
    public String name;
}
