/*
 * Binds a list of Channel objects to rows created through ChannelItemViewDecorator. Each row shows
 * the name, an LCN for hybrid channels, a Glide-loaded banner, and the current EPG event with a
 * progress bar. Every bound row subscribes to IntervalUpdateUtils, so its programme info refreshes
 * over time. Those subscriptions live in a CompositeDisposable that exists only between
 * onAttachedToRecyclerView and onDetachedFromRecyclerView, so binding must happen while the
 * adapter is attached. Receiver and MDS online flags decide each row's lost-signal overlay. Focus
 * and click events are passed on with TvGridClass.CHANNELS and the channel.
 */
package com.zenrorio.phoenix_tv.view.tv_page.adapters;

import android.content.res.Resources;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.providers.channels.HybridChannel;
import com.zenrorio.phoenix.stb.ChannelBannerProvider;
import com.zenrorio.phoenix_tv.utils.IntervalUpdateUtils;
import com.zenrorio.phoenix_tv.utils.TimeUtils;
import com.zenrorio.phoenix_tv.view.tv_page.decorators.item.ChannelItemViewDecorator;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.OnTvGridClickListener;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.OnTvGridFocusChangeListener;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.TvGridClass;
import com.zenrorio.smotritv.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelItemViewDecorator.ViewHolder> implements TvAdapter {


    public static final String TAG = ChannelAdapter.class.getSimpleName();
    private int widthImage;
    private int heightImage;
    /**
     * Created on attach, disposed on detach, and replaced in updateInvalidateSubscription. It
     * stays null until the first attach, so onBindViewHolder depends on attachment having
     * happened.
     */
    private CompositeDisposable compositeDisposable;
    private List<Channel> channels = new ArrayList<>();
    /**
     * Together with isMdsOnline, this drives isLostMainSignal.
     */
    private Boolean isReceiverOnline = true;
    private boolean isMdsOnline = true;
    private final OnTvGridFocusChangeListener onTvGridFocusChangeListener;
    private final OnTvGridClickListener onClickListener;
    private ChannelItemViewDecorator channelItemViewDecorator;
    /**
     * The last row view reported as focused, used by isNewFocused.
     */
    private View lastFocused;

    public ChannelAdapter(List<Channel> channels, Boolean isReceiverOnline,
                          boolean isMdsOnline, OnTvGridClickListener onClickListener,
                          OnTvGridFocusChangeListener onTvGridFocusChangeListener
    ) {
        this.onTvGridFocusChangeListener = onTvGridFocusChangeListener;
        this.channels = channels;
        this.isReceiverOnline = isReceiverOnline;
        this.isMdsOnline = isMdsOnline;
        this.onClickListener = onClickListener;
        this.channelItemViewDecorator = new ChannelItemViewDecorator();

        // Icon size is resolved once from app resources and reused as the Glide override size for
        // every row.
        initDimens();
    }


    private void initDimens() {
        Resources resources = App.getContext().getResources();
        widthImage = resources.getDimensionPixelSize(R.dimen.tv_fragment_channel_item_icon_width);
        heightImage = resources.getDimensionPixelSize(R.dimen.tv_fragment_channel_item_icon_height);
    }

    @Override
    public ChannelItemViewDecorator.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_fragment_rv_channels_item, parent, false);
        ChannelItemViewDecorator.ViewHolder viewHolder = channelItemViewDecorator.getViewHolder(inflate);
        channelItemViewDecorator.setOnFocusChangeListener(viewHolder, (view, isFocused) -> {
            if (isFocused) {
                Log.d(TAG, "channel focused ");
                // The position is read at focus time because the holder may have been rebound
                // since it was created.
                onTvGridFocusChangeListener.onFocusChange(TvGridClass.CHANNELS, channels.get(viewHolder.getAdapterPosition()), isNewFocused(view));
            }
            // This runs on both gaining and losing focus, so the margin is recalculated on every
            // focus change.
            updateBottomMargin(viewHolder);
        });
        setClickListener(viewHolder);
        return viewHolder;
    }

    private void updateBottomMargin(ChannelItemViewDecorator.ViewHolder viewHolder) {
        ViewGroup.MarginLayoutParams itemViewLayoutParams = (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();
        // Only the last channel gets a bottom margin, equal to a tenth of its current height. A
        // 180 px row gets (int)(180 * 0.2 / 2) = 18 px. Every other row is reset to 0, so a
        // recycled holder drops a margin it had as the last row.
        if (viewHolder.getAdapterPosition() == channels.size() - 1) {
            itemViewLayoutParams.bottomMargin = (int) ((viewHolder.itemView.getHeight() * 0.2 / 2));
        } else {
            itemViewLayoutParams.bottomMargin = 0;
        }
    }

    private void setClickListener(ChannelItemViewDecorator.ViewHolder viewHolder) {
        viewHolder.itemView.setOnClickListener(view1 -> {
            // The position is resolved at click time, so the channel matches what the holder
            // currently shows.
            onClickListener.onClick(TvGridClass.CHANNELS, channels.get(viewHolder.getAdapterPosition()));
        });
    }

    /**
     * Refreshes programme name, start time and progress from the EPG provider's current event. It
     * runs on bind and on every interval tick. It is skipped when the holder has no adapter
     * position, and nothing changes when there is no current event.
     */
    void updateTimers(ChannelItemViewDecorator.ViewHolder holder) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            EpgEvent currentEventForCurrentPosition = App.getInstance().getEpgProvider().getCurrentEvent(channels.get(holder.getAdapterPosition()));
            if (currentEventForCurrentPosition != null) {
                holder.channelProgram.setText(currentEventForCurrentPosition.getName());
                setTime(holder, currentEventForCurrentPosition);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull ChannelItemViewDecorator.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the programme info and the timer stops a recycled row from showing stale EPG
        // data or continuing to update.
        holder.channelProgram.setText("");
        holder.channelProgramStartTime.setText("");
        holder.programProgressBar.setProgress(0);
        removeTimerFromHolder(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelItemViewDecorator.ViewHolder holder, int position) {
        channelItemViewDecorator.setAlpha(false, holder);
        setChannelData(holder, position);
        loadAndSetImage(holder, position, widthImage, heightImage);
        // The previous subscription must be disposed first, or each rebind would add another live
        // timer for the same holder.
        removeTimerFromHolder(holder);
        // The callback uses the holder's current adapter position at each tick, not the position
        // it was bound at.
        holder.disposable = IntervalUpdateUtils.getInstance().addUpdateListener(o -> updateTimers(holder));
        compositeDisposable.add(holder.disposable);
        // The overlay is computed from the current receiver and MDS flags for this channel.
        setActiveState(holder, isLostMainSignal(channels.get(position)), channels.get(position));
    }

    private void setActiveState(ChannelItemViewDecorator.ViewHolder holder, Pair<Boolean, Integer> isLostSignal, Channel channel) {
        ImageView activeView = holder.itemView.findViewById(R.id.lost_signal_image);
        // A lost signal shows the pair's image and marks the row inactive. Otherwise the overlay
        // is hidden and the row is active.
        if (isLostSignal.first) {
            setChannelLostSignal(holder, activeView, isLostSignal);
        } else {
            setChannelActiveAndPaid(holder, activeView);
        }
    }

    private void setChannelLostSignal(ChannelItemViewDecorator.ViewHolder holder, ImageView activeView, Pair<Boolean, Integer> isLostSignal) {
        activeView.setImageResource(isLostSignal.second);
        activeView.setVisibility(View.VISIBLE);
        holder.setIsNotActive(true);
    }

    private void setChannelActiveAndPaid(ChannelItemViewDecorator.ViewHolder holder, ImageView activeView) {
        activeView.setVisibility(View.INVISIBLE);
        holder.setIsNotActive(false);
    }

    private void setChannelNotPaid(ChannelItemViewDecorator.ViewHolder holder, ImageView activeView) {
        activeView.setImageResource(R.drawable.ic_no_pay);
        activeView.setVisibility(View.VISIBLE);
        holder.setIsNotActive(true);
    }

    /**
     * Returns a pair of (lost, imageId). When both sources are offline, every channel is lost and
     * imageId stays -1. Otherwise only single-mode channels can be lost: independent-only with the
     * receiver offline gives ic_no_stb, and OTT-only with MDS offline gives ic_no_ott. A channel
     * with both modes or neither is not lost while at least one source is online.
     */
    private Pair<Boolean, Integer> isLostMainSignal(@NonNull Channel channel) {
        boolean isChannelLostMainSignal = false;
        int lostSignalImageId = -1;
        if (!isReceiverOnline && !isMdsOnline) {
            isChannelLostMainSignal = true;
        } else if (channel.isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT) && !channel.isStreamingModeEnable(StreamingMode.MODE_OTT)) {
            if (!isReceiverOnline) {
                isChannelLostMainSignal = true;
                lostSignalImageId = R.drawable.ic_no_stb;
            }
        } else if (channel.isStreamingModeEnable(StreamingMode.MODE_OTT) && !channel.isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT)) {
            if (!isMdsOnline) {
                isChannelLostMainSignal = true;
                lostSignalImageId = R.drawable.ic_no_ott;
            }
        }
        return new Pair<>(isChannelLostMainSignal, lostSignalImageId);
    }


    private void removeTimerFromHolder(ChannelItemViewDecorator.ViewHolder holder) {
        // The guard makes this a no-op for a holder without a live timer, including a freshly
        // created one. RxJava's remove disposes a member of this composite, and the explicit
        // dispose covers a timer that is not in it.
        if (holder.disposable != null && !holder.disposable.isDisposed()) {
            compositeDisposable.remove(holder.disposable);
            holder.disposable.dispose();
        }
    }

    private void setChannelData(ChannelItemViewDecorator.ViewHolder holder, int position) {
        Channel currentChannel = channels.get(position);
        holder.channelName.setText(currentChannel.getName());
        // LCN text is written only for HybridChannel instances whose LCN is not -1. In every other
        // case the field keeps whatever text the holder already had.
        if (currentChannel instanceof HybridChannel) {
            int channelLcn = currentChannel.getLcn();
            if (channelLcn != -1) {
                holder.channelLcnNumber.setText(String.format(Locale.getDefault(), "%d", channelLcn));
            }
        }
        updateTimers(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Log.d(TAG, "onAttachedToRecyclerView: ");
        // A fresh container is needed on each attach because a disposed CompositeDisposable
        // immediately disposes anything added to it later.
        this.compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Log.d(TAG, "onDetachedFromRecyclerView: ");
        // Stops every row timer when the adapter leaves the RecyclerView.
        this.compositeDisposable.dispose();
    }

    private void setTime(ChannelItemViewDecorator.ViewHolder itemViewHolder, @NonNull EpgEvent channelEpgEvent) {
        // Progress is in milliseconds. For an event that started 10 minutes ago and lasts an hour,
        // max is 3,600,000 and progress is 600,000, so the bar is one sixth full. The int casts
        // hold spans up to about 24 days.
        itemViewHolder.channelProgramStartTime.setText(TimeUtils.formatDateMilis(channelEpgEvent.getStartTime()));
        itemViewHolder.programProgressBar.setMax((int) (channelEpgEvent.getEndTime() - channelEpgEvent.getStartTime()));
        itemViewHolder.programProgressBar.setProgress((int) (System.currentTimeMillis() - channelEpgEvent.getStartTime()));
    }


    private void loadAndSetImage(@NonNull ChannelItemViewDecorator.ViewHolder viewHolder, int position, int widthImage, int heightImage) {
        // Glide loads the provider's banner at the fixed icon size and shows the default banner if
        // loading fails.
        Glide.with(viewHolder.itemView.getContext()).load(ChannelBannerProvider.getInstance().getBitmapForChannel(channels.get(position))).override(widthImage, heightImage).error(R.drawable.default_banner_320x180).into(viewHolder.channelImage);
    }

    public Channel getChannelForPposition(int position) {
        return channels.get(position);
    }


    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void updateInvalidateSubscription() {
        // Disposes every row timer and starts a new container. The range change then rebinds every
        // row, and onBindViewHolder subscribes each bound holder again.
        compositeDisposable.dispose();
        compositeDisposable = new CompositeDisposable();
        notifyItemRangeChanged(0, channels.size());
    }

    /**
     * True only when the channel has lost its signal and lacks independent mode. For example, an
     * OTT-only channel with MDS offline is inactive. An independent-only channel with the receiver
     * offline is not inactive, even though its row shows ic_no_stb.
     */
    public Boolean isChanelNotActive(int selectedPosition) {
        boolean isChannelLostMainSignal = false;
        Channel selectedChannel = channels.get(selectedPosition);
        if (isLostMainSignal(selectedChannel).first && !selectedChannel.isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT)) {
            isChannelLostMainSignal = true;
        }
        return isChannelLostMainSignal;
    }

    /**
     * Only stores the flags and triggers no rebind, so rows show new overlays only after they are
     * bound again, for example via updateInvalidateSubscription.
     */
    public void setLostSignal(Boolean isReceiverOnline, boolean isMdsOnline) {
        this.isReceiverOnline = isReceiverOnline;
        this.isMdsOnline = isMdsOnline;
    }

    /**
     * True when focus lands on a different view object than last time, which is then remembered.
     * Refocusing the same view gives false, even if it is now bound to another channel.
     */
    private boolean isNewFocused(View view) {
        boolean isNewFocused = false;
        if (lastFocused == null || lastFocused != view) {
            lastFocused = view;
            isNewFocused = true;
        }
        return isNewFocused;
    }
}
