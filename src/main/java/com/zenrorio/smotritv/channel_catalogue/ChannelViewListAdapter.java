/*
 * Extends the channel adapter with EPG lines: each list row shows the current and following
 * programme for its channel, a progress bar for the current one and an optional button that opens
 * the EPG for that channel. changeCursor reads every row of an EPG cursor into a per-channel pair
 * keyed by the channel's SNT string, closes the cursor it held before and redraws; getView then
 * looks that pair up for each row. Until the first changeCursor call, rows show no EPG text.
 */
package com.zenrorio.smotritv.channel_catalogue;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrorio.smotritv.EpgEvent;
import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.RemoteControlApplication;
import com.zenrorio.smotritv.provider.ReceiverContentProvider;
import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelViewListAdapter extends ChannelViewAdapter {
  // Each list item are build from icon, channel name and EPG text lines.
  // EPG data obtained by one cursor, containing currently running and following events
  // for all channels
  protected Map<String, Pair<EpgEvent, EpgEvent>> _epgData = new HashMap<String, Pair<EpgEvent, EpgEvent>>();
  /**
   * Kept only so it can be closed when it is replaced or when the adapter is finalized.
   */
  protected Cursor _oldCursor;
  boolean showAdapterBtn;


  public ChannelViewListAdapter(Context context, List<Channel> channels, int layoutId, boolean showAdapterBtn) {
    super(context, channels, layoutId);
    this.showAdapterBtn = showAdapterBtn;
  }

  protected void finalize() throws Throwable {
    if (_oldCursor != null) {
      _oldCursor.close();
    }
    super.finalize();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = super.getView(position, convertView, parent);
    // Updating epg data
    showEPG(position, view);

    // Program controls
    showControls(position, view);

    return view;
  }

  protected void showEPG(int position, View view) {
    Channel curChannel = (Channel) getItem(position);
    String channelSNT = curChannel.getSNT().toString();

    TextView currentEpgTxtView = (TextView) view.findViewById(R.id.channel_epg_current);
    TextView followingEpgTxtView = (TextView) view.findViewById(R.id.channel_epg_following);

    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.current_progress_bar);

    // Cleared first because recycled views may hold another channel's EPG, and a channel with no
    // data must show blank text and no bar.
    currentEpgTxtView.setText("");
    followingEpgTxtView.setText("");
    progressBar.setProgress(0);
    progressBar.setVisibility(View.GONE);

    if (_epgData.containsKey(channelSNT)) {

      Pair<EpgEvent, EpgEvent> channelEvents = _epgData.get(channelSNT);

      if (channelEvents.first != null) {
        adjustProgressBar(progressBar, channelEvents);

        currentEpgTxtView.setText(getEventText(channelEvents.first));
      }
      if (channelEvents.second != null) {
        followingEpgTxtView.setText(getEventText(channelEvents.second));
      }
    }
  }

  private void adjustProgressBar(ProgressBar progressBar,
                                 Pair<EpgEvent, EpgEvent> channelEvents) {
    progressBar.setVisibility(View.VISIBLE);
    // The bar counts seconds: for a 3600-second programme 900 seconds in, max 3600 and progress
    // 900 give a quarter-full bar.
    progressBar.setMax(channelEvents.first.getDurationTimeSec());
    progressBar.setProgress(channelEvents.first.getPassedTimeSec());
  }

  private void showControls(int position, View view) {
    ImageButton adapterBtn = (ImageButton) view.findViewById(R.id.epg_ch_adapter_bnt);
    // INVISIBLE rather than GONE keeps the row layout the same in both modes.
    if (!showAdapterBtn) {
      adapterBtn.setVisibility(View.INVISIBLE);

    } else {
      final Channel ch = (Channel) get(position);
      final int pos = position;
      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The first event is looked up at click time, so it reflects the latest cursor; it may
          // be null when the channel has no current event.
          RemoteControlApplication.getInstance().callEpgForChannel(_context, ch, getFirstEvent(pos));
        }
      };

      adapterBtn.setOnClickListener(listener);
    }
  }

  EpgEvent getFirstEvent(int position) {
    Channel ch = get(position);
    Pair<EpgEvent, EpgEvent> pair = _epgData.get(ch.getSNT().toString());
    if (pair == null)
      return null;
    else
      return pair.first;
  }

  public static String getEventText(EpgEvent event) {
    String epgStr = TimeUtil.getTimeFromUnixTime(event._startTime);
    return epgStr + " " + event._programName;
  }

  public void changeCursor(Cursor cursor) {
    if (_oldCursor != null)
      _oldCursor.close();

    // Old entries are dropped even when the cursor is null, which leaves every row without EPG.
    _epgData.clear();

    if (null != cursor) {
      long curUnixTime = ReceiverContentProvider.currentUnixTime();

      // Rewinds so the loop starts at the first row even if the cursor was already moved.
      cursor.moveToPosition(-1);
      while (cursor.moveToNext()) {
        String cursor_snt = cursor.getString(cursor
            .getColumnIndex("channelId"));

        long cursor_time = cursor.getLong(cursor
            .getColumnIndex("startTime"));

        Pair<EpgEvent, EpgEvent> channelEvents;
        if (_epgData.containsKey(cursor_snt)) {
          channelEvents = _epgData.get(cursor_snt);

          // Once a channel has both a current and a following event, later rows for it are
          // ignored.
          if (channelEvents.first != null && channelEvents.second != null)
            continue;
        } else
          channelEvents = new Pair<EpgEvent, EpgEvent>(null, null);

        EpgEvent event = EpgEvent.getEventFromCursor(cursor);
        Pair<EpgEvent, EpgEvent> updatedChannelEvents;

        // Events starting before now replace the current slot, and others fill the following slot.
        // With rows at 10:00, 11:00 and 12:00 for one channel and now 11:30, the pair goes (10:00,
        // none), (11:00, none), (11:00, 12:00), and any later rows are skipped.
        if (cursor_time < curUnixTime) {
          updatedChannelEvents = new Pair<EpgEvent, EpgEvent>(event, channelEvents.second);
        } else {
          updatedChannelEvents = new Pair<EpgEvent, EpgEvent>(channelEvents.first, event);
        }

        _epgData.put(cursor_snt, updatedChannelEvents);
      }
    }
    _oldCursor = cursor;

    notifyDataSetChanged();
  }
}
