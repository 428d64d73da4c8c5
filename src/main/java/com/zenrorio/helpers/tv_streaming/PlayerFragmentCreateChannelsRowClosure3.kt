/*
 * Filters the EPG events to those that start after the current time, adds each to the adapter, and
 * hands their start times to the fragment's program row presenter as time headers. A one-second
 * interval then checks the fragment's grid for an ongoing layout pass. Once it finds none, it
 * appends a ListRow of the adapter to the manage adapter and disposes itself.
 */
package com.zenrorio.helpers.tv_streaming

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow

import com.zenrorio.phoenix.EpgEvent

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

internal class PlayerFragmentCreateChannelsRowClosure3(
        private val fragment: PlayerFragment,
        private val arrayAdapter: ArrayObjectAdapter)
    : Consumer<List<EpgEvent>> {

    override fun accept(t: List<EpgEvent>) {
        val timeHeaders = ArrayList<Long>()
        val receiver = fragment
        t.filter { it.startTime > System.currentTimeMillis() }
                .forEach { arrayAdapter.add(it)
                    timeHeaders.add(it.startTime) }

        receiver.programRowPresenter.setTimeHeaders(timeHeaders)
        lateinit var disp: Disposable

        // Polls every second until the grid is not computing a layout, then adds the row once and stops
        Observable
                .interval(1, TimeUnit.SECONDS)
                .doOnSubscribe { disp = it }
                .subscribe {
                    if (!receiver.viewHolder.manageVerticalGridView.isComputingLayout) {
                        receiver.manageAdapter.add(ListRow(arrayAdapter))
                        receiver.manageAdapter.notifyItemRangeChanged(2, 1)
                        disp.dispose()
                    }
                }
    }
}
