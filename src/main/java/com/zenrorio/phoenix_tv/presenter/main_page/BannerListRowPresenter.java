package com.zenrorio.phoenix_tv.presenter.main_page;

/**
 * Single-method contract for selecting the item at a given row position.
 */
interface BannerListRowPresenter {
    void setSelect(int position);
}
