/*
 * Supplies the overlay presenter's view state; each getViewState call creates a new
 * VideoPlaybackOverlayView$$State, which Moxy uses to record view commands and replay them to
 * attached views.
 */
package com.zenrorio.phoenix_tv.presenter.playback_page;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView$$State;

public class VideoPlaybackOverlayPresenterImpl$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new VideoPlaybackOverlayView$$State();
    }
}
