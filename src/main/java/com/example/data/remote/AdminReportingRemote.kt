/*
 * Runs admin reporting RPCs on the shared JahanApi client and decodes each JSON result into model
 * rows. Every public method first calls clientFor, which waits for the client to initialize and
 * confirms that the signed-in user is adminId. Ledger and audit pages use ReportCursor parameters
 * and page. The cost methods read and write one order's fulfillment cost.
 */
package com.example.data.remote

import com.example.domain.model.Currency
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal object AdminReportingRemote {
    /**
     * Ledger and audit results are cut to this size. For example, 51 returned rows keep 50 and
     * take the cursor from the 50th, while exactly 50 rows give a null nextCursor.
     */
    private const val pageSize = 50

    private suspend fun clientFor(adminId: String): JahanApi {
        // Throws IllegalArgumentException if no client has been configured yet.
        val client = requireNotNull(JahanConfig.client)
        client.awaitInitialization()
        // Throws if no user is signed in or a different user is, so the RPC never runs for a
        // mismatched admin.
        check(client.currentUserOrNull()?.id == adminId)
        return client
    }

    /**
     * single() throws unless the RPC returns exactly one row.
     */
    suspend fun dashboardCounts(adminId: String): AdminDashboardCounts =
        JahanApi.json.decodeFromString<List<AdminDashboardCounts>>(
            clientFor(adminId)
                .rpc("admin_dashboard_counts", buildJsonObject { })
                .data,
        ).single()

    suspend fun summary(adminId: String): List<FinancialSummaryRow> {
        val rows = JahanApi.json.decodeFromString<List<FinancialSummaryRow>>(
            clientFor(adminId)
                .rpc("admin_financial_summary", buildJsonObject { })
                .data,
        )
        // Requires one row for each Currency entry with no repeated unit. Sorting by ordinal then
        // puts the rows in Currency declaration order.
        check(rows.size == Currency.entries.size && rows.map { it.unit }.toSet().size == rows.size)
        return rows.sortedBy { it.unit.ordinal }
    }

    suspend fun ledger(adminId: String, cursor: ReportCursor?): AdminReportPage<AdminReportLedgerRow> {
        return page(
            rows = JahanApi.json.decodeFromString<List<AdminReportLedgerRow>>(
                clientFor(adminId)
                    .rpc("admin_report_ledger", cursor.params())
                    .data,
            ),
            cursorFor = { ReportCursor(it.createdAt, it.id) },
        )
    }

    suspend fun audit(adminId: String, cursor: ReportCursor?): AdminReportPage<AdminReportAuditRow> {
        return page(
            rows = JahanApi.json.decodeFromString<List<AdminReportAuditRow>>(
                clientFor(adminId)
                    .rpc("admin_report_audit", cursor.params())
                    .data,
            ),
            cursorFor = { ReportCursor(it.createdAt, it.id) },
        )
    }

    suspend fun currentCost(adminId: String, orderId: String): Long? {
        val rows = JahanApi.json.decodeFromString<List<CostRow>>(
            clientFor(adminId)
                .rpc(
                    "admin_fulfillment_cost",
                    buildJsonObject { put("p_order_id", orderId) },
                )
                .data,
        )
        // No rows means no cost is set, which returns null. More than one row throws.
        check(rows.size <= 1)
        return rows.singleOrNull()?.amountMinor?.toLong()
    }

    suspend fun saveCost(
        adminId: String,
        orderId: String,
        cost: Long,
        previousCost: Long?,
    ): Long {
        val saved = JahanApi.json.decodeFromString<List<CostRow>>(
            clientFor(adminId)
                .rpc(
                    "admin_set_fulfillment_cost",
                    buildJsonObject {
                        put("p_order_id", orderId)
                        put("p_cost_minor", cost)
                        // A null previousCost is sent as an explicit JSON null rather than leaving
                        // the key out.
                        if (previousCost == null) {
                            put("p_previous_minor", JsonNull)
                        } else {
                            put("p_previous_minor", previousCost)
                        }
                    },
                )
                .data,
        ).single().amountMinor.toLong()
        // Throws unless the stored amount equals the requested cost.
        check(saved == cost)
        return saved
    }

    private fun ReportCursor?.params() = buildJsonObject {
        // A null cursor builds an empty object, which requests the first page. Otherwise both the
        // time and the id of the last row seen are sent.
        if (this@params != null) {
            put("p_before_at", createdAt)
            put("p_before_id", id)
        }
    }

    // A row beyond pageSize means another page follows, starting after the last kept row.
    private fun <T> page(
        rows: List<T>,
        cursorFor: (T) -> ReportCursor,
    ) = AdminReportPage(
        rows = rows.take(pageSize),
        nextCursor = rows.take(pageSize).lastOrNull()
            ?.takeIf { rows.size > pageSize }
            ?.let(cursorFor),
    )
}
