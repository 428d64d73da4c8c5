package com.zenrorio.helpers.tv_streaming

import android.support.v17.leanback.widget.HeaderItem
import android.support.v17.leanback.widget.Row

import com.zenrorio.phoenix.Channel

class PlayerManageRow(headerItem: HeaderItem?) : Row(headerItem) {

    constructor(headerItem: HeaderItem?, channel: Channel) : this(headerItem) {
        this.channel = channel
    }

    lateinit var channel: Channel
}
