/*
 * A FrameLayout that can refuse focus moves in chosen directions. Callers add or remove View focus
 * direction constants in a set, and both focusSearch overloads consult it: a blocked direction
 * returns null, and any other direction falls through to the normal FrameLayout search.
 */
package com.zenrorio.phoenix_tv.view.tv_page;

import android.content.Context;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class TvFragmentChildContainerFrameLayout extends FrameLayout {

    public static final String TAG = TvFragmentChildContainerFrameLayout.class.getSimpleName();
    /**
     * Focus directions such as View.FOCUS_LEFT that are currently blocked. Because this is a set,
     * adding the same direction twice has no extra effect, and one removeBlockDirection call
     * unblocks it.
     */
    Set<Integer> directions = new HashSet<>();
    /**
     * Holds the result of the last focusSearch call; it is reset to null at the start of each
     * search.
     */
    View focused = null;

    public TvFragmentChildContainerFrameLayout(@NonNull Context context) {
        super(context);
    }

    public TvFragmentChildContainerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TvFragmentChildContainerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    void addBlockDirection(int direction) {
        directions.add(direction);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // The focused view argument is ignored, so blocking depends only on the direction.
        return focusSearch(direction);
    }

    @Override
    public View focusSearch(int direction) {
        // Blocked directions yield no focus target
        focused = null;
        if (!directions.contains(direction)) {
            Log.d(TAG, "focusSearch: " + direction);
            focused = super.focusSearch(direction);
        }
        return focused;
    }

    public void removeBlockDirection(int direction){
        directions.remove(direction);
    }
}
