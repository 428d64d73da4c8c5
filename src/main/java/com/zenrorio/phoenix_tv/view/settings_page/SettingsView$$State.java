/*
 * Moxy view-state proxy for SettingsView. The presenter calls these methods instead of a real
 * view, and each call is wrapped in a ViewCommand object that holds its arguments. The command
 * goes to mViewCommands.beforeApply first, so it is queued even when no view is attached. It is
 * then forwarded to every attached view and finally passed to afterApply. Each command's apply
 * repeats the same call on a view, which is how a view that attaches later catches up on calls it
 * missed. All commands here use AddToEndStrategy, so every call is appended to the queue in call
 * order.
 */
package com.zenrorio.phoenix_tv.view.settings_page;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.zenrorio.phoenix.stb.receiver.Receiver;

import java.util.List;

/**
 * Self-generated class for holding information about view state for {@code SettingsView}.
 */
public class SettingsView$$State extends MvpViewState<SettingsView> implements SettingsView {
    @Override
    public void updateReceiverList() {
        // Created and passed to beforeApply before the attached-view check, so the call is queued
        // for replay even when no view is attached.
        SettingsView$$State.UpdateReceiverListCommand updateReceiverListCommand = new SettingsView$$State.UpdateReceiverListCommand();
        this.mViewCommands.beforeApply(updateReceiverListCommand);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (SettingsView view : this.mViews) {
            view.updateReceiverList();
        }

        // Reached only when at least one view was attached and has already received the call; the
        // early return above skips it otherwise.
        this.mViewCommands.afterApply(updateReceiverListCommand);
    }

    @Override
    public void updateConnection(List<Receiver> receiverList) {
        // The command keeps a reference to receiverList itself, not a copy, so later changes to
        // that list are what a replay passes to the view.
        SettingsView$$State.UpdateConnectionCommand updateConnectionCommand = new SettingsView$$State.UpdateConnectionCommand(receiverList);
        this.mViewCommands.beforeApply(updateConnectionCommand);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (SettingsView view : this.mViews) {
            view.updateConnection(receiverList);
        }

        this.mViewCommands.afterApply(updateConnectionCommand);
    }

    @Override
    public void showEnabledAutomaticConnection(boolean isEnabled) {
        SettingsView$$State.ShowEnabledAutomaticConnectionCommand showEnabledAutomaticConnectionCommand = new SettingsView$$State.ShowEnabledAutomaticConnectionCommand(isEnabled);
        this.mViewCommands.beforeApply(showEnabledAutomaticConnectionCommand);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (SettingsView view : this.mViews) {
            view.showEnabledAutomaticConnection(isEnabled);
        }

        this.mViewCommands.afterApply(showEnabledAutomaticConnectionCommand);
    }

    @Override
    public void showAutomaticConnectionChecked(boolean isAutomaticallyConnectChecked) {
        SettingsView$$State.ShowAutomaticConnectionCheckedCommand showAutomaticConnectionCheckedCommand = new SettingsView$$State.ShowAutomaticConnectionCheckedCommand(isAutomaticallyConnectChecked);
        this.mViewCommands.beforeApply(showAutomaticConnectionCheckedCommand);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (SettingsView view : this.mViews) {
            view.showAutomaticConnectionChecked(isAutomaticallyConnectChecked);
        }

        this.mViewCommands.afterApply(showAutomaticConnectionCheckedCommand);
    }

    @Override
    public void showEnabledManualReceiverChecking(boolean isManualReceivingEnabled) {
        SettingsView$$State.ShowEnabledManualReceiverCheckingCommand showEnabledManualReceiverCheckingCommand = new SettingsView$$State.ShowEnabledManualReceiverCheckingCommand(isManualReceivingEnabled);
        this.mViewCommands.beforeApply(showEnabledManualReceiverCheckingCommand);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (SettingsView view : this.mViews) {
            view.showEnabledManualReceiverChecking(isManualReceivingEnabled);
        }

        this.mViewCommands.afterApply(showEnabledManualReceiverCheckingCommand);
    }

    @Override
    public void moveToStartPosition() {
        SettingsView$$State.MoveToStartPositionCommand moveToStartPositionCommand = new SettingsView$$State.MoveToStartPositionCommand();
        this.mViewCommands.beforeApply(moveToStartPositionCommand);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (SettingsView view : this.mViews) {
            view.moveToStartPosition();
        }

        this.mViewCommands.afterApply(moveToStartPositionCommand);
    }

    /**
     * Each command constructor passes its method name as the tag and AddToEndStrategy as the
     * strategy, and apply repeats the call with the stored argument.
     */
    public class UpdateReceiverListCommand extends ViewCommand<SettingsView> {
        UpdateReceiverListCommand() {
            super("updateReceiverList", AddToEndStrategy.class);
        }

        public void apply(SettingsView mvpView) {
            mvpView.updateReceiverList();
        }
    }

    public class UpdateConnectionCommand extends ViewCommand<SettingsView> {
        /**
         * Stored argument, read back by apply when the queued call is replayed on a view.
         */
        public final List<Receiver> receiverList;

        UpdateConnectionCommand(List<Receiver> receiverList) {
            super("updateConnection", AddToEndStrategy.class);
            this.receiverList = receiverList;
        }

        public void apply(SettingsView mvpView) {
            mvpView.updateConnection(this.receiverList);
        }
    }

    public class ShowEnabledAutomaticConnectionCommand extends ViewCommand<SettingsView> {
        public final boolean isEnabled;

        ShowEnabledAutomaticConnectionCommand(boolean isEnabled) {
            super("showEnabledAutomaticConnection", AddToEndStrategy.class);
            this.isEnabled = isEnabled;
        }

        public void apply(SettingsView mvpView) {
            mvpView.showEnabledAutomaticConnection(this.isEnabled);
        }
    }

    public class ShowAutomaticConnectionCheckedCommand extends ViewCommand<SettingsView> {
        public final boolean isAutomaticallyConnectChecked;

        ShowAutomaticConnectionCheckedCommand(boolean isAutomaticallyConnectChecked) {
            super("showAutomaticConnectionChecked", AddToEndStrategy.class);
            this.isAutomaticallyConnectChecked = isAutomaticallyConnectChecked;
        }

        public void apply(SettingsView mvpView) {
            mvpView.showAutomaticConnectionChecked(this.isAutomaticallyConnectChecked);
        }
    }

    public class ShowEnabledManualReceiverCheckingCommand extends ViewCommand<SettingsView> {
        public final boolean isManualReceivingEnabled;

        ShowEnabledManualReceiverCheckingCommand(boolean isManualReceivingEnabled) {
            super("showEnabledManualReceiverChecking", AddToEndStrategy.class);
            this.isManualReceivingEnabled = isManualReceivingEnabled;
        }

        public void apply(SettingsView mvpView) {
            mvpView.showEnabledManualReceiverChecking(this.isManualReceivingEnabled);
        }
    }

    /**
     * Takes no argument, so a replay simply repeats the reset on the newly attached view.
     */
    public class MoveToStartPositionCommand extends ViewCommand<SettingsView> {
        MoveToStartPositionCommand() {
            super("moveToStartPosition", AddToEndStrategy.class);
        }

        public void apply(SettingsView mvpView) {
            mvpView.moveToStartPosition();
        }
    }
}
