/*
 * Records each StartFragmentView call as a command object and forwards it to every attached view,
 * so the calls can be replayed on views that attach later. Each interface method builds its
 * matching inner command and hands it to the inherited mViewCommands queue through beforeApply. It
 * then makes the same call, with the same arguments, on each view in the inherited mViews set, and
 * finally reports delivery through afterApply. All nine commands use AddToEndStrategy, so every
 * call is appended to the queue and none displaces an earlier one. Each command's apply method
 * repeats its call on one view, which is how the queued history is replayed.
 */
package com.zenrorio.phoenix_tv.view.main_page.interfaces;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix_tv.view.main_page.BannerObject;
import com.zenrorio.phoenix_tv.view.main_page.MainArrayObjectAdapter;

import java.util.List;

/**
 * Implements StartFragmentView itself, so a presenter can call it whether or not any view is
 * attached; mViews and mViewCommands are inherited from MvpViewState.
 */
public class StartFragmentView$$State extends MvpViewState<com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView> implements com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView {
    @Override
    public void setMainAdapter(com.zenrorio.phoenix_tv.view.main_page.MainArrayObjectAdapter mAdapter) {
        // A new command is built on every call, even when no view is attached, because the queue
        // rather than the views must remember the call.
        com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.SetMainAdapterCommand setMainAdapterCommand
                = new com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.SetMainAdapterCommand(mAdapter);
        // Queueing happens before delivery and whether or not views are attached. Under
        // AddToEndStrategy the command is appended, so calling setMainAdapter twice leaves two
        // entries, and both are replayed in order to a view that attaches later.
        mViewCommands.beforeApply(setMainAdapterCommand);

        // With no attached views the call ends here: the command stays queued for later replay,
        // but afterApply is not reached because nothing was delivered.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        // Every attached view receives the call directly with the original argument; the stored
        // command object is not used for this live delivery.
        for (com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView view : mViews) {
            view.setMainAdapter(mAdapter);
        }

        // Runs only after every attached view has taken the call, letting the strategy adjust the
        // queue after delivery; an exception thrown by a view's setMainAdapter skips it.
        mViewCommands.afterApply(setMainAdapterCommand);
    }

    @Override
    public void setRecommendationRow(java.util.List<com.zenrorio.phoenix.Channel> mChannels, com.zenrorio.phoenix_tv.view.main_page.MainArrayObjectAdapter mListRowAdapter) {
        // The command keeps the same list and adapter references it was given, so changes made to
        // mChannels after this call are what a later replay sees.
        com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.SetRecommendationRowCommand setRecommendationRowCommand
                = new com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.SetRecommendationRowCommand(mChannels, mListRowAdapter);
        mViewCommands.beforeApply(setRecommendationRowCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView view : mViews) {
            view.setRecommendationRow(mChannels, mListRowAdapter);
        }

        mViewCommands.afterApply(setRecommendationRowCommand);
    }

    @Override
    public void showProgressDialog() {
        com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.ShowProgressDialogCommand showProgressDialogCommand
                = new com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.ShowProgressDialogCommand();
        // Show and hide are separate queued commands. After showProgressDialog then
        // hideProgressDialog with no view attached, a view attaching later gets both replayed in
        // that order and ends with the dialog hidden.
        mViewCommands.beforeApply(showProgressDialogCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView view : mViews) {
            view.showProgressDialog();
        }

        mViewCommands.afterApply(showProgressDialogCommand);
    }

    @Override
    public void hideProgressDialog() {
        com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.HideProgressDialogCommand hideProgressDialogCommand
                = new com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.HideProgressDialogCommand();
        // AddToEndStrategy removes no earlier show command, so each show/hide pair adds two
        // entries that stay in the queue.
        mViewCommands.beforeApply(hideProgressDialogCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView view : mViews) {
            view.hideProgressDialog();
        }

        mViewCommands.afterApply(hideProgressDialogCommand);
    }

    @Override
    public void setBanners(java.util.List<com.zenrorio.phoenix_tv.view.main_page.BannerObject> banners, com.zenrorio.phoenix_tv.view.main_page.MainArrayObjectAdapter arrayObjectAdapter) {
        com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.SetBannersCommand setBannersCommand
                = new com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.SetBannersCommand(banners, arrayObjectAdapter);
        // The banner list and its adapter are queued together as one command, so replay hands the
        // view the same pair.
        mViewCommands.beforeApply(setBannersCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView view : mViews) {
            view.setBanners(banners, arrayObjectAdapter);
        }

        mViewCommands.afterApply(setBannersCommand);
    }

    @Override
    public void setPopularRow(java.util.List<com.zenrorio.phoenix.Channel> popularList, com.zenrorio.phoenix_tv.view.main_page.MainArrayObjectAdapter arrayObjectAdapter) {
        com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.SetPopularRowCommand setPopularRowCommand
                = new com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.SetPopularRowCommand(popularList, arrayObjectAdapter);
        mViewCommands.beforeApply(setPopularRowCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView view : mViews) {
            view.setPopularRow(popularList, arrayObjectAdapter);
        }

        mViewCommands.afterApply(setPopularRowCommand);
    }

    @Override
    public void updateProgramRows() {
        com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.UpdateProgramRowsCommand updateProgramRowsCommand
                = new com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.UpdateProgramRowsCommand();
        // Argument-free commands carry only their name and strategy, so replaying
        // updateProgramRows just repeats the refresh on the new view.
        mViewCommands.beforeApply(updateProgramRowsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView view : mViews) {
            view.updateProgramRows();
        }

        mViewCommands.afterApply(updateProgramRowsCommand);
    }

    @Override
    public void updateBannerRow() {
        com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.UpdateBannerRowCommand updateBannerRowCommand
                = new com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.UpdateBannerRowCommand();
        mViewCommands.beforeApply(updateBannerRowCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView view : mViews) {
            view.updateBannerRow();
        }

        mViewCommands.afterApply(updateBannerRowCommand);
    }

    @Override
    public void updateVerticalGrid() {
        com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.UpdateVerticalGridCommand updateVerticalGridCommand
                = new com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView$$State.UpdateVerticalGridCommand();
        mViewCommands.beforeApply(updateVerticalGridCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView view : mViews) {
            view.updateVerticalGrid();
        }

        mViewCommands.afterApply(updateVerticalGridCommand);
    }

    /**
     * Wraps one setMainAdapter call so it can be queued and later replayed; apply repeats it on a
     * single view.
     */
    public class SetMainAdapterCommand extends ViewCommand<com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView> {
        /**
         * Public and final, so the queued argument can be read from the command but not replaced.
         */
        public final MainArrayObjectAdapter mAdapter;

        SetMainAdapterCommand(MainArrayObjectAdapter mAdapter) {
            // The name string labels the command in the queue and AddToEndStrategy decides how it
            // is stored; each command class passes its own method name here.
            super("setMainAdapter", AddToEndStrategy.class);
            this.mAdapter = mAdapter;
        }

        @Override
        public void apply(com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView mvpView) {
            mvpView.setMainAdapter(mAdapter);
        }
    }

    /**
     * Holds both setRecommendationRow arguments for replay, in the order the view method takes
     * them.
     */
    public class SetRecommendationRowCommand extends ViewCommand<com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView> {
        public final List<Channel> mChannels;
        public final MainArrayObjectAdapter mListRowAdapter;

        SetRecommendationRowCommand(List<Channel> mChannels, MainArrayObjectAdapter mListRowAdapter) {
            super("setRecommendationRow", AddToEndStrategy.class);
            this.mChannels = mChannels;
            this.mListRowAdapter = mListRowAdapter;
        }

        @Override
        public void apply(com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView mvpView) {
            mvpView.setRecommendationRow(mChannels, mListRowAdapter);
        }
    }

    /**
     * Carries no data; the two progress commands differ only in name and in which view method
     * apply calls.
     */
    public class ShowProgressDialogCommand extends ViewCommand<com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView> {
        ShowProgressDialogCommand() {
            super("showProgressDialog", AddToEndStrategy.class);
        }

        @Override
        public void apply(com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView mvpView) {
            mvpView.showProgressDialog();
        }
    }

    public class HideProgressDialogCommand extends ViewCommand<com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView> {
        HideProgressDialogCommand() {
            super("hideProgressDialog", AddToEndStrategy.class);
        }

        @Override
        public void apply(com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView mvpView) {
            mvpView.hideProgressDialog();
        }
    }

    public class SetBannersCommand extends ViewCommand<com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView> {
        public final List<BannerObject> banners;
        public final MainArrayObjectAdapter arrayObjectAdapter;

        SetBannersCommand(List<BannerObject> banners, MainArrayObjectAdapter arrayObjectAdapter) {
            super("setBanners", AddToEndStrategy.class);
            this.banners = banners;
            this.arrayObjectAdapter = arrayObjectAdapter;
        }

        @Override
        public void apply(com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView mvpView) {
            mvpView.setBanners(banners, arrayObjectAdapter);
        }
    }

    /**
     * Neither field is checked for null here; apply passes both through unchanged.
     */
    public class SetPopularRowCommand extends ViewCommand<com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView> {
        public final List<Channel> popularList;
        public final MainArrayObjectAdapter arrayObjectAdapter;

        SetPopularRowCommand(List<Channel> popularList, MainArrayObjectAdapter arrayObjectAdapter) {
            super("setPopularRow", AddToEndStrategy.class);
            this.popularList = popularList;
            this.arrayObjectAdapter = arrayObjectAdapter;
        }

        @Override
        public void apply(com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView mvpView) {
            mvpView.setPopularRow(popularList, arrayObjectAdapter);
        }
    }

    public class UpdateProgramRowsCommand extends ViewCommand<com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView> {
        UpdateProgramRowsCommand() {
            super("updateProgramRows", AddToEndStrategy.class);
        }

        @Override
        public void apply(com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView mvpView) {
            mvpView.updateProgramRows();
        }
    }

    public class UpdateBannerRowCommand extends ViewCommand<com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView> {
        UpdateBannerRowCommand() {
            super("updateBannerRow", AddToEndStrategy.class);
        }

        @Override
        public void apply(com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView mvpView) {
            mvpView.updateBannerRow();
        }
    }

    /**
     * A new StartFragmentView method needs both a forwarding method in this class, which the
     * implements clause forces, and a command class like this one so the call can be queued and
     * replayed.
     */
    public class UpdateVerticalGridCommand extends ViewCommand<com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView> {
        UpdateVerticalGridCommand() {
            super("updateVerticalGrid", AddToEndStrategy.class);
        }

        @Override
        public void apply(com.zenrorio.phoenix_tv.view.main_page.interfaces.StartFragmentView mvpView) {
            mvpView.updateVerticalGrid();
        }
    }
}
