/*
 * Holds one immutable snapshot of what the app's screens show: sign-in state, which backend is
 * active, connectivity, local preferences, the current user's wallet, catalogue, orders, ledger,
 * deposits and notifications, records across all users, and the status of a running action and of
 * the OTP flow. Every field has a default, so an empty constructor call gives a usable starting
 * state. Because it is a data class, a change can be made with copy, which replaces only the named
 * fields and keeps all others.
 */
package com.example.ui

import com.example.data.local.LocalPreferences
import com.example.data.repository.BackendMode
import com.example.domain.model.AppNotification
import com.example.domain.model.AppSettings
import com.example.domain.model.AuditLog
import com.example.domain.model.Banner
import com.example.domain.model.DepositRequest
import com.example.domain.model.GameService
import com.example.domain.model.LedgerTransaction
import com.example.domain.model.Order
import com.example.domain.model.ProductPackage
import com.example.domain.model.ServiceCategory
import com.example.domain.model.TelecomProvider
import com.example.domain.model.UserProfile
import com.example.domain.model.Wallet

/**
 * The default state starts with auth Loading, the LocalSandbox backend, online set to true, every
 * list empty, no action running, no messages or errors, one preset favourite game, and both OTP
 * phone fields null.
 */
data class ArianaAppUiState(
    val authState: AuthUiState = AuthUiState.Loading,
    val backendMode: BackendMode = BackendMode.LocalSandbox,
    val isOnline: Boolean = true,
    val localPrefs: LocalPreferences = LocalPreferences(),
    val wallet: Wallet? = null,
    val categories: List<ServiceCategory> = emptyList(),
    val banners: List<Banner> = emptyList(),
    val games: List<GameService> = emptyList(),
    val providers: List<TelecomProvider> = emptyList(),
    val products: List<ProductPackage> = emptyList(),
    val userOrders: List<Order> = emptyList(),
    val userLedger: List<LedgerTransaction> = emptyList(),
    val userDeposits: List<DepositRequest> = emptyList(),
    val notifications: List<AppNotification> = emptyList(),
    val settings: AppSettings = AppSettings(),
    
    // Records across all users
    val allUsers: List<UserProfile> = emptyList(),
    val allWallets: List<Wallet> = emptyList(),
    val allOrders: List<Order> = emptyList(),
    val allLedger: List<LedgerTransaction> = emptyList(),
    val allDeposits: List<DepositRequest> = emptyList(),
    val auditLogs: List<AuditLog> = emptyList(),
    
    // Processing status
    val actionInProgress: Boolean = false,
    val actionMessage: String? = null,
    val actionError: String? = null,
    val lastCreatedOrder: Order? = null,
    val favoriteGameIds: Set<String> = setOf("game_pubg"), // Defaults favorite pubg
    
    // OTP flow state
    val pendingOtpPhone: String? = null,
    val smsUnavailablePhone: String? = null
)
