/*
 * Moves an existing version-1 database to version 2 by running four statements in sequence,
 * matching the version given to EventDatabaseOpenDelegate.
 */
package app.event

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import strings.StringDecoder

class Migration1To2 : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(StringDecoder.decode("", ""))
        database.execSQL(StringDecoder.decode("", ""))
        database.execSQL(StringDecoder.decode("", ""))
        database.execSQL(StringDecoder.decode("", ""))
    }
}
