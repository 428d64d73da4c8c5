/*
 * Binds found programmes to cards: the title and elapsed-time line come from the programme fields,
 * and Glide loads the poster.
 */
package com.zenrorio.phoenix_tv.presenter.search_page;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix_tv.presenter.main_page.AbstractCardPresenter;
import com.zenrorio.smotritv.R;

/**
 * Cards of the programmes found by the search: start time and name, poster, time line.
 */
class SearchProgramCardPresenter extends AbstractCardPresenter {

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.setItem(item);
        setData(holder, item);
        setImage(holder, item);
    }

    /**
     * Clearing the drawable keeps a recycled card from showing the previous programme's poster.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ViewHolder) viewHolder).getMainImage().setImageDrawable(null);
    }

    @Override
    protected void setData(ViewHolder viewHolder, Object item) {
        EpgEvent event = (EpgEvent) item;
        setTitle(viewHolder, event);
        setTimeProgress(viewHolder, event);
    }

    @Override
    protected void setImage(ViewHolder viewHolder, Object item) {
        // A failed load shows the default banner, and the image is sized to the base presenter's
        // card width and height.
        Glide.with(viewHolder.view.getContext())
                .load(((EpgEvent) item).getPosterUrl())
                .error(R.drawable.default_banner_320x180)
                .override(cardViewWidth, cardViewHeight)
                .into(viewHolder.getMainImage());
    }

    @Override
    protected void setTimeProgress(ViewHolder viewHolder, EpgEvent event) {
        // Progress is the time since the start, floored at zero and capped at the duration: 15
        // minutes into a 60-minute programme gives 900000 of 3600000 ms, before the start 0, and
        // after the end the full bar.
        long start = event.getStartTime();
        int progress = (int) Math.max(0, System.currentTimeMillis() - start);
        int max = (int) (event.getEndTime() - start);
        updateTimeLineProgress(viewHolder, Math.min(progress, max), max);
    }
}
