/*
 * Presents a playback row. Creating the row reads dimension and animation resources, inflates a
 * layout and builds a holder that docks the description presenter's view inside a frame. Binding
 * casts the item to PlaybackControlsRow, remembers it, sets the channel image when present, binds
 * the description, and maps total, current and buffered times onto the progress bar. The public
 * setters and getter act on the most recently created holder and the last bound row, so a row must
 * be created and bound before they are called.
 */
package com.zenrorio.phoenix_tv.presenter.playback_page;

import android.content.Context;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrorio.smotritv.R;

/**
 * Shows the channel image, the program description and the playback progress bar.
 */
public class MPlaybackControlsRowPresenter extends RowPresenter {

    private final Presenter mDescriptionPresenter;

    private int channelImageviewWidth;
    private int playbackAlphaAnimationDuration;
    private int playbackScaleAnimationDuration;

    private float viewAlphaNotFocused;
    private PlaybackControlsRow playbackControlsRow;

    MPlaybackControlsRowPresenter.ViewHolder viewHolder;

    /**
     * With no header presenter the row gets no header view, and disabling the select effect leaves
     * it unchanged on selection.
     */
    public MPlaybackControlsRowPresenter(Presenter descriptionPresenter) {
        setHeaderPresenter(null);
        setSelectEffectEnabled(false);
        mDescriptionPresenter = descriptionPresenter;
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // Resources are read before the holder is built because the image width loaded here is
        // applied to the new holder's image view right below.
        initDimens(parent.getContext());
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.playback_fragment_playback_controls_row, parent, false);

        viewHolder = new MPlaybackControlsRowPresenter.ViewHolder(v, mDescriptionPresenter);
        viewHolder.imageView.getLayoutParams().width = channelImageviewWidth;
        return viewHolder;
    }

    /**
     * Reads the image width in pixels, the scale duration as an integer and the unfocused alpha as
     * a float kept in a dimen resource; getValue with resolveRefs true follows resource references
     * to the final value.
     */
    private void initDimens(Context context) {
        channelImageviewWidth = context.getResources().getDimensionPixelSize(R.dimen.playback_controls_image_width);

        playbackScaleAnimationDuration = context.getResources().getInteger(R.integer.playback_scale_animation_duration);

        TypedValue typedValue = new TypedValue();
        context.getResources().getValue(R.dimen.playback_alpha_animation_alpha, typedValue, true);
        viewAlphaNotFocused = typedValue.getFloat();

    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        updateView((PlaybackControlsRow) item);
    }

    private void updateView(PlaybackControlsRow item) {
        // Stored so setTimelineProgress can later change the current time and redraw; a null
        // drawable below leaves any previously set image in place.
        playbackControlsRow = item;

        if (playbackControlsRow.getImageDrawable() != null)
            viewHolder.imageView.setImageDrawable(playbackControlsRow.getImageDrawable());

        // The description holder is null only when the constructor received a null presenter.
        if (viewHolder.mDescriptionPresenterViewHolder != null)
            mDescriptionPresenter.onBindViewHolder(viewHolder.mDescriptionPresenterViewHolder, playbackControlsRow.getItem());

        setTimeline(playbackControlsRow.getTotalTime(),
                playbackControlsRow.getCurrentTime(),
                playbackControlsRow.getBufferedProgress());

        viewHolder.view.invalidate();
    }

    /**
     * Values go to the bar unchanged, e.g. total 60000, current 15000 and buffered 30000 fill the
     * bar to a quarter with the buffered part reaching halfway.
     */
    private void setTimeline(int totalTime, int currentTime, int bufferedTime) {
        viewHolder.progressBar.setMax(totalTime);
        viewHolder.progressBar.setProgress(currentTime);
        viewHolder.progressBar.setSecondaryProgress(bufferedTime);
    }

    public void setChannelName(String text) {
        viewHolder.channelName.setText(text);
    }

    /**
     * Changes the stored row's current time and reruns the whole bind, which also rebinds the
     * description and image; it depends on a row having been bound earlier.
     */
    public void setTimelineProgress(int progress) {
        playbackControlsRow.setCurrentTime(progress);
        updateView(playbackControlsRow);
    }

    /**
     * Reads the bar rather than the row, so it returns the value the bar holds after its own range
     * clamping.
     */
    public int getTimlineProgress() {
        return viewHolder.progressBar.getProgress();
    }

    private class ViewHolder extends RowPresenter.ViewHolder {
        FrameLayout decription;
        ProgressBar progressBar;

        Presenter.ViewHolder mDescriptionPresenterViewHolder;
        ImageView imageView;
        TextView channelName;

        ViewHolder(View view, Presenter descriptionPresenter) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.playback_progress);
            imageView = (ImageView) view.findViewById(me.philio.pinentry.R.id.image);
            decription = (FrameLayout) view.findViewById(R.id.description_dock);
            channelName = (TextView) view.findViewById(R.id.name);

            // The description view is created with the dock frame as parent and then added to it;
            // a null presenter leaves the dock empty.
            mDescriptionPresenterViewHolder = descriptionPresenter == null ? null :
                    descriptionPresenter.onCreateViewHolder(decription);

            if (mDescriptionPresenterViewHolder != null)
                decription.addView(mDescriptionPresenterViewHolder.view);
        }
    }
}
