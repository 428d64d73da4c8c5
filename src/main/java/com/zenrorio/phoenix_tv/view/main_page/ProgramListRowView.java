/*
 * Wraps a program row made of a main horizontal grid and a header grid inflated from one layout
 * and linked to each other. When the time header is enabled, the header is shown as a
 * non-focusable strip whose selected position follows the main grid on every scroll callback.
 * Focus search first checks directionsView for a view mapped to the requested direction and only
 * then falls back to the default search.
 */
package com.zenrorio.phoenix_tv.view.main_page;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenrorio.smotritv.R;

import java.util.HashMap;

@SuppressLint("RestrictedApi")
public class ProgramListRowView extends LinearLayout {

    private ProgramHorizontalGridView mGridView;
    private ProgramHorizontalGridView headerGridView;
    /**
     * Keyed by View focus direction constants such as FOCUS_LEFT; a mapped view overrides the
     * normal focus search for that direction.
     */
    private HashMap<Integer, View> directionsView = new HashMap<>();
    private boolean isTimeHeaderVisible = false;

    public ProgramListRowView(Context context) {
        this(context, false);
    }

    public ProgramListRowView(Context context, boolean isTimeHeaderVisible) {
        this(context, null, 0, isTimeHeaderVisible);
    }

    public ProgramListRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, boolean isTimeHeaderVisible) {
        super(context, attrs, defStyleAttr);
        this.isTimeHeaderVisible = isTimeHeaderVisible;
        // The inflated layout is attached to this view, so both grids can be found by id right
        // after.
        LayoutInflater.from(context).inflate(R.layout.programs_list_row, this);
        mGridView = (ProgramHorizontalGridView) findViewById(R.id.row_content);
        headerGridView = (ProgramHorizontalGridView) findViewById(R.id.row_header_content);
        initViewProperties(context, isTimeHeaderVisible);
    }

    private void initViewProperties(Context context, boolean isTimeHeaderVisible) {
        // The header grid is linked even when it stays hidden.
        mGridView.setHeaderGrid(headerGridView);
        mGridView.setHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.gv_row_horizontal_spacing));

        if (isTimeHeaderVisible) {
            headerGridView.setVisibility(View.VISIBLE);
            headerGridView.setHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.gv_row_horizontal_spacing));
            // Keeping the header out of focus leaves D-pad navigation in the main grid.
            headerGridView.setFocusable(false);
            headerGridView.setFocusableInTouchMode(false);
            // Keep the time header in sync with the selected program
            mGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    headerGridView.setSelectedPosition(((ProgramHorizontalGridView) recyclerView).getSelectedPosition());
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // This runs on every scroll step as well as on state changes, so the header
                    // keeps up during a scroll and not only after it settles.
                    super.onScrolled(recyclerView, dx, dy);
                    headerGridView.setSelectedPosition(((ProgramHorizontalGridView) recyclerView).getSelectedPosition());
                }
            });
        }

        mGridView.setHasFixedSize(false);

        setOrientation(VERTICAL);
        // Children get the first chance at focus; the row takes focus itself only if none of them
        // can.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public ProgramHorizontalGridView getGridView() {
        return mGridView;
    }

    public ProgramHorizontalGridView getHeaderGridView() {
        return headerGridView;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // get returns null for any direction that is not in the map, which sends the search to the
        // default behaviour.
        View foundView = directionsView.get(direction);
        if (foundView == null) {
            foundView = super.focusSearch(focused, direction);

        }
        return foundView;
    }


}
