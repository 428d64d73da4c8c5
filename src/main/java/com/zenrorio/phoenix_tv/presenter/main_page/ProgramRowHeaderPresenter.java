/*
 * Renders row headers from the program_row_header layout by writing the row's header name into its
 * header TextView. An optional top margin set through setTopPadding is applied to holders created
 * after the call.
 */
package com.zenrorio.phoenix_tv.presenter.main_page;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrorio.smotritv.R;

public class ProgramRowHeaderPresenter extends RowHeaderPresenter {

    /**
     * -1 means keep the layout's own top margin.
     */
    private int topPadding = -1;

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.program_row_header, parent, false);
        // Applied only when a holder is created, so existing holders keep their earlier margin.
        if (topPadding != -1) {
            ((ViewGroup.MarginLayoutParams) inflate.findViewById(R.id.header).getLayoutParams()).topMargin = topPadding;
        }
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // A null item or a row without a header item leaves the text untouched.
        HeaderItem headerItem = item == null ? null : ((Row) item).getHeaderItem();
        RowHeaderPresenter.ViewHolder vh = (RowHeaderPresenter.ViewHolder) viewHolder;
        if (headerItem != null) {
            ((TextView) vh.view.findViewById(R.id.header)).setText(headerItem.getName());
        }
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }
}
