/*
 * Controls the channel column: it sizes the grid and background, keeps one channel row marked
 * selected, and reshapes the parent's clipping and insets through the shared updateClipBounds when
 * the selected position changes. fade(boolean) animates the width between the full channel width
 * and the icon width and reports to any listener registered through addAnimatorListener.
 * setActiveState dims or restores the background and the rows currently attached. Selection is
 * cleared from two sides: the selection listener deselects the previous holder, and a global focus
 * listener deselects the row losing focus when focus moves between two rows of this grid.
 */
package com.zenrorio.phoenix_tv.view.tv_page.decorators.grid;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.zenrorio.phoenix_tv.utils.AnimatorUtils;
import com.zenrorio.phoenix_tv.view.tv_page.decorators.item.ChannelItemViewDecorator;
import com.zenrorio.phoenix_tv.view.tv_page.decorators.item.TvItemDecorator;

import java.util.ArrayList;

@SuppressLint("RestrictedApi")
public class ChannelsGridDecorator extends GridDecorator {
    public static final String TAG = ChannelsGridDecorator.class.getSimpleName();

    private boolean channelsIsFaded;
    /**
     * -1 matches no adapter position, so the first selection always updates the clip bounds.
     */
    private int lastUpdatedChannelPosition = -1;

    public ChannelsGridDecorator(VerticalGridView verticalGridView, View background) {
        super(verticalGridView, background);
    }

    @Override
    protected void updateVerticalGridView() {
        verticalGridView.getLayoutParams().width = channelItemWidth;
        verticalGridView.setVerticalSpacing(verticalSpacing);
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChannelViewHolderSelectedListener());
        // Registered on the whole view tree, so it fires for focus changes anywhere in the window;
        // the indexOfChild checks limit it to moves where both old and new focus are direct
        // children of this grid.
        verticalGridView.getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) -> {
            if (verticalGridView.indexOfChild(newFocus) != -1 && verticalGridView.indexOfChild(oldFocus) != -1) {
                ChannelItemViewDecorator.ViewHolder viewHolde = ((ChannelItemViewDecorator.ViewHolder) verticalGridView.getChildViewHolder(oldFocus));
                viewHolde.setSelected(false);
            }
        });

        background.getLayoutParams().width = channelBackgroundWidth;

    }

    @Override
    public final void fade(boolean isFade) {
        if (channelsIsFaded != isFade) {
            Log.d(TAG, "fadeChannels");
            ArrayList<Animator> animators = new ArrayList<>();
            if (isFade) {
                animators.add(AnimatorUtils.prepareWidthAnimator(verticalGridView, background, channelItemWidthFade));
            } else {

                animators.add(AnimatorUtils.prepareWidthAnimator(verticalGridView, background, channelItemWidth));
                isInitialPosition = false;
            }
            channelsIsFaded = isFade;
            AnimatorSet animatorSet = AnimatorUtils.prepareAnimatorSetForAnimatorList(animators);
            // Observers registered through addAnimatorListener hear about the channel width
            // animation from here.
            animatorSet.addListener(animatorListener);
            animatorSet.start();
        }
    }

    /**
     * Only rows attached to the grid right now are animated; rows bound later keep their own
     * alpha. When not active, the background goes to 0.9, each row image to selectedImageAlpha or
     * imageAlpha depending on its selected state, and each row's background drawable to
     * itemBackgroundAlpha; when active, the background and row backgrounds return to 1.
     */
    public void setActiveState(boolean isNotActive, float imageAlpha, float itemBackgroundAlpha, float selectedImageAlpha) {
        ArrayList<Animator> animatorArrayList = new ArrayList<>();
        if (isNotActive) {
            animatorArrayList.add(AnimatorUtils.prepareViewAlphaAnimator(background, 0.9f));

            for (int i = 0; i < verticalGridView.getChildCount(); i++) {
                // Every child must hold a ChannelItemViewDecorator.ViewHolder, otherwise this cast
                // fails.
                ChannelItemViewDecorator.ViewHolder channelViewHolder = (ChannelItemViewDecorator.ViewHolder) verticalGridView.getChildViewHolder(verticalGridView.getChildAt(i));
                animatorArrayList.add(AnimatorUtils.prepareViewAlphaAnimator(channelViewHolder.channelImage, channelViewHolder.isSelected() ? selectedImageAlpha : imageAlpha));
                animatorArrayList.add(AnimatorUtils.prepareViewAlphaAnimator(channelViewHolder.itemView.getBackground(), itemBackgroundAlpha));
            }

        } else {
            animatorArrayList.add(AnimatorUtils.prepareViewAlphaAnimator(background, 1f));
            for (int i = 0; i < verticalGridView.getChildCount(); i++) {
                ChannelItemViewDecorator.ViewHolder channelViewHolder = (ChannelItemViewDecorator.ViewHolder) verticalGridView.getChildViewHolder(verticalGridView.getChildAt(i));
                animatorArrayList.add(AnimatorUtils.prepareViewAlphaAnimator(channelViewHolder.itemView.getBackground(), 1f));
            }
        }

        AnimatorUtils.prepareAnimatorSetForAnimatorList(animatorArrayList).start();
    }

    /**
     * Reports this decorator's own flag, which fade keeps current, instead of the base class
     * field.
     */
    @Override
    public boolean isFaded() {
        return this.channelsIsFaded;
    }

    private class OnChannelViewHolderSelectedListener extends OnChildViewHolderSelectedListener {
        TvItemDecorator.BaseViewHolder prevSelected;

        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            Log.d(TAG, "onChildViewHolderSelected: " + position);
            // Skipping an unchanged position avoids recomputing the parent's clip rect, padding
            // and margins when the same row is reselected.
            if (lastUpdatedChannelPosition != position) {
                updateClipBounds(position, verticalGridView);
                lastUpdatedChannelPosition = position;
            }
            if (prevSelected != null) {
                prevSelected.setSelected(false);
            }
            // The adapter's holders must extend TvItemDecorator.BaseViewHolder for this cast.
            prevSelected = (TvItemDecorator.BaseViewHolder) child;
            prevSelected.setSelected(true);
        }
    }
}
