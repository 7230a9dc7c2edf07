/*
 * Binds one Event to the 26 placeholders of the SQL statement that createQuery returns, for Room's
 * EntityInsertAdapter when it writes events. The four leading columns are always bound. The other
 * 22 fields bind SQL NULL when absent, so a missing value is stored as NULL rather than as a
 * default.
 */
package app.db

import strings.StringDecoder

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evlaLin.mediation.sdk.bean.Event

class EventInsertAdapter() : EntityInsertAdapter<Event>() {

    /**
     * Indexes are 1-based and must match the column order in the SQL from createQuery, so adding a
     * field means adding a placeholder and a bind at the same position.
     */
    public override fun bind(statement: SQLiteStatement, event: Event) {
        // Id, uuid, name and time have no null check, so each event must carry all four.
        statement.bindLong(1, event.id)
        statement.bindText(2, event.eventUuid)
        statement.bindText(3, event.eventName)
        statement.bindLong(4, event.eventTime)
        if (event.duration == null) {
            statement.bindNull(5)
        } else {
            // The property is read a second time with !!, because the null check alone does not
            // narrow its type here; each later field follows this same pattern.
            statement.bindLong(5, event.duration!!)
        }
        if (event.levelId == null) {
            statement.bindNull(6)
        } else {
            statement.bindLong(6, event.levelId!!)
        }
        if (event.levelTime == null) {
            statement.bindNull(7)
        } else {
            statement.bindLong(7, event.levelTime!!)
        }
        if (event.levelProgress == null) {
            statement.bindNull(8)
        } else {
            // levelProgress is converted with toLong, since integer binding takes a Long.
            statement.bindLong(8, event.levelProgress!!.toLong())
        }
        if (event.adScene == null) {
            statement.bindNull(9)
        } else {
            statement.bindText(9, event.adScene!!)
        }
        if (event.adUnitId == null) {
            statement.bindNull(10)
        } else {
            statement.bindText(10, event.adUnitId!!)
        }
        if (event.adNetwork == null) {
            statement.bindNull(11)
        } else {
            statement.bindText(11, event.adNetwork!!)
        }
        if (event.adRevenue == null) {
            statement.bindNull(12)
        } else {
            // Revenue and price fields (12, 19 and 20) are bound as doubles, not text.
            statement.bindDouble(12, event.adRevenue!!)
        }
        if (event.adAuctionId == null) {
            statement.bindNull(13)
        } else {
            statement.bindText(13, event.adAuctionId!!)
        }
        if (event.orderId == null) {
            statement.bindNull(14)
        } else {
            statement.bindText(14, event.orderId!!)
        }
        if (event.orderPId == null) {
            statement.bindNull(15)
        } else {
            statement.bindText(15, event.orderPId!!)
        }
        if (event.productType == null) {
            statement.bindNull(16)
        } else {
            statement.bindText(16, event.productType!!)
        }
        if (event.productId == null) {
            statement.bindNull(17)
        } else {
            statement.bindText(17, event.productId!!)
        }
        if (event.productName == null) {
            statement.bindNull(18)
        } else {
            statement.bindText(18, event.productName!!)
        }
        if (event.productUsd == null) {
            statement.bindNull(19)
        } else {
            statement.bindDouble(19, event.productUsd!!)
        }
        if (event.revenueLocal == null) {
            statement.bindNull(20)
        } else {
            statement.bindDouble(20, event.revenueLocal!!)
        }
        if (event.currency == null) {
            statement.bindNull(21)
        } else {
            statement.bindText(21, event.currency!!)
        }
        // The five generic text fields f1 to f5 fill the last columns, 22 to 26.
        if (event.f1 == null) {
            statement.bindNull(22)
        } else {
            statement.bindText(22, event.f1!!)
        }
        if (event.f2 == null) {
            statement.bindNull(23)
        } else {
            statement.bindText(23, event.f2!!)
        }
        if (event.f3 == null) {
            statement.bindNull(24)
        } else {
            statement.bindText(24, event.f3!!)
        }
        if (event.f4 == null) {
            statement.bindNull(25)
        } else {
            statement.bindText(25, event.f4!!)
        }
        if (event.f5 == null) {
            statement.bindNull(26)
        } else {
            statement.bindText(26, event.f5!!)
        }
    }

    /**
     * Returns the SQL the statement is prepared from; its placeholder count must be 26 to match
     * bind.
     */
    public override fun createQuery(): String {
        return StringDecoder.decode("", "")
    }
}
