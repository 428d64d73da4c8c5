package com.zenrorio.phoenix_tv.presenter.playback_page;

import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Presents the control bar of the playback row from a layout.
 * (Leanback's own ControlBarPresenter is package-private, so the playback page has its own.)
 */
class ControlBarPresenter extends Presenter {

    private final int layoutResourceId;

    ControlBarPresenter(int layoutResourceId) {
        this.layoutResourceId = layoutResourceId;
    }

    int getLayoutResourceId() {
        return layoutResourceId;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false));
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    static class ViewHolder extends Presenter.ViewHolder {
        ViewHolder(View rootView) {
            super(rootView);
        }
    }
}
