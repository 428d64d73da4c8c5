/*
 * Styles channel rows of the TV page by focus. The holder looks up its views once, and the wrapped
 * focus listener forwards each event before raising and scaling the row through the base elevate
 * and resetting its alphas through setAlpha. Focused rows get full alpha, an opaque background and
 * a visible progress bar. Unfocused rows fade to alphas read from resources and keep the bar only
 * while selected. initDimens loads those alphas, and the base constructor calls it before any
 * holder is made.
 */
package com.zenrorio.phoenix_tv.view.tv_page.decorators.item;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.smotritv.R;

import io.reactivex.disposables.Disposable;

public class ChannelItemViewDecorator extends TvItemDecorator {

    public static final String TAG = ChannelItemViewDecorator.class.getSimpleName();
    /**
     * These alphas have no field initializers because initDimens assigns them during the base
     * constructor.
     */
    private float channelNameAlpha;
    private float fadeAlpha;
    private int left;
    private float channelNameFadeAlpha;

    public class ViewHolder extends BaseViewHolder {
        public TextView channelName;
        public TextView channelProgram;
        public ImageView channelImage;
        public TextView channelLcnNumber;
        public TextView channelProgramStartTime;
        public ProgressBar programProgressBar;
        public Disposable disposable;
        /**
         * Defaults to true; this class only stores it through setIsNotActive and returns it
         * through isNotActive.
         */
        private Boolean isNotActive = true;

        public ViewHolder(final View itemView) {
            super(itemView, ChannelItemViewDecorator.this);
            channelName = (TextView) itemView.findViewById(R.id.name);
            channelProgram = (TextView) itemView.findViewById(R.id.tv_current_program);
            channelImage = (ImageView) itemView.findViewById(androidx.core.R.id.icon);
            channelLcnNumber = (TextView) itemView.findViewById(R.id.tv_channel_lcn_number);
            channelProgramStartTime = (TextView) itemView.findViewById(R.id.tv_current_program_start_time);
            programProgressBar = (ProgressBar) itemView.findViewById(R.id.pb_timeline);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Selection alone controls the progress bar here; setAlpha overrides it while the row
            // has focus.
            programProgressBar.setVisibility(selected? View.VISIBLE : View.GONE);
        }

        public Boolean isNotActive() {
            return isNotActive;
        }

        public void setIsNotActive(Boolean notActive) {
            this.isNotActive = notActive;
        }

    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * The listener goes on itemContainer rather than itemView, so the styling runs only when focus
     * lands on the container.
     */
    @Override
    public void setOnFocusChangeListener(BaseViewHolder viewHolder, View.OnFocusChangeListener onFocusChangeListener) {
        ((ViewHolder) viewHolder).itemContainer.setOnFocusChangeListener(
                new OnFocusChangeListener((ViewHolder) viewHolder, onFocusChangeListener));
    }

    @Override
    protected void initDimens() {
        super.initDimens();
        channelNameAlpha = ResourceHelper.getDimenFloatById(R.dimen.tv_page_channelname_default_alpha);
        channelNameFadeAlpha = ResourceHelper.getDimenFloatById(R.dimen.tv_page_channelname_fade_alpha);
        fadeAlpha = ResourceHelper.getDimenFloatById(R.dimen.tv_page_channel_item_fade_alpha);
    }

    @Override
    public void setAlpha(boolean focused, BaseViewHolder itemViewHolder) {
        // The cast expects a holder made by this decorator's getViewHolder.
        ViewHolder viewHolder = (ViewHolder) itemViewHolder;

        if (focused) {
            viewHolder.programProgressBar.setVisibility(View.VISIBLE);
            viewHolder.channelProgramStartTime.setAlpha(DEFAULT_ALPHA);
            viewHolder.channelProgram.setAlpha(DEFAULT_ALPHA);
            viewHolder.channelImage.setAlpha(DEFAULT_ALPHA);
            viewHolder.channelName.setAlpha(channelNameAlpha);

            Drawable itemBackground = viewHolder.itemView.getBackground();
            // Drawable alpha is an int from 0 to 255, so 255 is fully opaque.
            itemBackground.setAlpha(255);
        } else {
            // An unfocused row keeps its progress bar only while the base isSelected flag is set.
            viewHolder.programProgressBar.setVisibility(itemViewHolder.isSelected ? View.VISIBLE : View.GONE);
            viewHolder.channelProgramStartTime.setAlpha(fadeAlpha);
            viewHolder.channelProgram.setAlpha(fadeAlpha);
            viewHolder.channelImage.setAlpha(fadeAlpha);
            viewHolder.channelName.setAlpha(channelNameFadeAlpha);

            Drawable itemBackground = viewHolder.itemView.getBackground();
            // Converts the float alpha to the 0 to 255 range by truncation: a fadeAlpha of 0.5
            // gives 127.
            itemBackground.setAlpha((int) (fadeAlpha * 255));
        }
    }

    /**
     * Wraps the caller's listener so the row styling runs on every focus event it receives.
     */
    private class OnFocusChangeListener implements View.OnFocusChangeListener {
        private final ViewHolder viewHolder;
        private final View.OnFocusChangeListener onFocusChangeListener;

        OnFocusChangeListener(ViewHolder viewHolder, View.OnFocusChangeListener onFocusChangeListener) {
            this.viewHolder = viewHolder;
            this.onFocusChangeListener = onFocusChangeListener;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The caller's listener runs first, before any styling.
            onFocusChangeListener.onFocusChange(v, hasFocus);

            elevate(hasFocus, viewHolder);
            setAlpha(hasFocus, viewHolder);

            // Selection is only set here and never cleared, so a row that loses focus stays
            // selected and setAlpha keeps its progress bar visible.
            if (hasFocus) {
                viewHolder.setSelected(true);
            }
        }
    }
}
