/*
 * Programme-guide contract: current and next events per channel, loading a channel's guide from a
 * start time, and change notification through listeners and an observable.
 */
package com.zenrorio.phoenix.providers;

import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface IEpgProvider {
    EpgEvent getCurrentEvent(Channel channel);
    EpgEvent[] getCurrentFollowing(Channel channel);
    Single<List<EpgEvent>> loadEpg(Channel channel, long fromTimeInMillis, int daysCount);
    Observable getOnCurrentFollowingChangedListener();

    void addOnCurrentFollowingChangedListener(OnCurrentFollowingChangedListener listener);

    void removeOnCurrentFollowingChangedListener(OnCurrentFollowingChangedListener listener);

    interface OnCurrentFollowingChangedListener {
        void onCurrentFollowingChanged();
    }


}
