/*
 * Stores categories, channels, EPG programs, searchable title entities, notifications and channel
 * popularity counts in a Room database, with helpers that convert API models into rows and keep
 * the tables in step. Catalogue and EPG updates write their main rows together with EntityPhoenix
 * rows that back title search, and EPG pruning deletes both by the same ids. The update methods
 * call the DAOs on the caller's thread. The other helpers either subscribe on io, computation or
 * new-thread schedulers or return Rx streams for the caller to run.
 */
package com.zenrorio.helpers.room

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import android.content.Context
import android.util.Log

import com.zenrorio.helpers.room.EntityPhoenix.Type
import com.zenrorio.phoenix.App
import com.zenrorio.phoenix.EpgEvent
import com.zenrorio.phoenix.mds_api.Models.Category as MdsCategory
import com.zenrorio.phoenix.mds_api.Models.MdsChannel
import com.zenrorio.phoenix.mds_api.Models.MdsEpgEvent

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

@Database(
        entities = [(Category::class), (Channel::class), CategoryChannelJoin::class,
            MdsProgram::class, EntityPhoenix::class, Notification::class, PopularChannels::class],
        version = 1)
abstract class AppDatabase : RoomDatabase(){
    /**
     * The builder lambda takes a Context and passes its application context to Room, so the
     * database does not hold on to a shorter-lived context.
     */
    companion object : SingletonHolder<AppDatabase, Context>({
                Room.databaseBuilder(it.applicationContext,
                        AppDatabase::class.java, "gsg_mds.db")
                        .build()
            }) { }

    val TAG = AppDatabase::class.simpleName
    abstract fun categoryDao(): CategoryDao
    abstract fun channelDao(): ChannelDao
    abstract fun categoryChannelJoinDao(): CategoryChannelJoinDao
    abstract fun mdsProgramDao(): MdsProgramDao
    abstract fun entityDao(): EntityDao
    abstract fun notificationDao(): NotificationDao
    abstract fun popularChannelsDao():PopularChannelsDao

    /**
     * Channel and category ids are parsed with toInt, so a non-numeric id throws
     * NumberFormatException. For example, 2 categories holding 3 and 4 channels give 2 category
     * rows, 7 channel rows and 7 entity rows.
     */
    fun updateCategoriesWithChannels(list: List<MdsCategory>) {
        val categories = list?.map { Category(it.id.toInt(), it.position, it.name) }!!.toTypedArray()
        val channels = list?.let {
            it.flatMap { category ->
                category.channels.map { channel ->
                    Channel(mId = channel.id.toInt(), dbCategoryId = category.id.toInt(),
                            channel_number = channel.number, s = channel.snt?._s, n = channel.snt?._n, t = channel.snt?._t, content_id = channel.contentId,
                            dbStreamUrl = channel.streamUrl, dbName = channel.name, dbRadio = channel.isRadio, dbLcn = channel.lcn)
                }
            }
        }!!.toTypedArray()
        val entitys = list.flatMap { category ->
            category.channels.map { channel ->
                EntityPhoenix(channel.id.toInt(), EntityPhoenix.Type.CHANNEL, channel.name, channel.description)
            }
        }.toTypedArray()
        // Channels are cleared wholesale, but categories and entities are deleted only for the
        // rows being written. The deletes run before the inserts.
        Log.d(TAG, "deleted cate : ${categoryDao().delete(* categories)}")
        Log.d(TAG, "deleted channels : ${channelDao().deleteAll()}")
        Log.d(TAG, "deleted entity : ${entityDao().deleteAll(* entitys)}")
        categoryDao().insertAll(* categories)
        channelDao().insertAll(* channels)
        entityDao().insertAll(* entitys)
    }


    /**
     * Each event is cast to MdsEpgEvent, so any other EpgEvent type throws ClassCastException.
     */
    fun updateEpg(list: List<EpgEvent>) {
        Log.d(TAG, "update epg in list size: ${list.size}")
        val currentTime = System.currentTimeMillis()
        // Only events that end after the current time are stored.
        val events = list.map { it as MdsEpgEvent }.filter { it.endTime > currentTime }
                .map {
                    // A missing or non-numeric id or channel id becomes -1 and a missing name
                    // becomes "". The service id comes from the channels provider's lookup for the
                    // event's channel id.
                    MdsProgram(dbId = it.id?.toIntOrNull() ?: -1, name = it.name ?: "",
                            channelId = it.channelID?.toIntOrNull() ?: -1,
                            startTime = it.startTime, endTime = it.endTime, description = it.description, posterUrl = it.posterUrl ?: "", showId = it.showId, serviceId = App.getInstance().channelsProvider.getChannelServiceIdByMdsId(it.channelID) ?: "")
                }.toTypedArray()
        Log.d(TAG, "updateEpg list prepared ")
        mdsProgramDao().insertAll(* events)
        val phoenixs = events.map { it as MdsEpgEvent }.map {
            EntityPhoenix(it.id?.toIntOrNull() ?: -1, Type.PROGRAM, it.name ?: "", it.description)
        }.toTypedArray()
        entityDao().insertAll(* phoenixs)
    }

    /**
     * The deletes are fire-and-forget: the stream is subscribed on the computation scheduler and
     * the method returns at once.
     */
    fun clearEpgEvents(timeToclear: Long = System.currentTimeMillis()) {
        mdsProgramDao().getAllWithEndedEndTime(timeToclear)
                .flatMapObservable { Observable.just(it) }
                .flatMapIterable { it }
                .buffer(EPG_REMOVE_BUFFER_SIZE)
                .map { it -> it.map { it.id.toString() }.toTypedArray() }
                .map { it ->
                    Log.d(TAG, "mdsProgram delete:${mdsProgramDao().deleteByIds(* it)} t: ${it.joinToString()}")
                    Log.d(TAG, "entity delete:${entityDao().deleteByIds(* it)}")
                }
                .subscribeOn(Schedulers.computation())
                .subscribe()
    }


    /**
     * Reads the popularity row for the id, increments its count and writes it back on the io
     * scheduler.
     */
    fun updateChannelPopular(id:String){
        popularChannelsDao().getAllPopularsWithId(id)
                .flatMap {
                    it.count++
                    Single.just(popularChannelsDao().insertAll(it))
                }.subscribeOn(Schedulers.io())
                .subscribe { it, error ->
                    run {
                        // Any error from the lookup or the write falls back to inserting a fresh
                        // row with count 1.
                        if (error != null) {
                            popularChannelsDao().insertAll(PopularChannels(id.toInt(),1))
                        }
                    }
                }
    }


    /**
     * The descending sort, the ascending toSortedList and the final descending sort leave channels
     * ordered by count, highest first. For example, counts 5, 2 and 9 come out as 9, 5, 2.
     */
    fun getAllPopularsWithChannel(): Single<List<com.zenrorio.phoenix.Channel>> {
        return popularChannelsDao().getAllPopularsWithChannel()
                .flatMapObservable { Observable.just(it) }
                .flatMapIterable { list -> list.sortedBy { it.popular.count }.reversed() }
                .toSortedList { o, o2 -> o.popular.count - o2.popular.count }
                .flatMapObservable { Observable.just(it) }
                .flatMapIterable { list ->
                    list.sortedBy { it.popular.count }.reversed()
                }.map { it.channels[0] }
                .map { App.getInstance().channelsProvider.getChannel(it.serviceID) }
                .toList()
    }

    /**
     * Batch size used by clearEpgEvents when deleting expired programs.
     */
    private val EPG_REMOVE_BUFFER_SIZE: Int = 10


    fun getNotification(): Observable<NotificationWithProgramm> {
        // On subscription, first passes the current time to clearNotifications and then switches
        // to the getFirst stream, all on the io scheduler.
        return Observable.create<Int> { it.onNext(notificationDao().clearNotifications(System.currentTimeMillis())) }.flatMap {
            notificationDao().getFirst().toObservable()
        }.subscribeOn(Schedulers.io())
    }


    fun getCurrentPrograms(): Maybe<List<MdsProgram>> {
        return mdsProgramDao().getCurrentProgramms(System.currentTimeMillis())
    }

    fun getCurrentProgrammForChannel(channel: MdsChannel): Maybe<MdsProgram> {
        // The channel id is parsed with toInt, so a non-numeric id throws.
        return mdsProgramDao().getCurrentProgrammForChannel(System.currentTimeMillis(), channel.id.toInt())
    }


    fun searchInEntity(pattern: String, withRadio: Boolean): Maybe<SearchResult>? {

        // The pattern is wrapped in % for a SQL LIKE substring match, so any % or _ in the pattern
        // also acts as a wildcard.
        return entityDao().getByTitle("%$pattern%").map {
            SearchResult(
                    it.filter { it.typeID == Type.CHANNEL }.map { channelDao().getbyId(it.id).subscribeOn(Schedulers.newThread())
                            .blockingGet()}.filter { it !=null && it.isRadio == withRadio }.toList(),
                    it.filter { it.typeID== Type.PROGRAM }.map { mdsProgramDao().getById(it.id).subscribeOn(Schedulers.newThread()).blockingGet()
                    }.toList())
        }.flatMap {
            // If both lists are empty, the result completes with no value instead of emitting an
            // empty SearchResult.
            if ( it.channel.isEmpty() && it.program.isEmpty() ) Maybe.empty()
        else Maybe.just(it)
        } ?: null
    }
}
