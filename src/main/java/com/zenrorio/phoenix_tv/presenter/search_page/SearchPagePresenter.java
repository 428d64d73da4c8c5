/*
 * Searches the app database for the typed text and turns the result into leanback rows for the
 * search view. startSearch cancels the running search and clears the rows when the text is blank.
 * Otherwise it queries on the IO scheduler and passes the result to showResult on the main thread.
 * acceptFilter stores a day filter, which isInFilter applies to programmes, and then searches
 * again.
 */
package com.zenrorio.phoenix_tv.presenter.search_page;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import android.util.Log;

import com.arellomobile.mvp.InjectViewState;
import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.helpers.room.AppDatabase;
import com.zenrorio.helpers.room.MdsProgram;
import com.zenrorio.helpers.room.SearchResult;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix_tv.presenter.BasePresenter;
import com.zenrorio.phoenix_tv.presenter.main_page.ChannelCardPresenter;
import com.zenrorio.phoenix_tv.presenter.main_page.EmptyRowPresenterImpl;
import com.zenrorio.phoenix_tv.view.main_page.EmptyListRow;
import com.zenrorio.phoenix_tv.view.search_page.ChannelListRow;
import com.zenrorio.phoenix_tv.view.search_page.interfaces.SearchFragmentView;
import com.zenrorio.smotritv.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Searches the cached channels and programmes by the typed text and shows them in rows:
 * the channels, then the programmes of the chosen day filter.
 */
@InjectViewState
public class SearchPagePresenter extends BasePresenter<SearchFragmentView> {

    public static final String TAG = SearchPagePresenter.class.getSimpleName();

    /**
     * Day filter for programmes only; the channel loop applies no filter.
     */
    public enum FilterType {
        ALL, TOMORROW, AFTER_TOMORROW
    }

    private FilterType filterType = FilterType.ALL;
    /**
     * The running search, kept so the next search can dispose it.
     */
    private Disposable searchDisposable;

    public void acceptFilter(FilterType filterType, String text) {
        this.filterType = filterType;
        startSearch(text);
    }

    public void startSearch(String text) {
        // Disposing first keeps an older, slower query from replacing the rows of newer text, and
        // it also happens when the new text is blank.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        if (text == null || text.trim().isEmpty()) {
            getViewState().clearRows();
            return;
        }
        // The query gets the trimmed text, while the result handlers get it untrimmed; errors are
        // only logged and leave the rows as they were, and completion shows the nothing-found row.
        searchDisposable = AppDatabase.Companion.getInstance(App.getContext())
                .searchInEntity(text.trim(), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showResult(result, text),
                        throwable -> Log.d(TAG, "startSearch: " + throwable.getMessage()),
                        () -> showNothingFound(text));
        unsubscribeOnDestroy(searchDisposable);
    }

    /**
     * Both signal states are ignored; the view is only asked to refresh its rows.
     */
    public void updateSignalsStatus(Boolean isReceiverOnline, boolean isMdsOnline) {
        getViewState().updateRows();
    }

    private void showResult(SearchResult result, String text) {
        List<ListRow> rows = new ArrayList<>();
        List<Long> startTimes = new ArrayList<>();

        ArrayObjectAdapter channelsAdapter = new ArrayObjectAdapter(new ChannelCardPresenter());
        for (Channel found : result.getChannel()) {
            // Each found channel is replaced by the provider's channel with the same service ID
            // when there is one; otherwise the database copy is shown.
            Channel channel = App.getInstance().getChannelsProvider().getChannel(found.getServiceID());
            channelsAdapter.add(channel != null ? channel : found);
        }
        if (channelsAdapter.size() != 0) {
            rows.add(new ChannelListRow(new HeaderItem(ResourceHelper.getString(R.string.tv_search_channels)),
                    channelsAdapter));
        }

        ArrayObjectAdapter programsAdapter = new ArrayObjectAdapter(new SearchProgramCardPresenter());
        // Null programmes and those outside the day filter are dropped; startTimes is filled in
        // adapter order, one entry per shown programme.
        for (MdsProgram program : result.getProgram()) {
            if (program != null && isInFilter(program.getStartTime())) {
                programsAdapter.add(program);
                startTimes.add(program.getStartTime());
            }
        }
        if (programsAdapter.size() != 0) {
            rows.add(new ListRow(new HeaderItem(ResourceHelper.getString(R.string.tv_search_programs)),
                    programsAdapter));
        }

        // If neither row has items, for example when TOMORROW drops every programme and no channel
        // matched, the empty-result row is shown instead.
        if (rows.isEmpty()) {
            showNothingFound(text);
        } else {
            getViewState().updateTimeHeaders(startTimes);
            getViewState().updateAdapter(rows);
        }
    }

    private void showNothingFound(String text) {
        ArrayObjectAdapter emptyAdapter = new ArrayObjectAdapter(new EmptyRowPresenterImpl());
        // The message gets the trimmed text.
        emptyAdapter.add(String.format(ResourceHelper.getString(R.string.tv_search_nothing_found), text.trim()));
        List<ListRow> rows = new ArrayList<>();
        rows.add(new EmptyListRow(new HeaderItem(ResourceHelper.getString(R.string.tv_string_search)), emptyAdapter));
        getViewState().updateTimeHeaders(new ArrayList<>());
        getViewState().updateAdapter(rows);
    }

    // ALL keeps every programme, TOMORROW and AFTER_TOMORROW only those starting on that day
    private boolean isInFilter(long startTime) {
        if (filterType == FilterType.ALL) {
            return true;
        }
        // add carries into the year and both year and day-of-year are compared: on the last day of
        // a year, TOMORROW targets day 1 of the next year, so a programme on day 1 of the current
        // year does not match. Both calendars use the default time zone.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, filterType == FilterType.TOMORROW ? 1 : 2);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startTime);
        return start.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && start.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
