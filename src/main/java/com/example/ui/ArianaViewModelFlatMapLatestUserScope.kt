/*
 * Turns a pair of preferences and profile into a flow of UserScopedBundle for that user. With no
 * profile, a single default bundle is emitted. Otherwise five per-user repository streams keyed by
 * user.id are merged into one bundle. For admins, that per-user flow is also joined with six
 * system-wide streams through ArianaViewModelUserScopedCombineFlow, which copies those lists into
 * the bundle.
 */
package com.example.ui

import com.example.data.local.LocalPreferences
import com.example.domain.model.UserProfile
import com.example.domain.model.UserRole
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class ArianaViewModelFlatMapLatestUserScope(private val model: ArianaViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<ArianaViewModel.UserScopedBundle>,
        values: Pair<LocalPreferences, UserProfile?>,
    ) {
        val user = values.second
        return collector.emitAll(
            if (user == null) {
                // A default bundle is used so downstream consumers still receive a value when no
                // one is signed in.
                flowOf(ArianaViewModel.UserScopedBundle())
            } else {
                // combine emits nothing until all five streams have produced a value, then
                // rebuilds the bundle whenever any of them emits; fields not named here keep their
                // defaults.
                val userFlow = combine(
                    model.repository.observeWallet(user.id),
                    model.repository.observeUserOrders(user.id),
                    model.repository.observeUserLedger(user.id),
                    model.repository.observeUserDeposits(user.id),
                    model.repository.observeNotifications(user.id),
                ) { wallet, userOrders, ledger, deposits, notifications ->
                    ArianaViewModel.UserScopedBundle(
                        wallet = wallet,
                        userOrders = userOrders,
                        ledger = ledger,
                        deposits = deposits,
                        notifications = notifications,
                    )
                }
                if (user.role == UserRole.ADMIN) {
                    // This array order is a contract with ArianaViewModelUserScopedCombineFlow,
                    // which reads index 0 as the bundle and 1 to 6 as the lists, so reordering
                    // breaks its casts.
                    ArianaViewModelUserScopedCombineFlow(
                        arrayOf<Flow<*>>(
                            userFlow,
                            model.repository.observeAllUsers(),
                            model.repository.observeAllWallets(),
                            model.repository.observeAllOrders(),
                            model.repository.observeAllLedger(),
                            model.repository.observeAllDeposits(),
                            model.repository.observeAuditLogs(),
                        )
                    )
                } else {
                    // Non-admins get only their own data, and the system-wide fields keep their
                    // defaults.
                    userFlow
                }
            }
        )
    }
}
