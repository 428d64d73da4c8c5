/*
 * Horizontal grid view type for banners that adds no behavior of its own; both shorter
 * constructors chain to the three-argument one, passing null attributes and style 0.
 */
package com.zenrorio.phoenix_tv.view.main_page;

import android.content.Context;
import androidx.leanback.widget.HorizontalGridView;
import android.util.AttributeSet;

public class BannersHorizontalGridView extends HorizontalGridView {

    public BannersHorizontalGridView(Context context) {
        this(context, null);
    }

    public BannersHorizontalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor used by inflation.
     */
    public BannersHorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
