/*
 * List row type with a header and an adapter that adds nothing to ListRow beyond its own class.
 */
package com.zenrorio.phoenix_tv.view.main_page;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class EmptyListRow extends ListRow {

    public EmptyListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
