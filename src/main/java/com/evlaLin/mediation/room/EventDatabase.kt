/*
 * Declares the Room database that exposes EventDao, a volatile INSTANCE slot shared across
 * threads, and two Migration1To2 instances.
 */
package com.evlaLin.mediation.room

import app.event.EventDao
import app.event.Migration1To2

import androidx.room.RoomDatabase

abstract class EventDatabase : RoomDatabase() {
    abstract fun eventDao(): EventDao

    companion object {
        @Volatile
        @JvmField
        var INSTANCE: EventDatabase? = null

        @JvmField
        val MIGRATION_1_TO_2 = Migration1To2()

        @JvmField
        val SECOND_MIGRATION = Migration1To2()
    }
}
