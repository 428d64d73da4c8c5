/*
 * On first view attach it shows progress, calls StbRepInteractor.startSearch and App's
 * startLoadMdsData, and puts the pages up if channels are already present. The view must call
 * setOnChannelsUpdateListener to catch channels that arrive later, and isContainerSet makes
 * setContainer act only once. Reminders are inserted into or deleted from the Room notification
 * table on the io scheduler, and the outcome is reported to the view on the main thread. Every
 * subscription is disposed along with the presenter.
 */
package com.zenrorio.phoenix_tv.presenter;

import android.util.Log;

import com.arellomobile.mvp.InjectViewState;
import com.zenrorio.helpers.room.AppDatabase;
import com.zenrorio.helpers.room.Notification;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.interactors.StbRepInteractor;
import com.zenrorio.phoenix.mds_api.Models.MdsEpgEvent;
import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.phoenix_tv.LeanbackMainActivity;
import com.zenrorio.phoenix_tv.LeanbackMainActivityView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/*
 * The TV app's start: waits (with a progress dialog) for the channels, then puts the pages up;
 * keeps the programme reminders.
 */
@InjectViewState
public class LeanbackMainActivityPresenterImpl extends BasePresenter<LeanbackMainActivityView> {
    public static final String TAG = LeanbackMainActivityPresenterImpl.class.getSimpleName();

    private final IChannelsProvider channelsProvider = App.getInstance().getChannelsProvider();
    /**
     * Set once and never reset, so a later empty channel list does not bring the progress dialog
     * back.
     */
    private boolean isContainerSet = false;

    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();
        getViewState().showProgressDialog();
        StbRepInteractor.startSearch();
        App.getInstance().startLoadMdsData();
        // Channels can already be loaded at this point; without this check the pages would wait
        // for the next change event.
        if (!channelsProvider.isEmpty()) {
            setContainer();
        }
    }

    public void setOnChannelsUpdateListener() {
        // Each call adds another subscription, so repeated calls run setContainer more than once
        // per event, and the flag makes those extra runs do nothing.
        unsubscribeOnDestroy(channelsProvider.getChannelsChangedObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (!channelsProvider.isEmpty()) {
                        // A change event that leaves the list empty keeps the progress dialog up.
                        setContainer();
                    }
                }, throwable -> Log.d(TAG, "setOnChannelsUpdateListener: " + throwable.getMessage())));
    }

    private void setContainer() {
        if (!isContainerSet) {
            isContainerSet = true;
            getViewState().stopProgressDialog();
            getViewState().setTvFragmentContainer();
        }
    }

    public void addNotification(EpgEvent epgEvent) {
        Notification notification = toNotification(epgEvent);
        if (notification == null) {
            getViewState().onNotification(LeanbackMainActivity.notificationType.NOTIFICATION_ERROR);
            return;
        }
        // Runs on an io thread, since Room refuses database work on the main thread by default.
        // The result counts as added only if the returned id list is non-empty and its first id is
        // not -1; any other case is reported as an error.
        unsubscribeOnDestroy(Single.fromCallable(() -> AppDatabase.Companion.getInstance(App.getContext()).notificationDao().insertAll(notification))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ids -> getViewState().onNotification(ids.isEmpty() || ids.get(0) == -1
                                ? LeanbackMainActivity.notificationType.NOTIFICATION_ERROR
                                : LeanbackMainActivity.notificationType.NOTIFICATION_ADD),
                        throwable -> getViewState().onNotification(LeanbackMainActivity.notificationType.NOTIFICATION_ERROR)));
    }

    public void removeNotification(EpgEvent epgEvent) {
        Notification notification = toNotification(epgEvent);
        // Unlike addNotification, an event that cannot become a reminder is dropped silently, with
        // no message to the view.
        if (notification == null) {
            return;
        }
        // The deleted row count is not checked, so removing a reminder that was never stored still
        // reports NOTIFICATION_REMOVE.
        unsubscribeOnDestroy(Single.fromCallable(() -> AppDatabase.Companion.getInstance(App.getContext()).notificationDao().deleteAll(notification))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> getViewState().onNotification(LeanbackMainActivity.notificationType.NOTIFICATION_REMOVE),
                        throwable -> getViewState().onNotification(LeanbackMainActivity.notificationType.NOTIFICATION_ERROR)));
    }

    // a reminder is kept for an MDS programme, by its id and start
    private Notification toNotification(EpgEvent epgEvent) {
        // Other EpgEvent kinds, and an MdsEpgEvent with a null id, give null, which both callers
        // take to mean that no reminder can be kept.
        if (!(epgEvent instanceof MdsEpgEvent) || ((MdsEpgEvent) epgEvent).getId() == null) {
            return null;
        }
        return new Notification(((MdsEpgEvent) epgEvent).getId(), epgEvent.getStartTime());
    }
}
