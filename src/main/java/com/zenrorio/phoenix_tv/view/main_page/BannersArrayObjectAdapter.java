/*
 * Array adapter that looks endless: size reports Integer.MAX_VALUE, get wraps the position onto
 * the stored items, and getRealSize gives their true count.
 */
package com.zenrorio.phoenix_tv.view.main_page;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

public class BannersArrayObjectAdapter extends ArrayObjectAdapter {
    public BannersArrayObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    public int getRealSize() {
        return unmodifiableList().size();
    }

    @Override
    public int size() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object get(int position) {
        // With 3 items, position 7 gives 7 % 3 = 1, the second item; with no items the modulo
        // throws ArithmeticException.
        return unmodifiableList().get(position % unmodifiableList().size());
    }
}
