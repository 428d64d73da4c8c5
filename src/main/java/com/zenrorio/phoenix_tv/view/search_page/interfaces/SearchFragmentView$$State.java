/*
 * Moxy view state for the search screen: every view call is wrapped in a command object, handed to
 * the command queue, forwarded to each attached view, then reported back to the queue. Every
 * command here is built with AddToEndStrategy, so the queue keeps them in call order for replay to
 * views that attach later. The nested command classes hold the call's arguments and repeat the
 * call in apply.
 */
package com.zenrorio.phoenix_tv.view.search_page.interfaces;

import androidx.leanback.widget.ListRow;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;

import java.util.Iterator;
import java.util.List;

public class SearchFragmentView$$State extends MvpViewState<SearchFragmentView> implements SearchFragmentView {
    public SearchFragmentView$$State() {
    }

    public void updateAdapter(List<ListRow> rows) {
        // Built first so the same object can be both queued and reported once the views have run.
        UpdateAdapterCommand updateAdapterCommand = new UpdateAdapterCommand(rows);
        // Queuing happens before the attached-view check, so the call is recorded even when no
        // view is present.
        this.mViewCommands.beforeApply(updateAdapterCommand);
        // With no view attached the method ends here without afterApply; the queued command is
        // what a later view receives.
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        // Each attached view gets the call directly with the same list.
        Iterator<SearchFragmentView> iterator = this.mViews.iterator();

        while (iterator.hasNext()) {
            SearchFragmentView view = iterator.next();
            view.updateAdapter(rows);
        }

        // Reached only once every attached view has run the call.
        this.mViewCommands.afterApply(updateAdapterCommand);
    }

    public void showContentCard(EpgEvent epgEvent) {
        // Carries the event so replaying the command shows the same card.
        ShowContentCardCommand showContentCardCommand = new ShowContentCardCommand(epgEvent);
        this.mViewCommands.beforeApply(showContentCardCommand);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<SearchFragmentView> iterator = this.mViews.iterator();

        while (iterator.hasNext()) {
            SearchFragmentView view = iterator.next();
            view.showContentCard(epgEvent);
        }

        this.mViewCommands.afterApply(showContentCardCommand);
    }

    public void startPlaychannel(Channel channel) {
        StartPlaychannelCommand startPlaychannelCommand = new StartPlaychannelCommand(channel);
        // Queued like the others, so a view attached later also receives the start-play call for
        // this channel.
        this.mViewCommands.beforeApply(startPlaychannelCommand);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<SearchFragmentView> iterator = this.mViews.iterator();

        while (iterator.hasNext()) {
            SearchFragmentView view = iterator.next();
            view.startPlaychannel(channel);
        }

        this.mViewCommands.afterApply(startPlaychannelCommand);
    }

    public void updateTimeHeaders(List<Long> startTimes) {
        // The list of start times is stored by reference, not copied.
        UpdateTimeHeadersCommand updateTimeHeadersCommand = new UpdateTimeHeadersCommand(startTimes);
        this.mViewCommands.beforeApply(updateTimeHeadersCommand);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<SearchFragmentView> iterator = this.mViews.iterator();

        while (iterator.hasNext()) {
            SearchFragmentView view = iterator.next();
            view.updateTimeHeaders(startTimes);
        }

        this.mViewCommands.afterApply(updateTimeHeadersCommand);
    }

    public void updateRows() {
        // Has no arguments, so replay only repeats the call.
        UpdateRowsCommand updateRowsCommand = new UpdateRowsCommand();
        this.mViewCommands.beforeApply(updateRowsCommand);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<SearchFragmentView> iterator = this.mViews.iterator();

        while (iterator.hasNext()) {
            SearchFragmentView view = iterator.next();
            view.updateRows();
        }

        this.mViewCommands.afterApply(updateRowsCommand);
    }

    public void clearRows() {
        ClearRowsCommand clearRowsCommand = new ClearRowsCommand();
        this.mViewCommands.beforeApply(clearRowsCommand);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<SearchFragmentView> iterator = this.mViews.iterator();

        while (iterator.hasNext()) {
            SearchFragmentView view = iterator.next();
            view.clearRows();
        }

        this.mViewCommands.afterApply(clearRowsCommand);
    }

    /**
     * Replays clearRows on a view; the string passed to super is the command's tag, matching the
     * view method it mirrors.
     */
    public class ClearRowsCommand extends ViewCommand<SearchFragmentView> {

        ClearRowsCommand() {
            // AddToEndStrategy appends each new command to the queue, so several clears stay
            // queued in order with the other row commands.
            super("clearRows", AddToEndStrategy.class);
        }

        public void apply(SearchFragmentView mvpView) {
            mvpView.clearRows();
        }
    }

    public class UpdateRowsCommand extends ViewCommand<SearchFragmentView> {

        UpdateRowsCommand() {
            super("updateRows", AddToEndStrategy.class);
        }

        public void apply(SearchFragmentView mvpView) {
            mvpView.updateRows();
        }
    }

    public class UpdateTimeHeadersCommand extends ViewCommand<SearchFragmentView> {
        /**
         * Holds the caller's list itself, so changes made to it after the call show up when the
         * command is replayed.
         */
        public final List<Long> startTime;

        UpdateTimeHeadersCommand(List<Long> startTime) {
            super("updateTimeHeaders", AddToEndStrategy.class);
            this.startTime = startTime;
        }

        public void apply(SearchFragmentView mvpView) {
            mvpView.updateTimeHeaders(this.startTime);
        }
    }

    public class StartPlaychannelCommand extends ViewCommand<SearchFragmentView> {
        /**
         * Channel to play when the command is applied.
         */
        public final Channel channel;

        StartPlaychannelCommand(Channel channel) {
            super("startPlaychannel", AddToEndStrategy.class);
            this.channel = channel;
        }

        public void apply(SearchFragmentView mvpView) {
            mvpView.startPlaychannel(this.channel);
        }
    }

    public class ShowContentCardCommand extends ViewCommand<SearchFragmentView> {
        public final EpgEvent epgEvent;

        ShowContentCardCommand(EpgEvent epgEvent) {
            super("showContentCard", AddToEndStrategy.class);
            this.epgEvent = epgEvent;
        }

        public void apply(SearchFragmentView mvpView) {
            mvpView.showContentCard(this.epgEvent);
        }
    }

    public class UpdateAdapterCommand extends ViewCommand<SearchFragmentView> {
        /**
         * Rows given to updateAdapter, kept uncopied for replay.
         */
        public final List<ListRow> listRows;

        UpdateAdapterCommand(List<ListRow> listRows) {
            super("updateAdapter", AddToEndStrategy.class);
            this.listRows = listRows;
        }

        public void apply(SearchFragmentView mvpView) {
            // apply is what the queue calls for each view it replays this command to.
            mvpView.updateAdapter(this.listRows);
        }
    }
}
