/*
 * A Leanback list-row presenter that builds ProgramListRowView rows with an optional strip of time
 * header labels above the item grid and an optional fixed grid height. setTimeHeaders and
 * setRowViewHeight only affect rows created after they are called, because createRowViewHolder
 * reads both values at creation time. Rows bound to an EmptyListRow get a non-focusable grid. The
 * inner adapter turns each header timestamp into a label made of a relative day prefix followed by
 * the TimeUtils formatting of the same timestamp.
 */
package com.zenrorio.phoenix_tv.presenter.main_page;

import android.content.Context;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.phoenix_tv.utils.TimeUtils;
import com.zenrorio.phoenix_tv.view.main_page.EmptyListRow;
import com.zenrorio.phoenix_tv.view.main_page.ProgramListRowView;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ProgramsRowPresenterImpl extends ListRowPresenter implements ProgramsRowPresenter {

    public static final String TAG = ProgramsRowPresenterImpl.class.getSimpleName();

    /**
     * These static paddings are refilled from dimension resources by initStatics each time a row
     * holder is created, and their values are shared by all instances.
     */
    private static int sExpandedRowNoHovercardBottomPadding;
    private static int sExpandedSelectedRowTopPadding;
    private static int sNotSelectedRowBottomPadding;
    private static int sSelectedRowTopPadding;

    /**
     * This list object itself is handed to every header adapter, so the header strips of all rows
     * built from this presenter share its contents.
     */
    private ArrayList<Long> timeHeaders = new ArrayList<Long>();
    /**
     * The value -1 means the grid keeps the height from its own layout; any other value is applied
     * as a pixel height to new rows.
     */
    private int height = -1;
    /**
     * This stays null when the one-argument constructor is used, so rows then get no click
     * listener.
     */
    private BaseOnItemViewClickedListener baseOnItemViewClickedListener;

    public ProgramsRowPresenterImpl(int focusZoomFactor) {
        super(focusZoomFactor);
    }

    public ProgramsRowPresenterImpl(int focusZoomFactor, BaseOnItemViewClickedListener baseOnItemViewClickedListener) {
        super(focusZoomFactor);
        this.baseOnItemViewClickedListener = baseOnItemViewClickedListener;
    }


    /**
     * Builds a row with a header strip when time headers are present, applies the stored height,
     * and links the row's focus and click handling before wrapping it in a ListRowPresenter view
     * holder.
     */
    @Override
    protected ViewHolder createRowViewHolder(ViewGroup parent) {
        initStatics(parent.getContext());
        ProgramListRowView rowView;

        // A header row is only built when setTimeHeaders has supplied at least one value before
        // this row is created.
        if (!timeHeaders.isEmpty()) {
            rowView = new ProgramListRowView(parent.getContext(), true);
            HorizontalGridView headerTimeHorizontalGridView = rowView.getHeaderGridView();
            headerTimeHorizontalGridView.setAdapter(new MyAdapter(timeHeaders));
            headerTimeHorizontalGridView.setFadingLeftEdge(false);
        } else rowView = new ProgramListRowView(parent.getContext());

        // Changing the layout params alone does not re-measure the grid, so requestLayout follows.
        if (height != -1) {
            rowView.getGridView().getLayoutParams().height = height;
            rowView.getGridView().requestLayout();
        }

        // Pressing up from a row moves focus to the banner pager view.
        rowView.setNextFocusUpId(R.id.ll_banner_pager);
        ViewHolder viewHolder = new ViewHolder(rowView, rowView.getGridView(), this);
        viewHolder.setOnItemViewClickedListener(baseOnItemViewClickedListener);
        return viewHolder;
    }

    /**
     * Rows that already exist keep their old height; only rows created afterwards use the new
     * value.
     */
    public void setRowViewHeight(int height) {
        this.height = height;
    }

    @Override
    public void setTimeHeaders(ArrayList timeHeaders) {
        if (timeHeaders != null) {
            this.timeHeaders.clear();
            this.timeHeaders.addAll(timeHeaders);
        }
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        // An empty row's grid is made non-focusable so that D-pad navigation does not stop on a
        // row with nothing to select.
        if (item instanceof EmptyListRow) {
            ((ListRowPresenter.ViewHolder) holder).getGridView().setFocusable(false);
            ((ListRowPresenter.ViewHolder) holder).getGridView().setFocusableInTouchMode(false);
        }
    }

    @Override
    protected void onRowViewSelected(RowPresenter.ViewHolder holder, boolean selected) {
        super.onRowViewSelected(holder, selected);
        if (selected) {
            ListRowPresenter.ViewHolder listRowViewHolder = (ListRowPresenter.ViewHolder) holder;
        }
    }

    private static void initStatics(Context context) {
        sSelectedRowTopPadding = context.getResources().getDimensionPixelSize(R.dimen.lb_selected_row_top_padding);
        sExpandedSelectedRowTopPadding = context.getResources().getDimensionPixelSize(R.dimen.lb_expanded_selected_row_top_padding);
        sExpandedRowNoHovercardBottomPadding = context.getResources().getDimensionPixelSize(R.dimen.lb_expanded_row_no_hovercard_bottom_padding);
        sNotSelectedRowBottomPadding = context.getResources().getDimensionPixelSize(R.dimen.expanded_not_selected_row_bottom_padding);

    }

    /**
     * Backs the header strip: one TextView per timestamp, in list order.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private ArrayList<Long> mDataset;

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView mTextView;

            public ViewHolder(View v) {
                super(v);
                // The inflated header item layout must have a TextView as its root, or this cast
                // fails.
                mTextView = (TextView) v;
            }
        }

        MyAdapter(ArrayList<Long> myDataset) {
            mDataset = myDataset;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            // create a new view
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The view is not attached here (false), because the RecyclerView attaches it itself.
            View v = (View) inflater.inflate(R.layout.programs_row_header_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each label is the day prefix followed by a space and the formatted timestamp, so a
            // header for tomorrow reads as the tomorrow string plus a comma, a space, then the
            // time text.
            holder.mTextView.setText(String.format("%s %s", getDateWithPrefix(mDataset.get(position)),
                    TimeUtils.formatDateMilis(mDataset.get(position))));
        }

        /**
         * Returns an empty string for today, the tomorrow or day-after-tomorrow string for the
         * next two days, and otherwise the weekday name, each non-empty result ending in a comma.
         */
        String getDateWithPrefix(Long date) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            Calendar currentDay = Calendar.getInstance();
            String result = "";
            // The day difference is taken from the day-of-year fields. For a date before today it
            // is negative and falls through to the weekday name.
            int dif = calendar.get(Calendar.DAY_OF_YEAR) - currentDay.get(Calendar.DAY_OF_YEAR);
            // dates in the next year continue the current year's day count
            if (calendar.get(Calendar.YEAR) > currentDay.get(Calendar.YEAR)) {
                dif += currentDay.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
            // Example: on Dec 31 of a 365-day year (day 365), a Jan 1 timestamp gives 1 - 365 +
            // 365 = 1, which selects the tomorrow string.
            switch (dif) {
                case 0:
                    result = "";
                    break;
                case 1: {
                    result = ResourceHelper.getString(R.string.msg_tomorrow) + ",";
                    break;
                }
                case 2: {
                    result = ResourceHelper.getString(R.string.msg_after_tomorrow) + ",";
                    break;
                }
                default:
                    // The weekday name uses the device's default locale.
                    result = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) + ",";
                    break;
            }
            return result;
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

}
