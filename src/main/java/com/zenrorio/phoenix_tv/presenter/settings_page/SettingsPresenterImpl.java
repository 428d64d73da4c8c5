/*
 * Settings-screen presenter that reads and writes receiver and signal-source preferences through a
 * SettingsProvider and pushes receiver state to the Moxy view state. resume subscribes to
 * receiver-search messages on the main thread and refreshes the automatic-connection controls.
 * pause disposes that subscription, so the two calls must be paired. Each search message refreshes
 * the receiver list, the connection state and the controls. getReceiverList returns a sorted copy
 * of the interactor's receivers, and acceptNewReceiver stores and connects a receiver, then
 * returns the view to its start position.
 */
package com.zenrorio.phoenix_tv.presenter.settings_page;

import android.util.Log;

import com.arellomobile.mvp.InjectViewState;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.interactors.StbRepInteractor;
import com.zenrorio.phoenix.providers.ISettingsProvider;
import com.zenrorio.phoenix.providers.SettingsProvider;
import com.zenrorio.phoenix.stb.ReceiverSearchingMessage;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix.views.ISettingsView;
import com.zenrorio.phoenix_tv.presenter.BasePresenter;
import com.zenrorio.phoenix_tv.utils.ReceiverUtils;
import com.zenrorio.phoenix_tv.view.settings_page.SettingsView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@InjectViewState
public class SettingsPresenterImpl extends BasePresenter<SettingsView> implements SettingPresenter {
    public static final String TAG = SettingsPresenterImpl.class.getSimpleName();

    /**
     * Subscription to receiver-search messages, created in resume and disposed in pause.
     */
    private Disposable stbRepDisposable;

    /**
     * Key-value store behind the AUTOMATIC_RECEIVER_CONNECTION, SELECTED_RECEVER and signal-source
     * entries.
     */
    private ISettingsProvider mSettingsProvider = new SettingsProvider();

    @Override
    public void resume() {
        Log.d(TAG, "resume: ");
        stbRepDisposable = StbRepInteractor.getReceiverSearchingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReceiverRepositoryMessage);

        updateAutomaticallyConnectionChecker();
        // The view is asked to redraw the list only when the interactor already knows at least one
        // receiver.
        if (StbRepInteractor.getReceiversList().size() != 0)
            getViewState().updateReceiverList();
    }

    @Override
    public void pause() {
        Log.d(TAG, "pause: ");
        stbRepDisposable.dispose();
    }

    @Deprecated
    @Override
    public void setSettingsView(ISettingsView settingsView) {

    }

    @Override
    public void setDoNotShowGuide(Boolean aBoolean) {

    }

    @Override
    public void setChannelSwitchginInMirrorModeEnable(Boolean aBoolean) {

    }

    @Override
    public Boolean isShowGuideOnStartEnabled() {
        return null;
    }

    @Override
    public Boolean isCnannelSwitchingInMirrorModeEnabled() {
        return null;
    }


    @Override
    public Boolean isAutomaticallyConnectChecked() {
        // Defaults to true when the key has never been saved.
        return mSettingsProvider.getSettingsPresenter().getBoolean("AUTOMATIC_RECEIVER_CONNECTION", true);
    }

    @Deprecated
    @Override
    public void setAutomaticallyConnectChecked(boolean isChecked) {
        mSettingsProvider.getSettingsPresenter().saveBoolean("AUTOMATIC_RECEIVER_CONNECTION", isChecked);
    }

    @Override
    public List<Receiver> getReceiverList() {
        // A copy is sorted so the interactor's collection keeps its own order.
        List<Receiver> result = new ArrayList<>(StbRepInteractor.getReceiversList());
        Collections.sort(result, (o1, o2) -> (o2.isGSOPDrmProvider() ? 1 : 0) - (o1.isGSOPDrmProvider() ? 1 : 0));
        // Collections.sort is stable, so this second pass puts independent-streaming receivers
        // first and keeps the GSOP-first order among ties. Example: A (GSOP), B (independent), C
        // (GSOP and independent) become A, C, B after the first pass and C, B, A after the second.
        Collections.sort(result, (o1, o2) -> (o2.isIndependentStreaming() ? 1 : 0) - (o1.isIndependentStreaming() ? 1 : 0));

        return result;
    }

    @Override
    public void setSelectedReceiver(Receiver receiver) {

    }

    @Override
    public Receiver getSelectedReceiver() {
        String jsonReceiver = mSettingsProvider.getSettingsPresenter().getString("SELECTED_RECEVER", "");
        // A missing key or a stored empty string means no receiver is selected, so null is
        // returned.
        return jsonReceiver.equals("") ? null : Receiver.fromJson(jsonReceiver);
    }

    @Override
    public void addReceiverByIP(String newReceiverIp) {

    }

    public void storeSelectedSignalSource(StreamingMode mode) {
        mSettingsProvider.getSettingsPresenter().saveSignalSourceEnum(SettingsProvider.SELECTED_SIGNAL_SOURCE, mode);
    }

    public StreamingMode getSelectedSignalSource() {
        StreamingMode mode = mSettingsProvider.getSettingsPresenter().getSignalSourceEnum(SettingsProvider.SELECTED_SIGNAL_SOURCE, null);
        //default source
        if(mode == null)
        {
            // When nothing is stored yet, MODE_INDEPENDENT is chosen and written back, so later
            // reads return it without reaching this branch.
            mode = StreamingMode.MODE_INDEPENDENT;
            storeSelectedSignalSource(mode);
        }

        return mode;
    }

    /**
     * The message content is not read; every search event triggers a full refresh of the list, the
     * connection and the automatic-connection controls.
     */
    private void onReceiverRepositoryMessage(ReceiverSearchingMessage receiverSearchingMessage) {
        getViewState().updateReceiverList();
        getViewState().updateConnection(getReceiverList());
        updateAutomaticallyConnectionChecker();

    }

    /**
     * The controls only become active when there is a choice. With one receiver, both the checkbox
     * and manual checking are disabled. With three receivers and auto-connect on, the checkbox is
     * enabled but manual receiver checking stays disabled.
     */
    private void updateAutomaticallyConnectionChecker() {
        Collection<Receiver> receivers = StbRepInteractor.getReceiversList();
        getViewState().showEnabledAutomaticConnection(receivers.size() > 1);

        boolean isAutomaticallyConnectChecked = isAutomaticallyConnectChecked();
        getViewState().showAutomaticConnectionChecked(isAutomaticallyConnectChecked);
        getViewState().showEnabledManualReceiverChecking(receivers.size() > 1 && !isAutomaticallyConnectChecked);
    }

    /**
     * The receiver is stored before the connection is made, and only then is the view moved to its
     * start position.
     */
    public void acceptNewReceiver(Receiver receiver) {
        ReceiverUtils.storeSelectedReceiver(receiver);
        ReceiverUtils.connectToReceiver(receiver);
        getViewState().moveToStartPosition();
    }
}
