/*
 * Gives presenters the playback timeline update and access to the grid and the overlay's control
 * views.
 */
package com.zenrorio.phoenix_tv.view.playback_page;

import androidx.leanback.widget.VerticalGridView;
import android.view.View;

public interface PlaybackView {

    void notifyPlaybackRowChanged(int position);
    View getControlRowView();
    View getBottomContorlView();
    View getTopContorlView();
    VerticalGridView getVerticalGridView();

}
