/*
 * Leanback object adapter backed by its own list, offering appends and in-place replacement, each
 * of which notifies observers.
 */
package com.zenrorio.phoenix_tv.view.main_page;

import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PresenterSelector;

import java.util.ArrayList;

public class MainArrayObjectAdapter extends ObjectAdapter {
    public static final String TAG = MainArrayObjectAdapter.class.getSimpleName();

    private ArrayList<Object> items = new ArrayList<>();

    public MainArrayObjectAdapter(PresenterSelector presenter) {
        super(presenter);
    }


    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public void add(Object object) {
        items.add(object);
        // Appending notifies a general change, so observers refresh everything.
        notifyChanged();
    }

    public void add(int position, Object object) {
        // A position equal to size appends and any other position replaces: with size 3, add(3, x)
        // appends and add(1, x) swaps the item at 1. A position past size throws from remove.
        if (size() == position) {
            add(object);
        } else {
            items.remove(position);
            items.add(position, object);
            notifyItemRangeChanged(position, 1);
        }
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object get(int position) {
        return items.get(position);
    }
}
