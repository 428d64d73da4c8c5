/*
 * Binds a list of channels to cards in a RecyclerView, each showing the channel's icon from a
 * ChannelBannerProvider. The name text is shown only when the provider falls back to a default
 * banner. The adapter is built through ChannelAdapterBuilder, and a click on a card's icon is
 * passed to the OnChannelClickListener. setChannels swaps in a new list and redraws every card.
 * The list is held by reference, so changes made to it elsewhere show after the next notify.
 */
package com.zenrorio.phoenix.mds_api;

import android.content.res.Resources;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrorio.phoenix.mds_api.Models.MdsChannel;
import com.zenrorio.phoenix.mds_api.Models.RestMdsChannel;
import com.zenrorio.phoenix.stb.ChannelBannerProvider;
import com.zenrorio.smotritv.R;

import java.util.List;

public class MDSChannelsAdapter extends RecyclerView.Adapter<MDSChannelsAdapter.ViewHolder> {
    /**
     * Finds the position by equals on the held list, giving -1 when the channel is not in it.
     */
    public int getChannelPosition(MdsChannel ch) {
        return mChannelSet.indexOf(ch);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mChannelIcon;
        public ProgressBar mProgressBar;
        public TextView mShowEvent;
        public TextView mShowEventStart;
        public View mInfoView;
        public TextView mChannelName;

        public ViewHolder(View v) {
            super(v);
            mChannelIcon = (ImageView) v.findViewById(R.id.channel_icon);
            mProgressBar = (ProgressBar) v.findViewById(R.id.channel_progressbar);
            mShowEvent = (TextView) v.findViewById(R.id.channel_show_event);
            mShowEventStart = (TextView) v.findViewById(R.id.channel_show_event_start);
            mInfoView = v.findViewById(R.id.info_view);
            mChannelName = (TextView) v.findViewById(R.id.channel_name);
        }
    }

    public interface OnChannelClickListener {
        void onChannelClick(MdsChannel ch);
    }

    private List<MdsChannel> mChannelSet;
    ChannelBannerProvider mIconProvider;
    OnChannelClickListener mListener;

    /**
     * Left margin of the first card in dp, turned into pixels at bind time.
     */
    int mFirstItemMarginInDp;

    public MDSChannelsAdapter(List<MdsChannel> channels, ChannelBannerProvider iconProvider, OnChannelClickListener listener, int firstItemMarginInDp) {
        mChannelSet = channels;
        mIconProvider = iconProvider;
        mListener = listener;
        mFirstItemMarginInDp = firstItemMarginInDp;
    }

    public void setChannels(List<MdsChannel> channels) {
        mChannelSet = channels;
        Log.d("FIX", "channels size: " + channels.size());
        notifyDataSetChanged();
    }

    public static class ChannelAdapterBuilder {
        List<MdsChannel> channels;
        ChannelBannerProvider iconProvider;
        OnChannelClickListener listener;
        /**
         * Used when setFirstItemMarginInDp is not called.
         */
        int firstItemMarginInDp = 8;

        ChannelAdapterBuilder addIconProvider(ChannelBannerProvider provider) {
            iconProvider = provider;
            return this;
        }

        ChannelAdapterBuilder addChannels(List<MdsChannel> channelList) {
            channels = channelList;
            return this;
        }

        ChannelAdapterBuilder setChannelClickListener(OnChannelClickListener listener) {
            this.listener = listener;
            return this;
        }

        ChannelAdapterBuilder setFirstItemMarginInDp(int firstItemMarginInDp) {
            this.firstItemMarginInDp = firstItemMarginInDp;
            return this;
        }


        public MDSChannelsAdapter create() {
            return new MDSChannelsAdapter(channels, iconProvider, listener, firstItemMarginInDp);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.top_channel_adapter_layout, parent, false);


        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Every element must be a RestMdsChannel, as the name and radio flag are read from that
        // type; any other MdsChannel throws ClassCastException here.
        final RestMdsChannel ch = (RestMdsChannel) mChannelSet.get(position);
        mIconProvider.setImageIconByName(holder.mChannelIcon, ch.name, ch.is_radio);
        // Event text, progress and info view are reset on each bind because a holder may be reused
        // from another channel's card.
        holder.mShowEvent.setText("");
        holder.mProgressBar.setMax(50);
        holder.mProgressBar.setProgress(0);
        holder.mChannelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ch is captured at bind time, so a click reports the channel shown when the card
                // was last bound.
                mListener.onChannelClick(ch);
            }
        });
        holder.mChannelIcon.setTag(ch.name);
        holder.mChannelName.setText(ch.name);
        if (mIconProvider.isDefaultBanner(ch.name)) {
            holder.mChannelName.setVisibility(View.VISIBLE);
        } else {
            holder.mChannelName.setVisibility(View.GONE);
        }

        holder.mInfoView.setVisibility(View.INVISIBLE);

        if (position == 0) {
            Resources r = holder.itemView.getResources();
            // Converts dp to pixels for the screen density; for example, 14 dp at a density of 2.0
            // gives 28 px. Only the left margin is replaced and the other margins are kept.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mFirstItemMarginInDp, r.getDisplayMetrics());
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.setMargins(px, lp.topMargin, lp.rightMargin, lp.bottomMargin);
            holder.itemView.setLayoutParams(lp);
        }
    }


    @Override
    public int getItemCount() {
        // Throws if the list passed to the constructor or builder was null.
        return mChannelSet.size();
    }
}
