/*
 * Inflates the layout whose id was given at construction, read back through getLayoutResourceId,
 * and wraps it in a local holder subclass. The most recent holder is kept in a field, so each new
 * inflation replaces the previous reference.
 */
package com.zenrorio.phoenix_tv.presenter.playback_page;

import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class MPlaybackControlsPresenter extends ControlBarPresenter {

    private ControlBarPresenter.ViewHolder viewHolder;

    MPlaybackControlsPresenter(int layoutResourceId) {
        super(layoutResourceId);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutResourceId(), parent, false);
        viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    class ViewHolder extends ControlBarPresenter.ViewHolder {

        public ViewHolder(View rootView) {
            super(rootView);
        }
    }
}
