/*
 * Binds each Event to the 30 positional parameters of a Room insert statement. Room's
 * EntityInsertAdapter prepares the statement from the text that createQuery returns, then calls
 * bind once per entity. The indexes used here must therefore match the placeholder order in that
 * query. A nullable field that is absent is bound as SQL NULL, so it still fills its own slot.
 */
package app.event

import strings.StringDecoder
import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.evlaLin.mediation.sdk.bean.Event

class EventInsertAdapter : EntityInsertAdapter<Event>() {
    /**
     * The SQL text comes from StringDecoder, and its placeholders must line up with the indexes
     * used in bind.
     */
    override fun createQuery(): String = StringDecoder.decode("", "")

    override fun bind(statement: SQLiteStatement, entity: Event) {
        // Fields 1 to 4 are non-null and are bound unconditionally; every field after them is
        // nullable.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.eventUuid)
        statement.bindText(3, entity.eventName)
        statement.bindLong(4, entity.eventTime)
        // Each nullable field uses let with a bindNull fallback, so a missing value keeps its
        // slot. For example, a null duration leaves parameter 5 NULL instead of shifting later
        // values.
        entity.duration?.let { statement.bindLong(5, it) } ?: statement.bindNull(5)
        entity.levelId?.let { statement.bindLong(6, it) } ?: statement.bindNull(6)
        entity.levelTime?.let { statement.bindLong(7, it) } ?: statement.bindNull(7)
        // levelProgress is widened to Long because bindLong is the only integer binder.
        entity.levelProgress?.let { statement.bindLong(8, it.toLong()) } ?: statement.bindNull(8)
        entity.adScene?.let { statement.bindText(9, it) } ?: statement.bindNull(9)
        entity.adUnitId?.let { statement.bindText(10, it) } ?: statement.bindNull(10)
        entity.adNetwork?.let { statement.bindText(11, it) } ?: statement.bindNull(11)
        entity.adRevenue?.let { statement.bindDouble(12, it) } ?: statement.bindNull(12)
        entity.adAuctionId?.let { statement.bindText(13, it) } ?: statement.bindNull(13)
        entity.orderId?.let { statement.bindText(14, it) } ?: statement.bindNull(14)
        entity.orderPId?.let { statement.bindText(15, it) } ?: statement.bindNull(15)
        entity.productType?.let { statement.bindText(16, it) } ?: statement.bindNull(16)
        entity.productId?.let { statement.bindText(17, it) } ?: statement.bindNull(17)
        entity.productName?.let { statement.bindText(18, it) } ?: statement.bindNull(18)
        entity.productUsd?.let { statement.bindDouble(19, it) } ?: statement.bindNull(19)
        entity.revenueLocal?.let { statement.bindDouble(20, it) } ?: statement.bindNull(20)
        entity.currency?.let { statement.bindText(21, it) } ?: statement.bindNull(21)
        entity.f1?.let { statement.bindText(22, it) } ?: statement.bindNull(22)
        entity.f2?.let { statement.bindText(23, it) } ?: statement.bindNull(23)
        entity.f3?.let { statement.bindText(24, it) } ?: statement.bindNull(24)
        entity.f4?.let { statement.bindText(25, it) } ?: statement.bindNull(25)
        entity.f5?.let { statement.bindText(26, it) } ?: statement.bindNull(26)
        (entity.isSuccess?.let { if (it) 1 else 0 })?.let {
            statement.bindLong(27, it.toLong())
        } ?: statement.bindNull(27)
        entity.name?.let { statement.bindText(28, it) } ?: statement.bindNull(28)
        entity.errorCode?.let { statement.bindLong(29, it) } ?: statement.bindNull(29)
        entity.errorMsg?.let { statement.bindText(30, it) } ?: statement.bindNull(30)
    }
}
