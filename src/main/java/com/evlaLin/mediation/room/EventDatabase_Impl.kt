/*
 * Implements EventDatabase for Room. It supplies the open delegate, the invalidation tracker,
 * table clearing and the metadata Room asks for, and it hands out one lazily created EventDao. No
 * type converters, auto-migrations or auto-migration specs are declared, so only migrations passed
 * in by hand apply. The companion hook lets the open delegate start invalidation tracking once a
 * connection exists.
 */
package com.evlaLin.mediation.room

import strings.StringDecoder

import app.event.EventDao
import app.event.EventDatabaseOpenDelegate

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegateMarker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection

import kotlin.reflect.KClass

class EventDatabase_Impl : EventDatabase() {
    /**
     * lazy uses its default synchronized mode, so concurrent callers of eventDao share one
     * EventDao built on this database.
     */
    private val _eventDao: Lazy<EventDao> =
        lazy(fun (): EventDao {
          return EventDao(this@EventDatabase_Impl)
        })

    protected override fun createOpenDelegate(): RoomOpenDelegateMarker {
        return EventDatabaseOpenDelegate(this)
    }

    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf<String, String>()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf<String, Set<String>>()
        // Empty shadow-table and view maps mean only the single named table is observed, with no
        // FTS or view mapping.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables,
            StringDecoder.decode("", ""))
    }

    public override fun clearAllTables() {
        // false tells performClear there are no foreign keys to turn off while the table is
        // emptied.
        super.performClear(false, StringDecoder.decode("", ""))
    }

    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf<KClass<*>,
                List<KClass<*>>>()
        // EventDao is mapped to an empty list because it needs no type converters.
        _typeConvertersMap.put(EventDao::class, emptyList())
        return _typeConvertersMap
    }

    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> =
            mutableSetOf<KClass<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
            AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf<Migration>()
        return _autoMigrations
    }

    public override fun eventDao(): EventDao {
        return _eventDao.value
    }

    companion object {
        // 供打开回调初始化失效追踪器
        @JvmStatic
        fun initInvalidationTracker(impl: EventDatabase_Impl, connection: SQLiteConnection) {
            // The open delegate calls this once the connection is open; invalidation tracking is
            // not active before that.
            impl.internalInitInvalidationTracker(connection)
        }
    }
}
