/*
 * Adds no behaviour to ListRow. Its separate class lets the ClassPresenterSelector in
 * SearchFragment give channel rows their own presenter instead of the one used for plain ListRow.
 */
package com.zenrorio.phoenix_tv.view.search_page;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class ChannelListRow extends ListRow {
    public ChannelListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }

    public ChannelListRow(long id, HeaderItem header, ObjectAdapter adapter) {
        super(id, header, adapter);
    }

    public ChannelListRow(ObjectAdapter adapter) {
        super(adapter);
    }
}
