/*
 * Supplies Room with the version-2 schema and checks one table's layout when the database opens.
 * Room calls these hooks itself: createAllTables for a file with no schema yet, onPreMigrate and
 * onPostMigrate around migrations such as the 1-to-2 step, onOpen each time a connection opens,
 * and onValidateSchema to decide whether the file on disk is acceptable. The schema version and
 * two identity hashes go to the base constructor, where Room compares them with what the file
 * records. The delegate keeps no state beyond the database it was built with, which it hands to
 * the invalidation setup on open.
 */
package app.event

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.evlaLin.mediation.room.EventDatabase_Impl
import strings.StringDecoder

// Schema statements, names and identity hashes are kept encoded and decoded at runtime.
public class EventDatabaseOpenDelegate(
    public val database: EventDatabase_Impl,
) : RoomOpenDelegate(2, StringDecoder.decode("", ""), StringDecoder.decode("", "")) {
  /**
   * Room calls this only when no schema exists yet; the three statements run in the order written
   * on the same connection, and the first one that throws stops the rest.
   */
  override fun createAllTables(connection: SQLiteConnection) {
    connection.execSQL(StringDecoder.decode("", ""))
    connection.execSQL(StringDecoder.decode("", ""))
    connection.execSQL(StringDecoder.decode("", ""))
  }

  /**
   * Runs a single statement; Room calls this before rebuilding the schema from scratch.
   */
  override fun dropAllTables(connection: SQLiteConnection) {
    connection.execSQL(StringDecoder.decode("", ""))
  }

  /**
   * Left empty: nothing is inserted or set up after the tables are first created.
   */
  override fun onCreate(connection: SQLiteConnection): Unit {
  }

  /**
   * Runs on every open, not only the first, passing the owning database and this connection to
   * EventDatabase_Impl.initInvalidationTracker.
   */
  override fun onOpen(connection: SQLiteConnection) {
    EventDatabase_Impl.initInvalidationTracker(database, connection)
  }

  /**
   * Before any migration runs, removes the sync triggers Room keeps for FTS tables, so migration
   * statements work on the tables without them.
   */
  override fun onPreMigrate(connection: SQLiteConnection): Unit = dropFtsSyncTriggers(connection)

  /**
   * No work is done between the end of a migration and schema validation.
   */
  override fun onPostMigrate(connection: SQLiteConnection): Unit {
  }

  /**
   * Builds the expected TableInfo by hand and compares it with the live table; a false result
   * makes Room refuse to open the database, and its message holds both descriptions.
   */
  override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
    // Keyed by column name, so two entries under the same key would keep only the later one and
    // the expected layout would lose a column.
    val _columns: MutableMap<String, TableInfo.Column> = mutableMapOf()
    // The single primary-key column (position 1), NOT NULL; the final 1 marks every column as
    // declared by the entity, and no column has a default value.
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 1, null, 1))
    // This and the next two columns are NOT NULL but outside the key (position 0).
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), true, 0, null, 1))
    // From here to the end, all 26 remaining columns allow null, making 30 expected columns in
    // total.
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    _columns.put(StringDecoder.decode("", ""), TableInfo.Column(StringDecoder.decode("", ""), StringDecoder.decode("", ""), false, 0, null, 1))
    // Both sets stay empty, so the expected table declares no foreign keys and no indices.
    val _foreignKeys: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    val _indices: MutableSet<TableInfo.Index> = mutableSetOf()
    val _info: TableInfo = TableInfo(StringDecoder.decode("", ""), _columns, _foreignKeys, _indices)
    // Reads the table's current structure from the open connection.
    val _existing: TableInfo = TableInfo.read(connection, StringDecoder.decode("", ""))
    // Any difference in columns, types, nullability or key positions fails; for example, a file
    // whose fifth column is NOT NULL fails here.
    if (!_info.equals(_existing)) {
      // Two decoded labels are joined with the expected and the found TableInfo to form the
      // message.
      return RoomOpenDelegate.ValidationResult(false, StringDecoder.decode("", "") + _info + StringDecoder.decode("", "") + _existing)
    }
    // Success carries no message.
    return RoomOpenDelegate.ValidationResult(true, null)
  }
}
