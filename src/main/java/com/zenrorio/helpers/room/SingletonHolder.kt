/*
 * Builds one instance lazily from the first argument it is given, and later calls return that
 * instance while ignoring their argument.
 */
package com.zenrorio.helpers.room

open class SingletonHolder<T, A>(creator: (A) -> T) {
    @Volatile
    private var instance: T? = null
    private var creator: ((A) -> T)? = creator

    fun getInstance(arg: A): T =
        instance ?: synchronized(this) {
            instance ?: creator!!(arg).also {
                instance = it
                // Dropping the creator lets go of whatever it captured once the instance exists.
                creator = null
            }
        }
}
