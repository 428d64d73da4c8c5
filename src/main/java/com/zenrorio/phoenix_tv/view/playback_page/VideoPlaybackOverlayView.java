/*
 * Declares the overlay operations a presenter can drive on the playback screen: the controls and
 * program rows, the video path, the time headers, progress updates and a callback for when the
 * video is ready.
 */
package com.zenrorio.phoenix_tv.view.playback_page;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.PlaybackControlsRow;

import com.arellomobile.mvp.MvpView;

import java.util.ArrayList;

public interface VideoPlaybackOverlayView extends MvpView{
    public void setPlaybackControlsRow(PlaybackControlsRow mPlaybackControlsRow);
    public void setProgramRows(ListRow listRow);
    public void setVideoPath(String videoPath);
    public void onVideoPrepared();
    public void setCurrentVideoTimeProgress();
    public void setTimeHeaders(ArrayList timeHeaders);
}
