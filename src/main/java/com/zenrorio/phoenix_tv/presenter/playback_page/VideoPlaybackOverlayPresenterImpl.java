/*
 * Drives the playback overlay through its Moxy view state. A repeating timer asks the view to
 * refresh video progress, and the load methods push time headers and a row of program cards to the
 * view. The timer's subscription is handed to unsubscribeOnDestroy so it ends with the presenter.
 * Header and card data are built locally instead of being fetched.
 */
package com.zenrorio.phoenix_tv.presenter.playback_page;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;

import com.arellomobile.mvp.InjectViewState;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.mds_api.Models.MdsChannel;
import com.zenrorio.phoenix.mds_api.Models.RestMdsChannel;
import com.zenrorio.phoenix_tv.presenter.BasePresenter;
import com.zenrorio.phoenix_tv.utils.TimeUtils;
import com.zenrorio.phoenix_tv.view.playback_page.VideoPlaybackOverlayView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@InjectViewState
public class VideoPlaybackOverlayPresenterImpl extends BasePresenter<VideoPlaybackOverlayView> implements VideoPlaybackOverlayPresenter {

    /**
     * Timer period in milliseconds; at 500 the view refreshes progress twice per second.
     */
    private static final int UPDATE_PERIOD = 500;
    private final int debugProgrammsNumber = 14;


    @Override
    public void getProgressTimerDisposable() {
        // The first tick arrives after one full period, then one every period; observeOn delivers
        // each tick on the Android main thread before the view is touched.
        Disposable handler = Observable.interval(getUpdatePeriod(), TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> getViewState().setCurrentVideoTimeProgress());

        // Registering ties the timer to presenter destruction; each call starts a separate timer,
        // so two calls give two refreshes per period.
        unsubscribeOnDestroy(handler);
    }


    @Override
    public void loadTimeHeaders() {
        Random rnd = new Random();
        ArrayList<String> timeHeaders = new ArrayList<>();

        // Builds 14 header strings, each from formatDateMilis applied to a random long with a null
        // first argument.
        for (int i = 0; i < 14; i++) {
            long l = rnd.nextLong();
            timeHeaders.add(TimeUtils.formatDateMilis(null, l));
        }

        getViewState().setTimeHeaders(timeHeaders);
    }

    private ArrayObjectAdapter getOtherAdapter() {
        // The adapter renders with ProgramCardPresenter, so items must be MdsChannel; one instance
        // is added 14 times, giving 14 cards that share the same object.
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new ProgramCardPresenter());

        MdsChannel rm = new RestMdsChannel();
        rm.setName("TEST");
        for (int i = 0; i < debugProgrammsNumber; i++) {
            adapter.add(rm);
        }
        return adapter;
    }

    @Override
    public Channel getNextChannelUp() {
        return null;
    }

    @Override
    public Channel getNextChannelDown() {
        return null;
    }

    private int getUpdatePeriod() {
        return UPDATE_PERIOD;
    }

    @Override
    public void loadNewVideo() {

    }

    @Override
    public void loadOtherRows() {
        // The card adapter is wrapped in a ListRow without a header item.
        getViewState().setProgramRows(new ListRow(getOtherAdapter()));
    }

    @Override
    public void loadPlaybackControlRow() {

    }
}
