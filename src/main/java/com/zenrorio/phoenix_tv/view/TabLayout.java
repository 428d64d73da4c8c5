/*
 * A row of tab views that remembers the last focused tab and moves focus between neighbouring tabs
 * on left and right. Each added child gets a focus listener that records it as selected and
 * notifies the OnTabSelectedListener; if no listener is set the check throws, the error is only
 * printed and the selection does not change. A global focus listener dims the row whenever focus
 * sits outside its direct children, and focusing the layout itself passes focus to the remembered
 * tab.
 */
package com.zenrorio.phoenix_tv.view;

import android.content.Context;
import android.graphics.Rect;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.smotritv.R;

public class TabLayout extends LinearLayout {

    public static final String TAG = TabLayout.class.getSimpleName();

    public static final int RECOMMENDATION_PAGE = 0;
    public static final int TV_PAGE = 1;
    public static final int SETTINGS_PAGE = 2;
    public static final int SEARCH_PAGE = 3;

    private View currentSelected;
    private OnTabSelectedListener onTabSelectedListener;
    private float defaultAlpha;
    private float fadeAlpha;

    public TabLayout(Context context) {
        this(context, null);

    }

    public TabLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initValues();
        getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) -> {
            // indexOfChild looks at direct children only, so focus on a view nested inside a tab
            // also fades the row.
            if (indexOfChild(newFocus) != -1){
                setAlpha(defaultAlpha);
            } else {
                setAlpha(fadeAlpha);
            }
        });
    }

    void initValues(){
        defaultAlpha = ResourceHelper.getDimenFloatById(R.dimen.category_default_alpha);
        fadeAlpha = ResourceHelper.getDimenFloatById(R.dimen.category_fade_alpha);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        Log.d(TAG, "onFocusChanged: " + gainFocus);
        if (gainFocus) {
            // currentSelected is the first child added until a tab is focused, so this needs at
            // least one child.
            currentSelected.requestFocus();
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The first child becomes the default selection.
        if (currentSelected == null) {
            currentSelected = child;
        }
        child.setOnFocusChangeListener((view, isFocused) -> {
            try {
                onTabFocused(view, isFocused);
            } catch (NotSetTabListenerException e) {
                e.printStackTrace();
            }
        });
    }

    private void onTabFocused(View view, boolean isFocused) throws NotSetTabListenerException {
        if (onTabSelectedListener == null) {
            throw new NotSetTabListenerException();
        }
        // Losing focus, or refocusing the current tab, does not call the listener.
        if (currentSelected != view && isFocused) {
            currentSelected = view;
            onTabSelectedListener.onTabSelected(view);
        }
    }

    public View getCurrentSelected() {
        return currentSelected;
    }

    public int getCurrentSelectedIndex() {
        return indexOfChild(currentSelected);
    }

    public void setCurrentSelected(int currentSelected) {
        // The index must be within the child count; getChildAt gives null otherwise.
        getChildAt(currentSelected).requestFocus();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View view;
        switch (direction) {
            case View.FOCUS_LEFT:
                int selectedPos = indexOfChild(focused);
                // At the first tab this asks for index -1 and getChildAt returns null, so focus
                // stops at the ends; at the last of four tabs, index 4 also gives null.
                view = getChildAt(selectedPos - 1);
                break;
            case View.FOCUS_RIGHT:
                int selectedPos2 = indexOfChild(focused);
                view = getChildAt(selectedPos2 + 1);
                break;
            default:
                view = super.focusSearch(focused, direction);
                break;
        }
        return view;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(View view);
    }

    private class NotSetTabListenerException extends Exception {
        NotSetTabListenerException() {

        }

        NotSetTabListenerException(String message) {
            super(message);
        }
    }

    public void restoreFocus() {
        currentSelected.requestFocus();
    }
}
