package com.zenrorio.phoenix_tv.view.main_page;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zenrorio.smotritv.R;

/* A row's place holder: the text shown while a row (popular, recommendation) has no channels. */
public class PopularRowView extends FrameLayout {

    public PopularRowView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.popular_row_view, this);
    }
}
