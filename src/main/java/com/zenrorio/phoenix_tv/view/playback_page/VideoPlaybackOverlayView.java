package com.zenrorio.phoenix_tv.view.playback_page;

import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.PlaybackControlsRow;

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
