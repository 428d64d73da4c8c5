package com.zenrorio.phoenix_tv.view.main_page;

import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

public class BannerListRow extends ListRow {

    BannerListRow(ObjectAdapter adapter) {
        super(adapter);
    }

}
