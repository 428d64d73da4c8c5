/*
 * Drives the category column of the TV page: on construction it sizes the grid and its background
 * to the category item width and installs a selection listener. fade(boolean) later animates both
 * between the full and faded widths while dimming the background and the selected item. Selection
 * flows from the listener through BaseViewHolder.setSelected to the row's view, and the alpha
 * animator reads that same selected flag to choose which child to dim. The categoriesIsFaded flag
 * makes repeated fade calls with an unchanged value do nothing.
 */
package com.zenrorio.phoenix_tv.view.tv_page.decorators.grid;

import android.animation.Animator;
import android.animation.ValueAnimator;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zenrorio.phoenix_tv.utils.AnimatorUtils;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;

public class CategoriesGridDecorator extends GridDecorator {
    public static final String TAG = CategoriesGridDecorator.class.getSimpleName();

    /**
     * Starts false, so a first fade(false) call is ignored and only fade(true) starts an
     * animation.
     */
    private boolean categoriesIsFaded;

    public CategoriesGridDecorator(VerticalGridView verticalGridView, View background) {
        super(verticalGridView, background);
    }

    @Override
    protected void updateVerticalGridView() {
        verticalGridView.getLayoutParams().width = categoryItemWidth;
        verticalGridView.setOnChildViewHolderSelectedListener(new OnCategoryViewHolderSelectedListener());
        ((ViewGroup) verticalGridView.getParent()).setClipToPadding(true);
        // The background is kept as wide as the grid so the two line up; fade animates both
        // together.
        background.getLayoutParams().width = categoryBackgroundWidth;
    }

    @Override
    public final void fade(boolean isFade) {
        if (categoriesIsFaded != isFade) {
            Log.d(TAG, "fadeCategories");
            ArrayList<Animator> animators = new ArrayList<>();

            if (isFade) {
                animators.add(AnimatorUtils.prepareWidthAnimator(verticalGridView, background, categoryItemWidthFade));
            } else {
                animators.add(AnimatorUtils.prepareWidthAnimator(verticalGridView, background, categoryItemWidth));
                isInitialPosition = false;
            }

            categoriesIsFaded = isFade;
            // Alpha runs toward 0.9 when fading and 1 when restoring; the selected row's container
            // and name are set straight to 0.8 or 1 on each frame rather than interpolated.
            animators.add(prepareAlphaAnimator(verticalGridView, background, isFade, 0.9f, 1.f, 0.8f, 1.f));
            AnimatorUtils.prepareAnimatorSetForAnimatorList(animators).start();

        }
    }

    private ValueAnimator prepareAlphaAnimator(VerticalGridView verticalGridView, View background, boolean fade,
                                               float min, float max, float multipliterSelectedFade, float multipliterSelectedNotFade) {

        // Interpolation starts from the grid's current alpha even though only the background
        // receives the animated value.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(verticalGridView.getAlpha(),
                fade ? min : max);

        alphaAnimator.addUpdateListener(valueAnimator -> {
            for (int i = 0; i  < verticalGridView.getChildCount() ; i++) {
                View view = verticalGridView.getChildAt(i).findViewById(R.id.item_container);
                // ViewGroup.setSelected passes the state down to descendants, so item_container
                // reports selected whenever BaseViewHolder.setSelected(true) was called on its
                // row.
                if (view.isSelected()) {
                    view.setAlpha(fade ? multipliterSelectedFade : multipliterSelectedNotFade);
                    verticalGridView.getChildAt(i).findViewById(R.id.name).setAlpha(fade ? multipliterSelectedFade : multipliterSelectedNotFade);
                }

                background.setAlpha((float) valueAnimator.getAnimatedValue());
            }

        });
        return alphaAnimator;
    }

    private class OnCategoryViewHolderSelectedListener extends OnChildViewHolderSelectedListener {
        /**
         * Remembers the last selected holder so only one row at a time carries the selected state.
         */
        BaseViewHolder prevSelected;

        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            Log.d(TAG, "onChildViewHolderSelected: " + position);

            if (prevSelected != null) {
                prevSelected.setSelected(false);
            }
            // The adapter must create BaseViewHolder instances, or this cast throws
            // ClassCastException.
            prevSelected = (BaseViewHolder) child;
            prevSelected.setSelected(true);
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup itemContainer;


        protected BaseViewHolder(View itemView) {
            super(itemView);
            this.itemContainer = (ViewGroup) itemView.findViewById(R.id.item_container);
        }

        public void setSelected(boolean selected) {
            this.itemView.setSelected(selected);
        }

    }
}
