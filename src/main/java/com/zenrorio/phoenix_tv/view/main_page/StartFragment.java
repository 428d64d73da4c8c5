/*
 * Hosts the home screen as a BrowseFragment with hidden headers and no title view. A Moxy
 * presenter fills a shared MainArrayObjectAdapter through the setters: the banner row is appended,
 * and the recommendation and popular rows are inserted at fixed positions. The update methods
 * reach into the attached row views to rebind cards, for instance after the signal status changes.
 * Item clicks start playback in the activity, with a category key chosen by the selected row. The
 * lifecycle overrides drive an MvpDelegate: it attaches on start and resume, detaches on save,
 * stop and view destruction, and destroys presenters only when the activity finishes or this
 * fragment or an ancestor is removed.
 */
package com.zenrorio.phoenix_tv.view.main_page;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arellomobile.mvp.MvpDelegate;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.helpers.SignalStatusHelper;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.providers.channels.ChannelsProvider;
import com.zenrorio.phoenix_tv.LeanbackMainActivity;
import com.zenrorio.phoenix_tv.presenter.main_page.BannerCardPresenterImpl;
import com.zenrorio.phoenix_tv.presenter.main_page.ChannelCardPresenter;
import com.zenrorio.phoenix_tv.presenter.main_page.EmptyRowPresenterImpl;
import com.zenrorio.phoenix_tv.presenter.main_page.StartFragmentPresenterImpl;
import com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.OnBackPressedListener;
import com.zenrorio.smotritv.R;

import java.util.List;

@SuppressLint("RestrictedApi")
public class StartFragment extends BrowseFragment implements StartFragmentView, OnBackPressedListener, OnItemViewClickedListener {

    /**
     * These are fixed adapter positions: banners at 0, recommendations at 1, popular at 2.
     * ArrayObjectAdapter throws when an insert index exceeds its size, so rows must be added in
     * this order.
     */
    public static final int RECOMENDATION_ROW_INDEX = 1;
    public static final int BANNER_ROW_INDEX = 0;
    public static final int POPULAR_ROW_INDEX = 2;

    private static final String TAG = StartFragment.class.getSimpleName();
    /**
     * A single card presenter serves every channel row, so its signal-lost state applies to all
     * channel cards.
     */
    private final ChannelCardPresenter channelCardPresenter = new ChannelCardPresenter();
    /**
     * Moxy fills this field through the delegate's onCreate, using createMvpPresenter.
     */
    @InjectPresenter
    StartFragmentPresenterImpl startFragmentPresenter;
    private MvpDelegate<StartFragment> mMvpDelegate;
    /**
     * Set when state is saved and cleared on start or resume; onDestroy reads it to keep
     * presenters across recreation.
     */
    private boolean mIsStateSaved;
    private ProgressDialog pd;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes BrowseFragment host a BannerRowFragment for BannerListRow entries; this is
        // registered before setupUiElements triggers row loading.
        getMainFragmentRegistry().registerFragment(BannerListRow.class, new BannerListRowFragmentFactory());

        setupUiElements();

    }

    @Override
    public void setMainAdapter(MainArrayObjectAdapter adapter) {
        setAdapter(adapter);
        setSelectedPosition(0);
    }

    @Override
    public void installTitleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing null leaves the browse screen without a title view.
        setTitleView(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.black));
        view.setNextFocusRightId(getView().getId());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching before onDestroyView stops the presenter from addressing a view whose children
        // are gone.
        getMvpDelegate().onDetach();
        getMvpDelegate().onDestroyView();
    }


    private void setupUiElements() {
        Log.d(TAG, "setupUiElements: ");
        setHeadersState(BrowseFragment.HEADERS_HIDDEN);
        setOnItemViewClickedListener(this);
        startFragmentPresenter.loadRows();
    }

    @Override
    public void setRecommendationRow(List<Channel> allChannels, MainArrayObjectAdapter mAdapter) {
        Log.d(TAG, "setRecomendationRow");
        // A null or empty list gets a placeholder text row at the same index instead of channel
        // cards.
        if (allChannels == null || allChannels.size() == 0) {
            SetEmptyRowWithHeaderAndText(RECOMENDATION_ROW_INDEX, new HeaderItem(ChannelsProvider.CATEGORIES.POPULAR.getName()), getString(R.string.empty_recomendation_row_text), mAdapter);
        } else {
            ArrayObjectAdapter recomendationRowAdapter = getArrayObjectAdapter(allChannels);
            HeaderItem header = new HeaderItem(1L, ChannelsProvider.CATEGORIES.RECOMMENDATION.getName());
            // Inserting at index 1 requires the banner row to be in the adapter already.
            mAdapter.add(RECOMENDATION_ROW_INDEX, new ListRow(header, recomendationRowAdapter));
        }
    }

    @NonNull
    private ArrayObjectAdapter getArrayObjectAdapter(List<Channel> allChannels) {
        ArrayObjectAdapter recomendationRowAdapter = new ArrayObjectAdapter(channelCardPresenter);
        for (Channel channel : allChannels) {
            recomendationRowAdapter.add(channel);
        }
        return recomendationRowAdapter;
    }


    @Override
    public void setPopularRow(List<Channel> allChannels, MainArrayObjectAdapter mAdapter) {
        Log.d(TAG, "setPopularRow: ");
        // allChannels must be non-null here, because size() is called on it directly.
        if (allChannels.size() == 0) {
            SetEmptyRowWithHeaderAndText(POPULAR_ROW_INDEX, new HeaderItem(ChannelsProvider.CATEGORIES.POPULAR.getName()), getString(R.string.empty_recomendation_row_text), mAdapter);
        } else {
            ArrayObjectAdapter userRecomendationRowAdapter = getArrayObjectAdapter(allChannels);
            HeaderItem header = new HeaderItem(ChannelsProvider.CATEGORIES.POPULAR.getName());
            // Index 2 needs two rows to be present already, so this runs after the banner and
            // recommendation rows.
            mAdapter.add(POPULAR_ROW_INDEX, new ListRow(header, userRecomendationRowAdapter));
        }

    }

    /**
     * A negative index appends the row; otherwise the row is inserted and later rows shift down by
     * one. The row adapter holds a single string that EmptyRowPresenterImpl renders.
     */
    private void SetEmptyRowWithHeaderAndText(int index, HeaderItem header, String text, MainArrayObjectAdapter mAdapter) {
        ArrayObjectAdapter mEmptyRowAdapter = new ArrayObjectAdapter(new EmptyRowPresenterImpl());
        mEmptyRowAdapter.add(text);
        if (index < 0) {
            mAdapter.add(new EmptyListRow(header, mEmptyRowAdapter));
        } else {
            mAdapter.add(index, new EmptyListRow(header, mEmptyRowAdapter));
        }
    }



    @Override
    public void updateProgramRows() {
        RowsFragment rowsFragment = (RowsFragment) getMainFragment();
        if (rowsFragment != null) {
            VerticalGridView mListRowGridView = rowsFragment.getVerticalGridView();

            // Walks only the row views currently attached to the vertical grid, starting at child
            // 1 so the first attached child is skipped. Each row must contain a row_content grid
            // with an adapter, and notifyDataSetChanged rebinds all of its cards.
            for (int i = 1; i < mListRowGridView.getChildCount(); i++) {
                HorizontalGridView mHorizontalGridView = (HorizontalGridView) mListRowGridView.getChildAt(i).findViewById(R.id.row_content);
                mHorizontalGridView.getAdapter().notifyDataSetChanged();
            }
        }
    }


    @Override
    public void updateBannerRow() {
        RowsFragment rowsFragment = (RowsFragment) getMainFragment();
        if (rowsFragment != null) {
            VerticalGridView mListRowGridView = rowsFragment.getVerticalGridView();
            Log.d(TAG, "updateProgramRows: " + mListRowGridView.getChildAt(0) + " " + mListRowGridView.getChildAt(1));
            View childAt = mListRowGridView.getChildAt(0);
            if (childAt != null) {
                HorizontalGridView mHorizontalGridView = (HorizontalGridView) childAt.findViewById(R.id.row_content);
                // Rebinds as many items as there are attached card views, starting at item 0; with
                // three visible banners, for example, items 0 to 2 are rebound.
                mHorizontalGridView.getAdapter().notifyItemRangeChanged(0, mHorizontalGridView.getChildCount());
            }
        }

    }

    @Override
    public void updateVerticalGrid() {
        Log.d(TAG, "updateVerticalGrid: ");
        // Rebinds every row in the main adapter without changing its contents.
        getAdapter().notifyItemRangeChanged(0, getAdapter().size());
    }

    @Override
    public void showProgressDialog() {
        pd = new ProgressDialog(getActivity());
        pd.setMessage(ResourceHelper.getString(R.string.msg_please_wait));
        pd.show();
    }

    @Override
    public void hideProgressDialog() {
        // pd is only created in showProgressDialog, so this must be called after it.
        if (pd.isShowing()) {
            pd.hide();
        }
    }

    @Override
    public void setBanners(List<BannerObject> banners, MainArrayObjectAdapter mAdapter) {
        Log.d(TAG, "setBanners");
        DisplayMetrics metrics = new DisplayMetrics();

        // The screen's display metrics are passed to the banner card presenter.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ArrayObjectAdapter bannerAdapter = new BannersArrayObjectAdapter(new BannerCardPresenterImpl(metrics));
        for (BannerObject banner : banners) {
            bannerAdapter.add(banner);
        }
        // The row is appended, not inserted, so it lands at BANNER_ROW_INDEX only when the adapter
        // is empty.
        mAdapter.add(new BannerListRow(bannerAdapter));
    }

    @ProvidePresenter
    StartFragmentPresenterImpl createMvpPresenter() {
        StartFragmentPresenterImpl presenter = new StartFragmentPresenterImpl();
        return presenter;
    }

    private void moveToInitialPosition() {
        RowsFragment rowsFragment = (RowsFragment) getMainFragment();
        VerticalGridView verticalGrid = rowsFragment.getVerticalGridView();

        if (verticalGrid != null) {
            // Selects the first row, then scrolls each attached row from child 1 back to its first
            // card.
            if (verticalGrid.getSelectedPosition() != 0) {
                verticalGrid.setSelectedPosition(0);
            }
        }

        if (verticalGrid != null) {
            // The loop runs up to childCount inclusive; getChildAt returns null past the last
            // child, and the null check skips it.
            for (int i = 1; i <= verticalGrid.getChildCount(); i++) {
                View childView = verticalGrid.getChildAt(i);
                if (childView != null) {
                    HorizontalGridView horizontalGridView = (HorizontalGridView) verticalGrid.getChildAt(i).findViewById(R.id.row_content);
                    horizontalGridView.scrollToPosition(0);
                }
            }
        }

    }

    public void runPopularRowUpdate() {
        startFragmentPresenter.updatePopularRow();
    }


    @Override
    public boolean onBackPressed() {
        // On any row but the first, back returns to row 0, sets the activity's tab to
        // BANNER_ROW_INDEX and consumes the event. On row 0 it returns false so the caller handles
        // back.
        if (getRowsFragment().getSelectedPosition() != 0) {
            getRowsFragment().setSelectedPosition(0);
            LeanbackMainActivity leanbackMainActivity = (LeanbackMainActivity) getActivity();
            leanbackMainActivity.setCurrentTab(StartFragment.BANNER_ROW_INDEX);
            return true;
        }
        return false;
    }



    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Log.d(TAG, "onItemClicked: " + item);
        LeanbackMainActivity leanbackMainActivity = (LeanbackMainActivity) getActivity();
        // The item is cast to Channel. Clicks while the recommendation row is selected use the
        // presenter's recommended category key, and any other row plays within the all-channels
        // category.
        if (getRowsFragment().getVerticalGridView().getSelectedPosition() == RECOMENDATION_ROW_INDEX)
            leanbackMainActivity.startVideoPlaybackFragment(((Channel) item), startFragmentPresenter.getRecomendCategoryKey());
        else {
            String allCategoryKey = App.getInstance().getChannelsProvider().getCategoryKey(ChannelsProvider.CATEGORIES.ALL.getName());
            leanbackMainActivity.startVideoPlaybackFragment(((Channel) item), allCategoryKey);
        }
    }


    public void updateSignalsStatus(Boolean isReceiverOnline, boolean isMdsOnline) {
        Log.d(TAG, "updateSignalsStatus: ");
        if (channelCardPresenter != null) {
            // Stores the new receiver and Mds flags in the shared card presenter, then rebinds the
            // program rows so the cards redraw with them.
            channelCardPresenter.setSignalLost(isReceiverOnline, isMdsOnline);
            updateProgramRows();
        }
    }

    ///MVP code
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsStateSaved = false;
        getMvpDelegate().onAttach();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsStateSaved = false;
        // Reattaches the view after a stop or a state save detached it.
        getMvpDelegate().onAttach();
        // Re-reads the current signal state on every resume, so the cards reflect changes made
        // while the fragment was not shown.
        channelCardPresenter.setSignalLost(SignalStatusHelper.getInstance().isReceiverOnline(), SignalStatusHelper.getInstance().isMdsOnline());
        updateProgramRows();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the save so that a following onDestroy keeps the presenters for recreation.
        mIsStateSaved = true;
        getMvpDelegate().onSaveInstanceState(outState);
        getMvpDelegate().onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Rows are reset to their start before the fragment is hidden, so returning shows the
        // first row and its first cards.
        moveToInitialPosition();
        getMvpDelegate().onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A finishing activity always destroys the presenters.
        if (getActivity().isFinishing()) {
            getMvpDelegate().onDestroy();
            return;
        }

        // Presenters are destroyed only when this fragment or one of its parents is being removed
        if (mIsStateSaved) {
            mIsStateSaved = false;
        } else {
            boolean anyParentBeingRemoved = false;
            // getParentFragment exists from API 17, so ancestor removal is only checked there;
            // older versions rely on isRemoving alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Fragment parent = getParentFragment();
                // Walks up the parent chain until an ancestor is being removed or the top is
                // reached.
                while (!anyParentBeingRemoved && parent != null) {
                    anyParentBeingRemoved = parent.isRemoving();
                    parent = parent.getParentFragment();
                }
            }

            if (isRemoving() || anyParentBeingRemoved) {
                getMvpDelegate().onDestroy();
            }
        }
    }

    private MvpDelegate getMvpDelegate() {
        // Created lazily on first use, which makes onCreate the point where it is built.
        if (mMvpDelegate == null) {
            mMvpDelegate = new MvpDelegate<>(this);
        }

        return mMvpDelegate;
    }


    /**
     * Every BannerListRow gets a fresh BannerRowFragment as its hosted rows fragment.
     */
    private static class BannerListRowFragmentFactory extends FragmentFactory {
        @Override
        public RowsFragment createFragment(Object row) {
            return new BannerRowFragment();
        }
    }


}
