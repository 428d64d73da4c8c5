/*
 * A ScrollView whose focus search is answered by its FocusHolder instead of the default
 * nearest-view search, so a chosen view can receive focus for a given direction. Both focusSearch
 * overloads end in the one-argument version, which returns what the holder gives for that
 * direction. Each constructor creates the holder, and getHolder exposes it so callers can register
 * views.
 */
package com.zenrorio.phoenix_tv.view.content_card_page;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import com.zenrorio.phoenix_tv.view.BaseFocusViewImpl;

public class ScrollViewWithoutClosestFocus extends ScrollView {
    public static final String TAG = ScrollViewWithoutClosestFocus.class.getSimpleName();
    private FocusHolder focusHolder;

    public ScrollViewWithoutClosestFocus(Context context) {
        super(context);
        focusHolder = new FocusHolder();
    }

    public ScrollViewWithoutClosestFocus(Context context, AttributeSet attrs) {
        super(context, attrs);
        focusHolder = new FocusHolder();

    }

    public ScrollViewWithoutClosestFocus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        focusHolder = new FocusHolder();
    }

    public FocusHolder getHolder() {
        return focusHolder;
    }

    @Override
    public View focusSearch(int direction) {
        // The default search still runs here, but only for the log.
        Log.d(TAG, "focusSearch: 1 :" + " " + super.focusSearch(direction));
        return focusHolder != null
                ? focusHolder.get(direction) : super.focusSearch(direction);
    }

    @Override
    public View focusSearch(View focused,
                            int direction) {

        Log.d(TAG, "focusSearch: 2:" + " ");
        // The focused view is ignored; only the direction decides.
        return this.focusSearch(direction);
    }

    class FocusHolder extends BaseFocusViewImpl {

        private FocusHolder() {
        }

        @Override
        public View get(int direction) {
            return super.get(direction);
        }
    }
}
