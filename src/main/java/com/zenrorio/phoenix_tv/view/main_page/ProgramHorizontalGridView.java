/*
 * Horizontal program grid that wraps focus around its ends: moving right from the last item
 * selects the first, and moving left from the first selects the last. A key listener set in the
 * constructor allows this only when the key action differs from the previous one, so holding a key
 * down does not keep wrapping. On a wrap, a linked header grid, if one is set, is moved to its
 * first position.
 */
package com.zenrorio.phoenix_tv.view.main_page;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.leanback.widget.HorizontalGridView;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("RestrictedApi")
public class ProgramHorizontalGridView extends HorizontalGridView {
    public static final String TAG = ProgramHorizontalGridView.class.getSimpleName();
    private ProgramHorizontalGridView headerGridView;

    private long startTime;
    private boolean isLast;
    private boolean isFirst;
    private boolean canScrollToEdge;
    private int prevAction;

    public ProgramHorizontalGridView(Context context) {
        this(context, null);
    }

    public ProgramHorizontalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor used by inflation.
     */
    public ProgramHorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Wrapping to the opposite edge is only allowed on a fresh key action, not on repeats
        setOnKeyInterceptListener(event -> {
            canScrollToEdge = prevAction != event.getAction();
            prevAction = event.getAction();
            // Returning false leaves the event to normal key handling.
            return false;
        });
    }


    @Override
    public View focusSearch(int direction) {
        return super.focusSearch(direction);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // With 10 items and item 9 selected, FOCUS_RIGHT selects 0; with item 0 selected,
        // FOCUS_LEFT selects 9. The normal focus search still runs afterwards.
        if (getAdapter().getItemCount() - 1 == getSelectedPosition() && direction == View.FOCUS_RIGHT && canScrollToEdge) {
            isLast = true;
            super.setSelectedPosition(0);
            scrollHeaderGrid(false, 0);
        } else if (getSelectedPosition() == 0 && direction == View.FOCUS_LEFT && canScrollToEdge) {
            isLast = true;
            super.setSelectedPosition(getAdapter().getItemCount() - 1);
            scrollHeaderGrid(false, getAdapter().getItemCount() - 1);
        }

        return super.focusSearch(focused, direction);
    }

    private void scrollHeaderGrid(boolean smooth, int position) {
        if (headerGridView != null) {
            if (!smooth) {
                headerGridView.setSelectedPosition(0);
            }
        }

    }

    /**
     * Package-private link to another grid; while it is null, a wrap changes only this grid.
     */
    void setHeaderGrid(ProgramHorizontalGridView headerGridView) {
        this.headerGridView = headerGridView;
    }
}
