/*
 * Holds one stored status change of an order, with statuses as strings, and turns it into a domain
 * history item.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.example.domain.model.OrderStatus
import com.example.domain.model.OrderStatusHistoryItem

@Entity(tableName = "order_status_history", indices = [Index("orderId")])
data class OrderStatusHistoryEntity(
    @PrimaryKey val id: String,
    val orderId: String,
    val fromStatus: String?,
    val toStatus: String,
    val changedBy: String,
    val note: String,
    val createdAtEpochMs: Long
) {
    /**
     * A null fromStatus stays null and never reaches OrderStatus.fromDb, while the non-null
     * toStatus is always parsed.
     */
    fun toDomain(): OrderStatusHistoryItem = OrderStatusHistoryItem(
        id = id,
        orderId = orderId,
        fromStatus = fromStatus?.let(OrderStatus::fromDb),
        toStatus = OrderStatus.fromDb(toStatus),
        changedBy = changedBy,
        note = note,
        createdAtEpochMs = createdAtEpochMs
    )
}
