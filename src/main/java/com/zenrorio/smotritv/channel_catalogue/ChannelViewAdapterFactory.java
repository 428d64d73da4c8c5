/*
 * Picks the channel adapter for a view mode: a plain grid adapter, or a list adapter whose EPG
 * button is shown only outside session mode.
 */
package com.zenrorio.smotritv.channel_catalogue;

import android.content.Context;

import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.receiver.Channel;

import java.util.List;

public class ChannelViewAdapterFactory {

  public static ChannelViewAdapter getChannelViewAdapter(final Context context, FragmentChannelsCategory.ViewMode vM, List<Channel> _cList,boolean sessionMode) {

    ChannelViewAdapter _cVA= null;
    switch (vM)
    {
      case GRID:
        _cVA = new ChannelViewAdapter(context, _cList, R.layout.channel_grid_item);
        break;
      case LIST:
        _cVA = new ChannelViewListAdapter(context, _cList, R.layout.channel_list_item, !sessionMode);
        break;
    }

    // Any view mode other than GRID or LIST leaves this null.
    return _cVA;
  }
}
