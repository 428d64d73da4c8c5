/*
 * Leanback rows fragment for the main page that pins the selected row at a fixed distance from the
 * top and tells the host activity to fade its category bar as the selection moves. Alignment is
 * set on the vertical grid in onCreateView, and setAlignment is overridden so later requests do
 * not move it. An inner listener, registered in onCreate, watches which row is selected.
 */
package com.zenrorio.phoenix_tv.view.main_page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrorio.phoenix_tv.LeanbackMainActivity;

@SuppressLint("RestrictedApi")
public class BannerRowFragment extends RowsFragment {
    public static final String TAG = BannerRowFragment.class.getSimpleName();
    private static final int DEFAULT_FRAGMENT_ALIGMENT = 0;
    /**
     * Alignment offset in pixels from the top edge: 400 plus 164 gives 564, and with an offset
     * percent of 0 no share of the grid height is added.
     */
    private final int OFFSET = 400 + 164;
    private final int OFFSET_PERCENT = 0;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        setOnItemViewSelectedListener(new MainFragmentItemViewSelectedListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        getVerticalGridView().setWindowAlignmentOffset(OFFSET);
        getVerticalGridView().setWindowAlignmentOffsetPercent(OFFSET_PERCENT);
        getVerticalGridView().setWindowAlignment(VerticalGridView.WINDOW_ALIGN_LOW_EDGE);
        // With clipping off, focused rows can draw past their own bounds without being cut.
        getVerticalGridView().setHasOverlappingRendering(true);
        getVerticalGridView().setClipChildren(false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Left empty so alignment requests from the framework do not replace the offset set in
     * onCreateView.
     */
    @Override
    public void setAlignment(int windowAlignOffsetFromTop) {
    }

    /**
     * Fades the category bar once the selection moves past the second row
     */
    private class MainFragmentItemViewSelectedListener implements OnItemViewSelectedListener {
        public MainFragmentItemViewSelectedListener() {
        }

        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (getActivity() != null) {
                // Positions 0 and 1 keep the bar visible, and 2 and beyond fade it; the host must
                // be a LeanbackMainActivity or the cast throws.
                if (getMainFragmentRowsAdapter().getSelectedPosition() > 1) {
                    ((LeanbackMainActivity) getActivity()).fadeCategory(true);
                } else {
                    ((LeanbackMainActivity) getActivity()).fadeCategory(false);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Done once the view exists, this removes the gap between rows.
        getVerticalGridView().setVerticalSpacing(0);
    }
}
