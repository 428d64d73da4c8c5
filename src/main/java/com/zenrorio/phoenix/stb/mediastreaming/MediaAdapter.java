/*
 * Groups media into one row per channel for an outer RecyclerView. Each row shows the channel
 * name, an icon found through the app's channel provider, and a nested list of that channel's
 * items drawn by MediaItemAdapter. The constructor buckets every MediaRecord by its ChannelName
 * and records the order in which each name first appears. Other media are collected in items under
 * a fixed bucket name. Row positions, the row count and binding are all driven by the channels
 * list, which indexes into items.
 */
package com.zenrorio.phoenix.stb.mediastreaming;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.stb.ChannelIconProvider;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder>
{
    private static final String CinematekaName = "Синематека";
    /**
     * Maps a bucket name to its media in input order; MediaAdapter.onBindViewHolder reads a row's
     * items from here by name.
     */
    HashMap<String, ArrayList<Media> > items = new HashMap<String, ArrayList<Media>>();
    /**
     * Row order: each record channel name appears once, at the position of its first occurrence in
     * the constructor input.
     */
    ArrayList<String> channels = new ArrayList<String>();
    /**
     * Layout resource inflated for every channel row.
     */
    private int _layoutId;

    /**
     * Holds the views of one channel row and forwards clicks together with the row's adapter
     * position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public interface OnItemClickListener
        {
            void onItemClick(View view, int position);
        }

        private OnItemClickListener listener;
        TextView channelName;
        ImageView channelIcon;
        RecyclerView recordsList;

        public ViewHolder( View itemView, OnItemClickListener clickListener)
        {
            super(itemView);
            listener = clickListener;

            channelName = (TextView) itemView.findViewById(R.id.channel_name);
            channelIcon = (ImageView) itemView.findViewById(R.id.channel_icon);
            recordsList= (RecyclerView) itemView.findViewById(R.id.records);
            // The nested list runs vertically when the smallest screen width is under 600dp and
            // horizontally otherwise, so wide screens scroll a channel's items sideways.
            int orientation = itemView.getResources().getConfiguration().smallestScreenWidthDp < 600
                    ? LinearLayoutManager.VERTICAL
                    : LinearLayoutManager.HORIZONTAL;
            recordsList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), orientation, false));

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed, and the listener receives that value unchanged.
            listener.onItemClick(v,getAdapterPosition());
        }
    }

    /**
     * Example: records A(ch1), B(ch2), C(ch1) give channels [ch1, ch2] with items ch1 → [A, C] and
     * ch2 → [B], so two rows.
     */
    public MediaAdapter(int layoutId, Media... media)
    {
        for (Media mediaItem : media)
        {
            if( mediaItem instanceof MediaRecord )
            {
                MediaRecord mediaRecord = (MediaRecord)mediaItem;
                // Only the first record of a channel creates its bucket and its row entry; later
                // records just append, which keeps channels free of duplicates.
                if( !items.containsKey(mediaRecord.ChannelName))
                {
                    ArrayList<Media> channelRecords = new ArrayList<Media>();
                    items.put(mediaRecord.ChannelName, channelRecords);
                    channels.add(mediaRecord.ChannelName);
                }
                items.get(mediaRecord.ChannelName).add(mediaRecord);
            }else
            {
                if( !items.containsKey(CinematekaName))
                {
                    ArrayList<Media> channelRecords = new ArrayList<Media>();
                    items.put(CinematekaName, channelRecords);
                }
                items.get(CinematekaName).add(mediaItem);
            }
        }
        _layoutId = layoutId;
    }

    @Override
    public MediaAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(_layoutId, viewGroup, false);

        MediaAdapter.ViewHolder vh =  new MediaAdapter.ViewHolder(view,
                new MediaAdapter.ViewHolder.OnItemClickListener()
                {
                    @Override public void onItemClick( View view, int position)
                    {
                        // clicks on a channel row are ignored
                    }
                });
        return vh;
    }

    @Override
    public void onBindViewHolder( MediaAdapter.ViewHolder holder, int position)
    {
        String channelName = channels.get(position);
        ArrayList<Media> itemsList = items.get(channelName);
            Channel channel = null;
            // Looks the channel up by its display name and uses only the first match for the icon.
            List<Channel> channelsList = App.getInstance().getChannelsProvider().findChannels(channelName, null);
            if(!channelsList.isEmpty())
                channel = channelsList.get(0) ;

            if(channel != null)
            {
                // Glide loads the bitmap that ChannelIconProvider supplies for the channel, and
                // shows the default banner if loading fails.
                Glide.with(holder.channelIcon.getContext()).load( ChannelIconProvider.getInstance().getBitmapForChannel(channel) )
                        .error(R.drawable.default_banner_320x180).into(holder.channelIcon);
                holder.channelIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                // GONE rather than INVISIBLE, so a row without a matching channel reserves no
                // space for the icon.
                holder.channelIcon.setVisibility(View.GONE);
            }
        holder.channelName.setText(channelName);
        // Each bind builds a fresh inner adapter from an array copy of this channel's list.
        holder.recordsList.setAdapter( new MediaItemAdapter(R.layout.media_record_list_item, itemsList.toArray(new Media[itemsList.size()])));
    }

    @Override
    public int getItemCount()
    {
        return channels.size();
    }


}
