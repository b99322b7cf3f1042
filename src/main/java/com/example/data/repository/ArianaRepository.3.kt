package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.domain.model.AppNotification
import com.example.domain.model.AppSettings
import com.example.domain.model.AuditLog
import com.example.domain.model.Banner
import com.example.domain.model.DepositRequest
import com.example.domain.model.GameService
import com.example.domain.model.LedgerTransaction
import com.example.domain.model.Order
import com.example.domain.model.OrderStatusHistoryItem
import com.example.domain.model.ProductPackage
import com.example.domain.model.ServiceCategory
import com.example.domain.model.TelecomProvider
import com.example.domain.model.UserProfile
import com.example.domain.model.Wallet
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The isOnline flow is supplied by the caller; this class only reads its first value on demand.
 */
class ArianaRepository(
    private val dao: ArianaDao,
    private val isOnline: Flow<Boolean>
) {
    /**
     * Guard for mutating operations: suspends, then throws IllegalStateException with a localized
     * message when the device is offline.
     */
    private suspend fun requireOnlineForFinancialAction() {
        // first() waits for one emission and then cancels collection, so the check reflects only
        // the current connectivity state. It suspends for as long as isOnline has not emitted.
        val isCurrentlyOnline = isOnline.first()
        if (!isCurrentlyOnline) {
            throw IllegalStateException("اتصال اینترنت برقرار نیست. انجام عملیات مالی و مدیریتی در حالت آفلاین مجاز نیست.")
        }
    }

    fun observeUser(userId: String): Flow<UserProfile?> = dao.observeUser(userId).map { it?.toDomain() }

    fun observeAllUsers(): Flow<List<UserProfile>> = dao.observeAllUsers().map { list -> list.map { it.toDomain() } }

    fun observeWallet(userId: String): Flow<Wallet?> = dao.observeWallet(userId).map { it?.toDomain() }

    fun observeAllWallets(): Flow<List<Wallet>> = dao.observeAllWallets().map { list -> list.map { it.toDomain() } }

    fun observeCategories(): Flow<List<ServiceCategory>> = dao.observeCategories().map { list -> list.map { it.toDomain() } }

    fun observeBanners(): Flow<List<Banner>> = dao.observeBanners().map { list -> list.map { it.toDomain() } }

    fun observeGames(): Flow<List<GameService>> = dao.observeGames().map { list -> list.map { it.toDomain() } }

    fun observeProviders(): Flow<List<TelecomProvider>> = dao.observeProviders().map { list -> list.map { it.toDomain() } }

    fun observeProducts(): Flow<List<ProductPackage>> = dao.observeProducts().map { list -> list.map { it.toDomain() } }

    fun observeUserOrders(userId: String): Flow<List<Order>> = dao.observeUserOrders(userId).map { list -> list.map { it.toDomain() } }

    fun observeAllOrders(): Flow<List<Order>> = dao.observeAllOrders().map { list -> list.map { it.toDomain() } }

    /**
     * Uses the DAO's ById query. As with observeUser, an unknown id emits null.
     */
    fun observeOrder(orderId: String): Flow<Order?> = dao.observeOrderById(orderId).map { it?.toDomain() }

    fun observeOrderHistory(orderId: String): Flow<List<OrderStatusHistoryItem>> = dao.observeOrderHistory(orderId).map { list -> list.map { it.toDomain() } }

    fun observeUserLedger(userId: String): Flow<List<LedgerTransaction>> = dao.observeUserLedger(userId).map { list -> list.map { it.toDomain() } }

    fun observeAllLedger(): Flow<List<LedgerTransaction>> = dao.observeAllLedger().map { list -> list.map { it.toDomain() } }

    fun observeUserDeposits(userId: String): Flow<List<DepositRequest>> = dao.observeUserDeposits(userId).map { list -> list.map { it.toDomain() } }

    fun observeAllDeposits(): Flow<List<DepositRequest>> = dao.observeAllDeposits().map { list -> list.map { it.toDomain() } }

    fun observeNotifications(userId: String): Flow<List<AppNotification>> = dao.observeNotifications(userId).map { list -> list.map { it.toDomain() } }

    fun observeAuditLogs(): Flow<List<AuditLog>> = dao.observeAuditLogs().map { list -> list.map { it.toDomain() } }

    /**
     * When the DAO emits null (no settings row), this emits the blank defaults instead. In
     * practice collectors receive an AppSettings object rather than null.
     */
    fun observeSettings(): Flow<AppSettings?> = dao.observeSettings().map { 
        it?.toDomain() ?: unavailableLiveSettings()
    }

    /**
     * Every text field is empty and maintenanceMode is false, so the app is not put into
     * maintenance when no settings are stored.
     */
    private fun unavailableLiveSettings(): AppSettings = AppSettings(
        supportPhone = "",
        supportAddress = "",
        companyLegalName = "",
        siteDomain = "",
        maintenanceMode = false
    )
}
