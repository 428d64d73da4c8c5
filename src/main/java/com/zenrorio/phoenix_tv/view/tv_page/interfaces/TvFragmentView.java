/*
 * Declares the commands a presenter can send to the TV page screen: mode setup, filling and fading
 * the category, channel and program rows, the focus position, a progress dialog, playback,
 * notifications and signal-lost display. Extending MvpView lets TvFragmentView$$State record each
 * call and replay it to views that attach later.
 */
package com.zenrorio.phoenix_tv.view.tv_page.interfaces;

import android.util.Pair;
import android.view.View;

import com.arellomobile.mvp.MvpView;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;

import java.util.List;

public interface TvFragmentView extends MvpView {

    void initChannelMode(boolean isNotActive, float imageAlpha, float itemBackgroundAlpha, float selectedImageAlpha);

    void initProgramMode(boolean isNotActive);

    void setCategories(List<Pair<String, String>> categories);

    void fadeCategories(boolean isFade);

    void setChannels(List<Channel> channels);

    void fadeChannels(boolean isFade);

    void fadePrograms(boolean isHide);

    /**
     * Program entries are untyped Objects, so implementations must handle whatever element types
     * the presenter puts in the list.
     */
    void setPrograms(List<Object> mdsEpgEvents);

    void moveToInitialPosition();

    void setInitialPositionState(boolean initialPosition);

    void hideProgramProgressDialog();

    void showProgramProgressDialog();

    void clearPrograms();

    void updateContentCardFragment(View itemContainer, EpgEvent epgEvent);

    void updateChannelsList();

    void startPlay(Channel channelID);

    void startPlay(EpgEvent epgEvent);

    void addNotification(EpgEvent epgEvent);

    void removeNotification(EpgEvent epgEvent);

    void updateNotificationsStatus();

    void blockProgramsRow();

    void unBlockProgramsRow();

    void updateAdaptersSignalLost();

    void showProgramsSignalLost(boolean show);

    void updateAll();
}
