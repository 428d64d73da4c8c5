/*
 * Reverses the RecyclerView's child drawing order and moves the child at the current channel
 * position one draw step later. Each onGetChildDrawingOrder call maps a draw index to a child
 * index. It keeps mSkipForMinus between calls, so the calls must come in rising drawIndex order
 * for one frame.
 */
package com.zenrorio.phoenix.views.controller;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class ChannelDrawingOrderController implements RecyclerView.ChildDrawingOrderCallback {

    /**
     * The weak reference means the callback does not keep the list alive; if the list is gone,
     * drawing falls back to the identity order.
     */
    private final WeakReference<RecyclerView> mReference;
    private int mCurrentChannelPosition;
    /**
     * Set when the current channel's draw is delayed, so the next call draws it.
     */
    private boolean mSkipForMinus;

    public ChannelDrawingOrderController(@NonNull RecyclerView recyclerView) {
        mReference = new WeakReference<>(recyclerView);
    }

    @NonNull
    public ChannelDrawingOrderController setCurrentChannelPosition(
            int currentChannelPosition) {
        // Returns this so calls can be chained.
        mCurrentChannelPosition = currentChannelPosition;
        return this;
    }


    @Override
    public int onGetChildDrawingOrder(int childCount, int drawIndex) {
        if (null == mReference.get()) {
            return drawIndex;
        }

        // Children are drawn in reverse order
        int targetDrawItem = childCount - drawIndex - 1;
        int targetChannelPosition = mReference.get()
                .getChildLayoutPosition(mReference.get().getChildAt(targetDrawItem));

        // Layout position of child 0, the child drawn last in the reversed order.
        int startChannelPosition = mReference.get().getChildLayoutPosition(mReference.get().getChildAt(0));

        return getTargetDrawItem(targetChannelPosition, startChannelPosition, targetDrawItem);
    }

    // Swaps the current channel with the child drawn right after it in the reversed order
    private int getTargetDrawItem(int targetChannelPosition, int startChannelPosition, int targetDrawItem) {
        if (targetChannelPosition <= mCurrentChannelPosition) {
            if (targetChannelPosition == mCurrentChannelPosition) {
                // When the current channel is child 0, moving back would give index -1.
                if (targetChannelPosition != startChannelPosition) {
                    targetDrawItem--;
                    mSkipForMinus = true;
                }
            } else if (mSkipForMinus) {
                // With four children where child i is at position start+i and the current channel
                // is child 2, the draw order is 3, 1, 2, 0.
                targetDrawItem++;
                mSkipForMinus = false;
            }
        }
        return targetDrawItem;
    }
}
