/*
 * Declares the operations a presenter can ask the main Leanback screen to perform: progress
 * dialog, playback by channel or programme, category fading, content cards, fragment container
 * setup and notifications; LeanbackMainActivityView$$State implements each one to queue and
 * forward the call.
 */
package com.zenrorio.phoenix_tv;

import android.app.Fragment;
import android.view.View;

import com.arellomobile.mvp.MvpView;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;

public interface LeanbackMainActivityView extends MvpView {

    void showProgressDialog();

    void stopProgressDialog();

    void startVideoPlaybackFragment(Channel channel);

    void startVideoPlaybackFragment(EpgEvent epgEvent);

    void startVideoPlaybackFragment(EpgEvent epgEvent, String recomendCategoryKey);

    void fadeCategory(boolean isFade);

    void showContentCard(Fragment tvFragment, EpgEvent epgEvent);

    void setTvFragmentContainer();

    void onNotification(LeanbackMainActivity.notificationType type);

    void showContentCard(Fragment tvFragment, EpgEvent epgEvent, View view);
}
