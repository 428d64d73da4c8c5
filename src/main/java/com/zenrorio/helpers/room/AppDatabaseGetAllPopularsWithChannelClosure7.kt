/*
 * Maps a stored Channel row to the app-level Channel by looking up its serviceID through App's
 * channelsProvider.
 */
package com.zenrorio.helpers.room

import com.zenrorio.phoenix.App

import io.reactivex.functions.Function

internal object AppDatabaseGetAllPopularsWithChannelClosure7 : Function<Channel, com.zenrorio.phoenix.Channel> {
    override fun apply(p1: Channel): com.zenrorio.phoenix.Channel = App.getInstance().channelsProvider.getChannel(p1.serviceID)
}
