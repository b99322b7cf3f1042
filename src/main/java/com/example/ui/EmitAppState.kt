/*
 * Turns one positional array of combined values into an ArianaAppUiState and emits it to the
 * collector. Each slot is cast by fixed index, so the array order must match the producer's order
 * exactly or the casts throw. Auth state is derived from session readiness, the signed-in profile
 * and the currency setup flag.
 */
package com.example.ui

import com.example.data.local.LocalPreferences
import com.example.domain.model.AppSettings
import com.example.domain.model.Order
import com.example.domain.model.UserProfile
import kotlinx.coroutines.flow.FlowCollector

private suspend fun ArianaViewModel.emitAppState(
    collector: FlowCollector<ArianaAppUiState>,
    os: Array<Any?>,
) {
    // Slots 0 to 11 are read by index; a cast to a non-null type throws if its slot holds null.
    val isSessionReady = os[0] as Boolean
    @Suppress("UNCHECKED_CAST")
    val auth = os[1] as Pair<LocalPreferences, UserProfile?>
    val prefs = auth.first
    val user = auth.second
    val online = os[2] as Boolean
    val catalog = os[3] as ArianaViewModel.CatalogBundle
    val userScoped = os[4] as ArianaViewModel.UserScopedBundle
    val settings = os[5] as AppSettings
    val adminWorking = os[6] as Boolean
    // This slot and the next two may hold null, which is passed through as is.
    val adminError = os[7] as String?
    val adminScreen = os[8] as String?
    val depositDraft = os[9] as Order?
    @Suppress("UNCHECKED_CAST")
    val pendingAdminReview = os[10] as Set<String>
    val login = os[11] as AuthPromptState

    val state =
        ArianaAppUiState(
            authState =
                when {
                    // Branches are checked in order: an unready session gives Loading even with a
                    // user present; a ready session with a user but incomplete setup gives
                    // NeedsCurrencySelection.
                    !isSessionReady -> AuthUiState.Loading
                    user == null -> AuthUiState.Unauthenticated
                    !prefs.hasCompletedCurrencySetup -> AuthUiState.NeedsCurrencySelection(user)
                    else -> AuthUiState.Authenticated(user)
                },
            backendMode = repository.backendMode,
            hasNetworkConnection = online,
            preferences = prefs,
            wallet = userScoped.wallet,
            categories = catalog.categories,
            banners = catalog.banners,
            gameServices = catalog.games,
            telecomProviders = catalog.providers,
            productPackages = catalog.products,
            userOrders = userScoped.userOrders,
            userLedger = userScoped.userLedger,
            userDeposits = userScoped.userDeposits,
            notifications = userScoped.notifications,
            appSettings = settings,
            allUsers = userScoped.allUsers,
            allWallets = userScoped.allWallets,
            allOrders = userScoped.allOrders,
            allLedger = userScoped.allLedger,
            allDeposits = userScoped.allDeposits,
            auditLogs = userScoped.auditLogs,
            isAdminWorking = adminWorking,
            lastAdminError = adminError,
            activeAdminScreen = adminScreen,
            pendingDepositPayment = depositDraft,
            pendingAdminAttemptCache = pendingAdminReview,
            pendingOtpPhone = login.pendingOtpPhone,
            smsUnavailablePhone = login.smsUnavailablePhone,
        )
    // Exactly one state is emitted per call.
    collector.emit(state)
}
