/*
 * Stores and reads Event rows through a RoomDatabase. insert hands one event to an insert adapter,
 * count reads a single number, getAll maps every result row into an Event, and deleteByIds runs
 * one statement with a bound parameter per id, which deleteByIdsInTransaction can wrap in a
 * transaction. Each method is a suspend function that passes its work to Room's performSuspending.
 * That call supplies a connection, and each method prepares its own statement on it and closes it
 * in a finally block. All SQL text and column names come from StringDecoder.decode at call time.
 * The database handle and one insert adapter are the only shared state, and both are set when the
 * object is built.
 */
package app.event

import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.evlaLin.mediation.room.EventDatabase_Impl
import com.evlaLin.mediation.sdk.bean.Event
import strings.StringDecoder

/**
 * Takes the concrete database but keeps it only as a RoomDatabase, which is the type the Room
 * helper functions below accept.
 */
class EventDao(__db: EventDatabase_Impl) {
    /**
     * Assigned once in init from the constructor argument. Every method passes it to Room so that
     * Room can supply the connection the statement runs on.
     */
    private val __db: RoomDatabase

    /**
     * A single adapter instance is reused for every insert call. insert hands it the connection
     * and the event, and nothing else in this class uses it.
     */
    private val __insertAdapterOfEvent = EventInsertAdapter()

    init {
        this.__db = __db
    }

    suspend fun insert(event: Event) {
        // The flags are isReadOnly false and inTransaction true, so the adapter's write runs on a
        // writable connection inside a transaction. Any exception from the adapter propagates to
        // the caller.
        return performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfEvent.insert(_connection, event)
        }
    }

    // Runs deleteByIds inside a single database transaction.
    suspend fun deleteByIdsInTransaction(ids: ArrayList<Long>) {
        // The block is a suspend lambda, so deleteByIds still makes its own performSuspending
        // call, and that call runs within the transaction opened here.
        return performInTransactionSuspending(__db, {
            deleteByIds(ids)
        })
    }

    /**
     * Returns the first column of the first row, narrowed from Long to Int with toInt, so a value
     * above Int.MAX_VALUE wraps around. A query that yields no row returns 0.
     */
    suspend fun count(): Int {
        // The query text is produced before a connection is requested, once per call.
        val _sql: String = StringDecoder.decode("", "")
        // Opened read-only and outside a transaction, because the statement is only read from.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // step() is true only when a row is available, and only that first row is read.
                // Any further rows are ignored.
                if (_stmt.step()) {
                    val _result: Int
                    _result = _stmt.getLong(0).toInt()
                    return@performSuspending _result
                }
                return@performSuspending 0
            } finally {
                // Closing in finally releases the statement even when step or getLong throws.
                _stmt.close()
            }
        }
    }

    /**
     * Builds the SQL as a prefix, then n comma-separated placeholders where n is ids.size, then a
     * suffix, so one prepared statement covers the whole list. For ids [5, 9, 12],
     * appendPlaceholders writes three placeholders and the loop binds 5 at index 1, 9 at index 2
     * and 12 at index 3.
     */
    suspend fun deleteByIds(ids: ArrayList<Long>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append(StringDecoder.decode("", ""))
        val _inputSize: Int = ids.size
        // When the list is empty, no placeholder is written and the loop binds nothing.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(StringDecoder.decode("", ""))
        val _sql: String = _stringBuilder.toString()
        // Uses the same flags as insert: a writable connection inside a transaction.
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // SQLite parameter indexes start at 1, so the counter begins at 1 and advances
                // once per id, in list order. Duplicate ids are bound as separate parameters.
                var _argIndex: Int = 1
                for (_item: Long in ids) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                // A single step executes the statement, and no rows are read back.
                _stmt.step()
            } finally {
                // Runs even if a bind or the step throws, so the statement is never left open.
                _stmt.close()
            }
        }
    }

    /**
     * Collects every row the query returns into a new list, in the statement's row order. An empty
     * result gives an empty list, never null.
     */
    suspend fun getAll(): List<Event> {
        val _sql: String = StringDecoder.decode("", "")
        // Read-only and outside a transaction, like count.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // All thirty column indexes are resolved by name once, before the row loop, so
                // reading each row needs only index lookups. getColumnIndexOrThrow throws if a
                // named column is absent, before any row is read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfRevenue: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfWatchTime: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfBattery: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfNetworkType: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfChargingState: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfCpuUsage: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfFunnelType: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfFunnelStepName: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfActualPosition: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfSimplePosition: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfPromotionId: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfVideoAdRequest: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfLoadAdStrategy: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfAdSource: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfAdOpenSource: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfAdLocalIp: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfRequestId: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfDetailText: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfExtraText: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfHasVerify: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfPromotionName: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfPromotionType: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _columnIndexOfAdPlacement: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
                val _result: MutableList<Event> = mutableListOf<Event>()
                // Each step() moves to the next row and returns false after the last row, which
                // ends the loop.
                while (_stmt.step()) {
                    val _item: Event
                    val _tmpId: Long
                    // id, eventName, platform and createdAt are read with no null check, so they
                    // are treated as never null. Every later column is nullable.
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpEventName: String
                    _tmpEventName = _stmt.getText(_columnIndexOfEventName)
                    val _tmpPlatform: String
                    _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpValue: Long?
                    if (_stmt.isNull(_columnIndexOfValue)) {
                        _tmpValue = null
                    } else {
                        _tmpValue = _stmt.getLong(_columnIndexOfValue)
                    }
                    val _tmpRevenue: Long?
                    if (_stmt.isNull(_columnIndexOfRevenue)) {
                        _tmpRevenue = null
                    } else {
                        _tmpRevenue = _stmt.getLong(_columnIndexOfRevenue)
                    }
                    val _tmpWatchTime: Long?
                    if (_stmt.isNull(_columnIndexOfWatchTime)) {
                        _tmpWatchTime = null
                    } else {
                        _tmpWatchTime = _stmt.getLong(_columnIndexOfWatchTime)
                    }
                    val _tmpProgress: Int?
                    if (_stmt.isNull(_columnIndexOfProgress)) {
                        _tmpProgress = null
                    } else {
                        // The value is stored as a 64-bit integer and narrowed with toInt for the
                        // Int? field, so values outside the Int range wrap.
                        _tmpProgress = _stmt.getLong(_columnIndexOfProgress).toInt()
                    }
                    val _tmpBattery: String?
                    if (_stmt.isNull(_columnIndexOfBattery)) {
                        _tmpBattery = null
                    } else {
                        _tmpBattery = _stmt.getText(_columnIndexOfBattery)
                    }
                    val _tmpNetworkType: String?
                    if (_stmt.isNull(_columnIndexOfNetworkType)) {
                        _tmpNetworkType = null
                    } else {
                        _tmpNetworkType = _stmt.getText(_columnIndexOfNetworkType)
                    }
                    val _tmpChargingState: String?
                    if (_stmt.isNull(_columnIndexOfChargingState)) {
                        _tmpChargingState = null
                    } else {
                        _tmpChargingState = _stmt.getText(_columnIndexOfChargingState)
                    }
                    val _tmpCpuUsage: Double?
                    if (_stmt.isNull(_columnIndexOfCpuUsage)) {
                        _tmpCpuUsage = null
                    } else {
                        // cpuUsage, videoAdRequest and loadAdStrategy are the only columns read as
                        // Double.
                        _tmpCpuUsage = _stmt.getDouble(_columnIndexOfCpuUsage)
                    }
                    val _tmpFunnelType: String?
                    if (_stmt.isNull(_columnIndexOfFunnelType)) {
                        _tmpFunnelType = null
                    } else {
                        _tmpFunnelType = _stmt.getText(_columnIndexOfFunnelType)
                    }
                    val _tmpFunnelStepName: String?
                    if (_stmt.isNull(_columnIndexOfFunnelStepName)) {
                        _tmpFunnelStepName = null
                    } else {
                        _tmpFunnelStepName = _stmt.getText(_columnIndexOfFunnelStepName)
                    }
                    val _tmpUserId: String?
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId)
                    }
                    val _tmpActualPosition: String?
                    if (_stmt.isNull(_columnIndexOfActualPosition)) {
                        _tmpActualPosition = null
                    } else {
                        _tmpActualPosition = _stmt.getText(_columnIndexOfActualPosition)
                    }
                    val _tmpSimplePosition: String?
                    if (_stmt.isNull(_columnIndexOfSimplePosition)) {
                        _tmpSimplePosition = null
                    } else {
                        _tmpSimplePosition = _stmt.getText(_columnIndexOfSimplePosition)
                    }
                    val _tmpPromotionId: String?
                    if (_stmt.isNull(_columnIndexOfPromotionId)) {
                        _tmpPromotionId = null
                    } else {
                        _tmpPromotionId = _stmt.getText(_columnIndexOfPromotionId)
                    }
                    val _tmpVideoAdRequest: Double?
                    if (_stmt.isNull(_columnIndexOfVideoAdRequest)) {
                        _tmpVideoAdRequest = null
                    } else {
                        _tmpVideoAdRequest = _stmt.getDouble(_columnIndexOfVideoAdRequest)
                    }
                    val _tmpLoadAdStrategy: Double?
                    if (_stmt.isNull(_columnIndexOfLoadAdStrategy)) {
                        _tmpLoadAdStrategy = null
                    } else {
                        _tmpLoadAdStrategy = _stmt.getDouble(_columnIndexOfLoadAdStrategy)
                    }
                    val _tmpAdSource: String?
                    if (_stmt.isNull(_columnIndexOfAdSource)) {
                        _tmpAdSource = null
                    } else {
                        _tmpAdSource = _stmt.getText(_columnIndexOfAdSource)
                    }
                    val _tmpAdOpenSource: String?
                    if (_stmt.isNull(_columnIndexOfAdOpenSource)) {
                        _tmpAdOpenSource = null
                    } else {
                        _tmpAdOpenSource = _stmt.getText(_columnIndexOfAdOpenSource)
                    }
                    val _tmpAdLocalIp: String?
                    if (_stmt.isNull(_columnIndexOfAdLocalIp)) {
                        _tmpAdLocalIp = null
                    } else {
                        _tmpAdLocalIp = _stmt.getText(_columnIndexOfAdLocalIp)
                    }
                    val _tmpRequestId: String?
                    if (_stmt.isNull(_columnIndexOfRequestId)) {
                        _tmpRequestId = null
                    } else {
                        _tmpRequestId = _stmt.getText(_columnIndexOfRequestId)
                    }
                    val _tmpDetailText: String?
                    if (_stmt.isNull(_columnIndexOfDetailText)) {
                        _tmpDetailText = null
                    } else {
                        _tmpDetailText = _stmt.getText(_columnIndexOfDetailText)
                    }
                    val _tmpExtraText: String?
                    if (_stmt.isNull(_columnIndexOfExtraText)) {
                        _tmpExtraText = null
                    } else {
                        _tmpExtraText = _stmt.getText(_columnIndexOfExtraText)
                    }
                    // hasVerify is stored as an integer. Zero becomes false, any other value such
                    // as 1 becomes true, and NULL stays null instead of defaulting to false.
                    val _tmpHasVerify: Boolean?
                    val _tmp: Int?
                    if (_stmt.isNull(_columnIndexOfHasVerify)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(_columnIndexOfHasVerify).toInt()
                    }
                    _tmpHasVerify = _tmp?.let { it != 0 }
                    val _tmpPromotionName: String?
                    if (_stmt.isNull(_columnIndexOfPromotionName)) {
                        _tmpPromotionName = null
                    } else {
                        _tmpPromotionName = _stmt.getText(_columnIndexOfPromotionName)
                    }
                    val _tmpPromotionType: Long?
                    if (_stmt.isNull(_columnIndexOfPromotionType)) {
                        _tmpPromotionType = null
                    } else {
                        // promotionType stays a Long and is not narrowed, unlike progress.
                        _tmpPromotionType = _stmt.getLong(_columnIndexOfPromotionType)
                    }
                    val _tmpAdPlacement: String?
                    if (_stmt.isNull(_columnIndexOfAdPlacement)) {
                        _tmpAdPlacement = null
                    } else {
                        _tmpAdPlacement = _stmt.getText(_columnIndexOfAdPlacement)
                    }
                    // The thirty arguments are positional and must follow the Event constructor's
                    // parameter order exactly. Swapping two neighbours of the same type, such as
                    // two String? fields, would compile and silently exchange their values.
                    _item = Event(_tmpId,_tmpEventName,_tmpPlatform,_tmpCreatedAt,_tmpValue,_tmpRevenue,_tmpWatchTime,_tmpProgress,_tmpBattery,_tmpNetworkType,_tmpChargingState,_tmpCpuUsage,_tmpFunnelType,_tmpFunnelStepName,_tmpUserId,_tmpActualPosition,_tmpSimplePosition,_tmpPromotionId,_tmpVideoAdRequest,_tmpLoadAdStrategy,_tmpAdSource,_tmpAdOpenSource,_tmpAdLocalIp,_tmpRequestId,_tmpDetailText,_tmpExtraText,_tmpHasVerify,_tmpPromotionName,_tmpPromotionType,_tmpAdPlacement)
                    _result.add(_item)
                }
                // The list is returned only after the loop has consumed every row.
                return@performSuspending _result
            } finally {
                // Releases the statement even when a column lookup or a row read throws partway
                // through the results.
                _stmt.close()
            }
        }
    }
}
