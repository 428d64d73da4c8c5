/*
 * Custom row view for banners that inflates its layout into itself, exposes the inner horizontal
 * grid, and styles that grid so focus passes to its items.
 */
package com.zenrorio.phoenix_tv.view.main_page;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.HorizontalGridView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrorio.phoenix_tv.view.main_page.interfaces.BannerListRowView;
import com.zenrorio.smotritv.R;

public class BannerListRowViewImpl extends FrameLayout implements BannerListRowView {

    public static final String TAG = BannerListRowViewImpl.class.getSimpleName();

    private HorizontalGridView mGridView;

    public BannerListRowViewImpl(Context context) {
        this(context, null);
    }

    public BannerListRowViewImpl(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerListRowViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with this view as root attaches the layout directly, so the findViewById below
        // can locate the grid.
        LayoutInflater.from(context).inflate(R.layout.recomendation_fragment_banner_list_row, this);

        // The layout must contain a HorizontalGridView with this id, because updateViewProperties
        // uses it right away.
        mGridView = ((HorizontalGridView) findViewById(R.id.m_row_content));

        updateViewProperties(context);
    }


    private void updateViewProperties(Context context) {
        // The grid is not fixed size, so changes in its adapter content may resize it.
        mGridView.setHasFixedSize(false);
        // The grid itself takes no focus; with FOCUS_AFTER_DESCENDANTS set below, focus goes to
        // the banner items, and the row takes it only when no item can.
        mGridView.setFocusable(false);
        mGridView.setFocusableInTouchMode(false);
        mGridView.setBackgroundColor(context.getResources().getColor(R.color.black));
        ((MarginLayoutParams) ((FrameLayout) mGridView.getParent()).getLayoutParams()).
                setMargins(0, 0, 0, 40);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    @Override
    public HorizontalGridView getGridView() {
        return mGridView;
    }

}
