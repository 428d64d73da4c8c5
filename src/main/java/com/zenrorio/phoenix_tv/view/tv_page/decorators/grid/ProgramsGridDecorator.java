/*
 * Controls the program column: it aligns the grid at a fixed offset, switches between a narrow
 * inactive layout and a wider active one, and shows or hides the column without animation.
 * Construction goes through the base constructor, which calls updateVerticalGridView and so puts
 * the column into the inactive state before offset is assigned. Each selection reapplies the
 * parent's clip bounds and insets through updateClipBounds and marks the chosen row selected.
 */
package com.zenrorio.phoenix_tv.view.tv_page.decorators.grid;

import android.animation.Animator;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.phoenix_tv.utils.AnimatorUtils;
import com.zenrorio.phoenix_tv.view.tv_page.adapters.ProgramAdapter;
import com.zenrorio.phoenix_tv.view.tv_page.decorators.item.TvItemDecorator;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;

public class ProgramsGridDecorator extends GridDecorator {
    public static final String TAG = ProgramsGridDecorator.class.getSimpleName();

    private boolean programsIsFaded;
    private final int offset;
    /**
     * Stays true after construction, because it has no initializer to overwrite the value set
     * during the base constructor.
     */
    private boolean isNotActive;

    public ProgramsGridDecorator(VerticalGridView verticalGridView, View background, View progressView) {
        super(verticalGridView, background, progressView);
        offset = ResourceHelper.getPixeDimension(R.dimen.tv_fragment_program_item_offset);
    }

    @Override
    protected void updateVerticalGridView() {
        verticalGridView.setClipChildren(false);
        updateAlignments();
        setActiveState(true);

        verticalGridView.setOnChildViewHolderSelectedListener(new OnProgramViewHolderSelectedListener());
    }

    private void updateAlignments() {
        // The focused row is aligned 330 pixels from the grid's low edge; a percent of 0 adds no
        // share of the grid height, and 1 is Leanback's WINDOW_ALIGN_LOW_EDGE.
        verticalGridView.setWindowAlignmentOffset(330);
        verticalGridView.setWindowAlignmentOffsetPercent(0);
        verticalGridView.setWindowAlignment(1);
    }

    /**
     * When not active the grid is fixed at programBackgroundWidthNotActive, the background fades
     * to 0.9 and the parent clips its children. When active the grid wraps its content, the
     * background widens to programBackgroundWidthActive at full alpha, and children may draw
     * outside the parent.
     */
    public void setActiveState(boolean isNotActive) {
        this.isNotActive = isNotActive;

        ArrayList<Animator> animators = new ArrayList<>();
        AnimatorUtils.prepareAnimatorSetForAnimatorList(animators).start();

        AnimatorUtils.prepareViewAlphaAnimator(background, isNotActive ? 0.9f : 1).start();

        // With no adapter attached the mode update is skipped; any adapter present must be a
        // ProgramAdapter.
        if (this.verticalGridView.getAdapter() != null) {
            ((ProgramAdapter) this.verticalGridView.getAdapter()).updateCurrentMode(isNotActive);
        }
        // New FrameLayout.LayoutParams replace the old ones entirely, so margins or gravity set
        // earlier on the grid are dropped.
        this.verticalGridView.setLayoutParams(new FrameLayout.LayoutParams((isNotActive ? programBackgroundWidthNotActive : ViewGroup.LayoutParams.WRAP_CONTENT), ViewGroup.LayoutParams.MATCH_PARENT));
        this.background.getLayoutParams().width = isNotActive ? programBackgroundWidthNotActive : programBackgroundWidthActive;
        ((ViewGroup)verticalGridView.getParent()).setClipChildren(isNotActive);

    }

    @Override
    public void fade(boolean isHide) {
        Log.d(TAG, "fade: " + isHide + " is Faded: " + programsIsFaded);
        if (programsIsFaded != isHide) {

            if (isHide) {
                Log.d(TAG, "fadePrograms: ");
                // INVISIBLE keeps the column's layout space, so neighbouring views do not shift.
                verticalGridView.setVisibility(View.INVISIBLE);
                background.setVisibility(View.INVISIBLE);
            } else {

                verticalGridView.setVisibility(View.VISIBLE);
                background.setVisibility(View.VISIBLE);
            }

            programsIsFaded = isHide;
        }
    }

    public boolean isNotActive() {
        return isNotActive;
    }

    private class OnProgramViewHolderSelectedListener extends OnChildViewHolderSelectedListener {

        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            Log.d(TAG, "onChildViewHolderSelected: " + position);
            // Unlike the channel column, clip bounds are recomputed on every selection, including
            // reselection of the same position.
            updateClipBounds(position, verticalGridView);
            // Leanback can report a null child when nothing is selected, which this check
            // tolerates.
            if (child != null) {
                ((TvItemDecorator.BaseViewHolder) child).setSelected(true);
            }
        }
    }
}
