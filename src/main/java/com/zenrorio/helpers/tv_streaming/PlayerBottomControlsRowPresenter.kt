/*
 * Presents a leanback row of bottom player controls for one channel. Creating the row inflates its
 * layout and attaches one shared click listener to the more-info and web-stream buttons. Binding
 * reads the row's channel and may hide the web-stream button. The listener is lateinit, so this
 * presenter must be built with the listener constructor; creating a row otherwise throws. The
 * created holder is stored, and binding changes the views of that stored holder.
 */
package com.zenrorio.helpers.tv_streaming

import androidx.leanback.widget.RowPresenter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenrorio.phoenix.StreamingMode
import com.zenrorio.smotritv.R

class PlayerBottomControlsRowPresenter : RowPresenter {

    private lateinit var viewHolder: ViewHolder
    private lateinit var onClickListener: View.OnClickListener

    /**
     * The row gets no header presenter and no dimming effect on selection.
     */
    constructor() : super() {
        headerPresenter = null
        selectEffectEnabled = false
    }

    constructor(onClickListener: View.OnClickListener) : this() {
        this.onClickListener = onClickListener
    }

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.player_bottom_control_row, parent, false)
        viewHolder = ViewHolder(rowView).apply {
            view.findViewById<View>(R.id.playback_bottom_container_more_info)!!.setOnClickListener(onClickListener)
            view.findViewById<View>(R.id.playback_bottom_container_web_stream)!!.setOnClickListener(onClickListener)
        }
        return viewHolder
    }

    override fun onBindRowViewHolder(vh: RowPresenter.ViewHolder, item: Any) {
        // Any item that is not a PlayerBottomManageRow makes the cast throw, and the row's channel
        // must already be set.
        val channel = (item as PlayerBottomManageRow).channel
        // Hide the web stream button for channels that only support independent streaming
        if (!channel.isStreamingModeEnable(StreamingMode.MODE_OTT) && channel.isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT)) {
            // A channel with only MODE_INDEPENDENT enabled loses the button, and a channel with
            // MODE_OTT enabled keeps it as inflated.
            viewHolder.view.findViewById<View>(R.id.playback_bottom_container_web_stream)!!.visibility = View.GONE
        }

    }

    private class ViewHolder(view: View) : RowPresenter.ViewHolder(view)

}
