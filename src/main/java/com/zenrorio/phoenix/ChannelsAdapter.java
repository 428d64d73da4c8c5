/*
 * RecyclerView adapter that shows channel cards with a banner bitmap, the name, and the current
 * EPG event with its start time and elapsed-time progress. Instances are made through
 * ChannelAdapterBuilder, because the constructor is private. A card gets a foreground overlay and
 * ignores clicks when its channel cannot stream in the current receiver mode or no receiver is
 * connected. Bitmaps given to cards are tracked: onViewRecycled frees the bitmap of a recycled
 * card, and recycleBitmaps frees all that remain.
 */
package com.zenrorio.phoenix;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrorio.phoenix.providers.IEpgProvider;
import com.zenrorio.phoenix.stb.ChannelBannerProvider;
import com.zenrorio.phoenix.stb.TimeUtil;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.smotritv.R;

import java.util.HashSet;
import java.util.List;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ViewHolder> {

    public interface OnChannelClickListener {
        void onChannelClick(Channel ch);
    }

    /**
     * Fields left unset stay null except the mode. Binding dereferences the channels, icon
     * provider and event provider, and a click dereferences the listener.
     */
    public static class ChannelAdapterBuilder {
        OnChannelClickListener listener;
        ChannelBannerProvider iconProvider;
        IEpgProvider currentEventProvider;
        List<Channel> channels;

        /**
         * MODE_MIRROR is used unless setCurrentStbStreamingMode is called.
         */
        StreamingMode currentStbStreamingMode = StreamingMode.MODE_MIRROR;

        ChannelAdapterBuilder addIconProvider(ChannelBannerProvider iconProvider) {
            this.iconProvider = iconProvider;
            return this;
        }

        ChannelAdapterBuilder addChannels(List<Channel> channels) {
            this.channels = channels;
            return this;
        }

        ChannelAdapterBuilder addCurrentFollowingProvider(IEpgProvider currentEventProvider) {
            this.currentEventProvider = currentEventProvider;
            return this;
        }

        ChannelAdapterBuilder setChannelClickListener(OnChannelClickListener listener) {
            this.listener = listener;
            return this;
        }

        ChannelAdapterBuilder setCurrentStbStreamingMode(StreamingMode currentStbStreamingMode) {
            this.currentStbStreamingMode = currentStbStreamingMode;

            return this;
        }

        public ChannelsAdapter create() {
            return new ChannelsAdapter(
                channels,
                iconProvider,
                currentEventProvider,
                listener,
                currentStbStreamingMode
            );
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mChannelIcon;
        public ProgressBar mProgressBar;
        public View mInfoView;
        public TextView mChannelName;
        public TextView mShowEvent;
        public TextView mShowEventStart;
        public TextView mChannelType;
        public View disableForeground;

        /**
         * Checked at click time and recomputed on every bind.
         */
        boolean clickable = true;

        public ViewHolder(View v) {
            super(v);
            mChannelIcon = (ImageView) v.findViewById(R.id.channel_icon);
            mProgressBar = (ProgressBar) v.findViewById(R.id.channel_progressbar);
            mShowEvent = (TextView) v.findViewById(R.id.channel_show_event);
            mShowEventStart = (TextView) v.findViewById(R.id.channel_show_event_start);
            mInfoView = v.findViewById(R.id.info_view);
            mChannelName = (TextView) v.findViewById(R.id.channel_name);
            disableForeground = v.findViewById(R.id.disableForeground);
            mChannelType = (TextView) v.findViewById(R.id.channel_type);
        }
    }

    private List<Channel> mChannelSet;
    ChannelBannerProvider mIconProvider;
    IEpgProvider mCurrentEventProvider;
    OnChannelClickListener mListener;
    /**
     * Bitmaps set on cards and not yet recycled through onViewRecycled or recycleBitmaps.
     */
    private HashSet<Bitmap> bitmapsForRecycling = new HashSet<>();

    private StreamingMode mCurrentStbStreamingMode = StreamingMode.MODE_MIRROR;

    /**
     * Uses equals through indexOf, returning -1 when the channel is not in the list.
     */
    public int getChannelPosition(Channel ch) {
        return mChannelSet.indexOf(ch);
    }

    /**
     * Recycles every tracked bitmap and empties the set; a recycled Bitmap can no longer be drawn.
     */
    public void recycleBitmaps() {
        for (Bitmap b : bitmapsForRecycling) {
            b.recycle();
        }
        bitmapsForRecycling.clear();
    }


    private ChannelsAdapter(List<Channel> channelSet,
                            ChannelBannerProvider iconProvider,
                            IEpgProvider currentEventProvider,
                            OnChannelClickListener listener,
                            StreamingMode currentStbStreamingMode) {
        mChannelSet = channelSet;
        mIconProvider = iconProvider;
        mCurrentEventProvider = currentEventProvider;
        mListener = listener;
        mCurrentStbStreamingMode = currentStbStreamingMode;
    }

    /**
     * Replaces the list reference and rebinds every item.
     */
    public void setChannels(List<Channel> channels) {
        this.mChannelSet = channels;
        Log.d("FIX", "channels size: " + channels.size());
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.top_channel_adapter_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Channel ch = mChannelSet.get(position);

        // Each bind adds the provider's bitmap to the tracking set.
        Bitmap bitmap = mIconProvider.getBannerBitmap(ch);
        bitmapsForRecycling.add(bitmap);
        holder.mChannelIcon.setImageBitmap(bitmap);
        holder.mShowEvent.setText("");

        // Placeholder values for a card with no event; adjustProgressBar replaces them when an
        // event exists.
        holder.mProgressBar.setMax(50);
        holder.mProgressBar.setProgress(0);

        // A new listener per bind captures this position's channel; because clickable is read at
        // click time, a disabled card ignores taps.
        holder.mChannelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.clickable) {
                    mListener.onChannelClick(ch);
                }
            }
        });

        holder.mChannelIcon.setTag(ch.getName().toString());
        holder.mChannelName.setText(ch.getName());
        holder.mChannelName.setVisibility(View.VISIBLE);

        // Without a current event, the whole info area is hidden rather than cleared.
        EpgEvent current = mCurrentEventProvider.getCurrentEvent(ch);
        if (current != null) {
            holder.mInfoView.setVisibility(View.VISIBLE);
            adjustProgressBar(holder.mProgressBar, current);

            holder.mShowEvent.setText(current.getName());
            holder.mShowEventStart.setText(TimeUtil.getTimeFromUnixTime(current.getStartTime()));
        } else {
            holder.mInfoView.setVisibility(View.INVISIBLE);
        }

        // Only the first card gets the extra start margin; the other margins are kept.
        if (position == 0) {
            int margin = (int) holder.itemView.getResources().getDimension(R.dimen.channel_catalogue_first_card_margin);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.setMargins(margin, params.topMargin, params.rightMargin, params.bottomMargin);
            holder.itemView.setLayoutParams(params);
        }

        // The overlay and clickable flag are reset first because holders are reused across
        // channels.
        holder.disableForeground.setVisibility(View.INVISIBLE);
        holder.clickable = true;

        String type = "";
        // Channels that can't be streamed in the current mode, or with no receiver connected, are disabled
        if (!ch.isStreamingModeEnable(mCurrentStbStreamingMode) || !MasterController.getInstance().isConnected()) {
            holder.disableForeground.setVisibility(View.VISIBLE);
            holder.clickable = false;
        }


        // The type text is set on every bind, overwriting what a reused holder showed before.
        holder.mChannelType.setText(type);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only BitmapDrawable icons are freed, and each is removed from the tracking set first so
        // that recycleBitmaps does not recycle it again.
        if (holder.mChannelIcon.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) holder.mChannelIcon.getDrawable()).getBitmap();
            bitmapsForRecycling.remove(bitmap);
            bitmap.recycle();
        }
    }

    /**
     * Progress is measured in seconds; for a 3600-second event that started 900 seconds ago, max
     * is 3600 and progress is 900, so the bar is a quarter full.
     */
    private void adjustProgressBar(ProgressBar progressBar, EpgEvent current) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(EpgEvents.getDurationTimeSec(current));
        progressBar.setProgress(EpgEvents.getPassedTimeSec(current));
    }

    @Override
    public int getItemCount() {
        // Counts the current list, so setChannels must be used to change it.
        return mChannelSet.size();
    }
}
