/*
 * Builds card views for channel entries. Each new card gets a holder and its own focus listener;
 * binding casts the item to MdsChannel, writes its name into the title and loads the channel's
 * banner with Glide, showing a default banner on error. Focus changes switch the title between a
 * wrapped two-line ellipsized form with the selected side padding and a single-line form with the
 * unselected padding. The padding values are static and reread from resources on every card
 * creation, so all instances share the latest values.
 */
package com.zenrorio.phoenix_tv.presenter.playback_page;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrorio.phoenix.mds_api.Models.MdsChannel;
import com.zenrorio.phoenix.stb.ChannelBannerProvider;
import com.zenrorio.phoenix_tv.view.main_page.ProgramImageCardView;
import com.zenrorio.smotritv.R;

/**
 * Generates image card views and binds channels to them.
 */
public class ProgramCardPresenter extends Presenter {
    private static final String TAG = "ChannelCardPresenter";

    private static int cardViewInfoTitleStartPaddingNotSelected;
    private static int cardViewInfoTitleStartPaddingSelected;

    private String title;
    private ViewHolder viewHolder;

    /**
     * Read only when constructing cards; nothing here sets it, so every card is created with
     * false.
     */
    private boolean isTimelineVisible = false;


    private static void initStatics(Context context) {
        cardViewInfoTitleStartPaddingNotSelected = context.getResources().getDimensionPixelSize(
                R.dimen.cv_info_title_start_padding_not_selected);
        cardViewInfoTitleStartPaddingSelected = context.getResources().getDimensionPixelSize(
                R.dimen.cv_info_title_start_padding_selected);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        // Reloaded on each creation because the fields are static and need a Context; this must
        // happen before any focus change reads them.
        initStatics(parent.getContext());

        ProgramImageCardView cardView = getImageCardView(parent);
        viewHolder = new ViewHolder(cardView);

        // The listener keeps its own holder reference, so each card changes only its own title and
        // info field.
        cardView.setOnFocusChangeListener(new CardOnFocusChangeListener(viewHolder));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder item, Object channel) {
        // The item must be an MdsChannel or the cast throws ClassCastException.
        MdsChannel mdsChannel = (MdsChannel) channel;
        ((ViewHolder) item).title.setText(mdsChannel.getName());

        // Glide loads asynchronously into the card's main image view with center crop, using the
        // default banner if the provider's result fails to load.
        Glide
                .with(item.view.getContext())
                .load(ChannelBannerProvider.getInstance().getBitmapForChannel(mdsChannel))
                .error(R.drawable.default_banner_320x180)
                .centerCrop()
                .into(((ViewHolder) item).cardView.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @NonNull
    private ProgramImageCardView getImageCardView(ViewGroup parent) {
        return new ProgramImageCardView(parent.getContext(), isTimelineVisible);
    }

    @Override
    public String toString() {
        return this.title;
    }

    private class ViewHolder extends Presenter.ViewHolder {
        private ProgramImageCardView cardView;
        private RelativeLayout infoField;
        public TextView title;

        ViewHolder(View view) {
            super(view);
            cardView = (ProgramImageCardView) view;
            title = (TextView) view.findViewById(R.id.title_text);
            infoField = (RelativeLayout) view.findViewById(R.id.info_field);
        }

        /**
         * The pivot is half the card's width and height, but the animation runs on the parent,
         * which must be a FrameLayout for the cast to succeed; fill-after keeps the end scale once
         * the 200 ms run finishes.
         */
        void scaleView(float beginScale, float endScale) {
            Animation localAnimation = new ScaleAnimation(beginScale, endScale, beginScale, endScale, view.getWidth() / 2, view.getHeight() / 2);
            localAnimation.setFillAfter(true);
            localAnimation.setDuration(200L);
            ((FrameLayout) view.getParent()).startAnimation(localAnimation);
        }
    }

    private static class CardOnFocusChangeListener implements View.OnFocusChangeListener {
        private final ProgramCardPresenter.ViewHolder viewHolder;

        CardOnFocusChangeListener(ProgramCardPresenter.ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            if (hasFocus) {
                viewHolder.title.setMaxLines(2);
                viewHolder.title.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.title.setSingleLine(false);
                // Only left and right padding change; top is forced to zero and the current bottom
                // padding is kept.
                viewHolder.infoField.setPadding(cardViewInfoTitleStartPaddingSelected, 0, cardViewInfoTitleStartPaddingSelected, viewHolder.infoField.getPaddingBottom());
            } else {
                // Losing focus returns the title to one line and the info field to the
                // not-selected side padding.
                viewHolder.title.setSingleLine(true);
                viewHolder.infoField.setPadding(cardViewInfoTitleStartPaddingNotSelected, 0, cardViewInfoTitleStartPaddingNotSelected, viewHolder.infoField.getPaddingBottom());
            }
        }
    }
}
