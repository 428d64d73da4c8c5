/*
 * Backs a RecyclerView of channels with image cards: the item count follows the channel list, each
 * item view is a new ProgramImageCardView sized by the stored card width and height, and binding
 * gives every position the same default banner image without reading the channel at that position.
 */
package com.zenrorio.phoenix_tv.view.search_page.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix_tv.view.main_page.ProgramImageCardView;
import com.zenrorio.smotritv.R;

import java.util.List;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ViewHolder> {

    public static final String TAG = ChannelsAdapter.class.getSimpleName();

    private int cardViewWidth;
    private int cardViewHeight;
    private List<Channel> channels;

    public ChannelsAdapter(List<Channel> channels) {
        this.channels = channels;
    }

    private void initStatistic() {
        // Converts both card dimension resources to whole pixels through the application context;
        // onCreateViewHolder hands these two fields to every card it builds.
        cardViewWidth = App.getContext().getResources().getDimensionPixelSize(R.dimen.cv_channel_image_width);
        cardViewHeight = App.getContext().getResources().getDimensionPixelSize(R.dimen.cv_channel_image_height);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: ");

        View view = new ProgramImageCardView(parent.getContext(), true, cardViewWidth, cardViewHeight);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Log.d(TAG, "onBindViewHolder: ");

        holder.root.getMainImageView().setImageResource(R.drawable.default_banner_320x180);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ProgramImageCardView root;

        public ViewHolder(View itemView) {
            super(itemView);
            // The cast cannot fail for views made by onCreateViewHolder, which only builds
            // ProgramImageCardView items.
            root = (ProgramImageCardView) itemView;
        }
    }
}
