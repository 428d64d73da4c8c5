/*
 * Declares the calls a presenter makes on the start screen: installing the main adapter, filling
 * the recommendation, banner and popular rows with an adapter each, toggling a progress dialog and
 * refreshing rows and the grid. Extending MvpView lets StartFragmentView$$State queue and replay
 * these calls.
 */
package com.zenrorio.phoenix_tv.view.main_page.interfaces;

import com.arellomobile.mvp.MvpView;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix_tv.view.main_page.BannerObject;
import com.zenrorio.phoenix_tv.view.main_page.MainArrayObjectAdapter;

import java.util.List;

public interface StartFragmentView extends MvpView {
    void setMainAdapter(MainArrayObjectAdapter mAdapter);

    void setRecommendationRow(List<Channel> mChannels, MainArrayObjectAdapter mListRowAdapter);

    void showProgressDialog();

    void hideProgressDialog();

    void setBanners(List<BannerObject> banners, MainArrayObjectAdapter arrayObjectAdapter);

    void setPopularRow(List<Channel> popularList, MainArrayObjectAdapter arrayObjectAdapter);

    void updateProgramRows();

    void updateBannerRow();

    void updateVerticalGrid();
}
