/*
 * Adapts a Room category row and its related channels to the MDS Category model interface.
 */
package com.zenrorio.helpers.room

import androidx.room.Embedded
import androidx.room.Relation

import com.zenrorio.phoenix.mds_api.Models.MdsChannel

class CategoryWithChannels : com.zenrorio.phoenix.mds_api.Models.Category {

    /**
     * Room fills this with Channel rows whose category_id equals the embedded category's id.
     */
    @Relation(parentColumn = "id", entityColumn = "category_id")
    var channelList: List<Channel>? = null

    @Embedded
    var category: com.zenrorio.helpers.room.Category = Category(-1, -1, "")

    override fun getId(): String {
            return category.id.toString()
    }

    override fun getName(): String {
            return category.title
    }

    override fun getPosition(): Int {
            return category.position
    }

    /**
     * Throws if channelList is still null; otherwise returns a new list of the same channels typed
     * as MdsChannel.
     */
    override fun getChannels(): List<MdsChannel> {
           return channelList!!.flatMap { listOf(it) }
    }

    override fun isSorted(): Boolean {
            TODO("not implemented")
    }
    override fun getThumbnail_url(): String {
            TODO("not implemented")
    }


}
