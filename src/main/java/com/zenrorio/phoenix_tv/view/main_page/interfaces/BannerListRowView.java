package com.zenrorio.phoenix_tv.view.main_page.interfaces;

import android.support.v17.leanback.widget.HorizontalGridView;

public interface BannerListRowView {
    HorizontalGridView getGridView();
}
