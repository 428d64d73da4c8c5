/*
 * Focus-change callback for a TvGridClass section, with or without extra untyped parameters.
 */
package com.zenrorio.phoenix_tv.view.tv_page.interfaces;

public interface OnTvGridFocusChangeListener {
    void onFocusChange(TvGridClass tvGridClass, Object... params);
    void onFocusChange(TvGridClass tvGridClass);
}
