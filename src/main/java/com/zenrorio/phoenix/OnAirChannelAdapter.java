/*
 * Shows the channels that can be played on air in a RecyclerView, each as a logo card, with one
 * selected position drawn larger and raised. The list is built once in the constructor from every
 * category of the channels provider and is not rebuilt afterwards. selectChannel stores the
 * selected index and redraws everything, and binding reads that index to scale each item. A click
 * on an item is passed to the current listener, if one is set.
 */
package com.zenrorio.phoenix;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenrorio.helpers.ChannelHelper;
import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.phoenix.stb.ChannelIconProvider;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.smotritv.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class OnAirChannelAdapter extends RecyclerView.Adapter<OnAirChannelAdapter.OnAirChannelViewHolder> {

    /**
     * The selected item is drawn 35% larger on both axes; the others keep their normal size.
     */
    private static final float CHANNEL_SCALE_SELECTED = 1.35f;
    private static final float CHANNEL_SCALE_NORMAL = 1f;

    private ArrayList<Channel> mChannels = new ArrayList<>();
    /**
     * Holds NO_POSITION until selectChannel runs, so no item is scaled up before that.
     */
    private int mSelectionPosition = RecyclerView.NO_POSITION;
    private final int mChannelLogoElevation;
    private final int mChannelLogoElevationSelected;

    public interface OnItemClickListener {
        void onItemClick(@NonNull Channel channel);
    }

    private IChannelsProvider mChannelsProvider;
    private OnItemClickListener mListener;

    /**
     * Elevations are read in pixels once here, so scaleItem does no resource lookups while
     * binding.
     */
    public OnAirChannelAdapter(@NonNull Context context, @NonNull IChannelsProvider chProvider) {
        mChannelsProvider = chProvider;
        mChannelLogoElevation = context.getResources().getDimensionPixelSize(R.dimen.tv_channel_logo_elevation);
        mChannelLogoElevationSelected = context.getResources().getDimensionPixelSize(R.dimen.tv_channel_logo_elevation_selected);
        createChannelList();
    }

    /**
     * The position comes from the built list, so it lines up with adapter positions and with
     * getSelectedChannelPosition.
     */
    public void selectChannel(@NonNull Channel channel, @NonNull Consumer<Integer> onApplySelection) {
        mSelectionPosition = ChannelHelper.Companion.getChannelPosition(mChannels, channel);
        try {
            // The caller gets the new index before the redraw, for example to scroll to it; an
            // exception it throws is printed and the redraw still happens.
            onApplySelection.accept(mSelectionPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public OnAirChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_onair_channel, parent, false);
        return new OnAirChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OnAirChannelViewHolder holder, int position) {
        scaleItem(holder, position);
        final Channel ch = getItem(position);
        Glide.with(holder.itemView.getContext()).load(ChannelIconProvider.getInstance().getBitmapForChannel(ch))
                .error(R.drawable.default_banner_320x180).into(holder.mChannelIv);
        // The listener field is read when the click happens, so a listener set or cleared after
        // binding still takes effect.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) mListener.onItemClick(ch);
        });
    }

    private void scaleItem(@NonNull OnAirChannelViewHolder holder, int position) {
        boolean isSelected = (position == mSelectionPosition);
        float scale = isSelected ? CHANNEL_SCALE_SELECTED : CHANNEL_SCALE_NORMAL;
        holder.itemView.setScaleX(scale);
        holder.itemView.setScaleY(scale);
        // Max elevation is set to the same value as the elevation, so the card's shadow space
        // follows the selected state.
        holder.mChannelCv.setCardElevation(isSelected ? mChannelLogoElevationSelected : mChannelLogoElevation);
        holder.mChannelCv.setMaxCardElevation(isSelected ? mChannelLogoElevationSelected : mChannelLogoElevation);
    }

    @Override
    public int getItemCount() {
        return mChannels.size();
    }

    @NonNull
    private Channel getItem(int position) {
        // The index wraps on the list size: with 5 channels, position 7 gives 2 and position -3
        // gives -3 % 5 = -3, which becomes 3. The list must not be empty here.
        int mTempPosition = position % mChannels.size();
        if (mTempPosition < 0) mTempPosition *= -1;
        return mChannels.get(mTempPosition);
    }

    public int getSelectedChannelPosition() {
        return mSelectionPosition;
    }

    private void createChannelList() {
        // Independent mode is used when the receiver offers it, otherwise mirror mode; each
        // channel is then checked against that mode.
        StreamingMode stbStreamingMode = MasterController.getInstance().isIndependentStreamingAvailable()
                ? StreamingMode.MODE_INDEPENDENT : StreamingMode.MODE_MIRROR;
        boolean isStbConnected = MasterController.getInstance().isConnected();

        ArrayList<Channel> channels = new ArrayList<>();
        List<String> categories = mChannelsProvider.getCategories();
        for (String cat : categories) {
            List<Channel> channelList = mChannelsProvider.getChannels(cat);
            for (Channel ch : channelList) {
                if (!ch.isRadio()) {
                    // A channel is kept only if it is not radio, supports the chosen mode and the
                    // receiver is connected, so with no receiver connected the list is empty.
                    boolean filterVod = ch.isStreamingModeEnable(stbStreamingMode) && isStbConnected;
                    if (filterVod) channels.add(ch);
                }
            }
        }
        mChannels = channels;
    }

    final class OnAirChannelViewHolder extends RecyclerView.ViewHolder {

        CardView mChannelCv;
        ImageView mChannelIv;

        OnAirChannelViewHolder(@NonNull View view) {
            super(view);
            mChannelCv = (CardView) view.findViewById(R.id.cv_channel_logo);
            mChannelIv = (ImageView) view.findViewById(R.id.iv_channel_logo);
        }
    }
}
