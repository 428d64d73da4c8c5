/*
 * Records each call on the playback overlay view as a command object and forwards it to every
 * attached view. Each interface method builds its command and hands it to the shared command queue
 * through beforeApply, then calls the same method on each view in mViews and finishes with
 * afterApply. Every command uses AddToEndStrategy, so each call is appended to the queue rather
 * than replacing an earlier one. Views that attach later get the queued commands replayed in order
 * through each command's apply method, so they reach the same state as views that were present.
 */
package com.zenrorio.phoenix_tv.view.playback_page;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.PlaybackControlsRow;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

import java.util.ArrayList;

/**
 * Stands in for the real view, so callers can call it whether or not a view is attached.
 */
public class VideoPlaybackOverlayView$$State extends MvpViewState<com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView> implements com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView
{
    /**
     * Queues the controls row and passes it to every attached view.
     */
    @Override
    public void setPlaybackControlsRow(PlaybackControlsRow mPlaybackControlsRow) {
        com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView$$State.SetPlaybackControlsRowCommand setPlaybackControlsRowCommand = new com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView$$State.SetPlaybackControlsRowCommand(mPlaybackControlsRow);
        // beforeApply must run before the early return so the command is queued even when no view
        // is attached and can be replayed later.
        mViewCommands.beforeApply(setPlaybackControlsRowCommand);

        // With no attached views nothing is delivered now, and afterApply is skipped.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        // mViews may hold several views, and each one gets the same row object.
        for(com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView view : mViews) {
            view.setPlaybackControlsRow(mPlaybackControlsRow);
        }

        // Runs only after the command has reached the attached views, keeping the queue in step
        // with what they have seen.
        mViewCommands.afterApply(setPlaybackControlsRowCommand);
    }

    /**
     * Same queue-then-deliver sequence as setPlaybackControlsRow, carrying the program row.
     */
    @Override
    public void setProgramRows(ListRow listRow) {
        com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView$$State.SetProgramRowsCommand setProgramRowsCommand = new com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView$$State.SetProgramRowsCommand(listRow);
        mViewCommands.beforeApply(setProgramRowsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView view : mViews) {
            view.setProgramRows(listRow);
        }

        mViewCommands.afterApply(setProgramRowsCommand);
    }

    /**
     * The path string is stored unchanged in the command, so a view attached later receives the
     * same value.
     */
    @Override
    public void setVideoPath(String videoPath) {
        com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView$$State.SetVideoPathCommand setVideoPathCommand = new com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView$$State.SetVideoPathCommand(videoPath);
        mViewCommands.beforeApply(setVideoPathCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView view : mViews) {
            view.setVideoPath(videoPath);
        }

        mViewCommands.afterApply(setVideoPathCommand);
    }

    /**
     * Takes no argument, yet each call is still appended as its own command, so three calls made
     * while detached replay as three onVideoPrepared calls.
     */
    @Override
    public void onVideoPrepared() {
        com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView$$State.OnVideoPreparedCommand onVideoPreparedCommand = new com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView$$State.OnVideoPreparedCommand();
        mViewCommands.beforeApply(onVideoPreparedCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView view : mViews) {
            view.onVideoPrepared();
        }

        mViewCommands.afterApply(onVideoPreparedCommand);
    }

    /**
     * Each call adds one entry to the queue, just as onVideoPrepared does.
     */
    @Override
    public void setCurrentVideoTimeProgress() {
        com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView$$State.SetCurrentVideoTimeProgressCommand setCurrentVideoTimeProgressCommand = new com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView$$State.SetCurrentVideoTimeProgressCommand();
        mViewCommands.beforeApply(setCurrentVideoTimeProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView view : mViews) {
            view.setCurrentVideoTimeProgress();
        }

        mViewCommands.afterApply(setCurrentVideoTimeProgressCommand);
    }

    /**
     * The raw ArrayList reference is held by the command, so later changes to that list are what a
     * replaying view sees.
     */
    @Override
    public void setTimeHeaders(ArrayList timeHeaders) {
        com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView$$State.SetTimeHeadersCommand setTimeHeadersCommand = new com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView$$State.SetTimeHeadersCommand(timeHeaders);
        mViewCommands.beforeApply(setTimeHeadersCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView view : mViews) {
            view.setTimeHeaders(timeHeaders);
        }

        mViewCommands.afterApply(setTimeHeadersCommand);
    }

    /**
     * Holds one controls row so the call can be replayed on a view that attaches later.
     */
    public class SetPlaybackControlsRowCommand extends ViewCommand<com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView>
    {
        public final PlaybackControlsRow controlsRow;

        SetPlaybackControlsRowCommand(PlaybackControlsRow mPlaybackControlsRow)
        {
            // The string is the command's tag and AddToEndStrategy decides how the queue treats
            // it, here by appending.
            super("setPlaybackControlsRow", AddToEndStrategy.class);

            this.controlsRow = mPlaybackControlsRow;
        }

        /**
         * Replays the call with the row captured at construction.
         */
        @Override
        public void apply(com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView mvpView) {
            mvpView.setPlaybackControlsRow(controlsRow);
        }
    }

    public class SetProgramRowsCommand extends ViewCommand<com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView>
    {
        public final ListRow listRow;

        SetProgramRowsCommand(ListRow listRow)
        {
            super("setProgramRows", AddToEndStrategy.class);

            this.listRow = listRow;
        }

        @Override
        public void apply(com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView mvpView) {
            mvpView.setProgramRows(listRow);
        }
    }

    public class SetVideoPathCommand extends ViewCommand<com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView>
    {
        public final String videoPath;

        SetVideoPathCommand(String videoPath)
        {
            super("setVideoPath", AddToEndStrategy.class);

            this.videoPath = videoPath;
        }

        @Override
        public void apply(com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView mvpView) {
            mvpView.setVideoPath(videoPath);
        }
    }

    /**
     * Carries no data, so replaying it only repeats the callback.
     */
    public class OnVideoPreparedCommand extends ViewCommand<com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView>
    {
        OnVideoPreparedCommand()
        {
            super("onVideoPrepared", AddToEndStrategy.class);
        }

        @Override
        public void apply(com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView mvpView) {
            mvpView.onVideoPrepared();
        }
    }

    public class SetCurrentVideoTimeProgressCommand extends ViewCommand<com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView>
    {
        SetCurrentVideoTimeProgressCommand()
        {
            super("setCurrentVideoTimeProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView mvpView) {
            mvpView.setCurrentVideoTimeProgress();
        }
    }

    /**
     * Keeps the list reference from setTimeHeaders for replay.
     */
    public class SetTimeHeadersCommand extends ViewCommand<com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView>
    {
        public final ArrayList timeHeaders;

        SetTimeHeadersCommand(ArrayList timeHeaders)
        {
            super("setTimeHeaders", AddToEndStrategy.class);

            this.timeHeaders = timeHeaders;
        }

        @Override
        public void apply(com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView mvpView) {
            mvpView.setTimeHeaders(timeHeaders);
        }
    }
}
