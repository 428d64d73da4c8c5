/*
 * Records every LeanbackMainActivityView call as a command object and forwards it to each attached
 * view, so a view that attaches later can be brought to the same state. Each interface method
 * builds its command and hands it to mViewCommands.beforeApply, which under AddToEndStrategy
 * appends it to the queue. It then calls the same method on every view in mViews and finally calls
 * afterApply. When no view is attached the method returns right after beforeApply, and the queued
 * command reaches views later through its apply method. Every command here uses AddToEndStrategy,
 * so queued commands pile up in call order instead of replacing earlier ones.
 */
package com.zenrorio.phoenix_tv;

import android.app.Fragment;
import android.view.View;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;

/**
 * Inherits mViews, the attached views, and mViewCommands, the command queue, from MvpViewState;
 * every method below follows the same queue, dispatch and acknowledge sequence.
 */
public class LeanbackMainActivityView$$State extends MvpViewState<LeanbackMainActivityView> implements LeanbackMainActivityView {

    @Override
    public void setTvFragmentContainer() {
        SetTvFragmentContainerCommand setTvFragmentContainerCommand = new SetTvFragmentContainerCommand();
        // The command is queued before the empty check so a call made while no view is attached is
        // still kept; moving beforeApply below the return would lose such calls.
        mViewCommands.beforeApply(setTvFragmentContainerCommand);

        // Returning here skips afterApply, but the command stays in the queue from beforeApply and
        // is replayed on attach.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        // Direct calls reach only the views attached right now; views that attach afterwards
        // receive the same call through the command's apply.
        for (LeanbackMainActivityView view : mViews) {
            view.setTvFragmentContainer();
        }

        // afterApply lets the strategy act once dispatch is done; with AddToEndStrategy the
        // command stays queued.
        mViewCommands.afterApply(setTvFragmentContainerCommand);
    }

    /**
     * Replayable form of setTvFragmentContainer; the string is the command's tag and the strategy
     * class decides how it sits in the queue.
     */
    public class SetTvFragmentContainerCommand extends ViewCommand<LeanbackMainActivityView> {
        SetTvFragmentContainerCommand() {
            super("setTvFragmentContainer", AddToEndStrategy.class);
        }

        @Override
        public void apply(LeanbackMainActivityView mvpView) {
            mvpView.setTvFragmentContainer();
        }
    }


    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand showProgressDialogCommand = new ShowProgressDialogCommand();
        mViewCommands.beforeApply(showProgressDialogCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (LeanbackMainActivityView view : mViews) {
            view.showProgressDialog();
        }

        mViewCommands.afterApply(showProgressDialogCommand);
    }

    public class ShowProgressDialogCommand extends ViewCommand<LeanbackMainActivityView> {
        ShowProgressDialogCommand() {
            super("showProgressDialog", AddToEndStrategy.class);
        }

        @Override
        public void apply(LeanbackMainActivityView mvpView) {
            mvpView.showProgressDialog();
        }
    }


    @Override
    public void stopProgressDialog() {
        StopProgressDialogCommand stopProgressDialogCommand = new StopProgressDialogCommand();
        mViewCommands.beforeApply(stopProgressDialogCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (LeanbackMainActivityView view : mViews) {
            view.stopProgressDialog();
        }

        mViewCommands.afterApply(stopProgressDialogCommand);
    }

    public class StopProgressDialogCommand extends ViewCommand<LeanbackMainActivityView> {
        StopProgressDialogCommand() {
            super("stopProgressDialog", AddToEndStrategy.class);
        }

        @Override
        public void apply(LeanbackMainActivityView mvpView) {
            mvpView.stopProgressDialog();
        }
    }


    @Override
    public void startVideoPlaybackFragment(Channel channel) {
        // The Channel is captured in the command at call time, so a replay passes the same
        // reference rather than looking it up again.
        StartVideoPlaybackFragmentCommand startVideoPlaybackFragmentCommand = new StartVideoPlaybackFragmentCommand(channel);
        mViewCommands.beforeApply(startVideoPlaybackFragmentCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (LeanbackMainActivityView view : mViews) {
            view.startVideoPlaybackFragment(channel);
        }

        mViewCommands.afterApply(startVideoPlaybackFragmentCommand);
    }

    public class StartVideoPlaybackFragmentCommand extends ViewCommand<LeanbackMainActivityView> {
        /**
         * Kept for as long as the command stays in the queue.
         */
        public final Channel channel;

        StartVideoPlaybackFragmentCommand(Channel channel) {
            super("startVideoPlaybackFragment", AddToEndStrategy.class);
            this.channel = channel;
        }

        @Override
        public void apply(LeanbackMainActivityView mvpView) {
            mvpView.startVideoPlaybackFragment(channel);
        }
    }


    @Override
    public void startVideoPlaybackFragment(EpgEvent epgEvent) {
        // The 1 and 2 suffixes only tell the overloads' command classes apart; all three share the
        // tag startVideoPlaybackFragment.
        StartVideoPlaybackFragment1Command startVideoPlaybackFragment1Command = new StartVideoPlaybackFragment1Command(epgEvent);
        mViewCommands.beforeApply(startVideoPlaybackFragment1Command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (LeanbackMainActivityView view : mViews) {
            view.startVideoPlaybackFragment(epgEvent);
        }

        mViewCommands.afterApply(startVideoPlaybackFragment1Command);
    }

    public class StartVideoPlaybackFragment1Command extends ViewCommand<LeanbackMainActivityView> {
        public final EpgEvent epgEvent;

        StartVideoPlaybackFragment1Command(EpgEvent epgEvent) {
            // Shares its tag with the Channel overload; AddToEndStrategy appends every command
            // whatever its tag, so none replaces another.
            super("startVideoPlaybackFragment", AddToEndStrategy.class);
            this.epgEvent = epgEvent;
        }

        @Override
        public void apply(LeanbackMainActivityView mvpView) {
            mvpView.startVideoPlaybackFragment(epgEvent);
        }
    }


    @Override
    public void startVideoPlaybackFragment(EpgEvent epgEvent, String recomendCategoryKey) {
        StartVideoPlaybackFragment2Command startVideoPlaybackFragment2Command = new StartVideoPlaybackFragment2Command(epgEvent, recomendCategoryKey);
        mViewCommands.beforeApply(startVideoPlaybackFragment2Command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (LeanbackMainActivityView view : mViews) {
            view.startVideoPlaybackFragment(epgEvent, recomendCategoryKey);
        }

        mViewCommands.afterApply(startVideoPlaybackFragment2Command);
    }

    public class StartVideoPlaybackFragment2Command extends ViewCommand<LeanbackMainActivityView> {
        public final EpgEvent epgEvent;
        /**
         * Stored exactly as passed, null included, and handed back unchanged on replay.
         */
        public final String recomendCategoryKey;

        StartVideoPlaybackFragment2Command(EpgEvent epgEvent, String recomendCategoryKey) {
            super("startVideoPlaybackFragment", AddToEndStrategy.class);
            this.epgEvent = epgEvent;
            this.recomendCategoryKey = recomendCategoryKey;
        }

        @Override
        public void apply(LeanbackMainActivityView mvpView) {
            mvpView.startVideoPlaybackFragment(epgEvent, recomendCategoryKey);
        }
    }


    @Override
    public void fadeCategory(boolean isFade) {
        // Each call is queued separately: fadeCategory(true) then fadeCategory(false) while
        // detached gives a later view both calls in that order, ending unfaded.
        FadeCategoryCommand fadeCategoryCommand = new FadeCategoryCommand(isFade);
        mViewCommands.beforeApply(fadeCategoryCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (LeanbackMainActivityView view : mViews) {
            view.fadeCategory(isFade);
        }

        mViewCommands.afterApply(fadeCategoryCommand);
    }

    public class FadeCategoryCommand extends ViewCommand<LeanbackMainActivityView> {
        public final boolean isFade;

        FadeCategoryCommand(boolean isFade) {
            super("fadeCategory", AddToEndStrategy.class);
            this.isFade = isFade;
        }

        @Override
        public void apply(LeanbackMainActivityView mvpView) {
            mvpView.fadeCategory(isFade);
        }
    }


    @Override
    public void showContentCard(Fragment hide, EpgEvent epgEvent) {
        ShowContentCardCommand showContentCardCommand = new ShowContentCardCommand(hide, epgEvent);
        mViewCommands.beforeApply(showContentCardCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (LeanbackMainActivityView view : mViews) {
            view.showContentCard(hide, epgEvent);
        }

        mViewCommands.afterApply(showContentCardCommand);
    }

    public class ShowContentCardCommand extends ViewCommand<LeanbackMainActivityView> {
        /**
         * The command holds this Fragment reference for as long as it stays in the queue.
         */
        public final Fragment hide;
        public final EpgEvent epgEvent;

        ShowContentCardCommand(Fragment hide, EpgEvent epgEvent) {
            super("showContentCard", AddToEndStrategy.class);
            this.hide = hide;
            this.epgEvent = epgEvent;
        }

        @Override
        public void apply(LeanbackMainActivityView mvpView) {
            mvpView.showContentCard(hide, epgEvent);
        }
    }


    @Override
    public void showContentCard(Fragment tvFragment, EpgEvent epgEvent, View itemContainer) {
        ShowContentCard1Command showContentCard1Command = new ShowContentCard1Command(tvFragment, epgEvent, itemContainer);
        mViewCommands.beforeApply(showContentCard1Command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (LeanbackMainActivityView view : mViews) {
            view.showContentCard(tvFragment, epgEvent, itemContainer);
        }

        mViewCommands.afterApply(showContentCard1Command);
    }

    public class ShowContentCard1Command extends ViewCommand<LeanbackMainActivityView> {
        public final Fragment tvFragment;
        public final EpgEvent epgEvent;
        /**
         * Like the fragment, this View stays referenced by the queued command until the queue
         * drops it.
         */
        public final View itemContainer;

        ShowContentCard1Command(Fragment tvFragment, EpgEvent epgEvent, View itemContainer) {
            // Same tag as the two-argument showContentCard command, but a separate class so replay
            // calls the three-argument overload.
            super("showContentCard", AddToEndStrategy.class);
            this.tvFragment = tvFragment;
            this.epgEvent = epgEvent;
            this.itemContainer = itemContainer;
        }

        @Override
        public void apply(LeanbackMainActivityView mvpView) {
            mvpView.showContentCard(tvFragment, epgEvent, itemContainer);
        }
    }


    @Override
    public void onNotification(LeanbackMainActivity.notificationType type) {
        // The notification type value is captured so replay repeats the same notification.
        OnNotificationCommand onNotificationCommand = new OnNotificationCommand(type);
        mViewCommands.beforeApply(onNotificationCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (LeanbackMainActivityView view : mViews) {
            view.onNotification(type);
        }

        mViewCommands.afterApply(onNotificationCommand);
    }

    public class OnNotificationCommand extends ViewCommand<LeanbackMainActivityView> {
        public final LeanbackMainActivity.notificationType type;

        OnNotificationCommand(LeanbackMainActivity.notificationType type) {
            super("onNotification", AddToEndStrategy.class);
            this.type = type;
        }

        @Override
        public void apply(LeanbackMainActivityView mvpView) {
            mvpView.onNotification(type);
        }
    }
}
