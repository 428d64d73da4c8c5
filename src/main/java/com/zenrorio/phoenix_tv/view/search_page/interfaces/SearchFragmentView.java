/*
 * Lists the calls a presenter may make on the search screen: replace the adapter's rows, show a
 * card for an event, play a channel, set time headers, and refresh or clear rows.
 */
package com.zenrorio.phoenix_tv.view.search_page.interfaces;

import androidx.leanback.widget.ListRow;

import com.arellomobile.mvp.MvpView;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;

import java.util.List;

public interface SearchFragmentView extends MvpView {

    void updateAdapter(List<ListRow> rows);

    void showContentCard(EpgEvent epgEvent);

    void startPlaychannel(Channel channel);

    void updateTimeHeaders(List<Long> startTimes);

    void updateRows();

    void clearRows();
}
