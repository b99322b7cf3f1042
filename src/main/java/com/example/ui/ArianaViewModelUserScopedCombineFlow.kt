// combineInternal is internal to kotlinx.coroutines
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.example.ui

import com.example.domain.model.AuditLog
import com.example.domain.model.DepositRequest
import com.example.domain.model.LedgerTransaction
import com.example.domain.model.Order
import com.example.domain.model.UserProfile
import com.example.domain.model.Wallet
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

// Adds the admin-wide lists to the user's own bundle
class ArianaViewModelUserScopedCombineFlow(
    private val flows: Array<Flow<*>>,
) : Flow<ArianaViewModel.UserScopedBundle> {
    override suspend fun collect(collector: FlowCollector<ArianaViewModel.UserScopedBundle>) {
        // Nothing is emitted until all seven flows have produced a value; after that, the bundle
        // is rebuilt with the latest value of each whenever any flow emits.
        return collector.combineInternal(flows, { arrayOfNulls<Any?>(flows.size) }, { values ->
            val bundle = (values[0] as ArianaViewModel.UserScopedBundle).copy(
                allUsers = values[1] as List<UserProfile>,
                allWallets = values[2] as List<Wallet>,
                allOrders = values[3] as List<Order>,
                allLedger = values[4] as List<LedgerTransaction>,
                allDeposits = values[5] as List<DepositRequest>,
                auditLogs = values[6] as List<AuditLog>,
            )
            // copy keeps the per-user fields from values[0] and replaces only the six admin lists,
            // so a new bundle is emitted when either side changes.
            emit(bundle)
        })
    }
}
