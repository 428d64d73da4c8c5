/*
 * A leanback Row that holds the Channel the bottom controls presenter reads when it binds.
 */
package com.zenrorio.helpers.tv_streaming

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.Row
import com.zenrorio.phoenix.Channel

class PlayerBottomManageRow : Row {

    lateinit var channel: Channel

    /**
     * Leaves channel unset, and reading it before it is set throws
     * UninitializedPropertyAccessException.
     */
    constructor(headerItem: HeaderItem?) : super(headerItem)

    constructor(headerItem: HeaderItem?, channel: Channel) : this(headerItem) {
        this.channel = channel
    }

}
