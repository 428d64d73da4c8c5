/*
 * Backs the settings screen with stored preferences and the live receiver list. resume subscribes
 * to receiver search messages and starts the search, and each message refreshes the list and the
 * automatic-connection controls. pause disposes the subscription and stops the search. Choosing a
 * different receiver stores it as JSON under SELECTED_RECEVER, the key ConnectionPresenter reads,
 * then disconnects and opens the connect activity. setSettingsView has to come before resume,
 * because the refresh uses the view.
 */
package com.zenrorio.phoenix.presenters;

import android.content.Context;
import android.content.Intent;

import com.zenrorio.phoenix.interactors.StbRepInteractor;
import com.zenrorio.phoenix.providers.ISettingsProvider;
import com.zenrorio.phoenix.providers.SettingsProvider;
import com.zenrorio.phoenix.stb.ReceiverSearchingMessage;
import com.zenrorio.phoenix.stb.StartConnectActivity;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix.views.ISettingsView;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingsActivityPresenter implements ISettingsActivityPresenter {

    /**
     * Weak, so the presenter does not keep the screen alive; get() returns null once the view has
     * been collected.
     */
    WeakReference<ISettingsView> mSettingsView;
    ISettingsProvider mSettingsProvider = new SettingsProvider();
    private Disposable stbRepDisposable;

    public SettingsActivityPresenter() {

    }



    public void resume() {
        stbRepDisposable = StbRepInteractor.getReceiverSearchingObservable().subscribe(this::onReceiverRepositoryMessage);
        StbRepInteractor.startSearch();
        updateAutomaticallyConnectionChecker();
    }

    public void pause() {
        stbRepDisposable.dispose();
        StbRepInteractor.stopSearch();

    }

    private void onReceiverRepositoryMessage(ReceiverSearchingMessage message) {

        mSettingsView.get().updateReceiverList();
        updateAutomaticallyConnectionChecker();

    }

    private void updateAutomaticallyConnectionChecker() {
        Collection<Receiver> receivers = StbRepInteractor.getReceiversList();
        // The automatic-connection switch is enabled only when more than one receiver is known;
        // with 0 or 1 there is nothing to choose between.
        mSettingsView.get().showEnabledAutomaticConnection(receivers.size() > 1);
        boolean automaticallyConnectChecked = isAutomaticallyConnectChecked();
        mSettingsView.get().showAutomaticConnectionChecked(automaticallyConnectChecked);
        // Manual receiver choice is offered only when there is a choice and automatic connection
        // is off; for example, 3 receivers with the box unchecked enables it.
        mSettingsView.get().showEnabledManualReceiverChecking(receivers.size() > 1 && !automaticallyConnectChecked);
    }


    public void setSettingsView(ISettingsView settingsView) {
        mSettingsView = new WeakReference<>(settingsView);
    }


    public void setDoNotShowGuide(Boolean value) {
        mSettingsProvider.getSettingsPresenter().saveBoolean("SHOW_ON_START", value);
    }

    public void setChannelSwitchginInMirrorModeEnable(Boolean value) {
        mSettingsProvider.getSettingsPresenter().saveBoolean("SWITCH_CHANNELS_ON_STB", value);
    }

    public Boolean isShowGuideOnStartEnabled() {
        return mSettingsProvider.getSettingsPresenter().getBoolean("SHOW_ON_START", true);
    }

    public Boolean isCnannelSwitchingInMirrorModeEnabled() {
        return mSettingsProvider.getSettingsPresenter().getBoolean("SWITCH_CHANNELS_ON_STB", false);
    }

    @Override
    public Boolean isAutomaticallyConnectChecked() {
        return mSettingsProvider.getSettingsPresenter().getBoolean("AUTOMATIC_RECEIVER_CONNECTION", true);
    }

    @Override
    public void setAutomaticallyConnectChecked(boolean checked) {
        mSettingsProvider.getSettingsPresenter().saveBoolean("AUTOMATIC_RECEIVER_CONNECTION", checked);
        updateAutomaticallyConnectionChecker();
        // Turning automatic connection off stores the receiver connected now under
        // SELECTED_RECEVER.
        if (checked == false) {
            Receiver receiver = getCurrentConnectedReceiver();
            storeSelectedReceiver(receiver);
        }
    }

    @Override
    public List<Receiver> getReceiverList() {
        List<Receiver> result = new ArrayList<>(StbRepInteractor.getReceiversList());

        // Ресиверы с независимым стримингом идут первыми
        Collections.sort(result, new Comparator<Receiver>() {
            @Override
            public int compare(final Receiver o1, final Receiver o2) {
                return ((o2.isIndependentStreaming() ? 1 : 0) - (o1.isIndependentStreaming() ? 1 : 0));
            }
        });

        return result;
    }

    @Override
    public void setSelectedReceiver(Receiver receiver) {
        // Picking the receiver already connected does nothing; any other receiver is saved, then
        // the connection is dropped and a new search starts.
        if (!receiver.equals(getSelectedReceiver())) {
            storeSelectedReceiver(receiver);
            disconnectAndStartSearch();
        }
    }

    @Override
    public Receiver getSelectedReceiver() {
        // Answers with the controller's current connection info, not the value saved by
        // storeSelectedReceiver.
        return getCurrentConnectedReceiver();
    }

    @Override
    public void addReceiverByIP(String ip) {

    }

    private void disconnectAndStartSearch() {

        // Without a live view there is no context to launch from, so neither the disconnect nor
        // the activity start happens.
        if (mSettingsView.get() != null) {
            //изменение приемника
            MasterController.getInstance().disconnect();
            Context c = mSettingsView.get().getContext();

            Intent intent = new Intent(c, StartConnectActivity.class);
            c.startActivity(intent);
        }
    }

    private void storeSelectedReceiver(Receiver receiver) {
        mSettingsProvider.getSettingsPresenter().saveString("SELECTED_RECEVER", receiver.toJSON().toString());
    }

    private Receiver getCurrentConnectedReceiver() {
        return MasterController.getInstance().getServiceInfo();
    }

}
