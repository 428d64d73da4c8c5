package com.zenrorio.helpers.room

import androidx.room.Embedded
import androidx.room.Relation

import com.zenrorio.phoenix.mds_api.Models.MdsChannel

class CategoryWithChannels : com.zenrorio.phoenix.mds_api.Models.Category {

    @Relation(parentColumn = "id", entityColumn = "category_id")
    var channelList: List<Channel>? = null

    @Embedded
    var category: com.zenrorio.helpers.room.Category = Category(-1, -1, "")

    override val id: String
        get() {
            return category.id.toString()
        }

    override val name: String
        get() {
            return category.title
        }

    override val position: Int
        get() {
            return category.position
        }

    override val channels: List<MdsChannel>
        get() {
           return channelList!!.flatMap { listOf(it) }
        }

    override val isSorted: Boolean
        get() {
            TODO("not implemented")
        }
    override val thumbnail_url: String
        get() {
            TODO("not implemented")
        }


}
