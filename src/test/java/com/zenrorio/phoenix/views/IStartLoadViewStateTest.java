/*
 * Tests the generated view state from StartLoadPresenter$$ViewStateProvider directly. The test
 * calls IStartLoadView methods on the state as a presenter would, and attaches Recorder views that
 * log each call as a string. The first test shows that commands sent before and after attaching
 * reach an early view and a later view in send order, repeats included. The second shows that
 * reattaching a detached view replays only what it missed. After destroyView, the same view gets
 * the whole history again. Each test starts from a new state, since the fields are created per
 * test instance.
 */
package com.zenrorio.phoenix.views;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zenrorio.phoenix.presenters.start_load.StartLoadPresenter$$ViewStateProvider;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class IStartLoadViewStateTest {
    /**
     * The provider hands back the state without its view type, hence the unchecked cast; the same
     * object also serves as the presenter side below.
     */
    @SuppressWarnings("unchecked")
    private final MvpViewState<IStartLoadView> state = (MvpViewState<IStartLoadView>) new StartLoadPresenter$$ViewStateProvider().getViewState();
    private final IStartLoadView presenterSide = (IStartLoadView) state;

    @Test
    public void viewAttachedLateGetsEveryCommandInOrder() {
        presenterSide.showAuthorizedMessage("Вход выполнен");
        presenterSide.showNoWiFi();
        presenterSide.showAuthorizedMessage("Вход выполнен");
        Recorder early = new Recorder();
        // Attaching replays the three commands sent so far, the repeated message included.
        state.attachView(early);
        // Sent while early is attached, so early gets it live, and the state also keeps it for
        // late.
        presenterSide.showServerUnavailableError();
        Recorder late = new Recorder();
        state.attachView(late);
        List<String> all = asList("message Вход выполнен", "noWiFi", "message Вход выполнен", "serverUnavailable");
        assertEquals(all, early.calls);
        assertEquals(all, late.calls);
    }

    @Test
    public void reattachedViewGetsOnlyWhatItMissedButRecreatedViewGetsAll() {
        Recorder view = new Recorder();
        state.attachView(view);
        presenterSide.showNoWiFi();
        state.detachView(view);
        presenterSide.showInternetNotFoundError();
        state.attachView(view);
        // noWiFi arrived while the view was attached, and internetNotFound was replayed on
        // reattach, so each appears once.
        assertEquals(asList("noWiFi", "internetNotFound"), view.calls);
        state.detachView(view);
        // After destroyView the state treats the view as new. Clearing its log lets the next
        // assertion show the full replay rather than an addition to it.
        state.destroyView(view);
        view.calls.clear();
        state.attachView(view);
        assertEquals(asList("noWiFi", "internetNotFound"), view.calls);
    }

    /**
     * Logs each callback as a fixed label; showAuthorizedMessage appends its message, so a
     * repeated message is logged twice.
     */
    private static class Recorder implements IStartLoadView {
        final List<String> calls = new ArrayList<>();

        @Override
        public void showNotServicesFindedError() {
            calls.add("notServicesFound");
        }

        @Override
        public void showInternetNotFoundError() {
            calls.add("internetNotFound");
        }

        @Override
        public void showServerUnavailableError() {
            calls.add("serverUnavailable");
        }

        @Override
        public void showServerAndReceiversNotFoundError() {
            calls.add("serverAndReceiversNotFound");
        }

        @Override
        public void showAuthorizedMessage(String msg) {
            calls.add("message " + msg);
        }

        @Override
        public void showNoWiFi() {
            calls.add("noWiFi");
        }
    }
}
