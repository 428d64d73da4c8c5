/*
 * Relative layout that reports focus searches and focus changes to an optional listener while
 * leaving the platform's focus handling unchanged.
 */
package com.zenrorio.phoenix_tv.view.main_page;

import android.content.Context;
import android.graphics.Rect;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class BottomBannerContainer extends RelativeLayout {
    private static final String TAG = BottomBannerContainer.class.getSimpleName();

    /**
     * Null until set, and while it is null the overrides below only defer to the superclass.
     */
    OnFocusSearchListner onFocusSearchListner;

    public BottomBannerContainer(Context context) {
        super(context);
    }

    public BottomBannerContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomBannerContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFocusSearchListner(OnFocusSearchListner onFocusSearchListner) {
        this.onFocusSearchListner = onFocusSearchListner;
    }

    @Override
    public View focusSearch(int direction) {
        if (onFocusSearchListner != null) {
            // Called before the search for every direction; the view found is still the
            // platform's, so the listener can react but cannot redirect focus.
            onFocusSearchListner.onFocusSearch(direction);
        }
        return super.focusSearch(direction);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // This two-argument form does not notify the listener.
        return super.focusSearch(focused, direction);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (onFocusSearchListner != null) {
            // Runs after the superclass has updated focus state, on both gain and loss of focus.
            onFocusSearchListner.focusChanged(gainFocus, direction);
        }
    }

    public interface OnFocusSearchListner {
        void onFocusSearch(int dereciton);

        void focusChanged(boolean gainFocus, int direction);
    }
}
