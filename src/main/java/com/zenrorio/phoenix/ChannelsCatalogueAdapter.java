/*
 * Feeds a vertical list of channel categories in which each row holds its own horizontal list of
 * channel cards, built with ChannelsAdapter's builder. Each category's channels are fetched from
 * the channels provider and then filtered by streaming mode, by the favorites flag and, when a
 * search record is set, by ChannelVoiceSuggestion matches. setCategories, resetSearching and
 * showSearchResult all go through update(), which recomputes the streaming mode and the non-empty
 * categories before it notifies the list. Each row's horizontal scroll position is saved when the
 * row is recycled and restored when it is bound, unless a one-shot scroll to a channel is pending.
 */
package com.zenrorio.phoenix;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Parcelable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ChannelsCatalogueAdapter extends RecyclerView.Adapter<ChannelsCatalogueAdapter.ViewHolder> {
    private List<String> categories;
    /**
     * Holds only the categories left with at least one channel after filtering; it is read just to
     * tell the empty listener whether anything is shown.
     */
    private HashMap<String, List<Channel>> showingChannels = new HashMap<>();
    /**
     * Saved horizontal LayoutManager states, written in onViewRecycled and read in
     * onBindViewHolder.
     */
    HashMap<String, Parcelable> channelsViewsStates = new HashMap<>();
    /**
     * One-shot scroll targets; an entry is consumed and removed the next time its category is
     * bound.
     */
    HashMap<String, Channel> categoryForceScrollToChannel = new HashMap<>();
    private IChannelsProvider channelsProvider = App.getInstance().getChannelsProvider();
    private ChannelVoiceSuggestion _voiceSug = new ChannelVoiceSuggestion(channelsProvider);
    boolean isVoiceQuery;
    /**
     * Set by showSearchResult; a null or zero-length record turns search filtering off in
     * getChannelList.
     */
    String[] searchQueryRecord;

    /**
     * Stays MODE_MIRROR until the first update() asks MasterController for the real mode.
     */
    private StreamingMode currentStbStreamingMode = StreamingMode.MODE_MIRROR;
    ChannelsAdapter.OnChannelClickListener mListener;

    private boolean showOnlyFavorites;

    private OnAdapterEmptyListener emptyListener;

    public ChannelsCatalogueAdapter(List<String> categories, ChannelsAdapter.OnChannelClickListener listener) {
        this.categories = categories;
        mListener = listener;
    }

    public void setCategories(List<String> categories)
    {
        this.categories = categories;
        update();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
        RecyclerView channelList;

        public ViewHolder(View v) {
            super(v);
            categoryName = (TextView) v.findViewById(R.id.category_name);
            channelList = (RecyclerView) v.findViewById(R.id.channel_list);
        }
    }

    @Override
    public ChannelsCatalogueAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_category_item, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        holder.channelList.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL,false));
        // Every created holder registers a listener that is kept for the adapter's lifetime, so
        // updateChannelsInLists refreshes every inner list created so far without rebuilding its
        // adapter.
        addUpdateChannelsInListsListener(new UpdateChannelsInListsListener(){

            @Override
            public void onChannelsInListsChanged() {
               RecyclerView.Adapter adapter = holder.channelList.getAdapter();
               if(adapter!=null)
               {
                   adapter.notifyDataSetChanged();
               }
            }
        });

        return holder;
    }

    public void scrollCategoryToChannel(String category, Channel ch)
    {
        categoryForceScrollToChannel.put(category, ch);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String category = categories.get(position);
        List<Channel> channelList = getChannelList(category);
        // Rows with no channels are hidden rather than removed, so adapter positions keep matching
        // the indexes in categories.
        if (channelList.size() == 0) {
            holder.categoryName.setVisibility(View.GONE);
            holder.channelList.setVisibility(View.GONE);
        }
        else
        {
            holder.categoryName.setVisibility(View.VISIBLE);
            holder.channelList.setVisibility(View.VISIBLE);
            holder.categoryName.setText(channelsProvider.getCategoryName(category));
            // A new inner adapter is built on each bind, so it picks up the current channel list
            // and streaming mode.
            RecyclerView.Adapter mChannelsAdapter = new ChannelsAdapter.ChannelAdapterBuilder()
                    .addChannels(channelList)
                    .addIconProvider(ChannelsFragment.getIconProvider())
                    .addCurrentFollowingProvider(ChannelsFragment.getCurrentFollowingProvider())
                    .setChannelClickListener(mListener)
                    .setCurrentStbStreamingMode(currentStbStreamingMode)
                    .create();
            holder.channelList.setAdapter(mChannelsAdapter);
            if(categoryForceScrollToChannel.containsKey(category)) {
                int pos = channelList.indexOf(categoryForceScrollToChannel.get(category));
                //center focused item
                WindowManager wm = (WindowManager) holder.itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int dispWidth = size.x;
                Resources r = holder.itemView.getResources();
                // The card width counts the margin on both sides. With a 1920 px display and a 300
                // px card with 10 px margins, cardWidth is 320 and the offset is 960 - 160 = 800,
                // which puts the card's centre at the centre of the screen.
                int cardWidth = (int) (r.getDimension(R.dimen.channel_card_width) + r.getDimension(R.dimen.channel_catalogue_card_margin) * 2);
                ((LinearLayoutManager) holder.channelList.getLayoutManager()).scrollToPositionWithOffset(pos, dispWidth / 2 - cardWidth / 2);
                // The target is dropped after one use, so later binds of this category fall back
                // to the saved state.
                categoryForceScrollToChannel.remove(category);
            }
            else if(channelsViewsStates.containsKey(category))
            {
                holder.channelList.getLayoutManager().onRestoreInstanceState(channelsViewsStates.get(category));
            }
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder){
       String category ="";
        // getText returns a CharSequence. The state is stored only when it is a plain non-empty
        // String.
        if (holder.categoryName.getText() instanceof String)
        {
            category = (String)holder.categoryName.getText();
        }
        if(!category.isEmpty()) {
            channelsViewsStates.put(category,
                    holder.channelList.getLayoutManager().onSaveInstanceState());
        }
        if(holder.channelList.getAdapter()!=null && holder.channelList.getAdapter() instanceof ChannelsAdapter)
            ((ChannelsAdapter) holder.channelList.getAdapter()).recycleBitmaps();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public int getCategoryPosition(String category) {
        return categories.indexOf(category);
    }

    private void updateShowingChannels() {
        showingChannels.clear();
        // The mode must be set before the loop below, because getChannelList filters by
        // currentStbStreamingMode.
        boolean isIndependentStreaming = MasterController.getInstance().isIndependentStreamingAvailable();

        currentStbStreamingMode = isIndependentStreaming ?
                StreamingMode.MODE_INDEPENDENT :
                StreamingMode.MODE_MIRROR;

        for (String category : categories) {
            List<Channel> channels = getChannelList(category);
            if (!channels.isEmpty()) {
                showingChannels.put(category, channels);
            }
        }

        if(emptyListener != null)
        {
            // Passes true when no category has a visible channel.
            emptyListener.onAdapterEmpty(showingChannels.isEmpty());
        }
    }

    /**
     * Builds a fresh list on each call. A null list from the provider yields an empty result, and
     * otherwise the channels go through the search narrowing and then the mode and favorites
     * filter.
     */
    private List<Channel> getChannelList(String category) {
        List<Channel> result = new ArrayList<Channel>();
        List<Channel> channels = channelsProvider.getChannels(category);

        if (channels == null) {
            result = new ArrayList<Channel>();
        } else {
            if (searchQueryRecord != null && searchQueryRecord.length != 0) {
                List<Channel> allChannels = channels;
                channels = new ArrayList<Channel>();
                // Groups come back from findChannels, and a channel that appears in several groups
                // is kept once, keyed by its number, at its first position.
                java.util.ArrayList<ChannelVoiceSuggestion.ChannelGroup> groups = _voiceSug.findChannels(searchQueryRecord, allChannels,currentStbStreamingMode);
                ArrayList<Channel> bigPrior = new ArrayList<Channel>();
                HashSet<Integer> cache = new HashSet<Integer>();
                for (ChannelVoiceSuggestion.ChannelGroup channelGroup : groups
                        ) {
                    for (Channel ch2 : channelGroup._elements
                            ) {
                        if(!cache.contains(ch2.getNumber()))
                        {
                            cache.add(ch2.getNumber());
                            // For voice queries, a channel whose name equals its group's name
                            // ignoring case is an exact hit. If a group "news" holds "News" and
                            // "News HD", only "News" goes to bigPrior.
                            if(isVoiceQuery && ch2.getName().compareToIgnoreCase(channelGroup._name) == 0) {
                                bigPrior.add(ch2);
                            }
                            channels.add(ch2);
                        }
                    }
                }
                // When there is at least one exact hit, only those channels are kept; otherwise
                // all matched channels are kept.
                if (isVoiceQuery && !bigPrior.isEmpty())
                    channels = bigPrior;
            }

            FavoriteChannelsManager favoriteManager = FavoriteChannelsManager.getInstance();

            for (Channel channel : channels) {
                // A channel is kept if it is enabled in the current mode or in OTT mode. When only
                // favorites are shown, its service ID must also be in the favorites.
                if (channel.isStreamingModeEnable(currentStbStreamingMode) || channel.isStreamingModeEnable(StreamingMode.MODE_OTT)) {
                    if (!showOnlyFavorites || favoriteManager.isChannelInFavorites(channel.getServiceID())) {
                        result.add(channel);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Does not refresh by itself; the flag applies on the next update() or rebind.
     */
    public void setShowOnlyFavorites(boolean showOnlyFavorites) {
        this.showOnlyFavorites = showOnlyFavorites;
    }

    private interface UpdateChannelsInListsListener{
        void onChannelsInListsChanged();
    }
    List<UpdateChannelsInListsListener> listeners = new ArrayList<UpdateChannelsInListsListener>();
    private void addUpdateChannelsInListsListener(UpdateChannelsInListsListener listener)
    {
        listeners.add(listener);
    }
    public void updateChannelsInLists()
    {
        for (UpdateChannelsInListsListener listener : listeners
             ) {
            listener.onChannelsInListsChanged();
        }
    }

    /**
     * The filtered data and the streaming mode are recomputed before the notify, so the rebinds
     * that follow use the new values.
     */
    public void update() {
        updateShowingChannels();
        notifyDataSetChanged();
    }

    public void resetSearching() {
        searchQueryRecord = null;
        update();
    }



    /**
     * The record replaces any earlier one, and the voice flag only matters while the record is
     * non-empty.
     */
    public void showSearchResult(String[] QueryRecord, boolean isVoiceQuery) {
        searchQueryRecord = QueryRecord;
        this.isVoiceQuery = isVoiceQuery;
        update();
    }


    public void setEmptyListener(OnAdapterEmptyListener listener) {
        emptyListener = listener;
    }

    public interface OnAdapterEmptyListener {
        void onAdapterEmpty(boolean isEmpty);
    }

}
