/*
 * A vertical grid for the search page that can wrap focus from the last row back to the first. A
 * key intercept listener notes whether each key event's action differs from the previous one, and
 * focusSearch wraps only then. A held key repeats ACTION_DOWN and so never wraps, while a fresh
 * press does. setCanJumpToFirst turns wrapping off.
 */
package com.zenrorio.phoenix_tv.view.search_page;

import android.content.Context;
import androidx.leanback.widget.VerticalGridView;
import android.util.AttributeSet;
import android.view.View;

public class SearchPageVerticalGridView extends VerticalGridView {
    private int prevAction;
    private boolean canScrollToEdge;
    private boolean isCanJumpToFirst=true;

    public SearchPageVerticalGridView(final Context context) {
        this(context, null);
    }

    public SearchPageVerticalGridView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchPageVerticalGridView(final Context context, final AttributeSet attrs,
                                      final int defStyle) {
        super(context, attrs, defStyle);

        // Returns false so the key event is not consumed and the normal grid navigation still
        // runs.
        setOnKeyInterceptListener(event -> {
            canScrollToEdge = prevAction != event.getAction();
            prevAction = event.getAction();
            return false;
        });
    }

    public void setCanJumpToFirst(boolean canJumpToFirst){
        isCanJumpToFirst = canJumpToFirst;
    }

    @Override
    public View focusSearch(final int direction) {
        return super.focusSearch(direction);
    }


    @Override
    public View focusSearch(final View focused, final int direction) {
        // Wrap around to the first row when moving down from the last one
        if ((getAdapter().getItemCount() - 1) == getSelectedPosition()
                && direction == FOCUS_DOWN && canScrollToEdge && isCanJumpToFirst) {
            // Moving the selection to row 0 first makes the following super.focusSearch search
            // from the top row.
            super.setSelectedPosition(0);
        }

        View view = super.focusSearch(focused, direction);

        // When the candidate's id differs from the focused view's id, the result is replaced by
        // the grid's own one-argument focusSearch, which delegates to the parent.
        if (view.getId() != focused.getId()) {
            view = focusSearch(direction);
        }

        return view;
    }
}
