/*
 * The stand-in's report rules through AdminReportingRemote and JahanApi, for the manager at aal2:
 * dashboard counts and the per-currency summary agree with the tables; the ledger report pages by
 * keyset without repeating a row; a fulfilment cost is saved only against the value last read
 * (the treasury's opening and funding are ManagerOperationsTest's, through the dashboard).
 */
package com.example.data.remote

import androidx.test.core.app.ApplicationProvider
import com.example.StandInSupport
import com.example.StandInSupport.key
import com.example.StandInSupport.refused
import com.example.domain.model.Currency
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportRulesTest {
    private val remote = JahanRemoteDataSource()

    @Before
    fun start() {
        // Each test first waits on StandInSupport and only then initializes JahanApi, so every
        // test starts from a freshly initialized client.
        StandInSupport.await()
        JahanApi.initialize(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun dashboardAndSummaryAgreeWithTheTables() = runBlocking {
        // The value signInManager returns is passed as the manager argument to every
        // AdminReportingRemote call in this test.
        val manager = StandInSupport.signInManager()
        val counts = AdminReportingRemote.dashboardCounts(manager)
        val orders = remote.fetchAllOrders()
        // Each count is a Long, so the list sizes are converted before they are compared; the
        // lists are fetched in the same session right after the counts.
        assertEquals(orders.size.toLong(), counts.totalOrders)
        // Only "pending" and "processing" count as open here; a completed or cancelled order is
        // left out.
        assertEquals(orders.count { it.status == "pending" || it.status == "processing" }.toLong(), counts.openOrders)
        assertEquals(remote.fetchAllDeposits().count { it.status == "pending" }.toLong(), counts.pendingDeposits)
        assertEquals(remote.fetchAllProfiles().count { it.role == "customer" }.toLong(), counts.customers)
        val summary = AdminReportingRemote.summary(manager)
        // There is one summary entry per Currency entry, in declaration order, so summary.first()
        // below is the first Currency entry, which is compared with the AFN sales.
        assertEquals(Currency.entries.toList(), summary.map { it.unit })
        val afnSales = orders.filter { it.status == "completed" && it.currency == "AFN" }.sumOf { it.priceMinor }
        // completedSalesMinor is a string, so the Long sum is compared as text; for example,
        // completed AFN orders of 90 and 120 must give "210".
        assertEquals(afnSales.toString(), summary.first().completedSalesMinor)
    }

    @Test
    fun ledgerReportPagesWithoutRepeats() = runBlocking {
        val (uid, _) = StandInSupport.newCustomer("AFN")
        // Each of the 51 credits of 1 uses its own key(), so none is collapsed as a retry and the
        // customer gets 51 ledger rows to spread over the pages.
        repeat(51) { remote.adminAdjustBalanceRpc(AdminAdjustBalanceRpcParams(uid, 1, true, "", "", key(), "AFN")) }
        val manager = StandInSupport.signInManager()
        val seen = mutableListOf<String>()
        var cursor: ReportCursor? = null
        do {
            // A null cursor asks for the first page; the loop stops when a page returns no
            // nextCursor.
            val page = AdminReportingRemote.ledger(manager, cursor)
            seen += page.rows.map { it.id }
            cursor = page.nextCursor
        } while (cursor != null)
        // seen equals its distinct copy only if no id came back on two pages.
        assertEquals(seen.distinct(), seen)
        // Every ledger row of the new customer must have appeared on some page.
        assertTrue(seen.containsAll(remote.fetchUserLedger(uid).map { it.id }))
    }

    @Test
    fun fulfilmentCostIsSavedOnlyAgainstTheValueLastRead() = runBlocking {
        val manager = StandInSupport.signInManager()
        val order = remote.fetchAllOrders().first().id
        val before = AdminReportingRemote.currentCost(manager, order)
        // Before any cost is saved, before is null and the new cost is 0 + 10 = 10; the last
        // argument is the value this save expects to replace.
        val saved = AdminReportingRemote.saveCost(manager, order, (before ?: 0) + 10, before)
        assertEquals(saved, AdminReportingRemote.currentCost(manager, order))
        assertTrue("COST_CHANGED" in refused { AdminReportingRemote.saveCost(manager, order, saved + 5, before) }.message!!)
    }
}
