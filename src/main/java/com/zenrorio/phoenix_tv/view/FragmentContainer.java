/*
 * A fragment that shows four pages (recommendations, TV, settings, search) in a ViewPager and
 * forwards calls from the host to them. onViewCreated builds the page list and adapter; onResume
 * then links the TabLayout_Ver2 passed through setTabLayout to the pager and selects the first
 * tab, so setTabLayout has to be called before the fragment resumes. Pages are reached by their
 * list index, 0 to 3 in that order, and the casts in the update methods, the page listener and the
 * getters rely on it. Back presses go to whichever page is showing.
 */
package com.zenrorio.phoenix_tv.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.stb.receiver.ReceiverState;
import com.zenrorio.phoenix_tv.view.main_page.StartFragment;
import com.zenrorio.phoenix_tv.view.search_page.SearchFragment;
import com.zenrorio.phoenix_tv.view.settings_page.SettingsFragment;
import com.zenrorio.phoenix_tv.view.tv_page.TvFragment;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.OnBackPressedListener;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.TvFragmentView;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentContainer extends BaseView implements OnBackPressedListener {

    public static final String TAG = FragmentContainer.class.getSimpleName();

    private TabLayout_Ver2 tablayout;
    private ViewPager viewPager;
    /**
     * Page holders in tab order; filled in onViewCreated, so methods reading it need the view to
     * exist.
     */
    private List<FragmentHolder> fragments;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.freagment_tv_container, container, false);
    }

    public void setTabLayout(TabLayout_Ver2 tablayout) {
        this.tablayout = tablayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        initFragments();
        initViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this fragment returns the pager to the first
        // page.
        initTabLayout();
    }

    private void initTabLayout() {
        tablayout.attachViewPager(viewPager);
        tablayout.setCurrentSelected(0);
    }

    private void initViewPager() {
        // With four pages the limit is 3, so every page stays created and the direct calls on page
        // fragments reach live views.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(new TvFragmentAdapter(getFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        // Insertion order fixes each page's index and its tab position.
        fragments.add(new FragmentHolder(ResourceHelper.getString(R.string.tv_string_recommendation), new StartFragment()));
        fragments.add(new FragmentHolder(ResourceHelper.getString(R.string.tv_string_tv), new TvFragment()));
        fragments.add(new FragmentHolder(ResourceHelper.getString(R.string.tv_string_settings), new SettingsFragment()));
        fragments.add(new FragmentHolder(ResourceHelper.getString(R.string.tv_string_search), new SearchFragment()));
    }

    @Override
    public boolean onBackPressed() {
        // Hands the key to the visible page, which must implement OnBackPressedListener; its
        // result is returned as is, true meaning the page used the press.
        boolean took = ((OnBackPressedListener) ((TvFragmentAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem()))
                .onBackPressed();
        return took;
    }

    public void updateNotificationsStatus() {
        getTvFragmentView().updateNotificationsStatus();
    }

    /**
     * This overload only logs the two states.
     */
    public void updateConnectionStatus(ReceiverState receiverState, MdsConnectionState mdsConnectionState) {
        Log.d(TAG, "updateConnectionStatus: receiverState: " +receiverState + " mdsConnectionState: " + mdsConnectionState);
    }

    public void updateConnectionStatus(Boolean isReceiverOnline, boolean isMdsOnline) {
        // Each cast matches the order set in initFragments; changing that order breaks these
        // calls.
        if (fragments.size() != 0) {
            ((StartFragment) fragments.get(0).getFragment()).updateSignalsStatus(isReceiverOnline, isMdsOnline);
            ((TvFragment) fragments.get(1).getFragment()).updateSignalsStatus(isReceiverOnline, isMdsOnline);
            ((SettingsFragment) fragments.get(2).getFragment()).updateSignalsStatus(isReceiverOnline, isMdsOnline);
            ((SearchFragment) fragments.get(3).getFragment()).updateSignalsStatus(isReceiverOnline, isMdsOnline);
        }
    }

    public void updatePopularRow() {
        if (fragments.size() != 0) {
            ((StartFragment) fragments.get(0).getFragment()).runPopularRowUpdate();
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }


    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Settings resets the TV page and hides the search keyboard, search resets itself, and
            // recommendations resets the TV page; selecting the TV page does nothing.
            switch (position) {
                case 2:
                    ((TvFragmentView) fragments.get(1).getFragment()).moveToInitialPosition();
                    ((SearchFragment) fragments.get(3).getFragment()).hideKeyboard();
                    break;
                case 3:
                    ((SearchFragment) fragments.get(3).getFragment()).moveToInitialPosition();
                    break;
                case 0:
                    ((TvFragmentView) fragments.get(1).getFragment()).moveToInitialPosition();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public TvFragmentView getTvFragmentView() {
        // Index 1 is the TvFragment created in initFragments; the adapter returns that same
        // instance.
        return (TvFragmentView) ((TvFragmentAdapter) viewPager.getAdapter()).getItem(1);
    }

    public StartFragment getStartFragment() {
        return (StartFragment) fragments.get(0).getFragment();
    }

    /**
     * Hands out the fragments already in the list rather than creating new ones, so getItem
     * returns the same objects the update methods use.
     */
    private class TvFragmentAdapter extends FragmentStatePagerAdapter {

        private final List<FragmentHolder> fragmentHolders;

        TvFragmentAdapter(FragmentManager fm, List<FragmentHolder> fragments) {
            super(fm);
            this.fragmentHolders = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentHolders.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentHolders.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return fragmentHolders.size();
        }
    }

    private class FragmentHolder {
        final String title;
        final Fragment fragment;

        FragmentHolder(String title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        /**
         * Untitled holder; getPageTitle returns null for it.
         */
        public FragmentHolder(Fragment fragment) {
            this.title = null;
            this.fragment = fragment;
        }

        public String getTitle() {
            return title;
        }

        public Fragment getFragment() {
            return fragment;
        }

    }

    public void updateViewPagerVisibility(int visibility) {
        getViewPager().setVisibility(visibility);
    }

    public void openTab(int position) {
        // Scrolls with animation; the page listener then runs its per-page resets.
        getViewPager().setCurrentItem(position, true);
    }
}
