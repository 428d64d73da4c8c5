/*
 * Defines the operations used to reach the media data service. These cover reachability checks, a
 * repeating connection monitor whose state can be read or observed, and loaders for categories,
 * guide events, shows and staff.
 */
package com.zenrorio.phoenix.interactors.mds_api;

import com.zenrorio.phoenix.mds_api.Models.Category;
import com.zenrorio.phoenix.mds_api.Models.MdsEpgEvent;
import com.zenrorio.phoenix.mds_api.Models.RestMdsEpgEvent;
import com.zenrorio.phoenix.mds_api.Models.Show;
import com.zenrorio.phoenix.mds_api.Models.Staff;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface IMDSInteractor  {

    void init();

    Single<Boolean> isMdsAvailable();
    
    Single<Boolean> isInternetAvailable();

    void startConnectionUpdating();

    void stopConnectionUpdating();

    Observable<List<Category>> loadCategoriesWithChannels();

    Observable<List<RestMdsEpgEvent>> loadCurrentFollowing();

    Observable<List<MdsEpgEvent>> getEpgForChannel(String mdsChannelId, long fromTimeInMillis, int daysCount);

    Observable<Staff> getStaffForIds(String id);

    Observable<Show> getShowForId(String showsId);

    Observable<List<RestMdsEpgEvent>> getEpgForChannels(List<String> channels, long fromTimeInMillis, long toTimeMilis);

    /**
     * In MDSInteractor this overload passes one channel and the time strings through unchanged,
     * while the list overload joins the ids and formats the times itself.
     */
    Observable<List<RestMdsEpgEvent>> getEpgForChannels(String channel, String fromTimeInMillis, String toTimeMilis);

    MdsConnectionState getConnectionState();

    Observable<MdsConnectionState> getConnectionStateObservable();
}
