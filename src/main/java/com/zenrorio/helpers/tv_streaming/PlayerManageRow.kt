/*
 * A Leanback Row that carries a Channel. The secondary constructor sets it; the primary leaves it
 * unset, and reading it then throws.
 */
package com.zenrorio.helpers.tv_streaming

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.Row

import com.zenrorio.phoenix.Channel

class PlayerManageRow(headerItem: HeaderItem?) : Row(headerItem) {

    constructor(headerItem: HeaderItem?, channel: Channel) : this(headerItem) {
        this.channel = channel
    }

    lateinit var channel: Channel
}
