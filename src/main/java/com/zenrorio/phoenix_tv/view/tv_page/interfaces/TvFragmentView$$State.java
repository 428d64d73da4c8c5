/*
 * Records every TvFragmentView call as a Moxy view command and passes it on to whichever views are
 * attached. Each interface method builds a command object holding its arguments. It hands that
 * object to mViewCommands.beforeApply, where AddToEndStrategy appends it to the command queue,
 * then calls the same method on each view in mViews, then calls afterApply. When no view is
 * attached the method returns after queueing, so the call is not lost: Moxy replays the queued
 * commands through each command's apply method when a view attaches later. The nested command
 * classes exist only to carry arguments for that replay.
 */
package com.zenrorio.phoenix_tv.view.tv_page.interfaces;

import android.util.Pair;
import android.view.View;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;

import java.util.List;

/**
 * Implements TvFragmentView itself, so a presenter calls it exactly as it would call the fragment;
 * mViews and mViewCommands come from MvpViewState.
 */
public class TvFragmentView$$State extends MvpViewState<TvFragmentView> implements TvFragmentView {

    /**
     * Queues the channel-mode setup with all four values, then delivers it to each attached view;
     * the three alpha floats pass through unchanged and no range is checked here.
     */
    @Override
    public void initChannelMode(boolean isNotActive, float imageAlpha, float itemBackgroundAlpha, float selectedImageAlpha) {
        InitChannelModeCommand initChannelModeCommand = new InitChannelModeCommand(isNotActive, imageAlpha, itemBackgroundAlpha, selectedImageAlpha);
        // beforeApply has to run before the empty check, because it is the step that stores the
        // command; a call made while no view is attached still reaches the next view that
        // attaches.
        mViewCommands.beforeApply(initChannelModeCommand);

        // With no attached view the method stops here and afterApply is skipped; for
        // AddToEndStrategy that changes nothing, since its afterApply leaves the queue untouched.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        // Attached views receive the call directly with the live arguments, not through the
        // command's apply method, which is used only for replay.
        for (TvFragmentView view : mViews) {
            view.initChannelMode(isNotActive, imageAlpha, itemBackgroundAlpha, selectedImageAlpha);
        }

        // Gives the strategy its chance to trim the queue after delivery; AddToEndStrategy keeps
        // the command, so every later attach replays it again.
        mViewCommands.afterApply(initChannelModeCommand);
    }

    /**
     * Same queue-then-deliver sequence as initChannelMode, carrying only the isNotActive flag for
     * program mode.
     */
    @Override
    public void initProgramMode(boolean isNotActive) {
        InitProgramModeCommand initProgramModeCommand = new InitProgramModeCommand(isNotActive);
        mViewCommands.beforeApply(initProgramModeCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.initProgramMode(isNotActive);
        }

        mViewCommands.afterApply(initProgramModeCommand);
    }

    /**
     * The command keeps the caller's List object itself, not a copy, so whatever that list holds
     * at replay time is what a newly attached view receives.
     */
    @Override
    public void setCategories(List<Pair<String, String>> categories) {
        SetCategoriesCommand setCategoriesCommand = new SetCategoriesCommand(categories);
        mViewCommands.beforeApply(setCategoriesCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.setCategories(categories);
        }

        mViewCommands.afterApply(setCategoriesCommand);
    }

    /**
     * Each fade call adds a new queue entry rather than replacing the previous one, so a true
     * followed by a false is replayed as both calls, in that order.
     */
    @Override
    public void fadeCategories(boolean isFade) {
        FadeCategoriesCommand fadeCategoriesCommand = new FadeCategoriesCommand(isFade);
        mViewCommands.beforeApply(fadeCategoriesCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.fadeCategories(isFade);
        }

        mViewCommands.afterApply(fadeCategoriesCommand);
    }

    /**
     * Queues and delivers the channel list; like setCategories, the stored list is the caller's
     * object.
     */
    @Override
    public void setChannels(List<Channel> channels) {
        SetChannelsCommand setChannelsCommand = new SetChannelsCommand(channels);
        mViewCommands.beforeApply(setChannelsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.setChannels(channels);
        }

        mViewCommands.afterApply(setChannelsCommand);
    }

    /**
     * Queues the channels fade flag; repeated calls accumulate in the queue.
     */
    @Override
    public void fadeChannels(boolean isFade) {
        FadeChannelsCommand fadeChannelsCommand = new FadeChannelsCommand(isFade);
        mViewCommands.beforeApply(fadeChannelsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.fadeChannels(isFade);
        }

        mViewCommands.afterApply(fadeChannelsCommand);
    }

    /**
     * The flag is named isHide here and in FadeProgramsCommand, and views receive it unchanged.
     */
    @Override
    public void fadePrograms(boolean isHide) {
        FadeProgramsCommand fadeProgramsCommand = new FadeProgramsCommand(isHide);
        mViewCommands.beforeApply(fadeProgramsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.fadePrograms(isHide);
        }

        mViewCommands.afterApply(fadeProgramsCommand);
    }

    /**
     * Program items arrive as a List<Object>, so nothing checks the element type here; each view
     * decides how to treat each entry.
     */
    @Override
    public void setPrograms(List<Object> mdsEpgEvents) {
        SetProgramsCommand setProgramsCommand = new SetProgramsCommand(mdsEpgEvents);
        mViewCommands.beforeApply(setProgramsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.setPrograms(mdsEpgEvents);
        }

        mViewCommands.afterApply(setProgramsCommand);
    }

    /**
     * Argument-free command: the queue entry only records that the move was requested, and each
     * replay requests it again.
     */
    @Override
    public void moveToInitialPosition() {
        MoveToInitialPositionCommand moveToInitialPositionCommand = new MoveToInitialPositionCommand();
        mViewCommands.beforeApply(moveToInitialPositionCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.moveToInitialPosition();
        }

        mViewCommands.afterApply(moveToInitialPositionCommand);
    }

    /**
     * Queues the boolean so a newly attached view receives the same initial-position state.
     */
    @Override
    public void setInitialPositionState(boolean initialPosition) {
        SetInitialPositionStateCommand setInitialPositionStateCommand = new SetInitialPositionStateCommand(initialPosition);
        mViewCommands.beforeApply(setInitialPositionStateCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.setInitialPositionState(initialPosition);
        }

        mViewCommands.afterApply(setInitialPositionStateCommand);
    }

    /**
     * Hide and show are separate queue entries, so a replay runs both in the order they were
     * called, for example a show followed by a hide.
     */
    @Override
    public void hideProgramProgressDialog() {
        HideProgramProgressDialogCommand hideProgramProgressDialogCommand = new HideProgramProgressDialogCommand();
        mViewCommands.beforeApply(hideProgramProgressDialogCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.hideProgramProgressDialog();
        }

        mViewCommands.afterApply(hideProgramProgressDialogCommand);
    }

    /**
     * Counterpart of hideProgramProgressDialog with the same queueing behaviour.
     */
    @Override
    public void showProgramProgressDialog() {
        ShowProgramProgressDialogCommand showProgramProgressDialogCommand = new ShowProgramProgressDialogCommand();
        mViewCommands.beforeApply(showProgramProgressDialogCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.showProgramProgressDialog();
        }

        mViewCommands.afterApply(showProgramProgressDialogCommand);
    }

    /**
     * Queued like every other call, so a clear made before a view attaches is still replayed to
     * it.
     */
    @Override
    public void clearPrograms() {
        ClearProgramsCommand clearProgramsCommand = new ClearProgramsCommand();
        mViewCommands.beforeApply(clearProgramsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.clearPrograms();
        }

        mViewCommands.afterApply(clearProgramsCommand);
    }

    /**
     * The command stores the View object passed in, and replay hands that same View instance to
     * the attached view instead of one from the view being restored.
     */
    @Override
    public void updateContentCardFragment(View itemContainer, EpgEvent epgEvent) {
        UpdateContentCardFragmentCommand updateContentCardFragmentCommand = new UpdateContentCardFragmentCommand(itemContainer, epgEvent);
        mViewCommands.beforeApply(updateContentCardFragmentCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.updateContentCardFragment(itemContainer, epgEvent);
        }

        mViewCommands.afterApply(updateContentCardFragmentCommand);
    }

    /**
     * Argument-free refresh request, queued and replayed like the others.
     */
    @Override
    public void updateChannelsList() {
        UpdateChannelsListCommand updateChannelsListCommand = new UpdateChannelsListCommand();
        mViewCommands.beforeApply(updateChannelsListCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.updateChannelsList();
        }

        mViewCommands.afterApply(updateChannelsListCommand);
    }

    /**
     * Channel overload of startPlay; its queue entry is a StartPlayCommand.
     */
    @Override
    public void startPlay(Channel channelID) {
        StartPlayCommand startPlayCommand = new StartPlayCommand(channelID);
        mViewCommands.beforeApply(startPlayCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.startPlay(channelID);
        }

        mViewCommands.afterApply(startPlayCommand);
    }

    /**
     * The EpgEvent overload needs its own command class, StartPlay1Command, because a command's
     * apply can call only one overload; both classes still carry the tag startPlay.
     */
    @Override
    public void startPlay(EpgEvent epgEvent) {
        StartPlay1Command startPlay1Command = new StartPlay1Command(epgEvent);
        mViewCommands.beforeApply(startPlay1Command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.startPlay(epgEvent);
        }

        mViewCommands.afterApply(startPlay1Command);
    }

    /**
     * Queues the EpgEvent whose notification is added; pairs with removeNotification, and both
     * kinds of entry stay in the queue.
     */
    @Override
    public void addNotification(EpgEvent epgEvent) {
        AddNotificationCommand addNotificationCommand = new AddNotificationCommand(epgEvent);
        mViewCommands.beforeApply(addNotificationCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.addNotification(epgEvent);
        }

        mViewCommands.afterApply(addNotificationCommand);
    }

    /**
     * Removal is queued as a separate entry, not by deleting the matching AddNotificationCommand,
     * so a replay performs both the add and the remove.
     */
    @Override
    public void removeNotification(EpgEvent epgEvent) {
        RemoveNotificationCommand removeNotificationCommand = new RemoveNotificationCommand(epgEvent);
        mViewCommands.beforeApply(removeNotificationCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.removeNotification(epgEvent);
        }

        mViewCommands.afterApply(removeNotificationCommand);
    }

    /**
     * Argument-free status refresh for notifications.
     */
    @Override
    public void updateNotificationsStatus() {
        UpdateNotificationsStatusCommand updateNotificationsStatusCommand = new UpdateNotificationsStatusCommand();
        mViewCommands.beforeApply(updateNotificationsStatusCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.updateNotificationsStatus();
        }

        mViewCommands.afterApply(updateNotificationsStatusCommand);
    }

    /**
     * Block and unblock each add an entry; a replay runs them in call order.
     */
    @Override
    public void blockProgramsRow() {
        BlockProgramsRowCommand blockProgramsRowCommand = new BlockProgramsRowCommand();
        mViewCommands.beforeApply(blockProgramsRowCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.blockProgramsRow();
        }

        mViewCommands.afterApply(blockProgramsRowCommand);
    }

    /**
     * Counterpart of blockProgramsRow.
     */
    @Override
    public void unBlockProgramsRow() {
        UnBlockProgramsRowCommand unBlockProgramsRowCommand = new UnBlockProgramsRowCommand();
        mViewCommands.beforeApply(unBlockProgramsRowCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.unBlockProgramsRow();
        }

        mViewCommands.afterApply(unBlockProgramsRowCommand);
    }

    /**
     * Argument-free signal-lost refresh for the adapters.
     */
    @Override
    public void updateAdaptersSignalLost() {
        UpdateAdaptersSignalLostCommand updateAdaptersSignalLostCommand = new UpdateAdaptersSignalLostCommand();
        mViewCommands.beforeApply(updateAdaptersSignalLostCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.updateAdaptersSignalLost();
        }

        mViewCommands.afterApply(updateAdaptersSignalLostCommand);
    }

    /**
     * Queues the show flag for the programs signal-lost display.
     */
    @Override
    public void showProgramsSignalLost(boolean show) {
        ShowProgramsSignalLostCommand showProgramsSignalLostCommand = new ShowProgramsSignalLostCommand(show);
        mViewCommands.beforeApply(showProgramsSignalLostCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.showProgramsSignalLost(show);
        }

        mViewCommands.afterApply(showProgramsSignalLostCommand);
    }

    /**
     * Argument-free request to refresh everything, queued like the rest.
     */
    @Override
    public void updateAll() {
        UpdateAllCommand updateAllCommand = new UpdateAllCommand();
        mViewCommands.beforeApply(updateAllCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (TvFragmentView view : mViews) {
            view.updateAll();
        }

        mViewCommands.afterApply(updateAllCommand);
    }

    /**
     * Holds the four initChannelMode arguments in final fields; apply passes them in the same
     * order to a view being restored.
     */
    public class InitChannelModeCommand extends ViewCommand<TvFragmentView> {
        public final boolean isNotActive;
        public final float imageAlpha;
        public final float itemBackgroundAlpha;
        public final float selectedImageAlpha;

        InitChannelModeCommand(boolean isNotActive, float imageAlpha, float itemBackgroundAlpha, float selectedImageAlpha) {
            // The first argument is the command's tag, named after the interface method; the
            // second picks AddToEndStrategy, which decides how the queue treats this command.
            super("initChannelMode", AddToEndStrategy.class);
            this.isNotActive = isNotActive;
            this.imageAlpha = imageAlpha;
            this.itemBackgroundAlpha = itemBackgroundAlpha;
            this.selectedImageAlpha = selectedImageAlpha;
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            // Called by Moxy during replay, not by this class's own methods.
            mvpView.initChannelMode(isNotActive, imageAlpha, itemBackgroundAlpha, selectedImageAlpha);
        }
    }

    /**
     * Holds only the program-mode flag.
     */
    public class InitProgramModeCommand extends ViewCommand<TvFragmentView> {
        public final boolean isNotActive;

        InitProgramModeCommand(boolean isNotActive) {
            super("initProgramMode", AddToEndStrategy.class);
            this.isNotActive = isNotActive;
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.initProgramMode(isNotActive);
        }
    }

    /**
     * Holds the category list by reference for replay.
     */
    public class SetCategoriesCommand extends ViewCommand<TvFragmentView> {
        public final List<Pair<String, String>> categories;

        SetCategoriesCommand(List<Pair<String, String>> categories) {
            super("setCategories", AddToEndStrategy.class);
            this.categories = categories;
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.setCategories(categories);
        }
    }

    /**
     * Holds the categories fade flag.
     */
    public class FadeCategoriesCommand extends ViewCommand<TvFragmentView> {
        public final boolean isFade;

        FadeCategoriesCommand(boolean isFade) {
            super("fadeCategories", AddToEndStrategy.class);
            this.isFade = isFade;
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.fadeCategories(isFade);
        }
    }

    /**
     * Holds the channel list by reference for replay.
     */
    public class SetChannelsCommand extends ViewCommand<TvFragmentView> {
        public final List<Channel> channels;

        SetChannelsCommand(List<Channel> channels) {
            super("setChannels", AddToEndStrategy.class);
            this.channels = channels;
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.setChannels(channels);
        }
    }

    /**
     * Holds the channels fade flag.
     */
    public class FadeChannelsCommand extends ViewCommand<TvFragmentView> {
        public final boolean isFade;

        FadeChannelsCommand(boolean isFade) {
            super("fadeChannels", AddToEndStrategy.class);
            this.isFade = isFade;
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.fadeChannels(isFade);
        }
    }

    /**
     * Holds the programs flag under the name isHide.
     */
    public class FadeProgramsCommand extends ViewCommand<TvFragmentView> {
        public final boolean isHide;

        FadeProgramsCommand(boolean isHide) {
            super("fadePrograms", AddToEndStrategy.class);
            this.isHide = isHide;
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.fadePrograms(isHide);
        }
    }

    /**
     * Holds the untyped program list by reference for replay.
     */
    public class SetProgramsCommand extends ViewCommand<TvFragmentView> {
        public final List<Object> mdsEpgEvents;

        SetProgramsCommand(List<Object> mdsEpgEvents) {
            super("setPrograms", AddToEndStrategy.class);
            this.mdsEpgEvents = mdsEpgEvents;
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.setPrograms(mdsEpgEvents);
        }
    }

    /**
     * Carries no state, so every replay makes the same call.
     */
    public class MoveToInitialPositionCommand extends ViewCommand<TvFragmentView> {
        MoveToInitialPositionCommand() {
            super("moveToInitialPosition", AddToEndStrategy.class);
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.moveToInitialPosition();
        }
    }

    /**
     * Holds the initial-position flag.
     */
    public class SetInitialPositionStateCommand extends ViewCommand<TvFragmentView> {
        public final boolean initialPosition;

        SetInitialPositionStateCommand(boolean initialPosition) {
            super("setInitialPositionState", AddToEndStrategy.class);
            this.initialPosition = initialPosition;
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.setInitialPositionState(initialPosition);
        }
    }

    /**
     * Argument-free; replays the hide call.
     */
    public class HideProgramProgressDialogCommand extends ViewCommand<TvFragmentView> {
        HideProgramProgressDialogCommand() {
            super("hideProgramProgressDialog", AddToEndStrategy.class);
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.hideProgramProgressDialog();
        }
    }

    /**
     * Argument-free; replays the show call.
     */
    public class ShowProgramProgressDialogCommand extends ViewCommand<TvFragmentView> {
        ShowProgramProgressDialogCommand() {
            super("showProgramProgressDialog", AddToEndStrategy.class);
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.showProgramProgressDialog();
        }
    }

    /**
     * Argument-free; replays the clear call.
     */
    public class ClearProgramsCommand extends ViewCommand<TvFragmentView> {
        ClearProgramsCommand() {
            super("clearPrograms", AddToEndStrategy.class);
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.clearPrograms();
        }
    }

    /**
     * Holds both the View and the EpgEvent references, so the View stays referenced by the queue
     * for as long as the command remains in it.
     */
    public class UpdateContentCardFragmentCommand extends ViewCommand<TvFragmentView> {
        public final View itemContainer;
        public final EpgEvent epgEvent;

        UpdateContentCardFragmentCommand(View itemContainer, EpgEvent epgEvent) {
            super("updateContentCardFragment", AddToEndStrategy.class);
            this.itemContainer = itemContainer;
            this.epgEvent = epgEvent;
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.updateContentCardFragment(itemContainer, epgEvent);
        }
    }

    /**
     * Argument-free; replays the channel list refresh.
     */
    public class UpdateChannelsListCommand extends ViewCommand<TvFragmentView> {
        UpdateChannelsListCommand() {
            super("updateChannelsList", AddToEndStrategy.class);
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.updateChannelsList();
        }
    }

    /**
     * Holds the Channel for the Channel overload of startPlay.
     */
    public class StartPlayCommand extends ViewCommand<TvFragmentView> {
        public final Channel channelID;

        StartPlayCommand(Channel channelID) {
            super("startPlay", AddToEndStrategy.class);
            this.channelID = channelID;
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.startPlay(channelID);
        }
    }

    public class StartPlay1Command extends ViewCommand<TvFragmentView> {
        public final EpgEvent epgEvent;

        StartPlay1Command(EpgEvent epgEvent) {
            // Shares the tag startPlay with StartPlayCommand; AddToEndStrategy appends without
            // comparing tags, so entries of both types stay queued side by side.
            super("startPlay", AddToEndStrategy.class);
            this.epgEvent = epgEvent;
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.startPlay(epgEvent);
        }
    }

    /**
     * Holds the EpgEvent for an added notification.
     */
    public class AddNotificationCommand extends ViewCommand<TvFragmentView> {
        public final EpgEvent epgEvent;

        AddNotificationCommand(EpgEvent epgEvent) {
            super("addNotification", AddToEndStrategy.class);
            this.epgEvent = epgEvent;
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.addNotification(epgEvent);
        }
    }

    /**
     * Holds the EpgEvent for a removed notification.
     */
    public class RemoveNotificationCommand extends ViewCommand<TvFragmentView> {
        public final EpgEvent epgEvent;

        RemoveNotificationCommand(EpgEvent epgEvent) {
            super("removeNotification", AddToEndStrategy.class);
            this.epgEvent = epgEvent;
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.removeNotification(epgEvent);
        }
    }

    /**
     * Argument-free; replays the notification status refresh.
     */
    public class UpdateNotificationsStatusCommand extends ViewCommand<TvFragmentView> {
        UpdateNotificationsStatusCommand() {
            super("updateNotificationsStatus", AddToEndStrategy.class);
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.updateNotificationsStatus();
        }
    }

    /**
     * Argument-free; replays blocking of the programs row.
     */
    public class BlockProgramsRowCommand extends ViewCommand<TvFragmentView> {
        BlockProgramsRowCommand() {
            super("blockProgramsRow", AddToEndStrategy.class);
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.blockProgramsRow();
        }
    }

    /**
     * Argument-free; replays unblocking of the programs row.
     */
    public class UnBlockProgramsRowCommand extends ViewCommand<TvFragmentView> {
        UnBlockProgramsRowCommand() {
            super("unBlockProgramsRow", AddToEndStrategy.class);
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.unBlockProgramsRow();
        }
    }

    /**
     * Argument-free; replays the adapters signal-lost refresh.
     */
    public class UpdateAdaptersSignalLostCommand extends ViewCommand<TvFragmentView> {
        UpdateAdaptersSignalLostCommand() {
            super("updateAdaptersSignalLost", AddToEndStrategy.class);
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.updateAdaptersSignalLost();
        }
    }

    /**
     * Holds the show flag for the programs signal-lost display.
     */
    public class ShowProgramsSignalLostCommand extends ViewCommand<TvFragmentView> {
        public final boolean show;

        ShowProgramsSignalLostCommand(boolean show) {
            super("showProgramsSignalLost", AddToEndStrategy.class);
            this.show = show;
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.showProgramsSignalLost(show);
        }
    }

    /**
     * Argument-free; replays the full refresh, which, like every entry here, stays queued after
     * delivery.
     */
    public class UpdateAllCommand extends ViewCommand<TvFragmentView> {
        UpdateAllCommand() {
            super("updateAll", AddToEndStrategy.class);
        }

        @Override
        public void apply(TvFragmentView mvpView) {
            mvpView.updateAll();
        }
    }
}
