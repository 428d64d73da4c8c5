/*
 * Declares the Retrofit endpoints of the MDS REST API for categories, channels, program guide
 * events, shows and staff. Methods returning Call must be executed or enqueued by the caller.
 * Methods returning RxJava Observables send the request on subscription. Bodies are parsed as
 * JSON:API Documents, except the plain Category array.
 */
package com.zenrorio.phoenix.mds_api;

import com.zenrorio.phoenix.mds_api.Models.Category;
import com.zenrorio.phoenix.mds_api.Models.RestMdsChannel;
import com.zenrorio.phoenix.mds_api.Models.RestMdsEpgEvent;
import com.zenrorio.phoenix.mds_api.Models.Show;
import com.zenrorio.phoenix.mds_api.Models.Staff;
import com.zenrorio.phoenix.mds_api.Models.WebCategory;

import io.reactivex.Observable;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface APIService {
    @GET("/api/v1/categories/")
    Call<Category[]> getCategories();

    /**
     * The timezone filter is passed with encoded = true, so Retrofit inserts the string as given
     * without percent-encoding it. page[limit]=all and include=channels ask for every category
     * with its channels in one response.
     */
    @GET("/api/v1/categories/?page[limit]=all&include=channels")
    Observable<Document<WebCategory>> getCategoriesWithChannels(@Query(value = "filter[timezone]", encoded = true) String timeInIsoStringWithOffset);


    @GET("/api/v1/channels/")
    Call<Document<RestMdsChannel>> getChannels();

    /**
     * Takes a full URL, such as the next-page link of an earlier response, in place of a fixed
     * path.
     */
    @GET
    Call<Document<RestMdsChannel>> getChannelsNextPage(@Url String channelsNextUrl);

    @GET("/api/v1/programs/current_next/?page[limit]=all")
    Observable<Document<RestMdsEpgEvent>> getCurrentFollowing();

    @GET("/api/v1/programs/?page[limit]=all")
    Observable<Document<RestMdsEpgEvent>> getEpg(@Query("filter[channel]") String channelLccn,
                                                 @Query("filter[from]") String curTime,
                                                 @Query("filter[to]") String endTime);

    /**
     * Unlike the three-argument overload, this one sets no end bound and also asks for the related
     * genres.
     */
    @GET("/api/v1/programs/?page[limit]=all&include=genres")
    Observable<Document<RestMdsEpgEvent>> getEpg(@Query("filter[channel]") String channelLccn,
                                                 @Query("filter[from]") String curTime);

    @GET
    Call<Document<RestMdsEpgEvent>> getEpgNextPage(@Url String epgNextUrl);

    @GET("/api/v1/programs/?page[limit]=all")
    Observable<Document<RestMdsEpgEvent>> getEpgForDays(@Query("filter[channel]") String channelLccn,
                                                        @Query("filter[from]") String curTimeIso,
                                                        @Query("filter[days]") int days);

    @GET("/api/v1/shows/?include=staff")
    Call<Document<Show>> getShows();

    @GET("/api/v1/shows/{showsId}?include=genres,countries")
    Observable<Document<Show>> getShowId(@Path("showsId") String id);

    @GET("/api/v1/staff/{staffId}?include=person")
    Observable<Document<Staff>> getPersonForStaffId(@Path("staffId") String id);

}
