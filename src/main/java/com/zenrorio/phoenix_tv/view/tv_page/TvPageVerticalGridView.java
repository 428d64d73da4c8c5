/*
 * A leanback VerticalGridView that handles a fresh press of the down key on its last row by moving
 * the selection back to row 0 before the normal focus search runs. A key-intercept listener
 * records whether each key event's action differs from the previous one. setCanJumpToFirst can
 * turn the wrap off.
 */
package com.zenrorio.phoenix_tv.view.tv_page;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.leanback.widget.VerticalGridView;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("RestrictedApi")
public class TvPageVerticalGridView extends VerticalGridView {

    private int prevAction;
    private boolean canScrollToEdge;
    private boolean isCanJumpToFirst = true;

    public TvPageVerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnKeyInterceptListener(event -> {
            // This is true only when the action changes, for example DOWN after UP. A held key
            // sends repeated DOWN events, so repeats leave it false and the wrap does not fire
            // during continuous scrolling.
            canScrollToEdge = prevAction != event.getAction();
            prevAction = event.getAction();
            // Returning false lets the grid handle the key as usual.
            return false;
        });
    }

    public TvPageVerticalGridView(Context context) {
        this(context, null);
    }

    public TvPageVerticalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCanJumpToFirst(boolean canJumpToFirst) {
        isCanJumpToFirst = canJumpToFirst;
    }

    @Override
    public View focusSearch(int direction) {
        return super.focusSearch(direction);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Moving down from the last row wraps the selection to the first one
        if (getAdapter().getItemCount() - 1 == getSelectedPosition() && direction == FOCUS_DOWN && canScrollToEdge && isCanJumpToFirst) {
            super.setSelectedPosition(0);
        }
        // The search then runs from the new selection whether or not the wrap happened.
        return super.focusSearch(focused, direction);
    }
}
