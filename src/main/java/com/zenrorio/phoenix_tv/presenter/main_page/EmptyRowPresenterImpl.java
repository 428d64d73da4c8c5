/*
 * Shows a text-only row: each item is a String written into the tv_empty_row TextView of a
 * PopularRowView, and unbinding releases nothing.
 */
package com.zenrorio.phoenix_tv.presenter.main_page;

import androidx.leanback.widget.Presenter;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrorio.phoenix_tv.view.main_page.PopularRowView;
import com.zenrorio.smotritv.R;

public class EmptyRowPresenterImpl extends Presenter {
    public static final String TAG = EmptyRowPresenterImpl.class.getSimpleName();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(new PopularRowView(parent.getContext()));
    }

    /**
     * The item must be a String, or the cast fails.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view.findViewById(R.id.tv_empty_row)).setText((String) item);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
