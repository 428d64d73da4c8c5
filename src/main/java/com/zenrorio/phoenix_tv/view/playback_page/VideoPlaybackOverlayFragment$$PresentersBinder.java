/*
 * Binds VideoPlaybackOverlayFragment's injected presenter for the com.arellomobile.mvp library.
 * getPresenterFields returns one field description, whose providePresenter asks the fragment's
 * createPresenter and whose bind stores the result in the fragment's videoPlaybackOverlayPresenter
 * field.
 */
package com.zenrorio.phoenix_tv.view.playback_page;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zenrorio.phoenix_tv.presenter.playback_page.VideoPlaybackOverlayPresenterImpl;

import java.util.ArrayList;
import java.util.List;

public class VideoPlaybackOverlayFragment$$PresentersBinder extends PresenterBinder<VideoPlaybackOverlayFragment> {

    @Override
    public List<PresenterField<VideoPlaybackOverlayFragment>> getPresenterFields() {
        List<PresenterField<VideoPlaybackOverlayFragment>> presenters = new ArrayList<>();

        presenters.add(new videoPlaybackOverlayPresenterBinder());
        return presenters;
    }

    public class videoPlaybackOverlayPresenterBinder extends PresenterField<VideoPlaybackOverlayFragment> {
        public videoPlaybackOverlayPresenterBinder() {
            // Names the target field, marks the presenter as LOCAL to this view, passes a null tag
            // and gives VideoPlaybackOverlayPresenterImpl as the presenter class.
            super("videoPlaybackOverlayPresenter", PresenterType.LOCAL, null, VideoPlaybackOverlayPresenterImpl.class);
        }

        @Override
        public void bind(VideoPlaybackOverlayFragment target, MvpPresenter presenter) {
            // The presenter must be a VideoPlaybackOverlayPresenterImpl, or this cast throws.
            target.videoPlaybackOverlayPresenter = (VideoPlaybackOverlayPresenterImpl) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(VideoPlaybackOverlayFragment delegated) {
            return delegated.createPresenter();
        }
    }
}
