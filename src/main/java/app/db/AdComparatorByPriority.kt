/*
 * Describes to Room a version 1 database schema: creating and dropping its tables, starting change
 * tracking when a connection opens, clearing FTS triggers before migrations, and checking one
 * stored table against an expected layout. Room drives every method with the connection it is
 * opening. It calls createAllTables and onCreate for a new database, onPreMigrate and
 * onPostMigrate around migrations, onValidateSchema to judge whether the stored table fits, and
 * onOpen once the connection is ready. All SQL text and names come from StringDecoder at call
 * time. A schema change must therefore keep the create statements, the column descriptions and the
 * identity hashes in step.
 */
package app.db

import androidx.room.RoomOpenDelegate
import androidx.room.util.DBUtil
import androidx.room.util.TableInfo
import androidx.sqlite.SQLite
import androidx.sqlite.SQLiteConnection
import com.evlaLin.mediation.room.EventDatabase_Impl
import strings.StringDecoder

/**
 * The database is kept only so onOpen can pass it to the invalidation tracker. The constructor
 * passes schema version 1 and the two identity hash strings that Room compares with the hash
 * stored in the database file, to detect a schema that does not belong to this version.
 */
class AdComparatorByPriority(val database: EventDatabase_Impl) :
    RoomOpenDelegate(
        1,
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
    ) {
    /**
     * Three statements run in order on the given connection. If one throws, the later ones are not
     * executed and the exception reaches Room.
     */
    override fun createAllTables(connection: SQLiteConnection) {
        SQLite.execSQL(
            connection,
            StringDecoder.decode("", ""),
        )
        SQLite.execSQL(
            connection,
            StringDecoder.decode("", ""),
        )
        SQLite.execSQL(
            connection,
            StringDecoder.decode("", ""),
        )
    }

    /**
     * Runs a single decoded statement. Room calls this when it rebuilds the database
     * destructively, before createAllTables runs again.
     */
    override fun dropAllTables(connection: SQLiteConnection) {
        SQLite.execSQL(
            connection,
            StringDecoder.decode("", ""),
        )
    }

    /**
     * Hands both the owning database and this connection to a static helper on EventDatabase_Impl,
     * which sets up that database's invalidation tracker for the connection.
     */
    override fun onOpen(connection: SQLiteConnection) {
        EventDatabase_Impl.internalInitInvalidationTracker(database, connection)
    }

    /**
     * Removes FTS synchronization triggers before any migration step runs.
     */
    override fun onPreMigrate(connection: SQLiteConnection) {
        DBUtil.dropFtsSyncTriggers(connection)
    }

    /**
     * Nothing is restored after migrating, so the triggers dropped in onPreMigrate are not
     * recreated here.
     */
    override fun onPostMigrate(connection: SQLiteConnection) {
    }

    /**
     * Builds the expected description of one table and compares it with what SQLite reports for
     * that table. The boolean in the result says whether they match; on a mismatch, the message
     * holds both descriptions.
     */
    override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsEventEntity = mutableMapOf<String, TableInfo.Column>()
        // The map key and the Column name must be the same string, because TableInfo.read keys
        // columns by name and the two maps are compared. The arguments are notNull=true,
        // primaryKeyPosition=1, no default value and createdFrom=1, which makes this the only
        // primary key column.
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 1, null, 1),
        )
        // This column and the next two are NOT NULL but are not part of the key (position 0).
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1),
        )
        // All 22 columns from here on are nullable. With the four above, the table is expected to
        // have 26 columns, so adding or removing one here must be matched in the create statement.
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        _columnsEventEntity.put(
            StringDecoder.decode("", ""),
            TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1),
        )
        // Both sets stay empty, so any foreign key or index found on the live table makes the
        // comparison fail.
        val _foreignKeysEventEntity = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesEventEntity = mutableSetOf<TableInfo.Index>()
        val _infoEventEntity = TableInfo(StringDecoder.decode("", ""), _columnsEventEntity, _foreignKeysEventEntity, _indicesEventEntity)
        // Reads the table's actual columns, foreign keys and indices through the connection.
        val _existingEventEntity =
            TableInfo.read(connection, StringDecoder.decode("", ""))
        // A difference in column affinity, nullability, primary key position, foreign keys or
        // indices fails validation.
        if (!_infoEventEntity.equals(_existingEventEntity)) {
            // The message joins two decoded labels with the expected and the found TableInfo. Room
            // treats a false result as a schema it cannot use.
            return RoomOpenDelegate.ValidationResult(
                false,
                StringDecoder.decode("",
                    "") +
                    _infoEventEntity +
                    StringDecoder.decode("",
                        "") +
                    _existingEventEntity,
            )
        }
        return RoomOpenDelegate.ValidationResult(true, null)
    }

    /**
     * Nothing extra happens on first creation; the tables come only from createAllTables.
     */
    override fun onCreate(connection: SQLiteConnection) {
    }
}
