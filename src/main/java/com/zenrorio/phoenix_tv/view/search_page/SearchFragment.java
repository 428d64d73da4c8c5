/*
 * Runs the search screen: a text field and three filter labels feed SearchPagePresenter, and the
 * presenter pushes result rows back into a vertical grid. onCreateView inflates the layout, and
 * through ViewHolder it subscribes to focus and text events; it then sets up a class-based
 * presenter selector so channel rows and program rows are drawn by different row presenters.
 * updateAdapter rebuilds the grid from the rows the presenter sends. A click either starts
 * playback or opens a content card through LeanbackMainActivity, so the host activity must be a
 * LeanbackMainActivity.
 */
package com.zenrorio.phoenix_tv.view.search_page;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.MvpFragment;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix_tv.LeanbackMainActivity;
import com.zenrorio.phoenix_tv.presenter.main_page.ProgramRowHeaderPresenter;
import com.zenrorio.phoenix_tv.presenter.main_page.ProgramsRowPresenterImpl;
import com.zenrorio.phoenix_tv.presenter.search_page.SearchPagePresenter;
import com.zenrorio.phoenix_tv.view.search_page.interfaces.SearchFragmentView;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.OnBackPressedListener;
import com.zenrorio.smotritv.R;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchFragment extends MvpFragment implements SearchFragmentView,
        OnBackPressedListener, BaseOnItemViewClickedListener {

    /**
     * Filled by initStatics on each onCreateView and applied only to the program row header
     * presenter.
     */
    private static int sExpandedSelectedRowTopPadding;
    public static final String TAG = SearchFragment.class.getSimpleName();
    private ViewHolder viewHolder;
    /**
     * Shared by every adapter that updateAdapter builds, so the presenters registered in
     * onCreateView apply to all later results.
     */
    private ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
    private ArrayObjectAdapter gridArrayObjectAdapter;
    private ProgramsRowPresenterImpl programsRowPresenter;
    private ProgramsRowPresenterImpl channelsRowPresenter;
    @InjectPresenter
    SearchPagePresenter searchPagePresenter;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container, Bundle savedInstanceState) {
        initStatics(App.getContext());
        // Building ViewHolder also subscribes to the presenter, so searchPagePresenter must
        // already be injected when onCreateView runs.
        viewHolder = new ViewHolder(inflater.inflate(R.layout.fragment_search, container, false));
        programsRowPresenter = new ProgramsRowPresenterImpl(0, this);
        channelsRowPresenter = new ProgramsRowPresenterImpl(0, this);
        ProgramRowHeaderPresenter programRowHeaderPresenter = new ProgramRowHeaderPresenter();
        // Only program rows get the expanded top padding; channel rows use a header presenter with
        // default padding.
        programRowHeaderPresenter.setTopPadding(sExpandedSelectedRowTopPadding);
        programsRowPresenter.setHeaderPresenter(programRowHeaderPresenter);
        channelsRowPresenter.setHeaderPresenter(new ProgramRowHeaderPresenter());
        // ChannelListRow rows match their own class entry first, so they get channelsRowPresenter;
        // every other ListRow falls back to programsRowPresenter.
        classPresenterSelector.addClassPresenter(ChannelListRow.class, channelsRowPresenter);
        classPresenterSelector.addClassPresenter(ListRow.class, programsRowPresenter);
        return viewHolder.rootView;
    }

    private static void initStatics(Context context) {
        sExpandedSelectedRowTopPadding = context.getResources()
                .getDimensionPixelSize(R.dimen.lb_expanded_selected_row_top_padding);
    }

    /**
     * Clearing the text also fires the debounced text stream, so about 300 ms later startSearch
     * receives an empty query.
     */
    public void moveToInitialPosition() {
        showKeyBoard();
        clearRows();
        viewHolder.editText.setText("");
    }

    public void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard's visibility rather than forcing it on; SHOW_FORCED asks that a
        // keyboard shown this way stay up until it is hidden explicitly.
        imm.toggleSoftInputFromWindow(viewHolder.rootView
                .getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viewHolder.editText.getWindowToken(), 0);

    }

    /**
     * Returns false on every press, so the caller handles the back key.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Builds a new adapter on each call and replaces the grid's adapter, so rows from the previous
     * result are dropped rather than merged.
     */
    @Override
    public void updateAdapter(final List<ListRow> listRows) {
        channelsRowPresenter.setShadowEnabled(false);
        programsRowPresenter.setShadowEnabled(false);
        gridArrayObjectAdapter = new ArrayObjectAdapter(classPresenterSelector);
        for (ListRow listRow : listRows) {
            gridArrayObjectAdapter.add(listRow);
        }
        viewHolder.grid.setAdapter(new ItemBridgeAdapter(gridArrayObjectAdapter));
    }

    @Override
    public void showContentCard(final EpgEvent epgEvent) {
        ((LeanbackMainActivity) getActivity()).showContentCard(null, epgEvent);
    }

    @Override
    public void startPlaychannel(final Channel channel) {
        Log.d(TAG, "startPlaychannel: " + channel);
        ((LeanbackMainActivity) getActivity()).startVideoPlaybackFragment(channel);
    }

    @Override
    public void updateTimeHeaders(final List<Long> startTime) {
        // The cast needs an ArrayList; any other List type throws ClassCastException. Only
        // programsRowPresenter gets the headers.
        programsRowPresenter.setTimeHeaders((ArrayList<Long>) startTime);
    }

    /**
     * Asks each row view the grid currently holds to rebind its inner horizontal grid, refreshing
     * items without rebuilding the outer adapter.
     */
    @Override
    public void updateRows() {
        for (int i = 0; i <= viewHolder.grid.getChildCount(); i++) {
            View view = viewHolder.grid.getChildAt(i);
            if (view != null) {
                HorizontalGridView rowGrid = view.findViewById(R.id.row_content);
                rowGrid.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void clearRows() {
        // An empty bridge adapter blanks the grid; gridArrayObjectAdapter keeps the old rows until
        // updateAdapter replaces it.
        viewHolder.grid.setAdapter(new ItemBridgeAdapter());
    }

    /**
     * A Channel starts playback at once. Any other item is cast to EpgEvent, so an item of another
     * type throws ClassCastException. An event whose start time is not after now plays, so one
     * that began five minutes ago plays, while one starting in ten minutes opens its content card.
     */
    @Override
    public void onItemClicked(final Presenter.ViewHolder itemViewHolder, final Object item,
                              final RowPresenter.ViewHolder rowViewHolder, final Object row) {
        if (item instanceof Channel) {
            Channel channel = (Channel) item;
            startPlaychannel(channel);
        } else {
            EpgEvent epgEvent = (EpgEvent) item;
            if (epgEvent.getStartTime() <= System.currentTimeMillis()) {
                startPlayChannel(epgEvent);
            } else {
                showContentCard(epgEvent);
            }
        }
    }

    /**
     * Shows the card for whatever event the EPG provider reports as current on the channel.
     */
    private void showContentCard(final Channel channel) {
        ((LeanbackMainActivity) getActivity()).showContentCard(null, App.getContext()
                .getEpgProvider().getCurrentEvent(channel));
    }

    private void startPlayChannel(final EpgEvent epgEvent) {
        ((LeanbackMainActivity) getActivity()).startVideoPlaybackFragment(epgEvent);
    }

    public class ViewHolder {
        private final View rootView;
        private final EditText editText;
        private final SearchPageVerticalGridView grid;
        private final TextView filterAll;
        private final TextView filterTomorrow;
        private final TextView filterAfterTomorrow;

        public ViewHolder(final View rootView) {
            this.rootView = rootView;
            editText = rootView.findViewById(R.id.et_fragment_search);
            grid = rootView.findViewById(R.id.mgrid);
            filterAll = rootView.findViewById(R.id.msg_all);
            filterTomorrow = rootView.findViewById(R.id.msg_tomorrow);
            filterAfterTomorrow = rootView.findViewById(R.id.msg_after_tomorrow);
            attachListener();
        }

        /**
         * filter(aBoolean -> aBoolean) passes only focus gains, so moving onto a filter label
         * applies that filter with the current text. Typing is debounced, so "news" typed quickly
         * gives a single startSearch 300 ms after the last key. The results are moved to the main
         * thread because debounce delivers them on another scheduler.
         */
        public void attachListener() {
            RxView.focusChanges(filterAll).filter(aBoolean -> aBoolean).subscribe(aBoolean ->
                    searchPagePresenter.acceptFilter(SearchPagePresenter.FilterType.ALL, editText.getText().toString()));
            RxView.focusChanges(filterTomorrow).filter(aBoolean -> aBoolean).subscribe(aBoolean ->
                    searchPagePresenter.acceptFilter(SearchPagePresenter.FilterType.TOMORROW, editText.getText().toString()));
            RxView.focusChanges(filterAfterTomorrow).filter(aBoolean -> aBoolean).subscribe(aBoolean ->
                    searchPagePresenter.acceptFilter(SearchPagePresenter.FilterType.AFTER_TOMORROW, editText.getText().toString()));
            RxTextView.textChanges(editText)
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .map(CharSequence::toString)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(searchPagePresenter::startSearch);
        }
    }

    /**
     * Passes the status to the presenter unchanged.
     */
    public void updateSignalsStatus(Boolean isReceiverOnline, boolean isMdsOnline) {
        searchPagePresenter.updateSignalsStatus(isReceiverOnline, isMdsOnline);
    }
}
