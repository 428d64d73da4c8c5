package com.zenrorio.phoenix_tv.view.playback_page;

import android.support.v17.leanback.widget.VerticalGridView;
import android.view.View;

public interface PlaybackView {

    void notifyPlaybackRowChanged(int position);
    View getControlRowView();
    View getBottomContorlView();
    View getTopContorlView();
    VerticalGridView getVerticalGridView();

}
