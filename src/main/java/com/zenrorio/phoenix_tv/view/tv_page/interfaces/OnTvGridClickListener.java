/*
 * Callback for a click in one TvGridClass section, passing the clicked item as an untyped object.
 */
package com.zenrorio.phoenix_tv.view.tv_page.interfaces;

public interface OnTvGridClickListener {

    void onClick(TvGridClass tvGridClass, Object obj);
}
