/*
 * Declares the channel lookups the app uses: categories by id, channels by category or service id,
 * two-way mapping between service ids and MDS ids, name search, and a change stream to observe.
 */
package com.zenrorio.phoenix.providers.channels;

import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.stb.receiver.StbChannel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public interface IChannelsProvider {
    List<String> getCategories();

    String getCategoryName(String categoryId);

    List<Channel> getChannels(String categoryId);

    Channel getChannel(String serviceId);

    String getChannelCategoryId(Channel channel);

    StbChannel getStbChannel(Channel channel);

    /**
     * ChannelsProvider emits a plain object on this stream each time the lineup is rebuilt; the
     * values carry no data.
     */
    Observable<Object> getChannelsChangedObservable();

    boolean isEmpty();

    ArrayList<Channel> findChannels(String request, StreamingMode streamingMode);

    String getChannelServiceIdByMdsId(String mdsId);

    String getChannelMdsIdByServiceId(String serviceId);

    String getCategoryKey(String categoryName);



}
