/*
 * One tracker keeps, for a single manager, the newest confirmed creation time and the IDs already
 * counted at that time. Each snapshot is filtered against both, the state moves forward, and the
 * call returns how many newly seen orders are open.
 */
package com.example.data.repository

/**
 * Converts full order snapshots into an operational "open order arrived" count.
 * The first successful snapshot for a manager is only a baseline. Tie-breaking IDs make arrivals
 * deterministic when several orders share the same server timestamp.
 */
class ManagerOrderArrivalTracker {
    private var managerId: String? = null
    /**
     * Long.MIN_VALUE means nothing is confirmed yet, so every order passes the first filter.
     */
    private var confirmedThrough: Long = Long.MIN_VALUE
    private var idsAtBoundary: Set<String> = emptySet()

    fun confirmedSnapshot(manager: String, orders: List<ManagerOrderArrival>): Int {
        val switchedManager = managerId != manager
        if (switchedManager) {
            managerId = manager
            confirmedThrough = Long.MIN_VALUE
            idsAtBoundary = emptySet()
        }
        // Example: with confirmedThrough 100 and idsAtBoundary {a}, the snapshot a@100, b@100,
        // c@90 keeps only b.
        val confirmedOrders = orders
            .asSequence()
            .filter { it.createdAtEpochMs > confirmedThrough || (it.createdAtEpochMs == confirmedThrough && it.id !in idsAtBoundary) }
            .distinctBy(ManagerOrderArrival::id)
            .toList()
        // When nothing new arrives, the state stays as it was and the result is 0.
        val boundary = confirmedOrders.maxOfOrNull(ManagerOrderArrival::createdAtEpochMs) ?: return 0
        if (boundary > confirmedThrough) {
            confirmedThrough = boundary
            idsAtBoundary = emptySet()
        }
        // IDs pile up while the boundary stays the same and are cleared when it advances.
        idsAtBoundary = idsAtBoundary + confirmedOrders.filter { it.createdAtEpochMs == boundary }.map(ManagerOrderArrival::id)
        // After a switch, the first snapshot only sets the baseline.
        if (switchedManager) return 0
        return confirmedOrders.count(ManagerOrderArrival::isOpen)
    }
}
