/*
 * Binds Channel items into cards. Binding loads the channel's banner through Glide with a default
 * fallback, and fills the title and programme progress from the EPG's current event. It also
 * subscribes to a shared periodic update that reruns setData while the card stays bound. Unbinding
 * removes that subscription, clears the image and restores full opacity.
 */
package com.zenrorio.phoenix_tv.presenter.main_page;

import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.stb.ChannelBannerProvider;
import com.zenrorio.phoenix_tv.utils.IntervalUpdateUtils;
import com.zenrorio.smotritv.R;

public class ChannelCardPresenter extends AbstractCardPresenter {
    private static final String TAG = ChannelCardPresenter.class.getSimpleName();
    /**
     * Stays null with the no-argument constructor; otherwise it is attached to every holder
     * created.
     */
    private View.OnClickListener listener = null;

    public ChannelCardPresenter() {
        super();
    }

    public ChannelCardPresenter(View.OnClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ViewHolder vh = super.onCreateViewHolder(parent);
        setOnClickListener(vh, listener);
        return vh;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Channel channel = ((Channel) item);
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.setItem(item);
        setType(holder, item);
        setData(holder, item);
        setImage(holder, item);
        // The subscription is kept on the holder so onUnbindViewHolder can remove it; otherwise a
        // recycled holder would keep refreshing for its old channel.
        holder.disposable = IntervalUpdateUtils.getInstance().addUpdateListener((o) -> {
            setData(holder, item);
        });
        setActiveState(viewHolder, isLostMainSignal(item), channel);
    }

    private void setType(ViewHolder viewHolder, Object item) {
        Channel channel = (Channel) item;
    }

    @Override
    protected void updateSignalType(ViewHolder viewHolder, Channel channel) {
        super.updateSignalType(viewHolder, channel);
        StreamingMode[] streamingModes = viewHolder.getStreamingModes();
        if (streamingModes != null)
            if (streamingModes.length == 2) {
                viewHolder.getCardView().setType("hybrid");
            } else if (streamingModes[0] == StreamingMode.MODE_OTT) {
                viewHolder.getCardView().setType("ott");
            } else if (streamingModes[0] == StreamingMode.MODE_INDEPENDENT) {
                viewHolder.getCardView().setType("stb");
            }
    }


    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.getMainImage().setImageDrawable(null);
        // The listener is removed and disposed only while the subscription is still live.
        if (holder.disposable != null && !holder.disposable.isDisposed()) {
            IntervalUpdateUtils.getInstance().removeUpdateListener(holder.disposable);
            holder.disposable.dispose();
        }
        // Resets alpha to 1.0 so a recycled view starts fully opaque for its next item.
        viewHolder.view.setAlpha(1.0f);
    }

    @Override
    protected void setImage(final ViewHolder viewHolder, Object item) {
        Channel channel = (Channel) item;
        Glide.with(viewHolder.view.getContext())
                .load(ChannelBannerProvider.getInstance().getBitmapForChannel(channel))
                .error(R.drawable.default_banner_320x180)
                .override(cardViewWidth, cardViewHeight)
                .into(viewHolder.getMainImage());
    }

    @Override
    public void setData(ViewHolder viewHolder, Object item) {
        Channel channel = (Channel) item;
        EpgEvent event = App.getInstance().getEpgProvider().getCurrentEvent(channel);
        // With the timeline disabled, this method changes nothing.
        if (isTimeLineEnabled) {
            if (event != null) {
                setTitle(viewHolder, event);
                viewHolder.getInfoField().setVisibility(View.VISIBLE);
                viewHolder.getTimlineFrame().setVisibility(View.VISIBLE);
                setTimeProgress(viewHolder, event);
            } else {
                // With no current event, the channel name is the title, the timeline is hidden and
                // the progress is zeroed.
                viewHolder.setTitle(channel.getName());
                viewHolder.getTimlineFrame().setVisibility(View.INVISIBLE);
                updateTimeLineProgress(viewHolder, 0, 0);
            }
        }
    }


    @Override
    protected void setTimeProgress(ViewHolder viewHolder, EpgEvent event) {
        long current = System.currentTimeMillis();
        long start = event.getStartTime();
        long end = event.getEndTime();
        // Both values are milliseconds. Example: an event from 10:00 to 11:00 viewed at 10:15
        // gives progress 900000 of max 3600000, a quarter.
        int progress = (int) (current - start);
        int max = (int) (end - start);
        updateTimeLineProgress(viewHolder, progress, max);
    }
}
