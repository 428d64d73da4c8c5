package com.zenrorio.phoenix_tv.view.main_page;

import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

public class EmptyListRow extends ListRow {

    public EmptyListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
