/*
 * Leanback list row type that marks a row of banners and can only be built within this package.
 */
package com.zenrorio.phoenix_tv.view.main_page;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class BannerListRow extends ListRow {

    BannerListRow(ObjectAdapter adapter) {
        super(adapter);
    }

}
