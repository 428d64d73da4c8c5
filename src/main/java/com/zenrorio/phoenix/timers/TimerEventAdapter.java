/*
 * Groups timers by channel name and shows each group as one row of an outer RecyclerView. Each row
 * has the channel icon, name, a favorite mark and a nested list built by TimerEventItemAdapter.
 * setItems rebuilds the map and the ordered channel names. updateShowingChannels then derives the
 * visible names, either all of them or only favorite channels, and notifyDataSetChanged redraws
 * the rows. setShowOnlyFavorites switches the filter and tells an optional listener whether any
 * row is visible. Channels are looked up by name through the app's channels provider, and the
 * first match is used.
 */
package com.zenrorio.phoenix.timers;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.zenrorio.phoenix.FavoriteChannelsManager;
import com.zenrorio.phoenix.ViewUtils;
import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.phoenix.stb.ChannelIconProvider;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class TimerEventAdapter extends RecyclerView.Adapter<TimerEventAdapter.ViewHolder> {

    /**
     * Receives whether any channel row is visible after the favorites filter changes, and whether
     * the filter is on.
     */
    public interface OnFavoriteTimersDisplayListener {

        void onFavoriteTimersDisplay(boolean hasFavoriteTimers, boolean showOnlyFavorites);
    }

    public interface OnDeleteTimerClickListener {
        public void onDeleteTimerClick(TimerEvent timerEvent);
    }

    /**
     * Maps a channel name, or the caller's others label, to its timers.
     */
    private final HashMap<String, ArrayList<TimerEvent>> mItems = new HashMap<>();
    /**
     * Channel names in the order they were first seen. Only EPG timers add names here, so the
     * others group is stored in mItems but never gets a row.
     */
    private final ArrayList<String> mChannels = new ArrayList<>();
    private IChannelsProvider mChannelsProvider;

    @LayoutRes
    private int mLayoutId;
    private OnDeleteTimerClickListener mOnDeleteTimerClickListener;
    private OnFavoriteTimersDisplayListener mOnFavoriteTimersDisplayListener;
    private boolean mIsShowOnlyFavorites;

    /**
     * Row positions index into this list; it is either mChannels itself or a filtered copy.
     */
    private ArrayList<String> mDisplayingChannels = new ArrayList<>();

    public TimerEventAdapter(@LayoutRes int layoutId, @NonNull OnDeleteTimerClickListener listener) {
        mChannelsProvider = App.getInstance().getChannelsProvider();

        mLayoutId = layoutId;
        mOnDeleteTimerClickListener = listener;
    }

    /**
     * Example: EPG timers t1, t2, t3 on channels A, B, A give mItems {A: [t1, t3], B: [t2]} and
     * mChannels [A, B].
     */
    public void setItems(@Nullable Collection<TimerEvent> values, @NonNull  String others) {
        mItems.clear();
        mChannels.clear();

        // Even with no timers, the visible list is recomputed and the view refreshed so that old
        // rows disappear.
        if (values == null || values.isEmpty()) {

            updateShowingChannels();
            notifyDataSetChanged();
            return;
        }

        for (TimerEvent timerEvent : values) {

            if (timerEvent.type != TimerType.EPG_EVENT) {

                if (mItems.get(others) == null) {

                    mItems.put(others, new ArrayList<TimerEvent>());
                }
                mItems.get(others).add(timerEvent);
                continue;
            }

            // The cast relies on every EPG_EVENT timer carrying an EpgTimerEntityObject.
            EpgTimerEntityObject epgEntityObject = (EpgTimerEntityObject)timerEvent.eventEntityObject;

            // The first timer seen for a channel creates its group and fixes its row position.
            if (mItems.get(epgEntityObject.channelName) == null) {

                mItems.put(epgEntityObject.channelName, new ArrayList<TimerEvent>());
                mChannels.add(epgEntityObject.channelName);
            }
            mItems.get(epgEntityObject.channelName).add(timerEvent);
        }

        updateShowingChannels();
        notifyDataSetChanged();
    }

    private void updateShowingChannels(){

        if (!mIsShowOnlyFavorites){

            // This shares the mChannels object instead of copying it. setItems clears mChannels in
            // place, so it calls this method again before notifying.
            mDisplayingChannels = mChannels;
        }else {

            // A channel is kept only if a name lookup finds at least one channel and the first
            // match's service id is a favorite. Names that do not resolve are dropped.
            mDisplayingChannels = new ArrayList<>();
            for (String channelName : mChannels){

                Channel channel = null;
                List<Channel> channels = mChannelsProvider.findChannels(channelName, null);
                if (!channels.isEmpty()){

                    channel = channels.get(0);
                }

                if (channel != null &&
                    FavoriteChannelsManager.getInstance().isChannelInFavorites(channel.getServiceID())){

                    mDisplayingChannels.add(channelName);
                }
            }
        }
    }

    /**
     * The listener runs after the refresh. hasFavoriteTimers is true whenever any row is visible,
     * even when the filter is off.
     */
    public void setShowOnlyFavorites(boolean showOnlyFavorites){

        mIsShowOnlyFavorites = showOnlyFavorites;

        updateShowingChannels();
        notifyDataSetChanged();

        if (mOnFavoriteTimersDisplayListener != null){

            mOnFavoriteTimersDisplayListener.onFavoriteTimersDisplay(!mDisplayingChannels.isEmpty(),
                    showOnlyFavorites);
        }
    }

    private int getLayoutManagerOrientation(@NonNull View v) {
        // Phones stack a channel's timers vertically; other devices lay them out horizontally.
        return ViewUtils.isPhoneDevice(v.getContext()) ? LinearLayoutManager.VERTICAL :
                LinearLayoutManager.HORIZONTAL;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String channelName = mDisplayingChannels.get(position);
        // Every name in mDisplayingChannels comes from mChannels, and each name was added there
        // together with its map entry, so this lookup finds a list.
        ArrayList<TimerEvent> timerEvents = mItems.get(channelName);

        Channel channel = null;
        List<Channel> channels = mChannelsProvider.findChannels(channelName, null);
        if (!channels.isEmpty()){

            channel = channels.get(0);
        }

        // With no matching channel, the icon is removed from the layout (GONE), while the favorite
        // mark is hidden but keeps its space (INVISIBLE).
        if (channel != null){

            Glide.with(holder.mChannelIcon.getContext())
                    .load(ChannelIconProvider.getInstance().getBitmapForChannel(channel))
                    .error(R.drawable.default_banner_320x180)
                    .into(holder.mChannelIcon);

            holder.mChannelIcon.setVisibility(View.VISIBLE);
            holder.mLikeIcon.setVisibility(FavoriteChannelsManager.getInstance().isChannelInFavorites(channel.getServiceID()) ? View.VISIBLE : View.INVISIBLE);

        }else {

            holder.mChannelIcon.setVisibility(View.GONE);
            holder.mLikeIcon.setVisibility(View.INVISIBLE);
        }
        holder.mChannelName.setText(channelName);

        // A new inner adapter is created on every bind. Its constructor sorts this channel's list
        // in place by alarm time.
        holder.mTimersList.setAdapter(new TimerEventItemAdapter(R.layout.timer_event_list_item, timerEvents, mOnDeleteTimerClickListener));

    }

    @Override
    public int getItemCount() {
        return mDisplayingChannels.size();
    }

    public void setOnFavoriteTimersDisplayListener(@Nullable OnFavoriteTimersDisplayListener l){

        mOnFavoriteTimersDisplayListener = l;
    }

    /**
     * This holder is an inner class so its constructor can call getLayoutManagerOrientation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {



        TextView mChannelName;
        ImageView mChannelIcon;
        ImageView mLikeIcon;
        RecyclerView mTimersList;

        public ViewHolder(View v) {
            super(v);
            mChannelName = (TextView) v.findViewById(R.id.channel_name);
            mChannelIcon = (ImageView) v.findViewById(R.id.channel_icon);
            mLikeIcon = (ImageView) v.findViewById(R.id.like_icon);
            mTimersList = (RecyclerView)v.findViewById(R.id.timers);
            // The layout manager is set once per holder, and the device type decides its
            // orientation.
            mTimersList.setLayoutManager(new LinearLayoutManager(v.getContext(), getLayoutManagerOrientation(v), false));

        }
    }


}
