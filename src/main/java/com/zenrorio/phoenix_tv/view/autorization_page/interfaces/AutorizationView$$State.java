/*
 * Stands in for the authorisation views: each view method is wrapped in a command recorded with
 * the add-to-end strategy and then called on every attached view. Each command's apply repeats the
 * same call on a given view, so the library can replay recorded calls onto a view.
 */
package com.zenrorio.phoenix_tv.view.autorization_page.interfaces;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.zenrorio.phoenix_tv.helpers.ErrorsActivity;

public class AutorizationView$$State extends MvpViewState<AutorizationView> implements AutorizationView {

    @Override
    public void showError(ErrorsActivity.Error error) {
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(error);
        // beforeApply comes before the view check, so the command is recorded even with no view
        // attached; afterApply runs only after the views have received the call.
        mViewCommands.beforeApply(showErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (AutorizationView view : mViews) {
            view.showError(error);
        }

        mViewCommands.afterApply(showErrorCommand);
    }

    public class ShowErrorCommand extends ViewCommand<AutorizationView> {
        /**
         * The error is kept in the command so apply can pass it again.
         */
        public final ErrorsActivity.Error error;

        ShowErrorCommand(ErrorsActivity.Error error) {
            super("showError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(AutorizationView mvpView) {
            mvpView.showError(this.error);
        }
    }

    @Override
    public void showAuthorizedMessage(String message) {
        // Same order as showError: record, return early with no views, deliver, then afterApply.
        ShowAuthorizedMessageCommand showAuthorizedMessageCommand = new ShowAuthorizedMessageCommand(message);
        mViewCommands.beforeApply(showAuthorizedMessageCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (AutorizationView view : mViews) {
            view.showAuthorizedMessage(message);
        }

        mViewCommands.afterApply(showAuthorizedMessageCommand);
    }

    public class ShowAuthorizedMessageCommand extends ViewCommand<AutorizationView> {
        public final String message;

        ShowAuthorizedMessageCommand(String message) {
            super("showAuthorizedMessage", AddToEndStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(AutorizationView mvpView) {
            mvpView.showAuthorizedMessage(this.message);
        }
    }

    @Override
    public void startRecomendationWindow() {
        // Carries no data; recorded and delivered like the other two commands.
        StartRecomendationWindowCommand startRecomendationWindowCommand = new StartRecomendationWindowCommand();
        mViewCommands.beforeApply(startRecomendationWindowCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (AutorizationView view : mViews) {
            view.startRecomendationWindow();
        }

        mViewCommands.afterApply(startRecomendationWindowCommand);
    }

    public class StartRecomendationWindowCommand extends ViewCommand<AutorizationView> {
        StartRecomendationWindowCommand() {
            super("startRecomendationWindow", AddToEndStrategy.class);
        }

        @Override
        public void apply(AutorizationView mvpView) {
            mvpView.startRecomendationWindow();
        }
    }
}
