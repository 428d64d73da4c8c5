/*
 * Exposes the horizontal grid of a banner row to callers.
 */
package com.zenrorio.phoenix_tv.view.main_page.interfaces;

import androidx.leanback.widget.HorizontalGridView;

public interface BannerListRowView {
    HorizontalGridView getGridView();
}
