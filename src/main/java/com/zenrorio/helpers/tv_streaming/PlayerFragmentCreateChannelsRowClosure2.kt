/*
 * Consumes a list of EPG events and builds a channel row from it. It keeps only events whose start
 * time is later than the current time, adds each one to the given adapter, and passes their start
 * times to the fragment's program row presenter as time headers. It then polls once a second on
 * the Android main thread until the fragment's vertical grid is not computing a layout. At that
 * point it appends a ListRow backed by the adapter to the fragment's manage adapter and disposes
 * the poll.
 */
package com.zenrorio.helpers.tv_streaming

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow

import com.zenrorio.phoenix.EpgEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

internal class PlayerFragmentCreateChannelsRowClosure2(
        private val fragment: PlayerFragment,
        private val arrayAdapter: ArrayObjectAdapter)
    : Consumer<List<EpgEvent>> {

    override fun accept(it: List<EpgEvent>) {
        val timeHeaders = ArrayList<Long>()

        it.filter { it.startTime > System.currentTimeMillis() }
                .forEach { programItem ->
                    arrayAdapter.add(programItem)
                    timeHeaders.add(programItem.startTime) }

        fragment.programRowPresenter.setTimeHeaders(timeHeaders)
        // This is set in doOnSubscribe before any tick arrives, so the subscriber can dispose its
        // own interval after the one successful add.
        lateinit var disp: Disposable

        // Polls every second until the grid is not computing a layout, then adds the row once and stops
        Observable
                .interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disp = it }
                .subscribe {
                    if (!fragment.viewHolder.manageVerticalGridView.isComputingLayout) {
                        fragment.manageAdapter.add(ListRow(arrayAdapter))
                        fragment.manageAdapter.notifyItemRangeChanged(2, 1)
                        disp.dispose()
                    }
                }
    }
}
