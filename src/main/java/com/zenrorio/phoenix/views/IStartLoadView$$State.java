/*
 * A Moxy view-state proxy that stands in for IStartLoadView. Each method wraps its call in a
 * command object and passes it to mViewCommands.beforeApply. If views are attached, it calls the
 * same method on each one and then calls afterApply. Every command uses AddToEndStrategy, so
 * commands are kept in call order. Each command's apply replays its call on a view that attaches
 * later.
 */
package com.zenrorio.phoenix.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

public class IStartLoadView$$State extends MvpViewState<IStartLoadView> implements IStartLoadView {
    @Override
    public void showNoWiFi() {
        IStartLoadView$$State.ShowNoWiFiCommand showNoWiFiCommand = new IStartLoadView$$State.ShowNoWiFiCommand();

        // beforeApply runs before the attached-views check, so the command is recorded even when
        // no view is attached yet and can be applied once one attaches.
        this.mViewCommands.beforeApply(showNoWiFiCommand);

        // With no attached views the method returns here, so afterApply is skipped and the command
        // stays only in the queue.
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        // Every attached view gets the call; mViews may hold more than one.
        for (com.zenrorio.phoenix.views.IStartLoadView IStartLoadView : this.mViews) {
            IStartLoadView.showNoWiFi();
        }

        // afterApply runs only after every attached view has received the call.
        this.mViewCommands.afterApply(showNoWiFiCommand);
    }

    @Override
    public void showNotServicesFindedError() {
        IStartLoadView$$State.ShowNotServicesFindedErrorCommand showNotServicesFindedErrorCommand = new IStartLoadView$$State.ShowNotServicesFindedErrorCommand();

        // Same record-then-forward sequence as showNoWiFi; the command is queued even when no view
        // is attached.
        this.mViewCommands.beforeApply(showNotServicesFindedErrorCommand);

        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (com.zenrorio.phoenix.views.IStartLoadView IStartLoadView : this.mViews) {
            IStartLoadView.showNotServicesFindedError();
        }

        this.mViewCommands.afterApply(showNotServicesFindedErrorCommand);
    }

    @Override
    public void showInternetNotFoundError() {
        IStartLoadView$$State.ShowInternetNotFoundErrorCommand showInternetNotFoundErrorCommand = new IStartLoadView$$State.ShowInternetNotFoundErrorCommand();

        // Recorded before forwarding, so a view attaching later still receives this error through
        // apply.
        this.mViewCommands.beforeApply(showInternetNotFoundErrorCommand);

        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (com.zenrorio.phoenix.views.IStartLoadView IStartLoadView : this.mViews) {
            IStartLoadView.showInternetNotFoundError();
        }

        this.mViewCommands.afterApply(showInternetNotFoundErrorCommand);
    }

    @Override
    public void showServerUnavailableError() {
        IStartLoadView$$State.ShowServerUnavailableErrorCommand showServerUnavailableErrorCommand = new IStartLoadView$$State.ShowServerUnavailableErrorCommand();

        // The command is stored before the view check, like the other methods in this class.
        this.mViewCommands.beforeApply(showServerUnavailableErrorCommand);

        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (com.zenrorio.phoenix.views.IStartLoadView IStartLoadView : this.mViews) {
            IStartLoadView.showServerUnavailableError();
        }

        this.mViewCommands.afterApply(showServerUnavailableErrorCommand);
    }

    @Override
    public void showServerAndReceiversNotFoundError() {
        IStartLoadView$$State.ShowServerAndReceiversNotFoundErrorCommand showServerAndReceiversNotFoundErrorCommand = new IStartLoadView$$State.ShowServerAndReceiversNotFoundErrorCommand();

        // Recorded first, then sent to each attached view, then passed to afterApply.
        this.mViewCommands.beforeApply(showServerAndReceiversNotFoundErrorCommand);

        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (com.zenrorio.phoenix.views.IStartLoadView IStartLoadView : this.mViews) {
            IStartLoadView.showServerAndReceiversNotFoundError();
        }

        this.mViewCommands.afterApply(showServerAndReceiversNotFoundErrorCommand);
    }

    @Override
    public void showAuthorizedMessage(String msg) {
        // The message is captured in the command, so a later replay shows the same text that
        // attached views receive now.
        IStartLoadView$$State.ShowAuthorizedMessageCommand showAuthorizedMessageCommand = new IStartLoadView$$State.ShowAuthorizedMessageCommand(msg);

        this.mViewCommands.beforeApply(showAuthorizedMessageCommand);

        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (com.zenrorio.phoenix.views.IStartLoadView IStartLoadView : this.mViews) {
            IStartLoadView.showAuthorizedMessage(msg);
        }

        this.mViewCommands.afterApply(showAuthorizedMessageCommand);
    }

    public class ShowAuthorizedMessageCommand extends ViewCommand<IStartLoadView> {
        /**
         * Holds the message for replay; it is fixed when the command is built.
         */
        public final String msg;


        ShowAuthorizedMessageCommand(String msg) {
            // The first argument is the command tag, named after the view method. The second
            // chooses the queue strategy declared on the interface.
            super("showAuthorizedMessage", AddToEndStrategy.class);

            this.msg = msg;
        }


        @Override
        public void apply(IStartLoadView mvpView) {
            // Replays the stored call on a view, whether it attached now or later.
            mvpView.showAuthorizedMessage(this.msg);
        }
    }

    public class ShowServerAndReceiversNotFoundErrorCommand extends ViewCommand<IStartLoadView> {


        ShowServerAndReceiversNotFoundErrorCommand() {
            super("showServerAndReceiversNotFoundError", AddToEndStrategy.class);
        }


        @Override
        public void apply(IStartLoadView mvpView) {
            mvpView.showServerAndReceiversNotFoundError();
        }
    }

    public class ShowServerUnavailableErrorCommand extends ViewCommand<IStartLoadView> {


        ShowServerUnavailableErrorCommand() {
            super("showServerUnavailableError", AddToEndStrategy.class);
        }


        @Override
        public void apply(IStartLoadView mvpView) {
            mvpView.showServerUnavailableError();
        }
    }

    public class ShowInternetNotFoundErrorCommand extends ViewCommand<IStartLoadView> {


        ShowInternetNotFoundErrorCommand() {
            super("showInternetNotFoundError", AddToEndStrategy.class);
        }


        @Override
        public void apply(IStartLoadView mvpView) {
            mvpView.showInternetNotFoundError();
        }
    }

    public class ShowNotServicesFindedErrorCommand extends ViewCommand<IStartLoadView> {


        ShowNotServicesFindedErrorCommand() {
            super("showNotServicesFindedError", AddToEndStrategy.class);
        }


        @Override
        public void apply(IStartLoadView mvpView) {
            mvpView.showNotServicesFindedError();
        }
    }

    public class ShowNoWiFiCommand extends ViewCommand<IStartLoadView> {


        ShowNoWiFiCommand() {
            super("showNoWiFi", AddToEndStrategy.class);
        }


        @Override
        public void apply(IStartLoadView mvpView) {
            mvpView.showNoWiFi();
        }
    }
}
