/*
 * Shows a vertical list of channel categories, each row holding a category title and a horizontal
 * RecyclerView of that category's channels driven by a fresh MDSChannelsAdapter. Because the inner
 * adapter is replaced on every bind, each row's scroll state is kept per category name:
 * onViewRecycled saves it and onBindViewHolder restores it. A one-time jump queued by
 * scrollCategoryToChannel centers a given channel instead of restoring state. Each created row
 * registers a listener, so updateChannelsInLists redraws the inner lists of all rows without
 * rebinding the categories.
 */
package com.zenrorio.phoenix.mds_api;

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

import com.zenrorio.phoenix.ChannelsFragment;
import com.zenrorio.phoenix.mds_api.Models.Category;
import com.zenrorio.phoenix.mds_api.Models.MdsChannel;
import com.zenrorio.phoenix.mds_api.Models.WebCategory;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MDSChannelsCatalogueAdapter extends RecyclerView.Adapter<MDSChannelsCatalogueAdapter.ViewHolder> {
    /**
     * Saved layout-manager state of each row's channel list, keyed by category name.
     */
    HashMap<String, Parcelable> channelsViewsStates = new HashMap<>();
    /**
     * One-shot scroll targets by category name; an entry is removed once used, so it wins over
     * saved state only on its next bind.
     */
    HashMap<String, MdsChannel> categoryForceScrollToChannel = new HashMap<>();

    MDSChannelsAdapter.OnChannelClickListener mListener;
    private List<Category> categories;
    boolean isVoiceQuery;
    String[] searchQueryRecord;
    private OnAdapterEmptyListener emptyListener;
    private boolean showOnlyFavorites;

    public MDSChannelsCatalogueAdapter(MDSChannelsAdapter.OnChannelClickListener listener) {
        mListener = listener;
        categories = new ArrayList<>();
    }

    public void clear() {
        // Replaces the list without notifying RecyclerView, so update or addCategories must follow
        // before the next layout.
        categories = new ArrayList<>();
    }

    public void addCategories(Collection<Category> categories) {
        this.categories.addAll(categories);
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
    public MDSChannelsCatalogueAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel_category_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.channelList.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
        addUpdateChannelsInListsListener(new UpdateChannelsInListsListener() {
            @Override
            public void onChannelsInListsChanged() {
                RecyclerView.Adapter adapter = holder.channelList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        return holder;
    }

    public void scrollCategoryToChannel(String category, MdsChannel ch) {
        categoryForceScrollToChannel.put(category, ch);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each category must be a WebCategory, since the channel list comes from that type.
        WebCategory category = (WebCategory) categories.get(position);
        List<MdsChannel> channelList = category.getChannels();

        // A category with no channels keeps its row but hides both title and list, so row
        // positions still match the categories list.
        if (channelList.size() == 0) {
            holder.categoryName.setVisibility(View.GONE);
            holder.channelList.setVisibility(View.GONE);
        } else {
            holder.categoryName.setVisibility(View.VISIBLE);
            holder.channelList.setVisibility(View.VISIBLE);
            holder.categoryName.setText(category.name);

            RecyclerView.Adapter mChannelsAdapter = new MDSChannelsAdapter.ChannelAdapterBuilder()
                    .addChannels(channelList)
                    .addIconProvider(ChannelsFragment.getIconProvider())
                    .setChannelClickListener(mListener)
                    .setFirstItemMarginInDp(14)
                    .create();
            holder.channelList.setAdapter(mChannelsAdapter);
            if (categoryForceScrollToChannel.containsKey(category.name)) {
                int pos = channelList.indexOf(categoryForceScrollToChannel.get(category.name));

                WindowManager wm = (WindowManager) holder.itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int dispWidth = size.x;
                Resources r = holder.itemView.getResources();
                // A card's full width is its width plus its margin on both sides. Offsetting the
                // target card's left edge by half the screen minus half a card centers it. For
                // example, on a 1920 px screen with a 200 px card and 10 px margins, cardWidth is
                // 220 and the offset is 960 - 110 = 850.
                int cardWidth = (int) (r.getDimension(R.dimen.channel_card_width) + r.getDimension(R.dimen.channel_catalogue_card_margin) * 2);

                ((LinearLayoutManager) holder.channelList.getLayoutManager()).scrollToPositionWithOffset(pos, dispWidth / 2 - cardWidth / 2);
                categoryForceScrollToChannel.remove(category.name);
            } else if (channelsViewsStates.containsKey(category.name)) {
                holder.channelList.getLayoutManager().onRestoreInstanceState(channelsViewsStates.get(category.name));
            }
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        String category = (String) holder.categoryName.getText();
        // Rows whose title was never set have empty text and save nothing.
        if (!category.isEmpty()) {
            channelsViewsStates.put(category, holder.channelList.getLayoutManager().onSaveInstanceState());
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }


    public int getCategoryPosition(String category) {
        return categories.indexOf(category);
    }

    private interface UpdateChannelsInListsListener {
        void onChannelsInListsChanged();
    }

    List<UpdateChannelsInListsListener> listeners = new ArrayList<>();

    private void addUpdateChannelsInListsListener(UpdateChannelsInListsListener listener) {
        listeners.add(listener);
    }

    /**
     * Calls the listener of each row ever created, refreshing whatever inner adapter that row
     * holds now.
     */
    public void updateChannelsInLists() {
        for (UpdateChannelsInListsListener listener : listeners) {
            listener.onChannelsInListsChanged();
        }
    }

    public void update() {
        notifyDataSetChanged();
    }

    public interface OnAdapterEmptyListener {
        public void onAdapterEmpty(boolean isEmpty);
    }

    public void setEmptyListener(OnAdapterEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

}
