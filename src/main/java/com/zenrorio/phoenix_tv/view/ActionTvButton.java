/*
 * A Button that lets focus leave it only to the left or upward; for right, down or any other
 * direction focusSearch returns null, so no next view is found from it.
 */
package com.zenrorio.phoenix_tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class ActionTvButton extends Button {

    public ActionTvButton(Context context) {
        super(context);
    }

    public ActionTvButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionTvButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View focusSearch(int direction) {
        View result = null;
        // Left and up use the normal search; every other direction keeps the null result.
        switch (direction){
            case View.FOCUS_LEFT:
            case View.FOCUS_UP:
                result = super.focusSearch(direction);
                break;
        }

        return result;

    }
}
