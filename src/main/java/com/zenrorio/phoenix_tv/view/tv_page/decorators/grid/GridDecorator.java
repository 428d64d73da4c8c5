/*
 * Holds the state and layout helpers shared by the category, channel and program column decorators
 * of the TV page. The constructor stores the grid and its background, loads every pixel dimension
 * from resources and then calls the subclass's updateVerticalGridView, so subclasses can use the
 * width fields when configuring the grid. updateClipBounds reshapes the grid's parent depending on
 * whether the first row is selected. The remaining methods forward item decorations to the grid
 * and store one animator listener for subclasses to attach.
 */
package com.zenrorio.phoenix_tv.view.tv_page.decorators.grid;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.DividerItemDecoration;
import android.view.View;
import android.view.ViewGroup;

import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.smotritv.R;

public abstract class GridDecorator {

    final VerticalGridView verticalGridView;
    protected final View background;
    boolean isInitialPosition;
    /**
     * Holds at most one listener; each addAnimatorListener call replaces the previous one.
     */
    Animator.AnimatorListener animatorListener;

    int categoryItemWidth;
    int categoryItemWidthFade;
    int verticalSpacing;
    int channelItemWidth;
    int channelItemWidthFade;
    int programItemWidthNotActive;
    int programItemWidthActive;
    /**
     * Background widths are copied from the matching item widths in initDimens, so each background
     * starts exactly as wide as its column.
     */
    int categoryBackgroundWidth;
    int channelBackgroundWidth;
    int programBackgroundWidthNotActive;
    int programBackgroundWidthActive;

    private int  rectInset;
    private int  topInset;
    private int  rightInset;

    private boolean faded;

    GridDecorator(VerticalGridView verticalGridView, View background) {
        this(verticalGridView, background, null);
    }

    GridDecorator(VerticalGridView verticalGridView, View background, View progressView) {
        this.verticalGridView = verticalGridView;
        this.background = background;

        initDimens();
        // Runs before any subclass field initializer, so an implementation may use the dimensions
        // loaded above but must not rely on its own initialized fields, which are assigned
        // afterwards and would overwrite values set here.
        updateVerticalGridView();

    }

    private void initDimens() {
        categoryItemWidth = ResourceHelper.getPixeDimension(R.dimen.tv_fragment_category_item_width);
        categoryItemWidthFade = ResourceHelper.getPixeDimension(R.dimen.tv_fragment_categories_faded_width);
        channelItemWidth = ResourceHelper.getPixeDimension(R.dimen.tv_fragment_channel_item_width);
        channelItemWidthFade = ResourceHelper.getPixeDimension(R.dimen.tv_fragment_channel_item_icon_width);
        programItemWidthNotActive = ResourceHelper.getPixeDimension(R.dimen.tv_fragment_program_item_width_not_active);
        programItemWidthActive = ResourceHelper.getPixeDimension(R.dimen.tv_fragment_program_item_width_active);
        verticalSpacing = ResourceHelper.getPixeDimension(R.dimen.tv_fragment_channels_vertical_spacing);
        categoryBackgroundWidth = categoryItemWidth;
        channelBackgroundWidth = channelItemWidth;
        programBackgroundWidthNotActive = programItemWidthNotActive;
        programBackgroundWidthActive = programItemWidthActive;

         rectInset = ResourceHelper.getPixeDimension(R.dimen.tv_page_grid_rect_inset);
       topInset = ResourceHelper.getPixeDimension(R.dimen.tv_page_grid_top_inset);
        rightInset = ResourceHelper.getPixeDimension(R.dimen.tv_page_grid_right_inset);
    }

    protected abstract void updateVerticalGridView();
    public abstract void fade(boolean isFade);

    /**
     * For row 0 the parent gets no new clip rect, does not clip to its padding and takes topInset
     * as top padding. For any other row the clip rect is the grid's drawing rect grown by
     * rectInset on the left, right and bottom, clipping to padding is on, and topInset moves into
     * the top margin. Example: a drawing rect of (0, 0, 300, 900) with rectInset 12 becomes (-12,
     * 0, 312, 912). The right margin is rightInset either way. The parent must be a ViewGroup
     * whose layout params are MarginLayoutParams.
     */
    @SuppressLint("NewApi")
    void updateClipBounds(int position, VerticalGridView verticalGridView) {
        if (position != 0) {
            Rect rect = new Rect();
            verticalGridView.getDrawingRect(rect);
            rect.left -= rectInset;
            rect.right += rectInset;
            rect.bottom += rectInset;
            ((ViewGroup) verticalGridView.getParent()).setClipBounds(rect);
        }
        ((ViewGroup) verticalGridView.getParent()).setClipToPadding(position != 0);
        ((ViewGroup) verticalGridView.getParent()).setPadding(0, position == 0 ? topInset : 0, 0, 0);
        ((ViewGroup.MarginLayoutParams) ((ViewGroup) verticalGridView.getParent()).getLayoutParams())
                .setMargins(0, position == 0 ? 0 : topInset, rightInset, 0);
    }

    public void addAnimatorListener(Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    public final void addItemDecoration(DividerItemDecoration itemDecoration) {
        verticalGridView.addItemDecoration(itemDecoration);
    }

    public final void removeItemDecoration(DividerItemDecoration itemDecoration) {
        verticalGridView.removeItemDecoration(itemDecoration);
    }

    public boolean isFaded() {
        return this.faded;
    }
}
