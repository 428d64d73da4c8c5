/*
 * Drives an endless banner row. Binding reads the real banner count from the row's adapter,
 * selects a middle position that lines up with the first banner, builds one pager dot per banner,
 * and starts a main-thread timer that moves the grid one position every ten seconds. Each grid
 * selection is reduced modulo the banner count to pick the lit dot. When the bottom container has
 * focus, the arrows show and auto-advance pauses. Left and right focus searches scroll by one,
 * flash that arrow's ripple and play a navigation sound. The shared fields track only the most
 * recently created view holder.
 */
package com.zenrorio.phoenix_tv.presenter.main_page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.RippleDrawable;
import android.media.AudioManager;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.RowPresenter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix_tv.view.main_page.BannerListRow;
import com.zenrorio.phoenix_tv.view.main_page.BannerListRowViewImpl;
import com.zenrorio.phoenix_tv.view.main_page.BannersArrayObjectAdapter;
import com.zenrorio.phoenix_tv.view.main_page.BottomBannerContainer;
import com.zenrorio.phoenix_tv.view.main_page.MoreInfoRecyclerView;
import com.zenrorio.smotritv.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class BannerListRowPresenterImpl extends ListRowPresenter implements BannerListRowPresenter {

    private static final String TAG = BannerListRowPresenterImpl.class.getSimpleName();

    /**
     * Seconds between automatic advances. It is also the idle delay before auto-advance resumes
     * after manual navigation or focus.
     */
    private static final long BANNER_INTERVAL_SWITCH = 10;

    /**
     * Holds either the repeating advance interval or the one-shot resume timer. Every start
     * disposes the previous one first, so at most one of them is live.
     */
    private Disposable disposable;
    /**
     * Pending reset of an arrow's pressed ripple state, cancelled when another left or right press
     * arrives.
     */
    private Disposable rippleDisposable;
    private BannerListRowPresenterImpl.ViewHolder viewHolder;
    private int dataSize;
    private RecyclerView recyclerView;
    /**
     * An absolute adapter position in the endless grid, not a banner index. setSelect reduces it
     * modulo dataSize for the dots.
     */
    private int page = 0;
    private Context context;
    private Observable leftObservable = Observable.interval(1, TimeUnit.SECONDS);
    private Observable rightObservable = Observable.timer(1, TimeUnit.SECONDS);
    /**
     * While false, the more-info list is hidden in initViews and never scrolled in scrollPage.
     */
    private boolean IS_MORE_INFO_VISIBLE = false;

    public BannerListRowPresenterImpl(int focusZoomFactor) {
        super(focusZoomFactor);
    }

    @Override
    protected BannerListRowPresenterImpl.ViewHolder createRowViewHolder(ViewGroup parent) {
        // Kept for inflating pager dots and building the more-info layout manager later.
        context = parent.getContext();
        final BannerListRowViewImpl rowView = new BannerListRowViewImpl(parent.getContext());
        // Overwrites the shared holder, and every later method in this class reads this one.
        viewHolder = new BannerListRowPresenterImpl.ViewHolder(rowView, rowView.getGridView(), this);
        // Keeps the dots and the page field in step with whatever position the grid selects.
        viewHolder.gridView.setOnChildViewHolderSelectedListener(new BannerListRowPresenterImpl.BannerOnChildViewHolderSelectedListener());
        getRowViewHolder(viewHolder)
                .setOnItemViewSelectedListener((vh, item, rowVh, row) -> {
                    Log.d(TAG, "Selected: " + rowVh);
                });
        return viewHolder;
    }

    @Override
    protected void onRowViewSelected(RowPresenter.ViewHolder vh, boolean selected) {
        super.onRowViewSelected(vh, selected);
        // Clears the grid's padding after the superclass handles the selection change; expansion
        // changes do the same below.
        setInnitialPadding();
    }

    private void setInnitialPadding() {
        viewHolder.gridView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onRowViewExpanded(RowPresenter.ViewHolder vh, boolean expanded) {
        super.onRowViewExpanded(vh, expanded);
        setInnitialPadding();
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        // dataSize must be set before initViews, because the dot count and every modulo depend on
        // it.
        setDataSize(getArrayObjectAdapter().getRealSize());
        ((ListRowPresenter.ViewHolder) vh).getGridView().setSelectedPosition(getStartPosition());
        initViews();
    }

    // Starts in the middle of the endless list, aligned to the first banner
    private int getStartPosition() {
        // Example: Integer.MAX_VALUE / 2 is 1073741823. With 5 banners the remainder is 3, so the
        // start is 1073741820, and 1073741820 % 5 is 0, the first banner.
        return Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % getArrayObjectAdapter().getRealSize();
    }

    @Override
    public void setSelect(int position) {
        // Clears every dot, then lights one, so a single dot stays selected. Example: with 5
        // banners, position 1073741822 gives 2, the third dot.
        unselectPageDotInPager(viewHolder.getPagerContainer());
        selectPageDotInPaginator(position % dataSize, viewHolder.getPagerContainer());
        // Stores the full position rather than the remainder, so page + 1 and page - 1 continue
        // from the absolute place in the grid.
        page = position;
    }

    private void selectPageDotInPaginator(int page, ViewGroup pagerContainer) {
        int pageImage = page;
        // The index is below the child count only while the dots were built from the same
        // dataSize.
        pagerContainer.getChildAt(pageImage).setSelected(true);
    }

    private void unselectPageDotInPager(ViewGroup pagerContainer) {
        for (int i = 0; i < pagerContainer.getChildCount(); i++) {
            pagerContainer.getChildAt(i).setSelected(false);
        }
    }

    private void initViews() {
        // The listeners are installed on each bind, so the bottom container handles focus and
        // left/right searches for the current holder.
        viewHolder.bottomContainer.setOnFocusChangeListener(new BannerListRowPresenterImpl.PagerOnFocusChangeListener());
        viewHolder.bottomContainer.setOnFocusSearchListner(new BannerListRowPresenterImpl.PagerOnFocusSearchListener());
        recyclerView = viewHolder.view.findViewById(R.id.rv_moreInfoSelector);
        if (IS_MORE_INFO_VISIBLE) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(new MoreInfoRecyclerView(getArrayObjectAdapter().unmodifiableList()));
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        // Pressing up from the bottom container moves focus to the view with this id.
        viewHolder.bottomContainer.setNextFocusUpId(R.id.tv_category_recommendation);
        addDotForEachPageInPaginator(viewHolder.pagerContainer);
        // startPageSwitcher disposes any earlier interval, so rebinding does not stack timers.
        startPageSwitcher();
    }

    private BannersArrayObjectAdapter getArrayObjectAdapter() {
        // Requires the bound row to be a BannerListRow backed by a BannersArrayObjectAdapter; any
        // other row fails the cast.
        return ((BannersArrayObjectAdapter) ((BannerListRow) viewHolder.getRow()).getAdapter());
    }

    private void addDotForEachPageInPaginator(ViewGroup viewPager) {
        // Old dots are removed first, so a rebind yields exactly dataSize dots.
        viewPager.removeAllViews();
        for (int i = 0; i < dataSize; i++) {
            View childView = LayoutInflater.from(context).inflate(R.layout.recomendation_fragment_banners_pager_dot, viewPager, false);
            viewPager.addView(childView);
        }
    }

    /**
     * Only FOCUS_RIGHT and FOCUS_LEFT act; any other direction changes nothing. Any pending ripple
     * reset is cancelled here, and each branch clears the opposite arrow's state directly.
     */
    private void doOnPaginatorFocusSearch(int direction) {
        final AudioManager audio = (AudioManager) App.getContext().getSystemService(Context.AUDIO_SERVICE);

        if (rippleDisposable != null && !rippleDisposable.isDisposed()) {
            rippleDisposable.dispose();
        }

        switch (direction) {
            case View.FOCUS_RIGHT:
                scrollPage(page + 1);

                // Pauses auto-advance and arms the ten-second resume timer.
                startTimerBeforeStartPageSwitcher();
                viewHolder.view.findViewById(R.id.im_arrow_back_recommendation).getBackground().setState(new int[]{});
                RippleDrawable rippleDrawable = ((RippleDrawable) viewHolder.view.findViewById(R.id.im_arrow_next_recommendation).getBackground());
                // The pressed and enabled states make the ripple show as pressed until the timer
                // below clears them after 500 ms on the main thread.
                rippleDrawable.setState(new int[]{
                        android.R.attr.state_pressed,
                        android.R.attr.state_enabled}
                );

                rippleDisposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> {
                                rippleDrawable.setState(new int[]{});
                });

                audio.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_LEFT);

                break;

            case View.FOCUS_LEFT:
                scrollPage(page - 1);

                startTimerBeforeStartPageSwitcher();
                viewHolder.view.findViewById(R.id.im_arrow_next_recommendation).getBackground().setState(new int[]{});
                RippleDrawable rippleDrawable2 = ((RippleDrawable) viewHolder.view.findViewById(R.id.im_arrow_back_recommendation).getBackground());
                rippleDrawable2.setState(new int[]{
                        android.R.attr.state_pressed,
                        android.R.attr.state_enabled}
                );

                rippleDisposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> {
                            Log.d(TAG, "subscribe on next: ");
                            rippleDrawable2.setState(new int[]{});
                });

                audio.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);

                break;
        }
    }

    void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    private void startPageSwitcher() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // The first tick comes ten seconds after subscribing, then one every ten seconds. Ticks
        // are observed on the main thread because scrolling touches views, and ++page updates the
        // field before it is passed on.
        disposable = Observable.interval(BANNER_INTERVAL_SWITCH, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((el) -> {
                    scrollPage(++page);
                });
    }

    private void stopPageSwitcher() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void scrollPage(int page) {
        if (dataSize != 0) {
            // Example: with dataSize 5, page 10 calls setSelect(10), lighting dot 0. Page 0 is
            // excluded, and dataSize 0 skips the check entirely.
            if (page % dataSize == 0 && page != 0) {
                setSelect(page);
            }
        }

        if (IS_MORE_INFO_VISIBLE) {
            recyclerView.smoothScrollToPosition(page);
        }
        viewHolder.gridView.smoothScrollToPosition(page);
    }

    /**
     * Replaces the running interval with a one-shot timer that starts a fresh interval. After a
     * manual press, the next automatic move comes about 20 seconds later: 10 for this timer plus
     * 10 for the interval's first tick.
     */
    private void startTimerBeforeStartPageSwitcher() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = Observable.timer(BANNER_INTERVAL_SWITCH, TimeUnit.SECONDS)
                .subscribe(el -> {
                    startPageSwitcher();
                });
    }

    @SuppressLint("NewApi")
    void updatePagerContainerViewsActiveMode(boolean isActive) {
        // Switches each dot between the active and inactive selector drawables by focus. Every dot
        // child must be an ImageView for the cast.
        int childCount = viewHolder.pagerContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView childView = (ImageView) viewHolder.pagerContainer.getChildAt(i);
            childView.setImageDrawable(App.getContext().getDrawable(
                    isActive ? R.drawable.banner_pager_dot_selector : R.drawable.banner_pager_dot_selector_not_active)
            );
        }
    }

    /**
     * Looks up the bottom container, the pager dots and both arrows by id once, when the holder is
     * built.
     */
    public static class ViewHolder extends ListRowPresenter.ViewHolder{
        private HorizontalGridView gridView;
        private final BottomBannerContainer bottomContainer;
        private final ViewGroup pagerContainer;
        private final BannerListRowPresenterImpl bannerListRowPresenter;
        private final View arrowNext;
        private final View arrowBack;


        public ViewHolder(BannerListRowViewImpl view, HorizontalGridView gridView, BannerListRowPresenterImpl bannerListRowPresenter) {
            super(view, gridView, bannerListRowPresenter);
            this.gridView = gridView;
            this.bannerListRowPresenter = bannerListRowPresenter;
            bottomContainer = view.findViewById(R.id.rl_bottom_container);
            pagerContainer = view.findViewById(R.id.ll_banner_pager);
            arrowNext = view.findViewById(R.id.im_arrow_next_recommendation);
            arrowBack = view.findViewById(R.id.im_arrow_back_recommendation);
        }

        public BannerListRowPresenterImpl getBannerListRowPresenter() {
            return bannerListRowPresenter;
        }

        public BottomBannerContainer getBottomContainer() {
            return bottomContainer;
        }

        public ViewGroup getPagerContainer() {
            return pagerContainer;
        }

        public View getArrowBack() {
            return arrowBack;
        }

        public View getArrowNext() {
            return arrowNext;
        }
    }

    /**
     * Gaining focus shows the arrows, sets full opacity and arms the delayed resume. Losing focus
     * hides the arrows (INVISIBLE keeps their space), dims the grid to 0.8 and restarts
     * auto-advance at once.
     */
    private class PagerOnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            updatePagerContainerViewsActiveMode(hasFocus);
            if (hasFocus) {
                viewHolder.arrowBack.setVisibility(View.VISIBLE);
                viewHolder.arrowNext.setVisibility(View.VISIBLE);
                stopPageSwitcher();
                startTimerBeforeStartPageSwitcher();
                viewHolder.gridView.setAlpha(1.0f);
            } else {
                viewHolder.arrowBack.setVisibility(View.INVISIBLE);
                viewHolder.arrowNext.setVisibility(View.INVISIBLE);
                viewHolder.gridView.setAlpha(0.8f);
                startPageSwitcher();
            }
        }
    }

    /**
     * Only onFocusSearch acts; focusChanged ignores its arguments.
     */
    private class PagerOnFocusSearchListener implements BottomBannerContainer.OnFocusSearchListner {

        @Override
        public void onFocusSearch(int direction) {
            doOnPaginatorFocusSearch(direction);
        }

        @Override
        public void focusChanged(boolean hasFocus, int direction) {

        }
    }

    /**
     * Forwards each grid selection position to setSelect to update the dots and the page.
     */
    private class BannerOnChildViewHolderSelectedListener extends OnChildViewHolderSelectedListener {
        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            setSelect(position);
        }
    }


}
