/*
 * Runs JSON:API answers written inline through JsonApiConverterFactory's response-body converter,
 * on a Moshi that registers the model classes with a ResourceAdapterFactory. It checks that
 * relationships resolve to the resources listed under 'included'. The first test reads a category
 * with its channels. The second reads a show with its genres, countries and staff, then one staff
 * entry with its person. The test strings use single quotes, which read turns into double quotes
 * before parsing, so none of them may contain an apostrophe of its own.
 */
package com.zenrorio.phoenix.mds_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.zenrorio.phoenix.mds_api.Models.Country;
import com.zenrorio.phoenix.mds_api.Models.Genres;
import com.zenrorio.phoenix.mds_api.Models.MdsChannel;
import com.zenrorio.phoenix.mds_api.Models.Person;
import com.zenrorio.phoenix.mds_api.Models.RestMdsChannel;
import com.zenrorio.phoenix.mds_api.Models.Show;
import com.zenrorio.phoenix.mds_api.Models.Staff;
import com.zenrorio.phoenix.mds_api.Models.WebCategory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import moe.banana.jsonapi2.Document;
import moe.banana.jsonapi2.ResourceAdapterFactory;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;

/** MDS API answers read into the Models the way MDSInteractor.init() sets up Moshi and the Retrofit converter. */
public class MdsJsonApiTest {
    /**
     * Every model class the documents below are read into is added here, so ResourceAdapterFactory
     * can build an adapter for each one.
     */
    private final Moshi moshi = new Moshi.Builder().add(ResourceAdapterFactory.builder()
            .add(RestMdsChannel.class).add(WebCategory.class).add(Genres.class).add(Show.class)
            .add(Staff.class).add(Person.class).add(Country.class).build()).build();

    /**
     * Asks the factory for a converter of the given Type and runs it on a body with the JSON:API
     * media type. The annotations are empty and the Retrofit argument is null because no Retrofit
     * instance is involved. Callers cast the Object to Document.
     */
    private Object read(Type type, String json) throws Exception {
        return JsonApiConverterFactory.create(moshi).responseBodyConverter(type, new Annotation[0], null)
                .convert(ResponseBody.create(MediaType.parse("application/vnd.api+json"), json.replace('\'', '"')));
    }

    @Test
    public void categoryReachesItsIncludedChannelsInNumberOrder() throws Exception {
        // The category refers to channels 1, 2 and 9, but only 1 and 2 are included, so two
        // channels are expected. Channel 2 has position 3 and channel 1 has position 5, so
        // "Второй" is expected first.
        Document<?> doc = (Document<?>) read(Types.newParameterizedType(Document.class, WebCategory.class),
                "{'data':[{'type':'categories','id':'7','attributes':{'name':'Кино','position':2},"
                + "'relationships':{'channels':{'data':[{'type':'channels','id':'1'},{'type':'channels','id':'2'},"
                + "{'type':'channels','id':'9'}]}}}],'included':["
                + "{'type':'channels','id':'1','attributes':{'name':'Первый','position':5,'stream-url':'http://127.0.0.1/1',"
                + "'dvb-id':{'service-id':11,'original-network-id':22,'transport-id':33}}},"
                + "{'type':'channels','id':'2','attributes':{'name':'Второй','position':3}}]}");
        List<MdsChannel> channels = ((WebCategory) doc.get()).getChannels();
        assertEquals(2, channels.size());
        assertEquals("Второй", channels.get(0).getName());
        assertEquals("http://127.0.0.1/1", channels.get(1).getStreamUrl());
        // The three dvb-id numbers, service 11, network 22 and transport 33, are expected joined
        // with hyphens as "11-22-33".
        assertEquals("11-22-33", channels.get(1).getServiceID());
        // Channel 2 has no dvb-id, so its SNT is expected to be null.
        assertNull(channels.get(0).getSNT());
    }

    @Test
    public void showAndStaffReachTheirIncludedResources() throws Exception {
        // Staff 8 is referenced but not included, yet getStaff is expected to hold an entry with
        // that id. The empty countries list is expected to read as size 0.
        Show show = (Show) ((Document<?>) read(Types.newParameterizedType(Document.class, Show.class), "{'data':{'type':'shows','id':'5','attributes':{'name':'Фильм','year':'1999'},"
                + "'relationships':{'genres':{'data':[{'type':'genres','id':'3'}]},'countries':{'data':[]},"
                + "'staff':{'data':[{'type':'staff','id':'8'}]}}},"
                + "'included':[{'type':'genres','id':'3','attributes':{'name':'драма'}}]}")).get();
        assertEquals("драма", show.getGenres().get(0).name);
        assertEquals(0, show.getCountries().size());
        assertEquals("8", show.getStaff().get(0).getId());
        // A second document, where the staff entry's person relationship is resolved from
        // 'included'.
        Document<?> staff = (Document<?>) read(Types.newParameterizedType(Document.class, Staff.class),
                "{'data':{'type':'staff','id':'8','attributes':{'post':'ACTOR'},"
                + "'relationships':{'person':{'data':{'type':'persons','id':'4'}}}},"
                + "'included':[{'type':'persons','id':'4','attributes':{'name':'Иван'}}]}");
        assertEquals("Иван", ((Staff) staff.get()).getPerson().name);
    }
}
