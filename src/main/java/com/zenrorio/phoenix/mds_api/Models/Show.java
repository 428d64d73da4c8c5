/*
 * JSON:API show resource with a name, a year and links to genres, countries and staff. Genres and
 * countries are resolved into full resources through the parsed document, while staff comes back
 * only as identifiers.
 */
package com.zenrorio.phoenix.mds_api.Models;

import java.util.List;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;
import moe.banana.jsonapi2.ResourceIdentifier;

@JsonApi(type = "shows")
public class Show extends Resource {
    public String name;
    public HasMany<Genres> genres;
    public HasMany<Country> countries;
    public HasMany<Staff> staff;
    String year;

    public List<ResourceIdentifier> getStaff()
    {
        return staff.get();
    }

    public String getYear()
    {
        return year;
    }

    public List<Genres> getGenres()
    {
        return genres.get(getContext());
    }

    public List<Country> getCountries()
    {
        return countries.get(getContext());
    }

}
