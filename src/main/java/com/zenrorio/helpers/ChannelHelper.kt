/*
 * Finds the index of a channel in a list by matching name and listId together, returning the first
 * match's index or -1 when none matches.
 */
package com.zenrorio.helpers

import android.text.TextUtils

import com.zenrorio.phoenix.Channel

class ChannelHelper {

    companion object {
        fun getChannelPosition(channels: List<Channel>, channel: Channel): Int {

            val countOfFavorites = channels.size
            for (i in 0..countOfFavorites - 1) {
                val favoriteChannel = channels[i]
                if(TextUtils.equals(favoriteChannel.name, channel.name) &&
                        TextUtils.equals(favoriteChannel.listId, channel.listId)) return i
            }
            return -1
        }
    }

}
