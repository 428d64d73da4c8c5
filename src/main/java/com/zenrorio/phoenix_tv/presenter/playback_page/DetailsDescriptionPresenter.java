/*
 * Inflates the playback details layout for the controls row and caches references to its program
 * title, start and end time, countdown timer and source image views in a private holder built for
 * each inflated view.
 */
package com.zenrorio.phoenix_tv.presenter.playback_page;

import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrorio.smotritv.R;

/**
 * Inflates the program details view shown in the playback controls row.
 */
public class DetailsDescriptionPresenter extends Presenter {
    /**
     * Looks up each view by id once, at construction; an id absent from the inflated layout leaves
     * that field null.
     */
    private class ViewHolder extends Presenter.ViewHolder {

        TextView fromTime;
        TextView toTime;
        TextView title;
        TextView timerBefore;
        ImageView imageSource;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_program_title);
            fromTime = (TextView) view.findViewById(R.id.tv_from_time);
            toTime = (TextView) view.findViewById(R.id.tv_to_time);
            timerBefore = (TextView) view.findViewById(R.id.tv_playback_timer_before);
            imageSource = (ImageView) view.findViewById(R.id.iv_stream_source);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing the parent with attachToRoot false lets the root's layout params resolve against
        // the parent while leaving attachment to the caller.
        View view = inflater.inflate(R.layout.playback_video_details, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder vh) {
    }
}
