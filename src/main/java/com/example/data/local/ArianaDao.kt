/*
 * Defines a Room data-access interface for users, wallets, catalog tables, orders with status
 * history, ledger entries, deposit requests, settings, audit logs, notifications and banners. Each
 * annotated abstract method runs one SQL statement. Methods returning Flow re-emit after Room sees
 * the queried table change, while suspend methods read or write once. The @Transaction default
 * methods at the end combine those statements into multi-table operations: catalog replacement,
 * order placement, manual balance adjustment, deposit review and order status changes. An
 * exception thrown at any step rolls back every write made earlier in that call. Within these
 * methods, every wallet balance change is written together with a ledger row that records the
 * balance before and after.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface ArianaDao {
    // ================= USERS =================================
    @Insert
    suspend fun insertUser(user: UserEntity)

    /**
     * The same string is matched against both phone and email, so a caller can pass either one. If
     * one user's phone equals another user's email, LIMIT 1 returns whichever row SQLite finds
     * first. No match returns null.
     */
    @Query("SELECT * FROM users WHERE phone = :identifier OR email = :identifier LIMIT 1")
    suspend fun getUserByIdentifier(identifier: String): UserEntity?

    @Query("SELECT * FROM users WHERE id = :userId")
    suspend fun getUserById(userId: String): UserEntity?

    @Query("SELECT * FROM users WHERE id = :userId")
    fun observeUser(userId: String): Flow<UserEntity?>

    /**
     * Newest accounts come first. The Flow emits a fresh list after any write to users.
     */
    @Query("SELECT * FROM users ORDER BY created_at DESC")
    fun observeAllUsers(): Flow<List<UserEntity>>

    /**
     * Only the flag changes. placeOrderAtomically reads it and refuses orders from inactive users,
     * but existing orders and the wallet are left as they are.
     */
    @Query("UPDATE users SET is_active = :isActive WHERE id = :userId")
    suspend fun setUserActive(userId: String, isActive: Boolean)

    /**
     * Counts every row, whatever its is_active or role.
     */
    @Query("SELECT COUNT(*) FROM users")
    suspend fun countUsers(): Int

    /**
     * REPLACE deletes any row with a clashing key and inserts the new one, so bulk loads overwrite
     * existing users. insertUser uses the default abort strategy instead and throws on a duplicate
     * key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUsers(users: List<UserEntity>)

    // ================= WALLETS ===============================
    @Insert
    suspend fun insertWallet(wallet: WalletEntity)

    /**
     * LIMIT 1 picks one wallet per user. Every transactional method below treats that row as the
     * user's only balance.
     */
    @Query("SELECT * FROM wallets WHERE user_id = :userId LIMIT 1")
    suspend fun getWalletByUserId(userId: String): WalletEntity?

    @Query("SELECT * FROM wallets WHERE user_id = :userId LIMIT 1")
    fun observeWallet(userId: String): Flow<WalletEntity?>

    /**
     * No filter or ordering is applied.
     */
    @Query("SELECT * FROM wallets")
    fun observeAllWallets(): Flow<List<WalletEntity>>

    /**
     * Writes an absolute balance, not a delta. Callers compute it from a row they read earlier in
     * the same transaction; for example, 5,000 minus a 1,200 charge passes 3,800.
     */
    @Query("UPDATE wallets SET balance_minor = :newBalanceMinor, updated_at = :updatedAt WHERE id = :walletId")
    suspend fun updateWalletBalance(walletId: String, newBalanceMinor: Long, updatedAt: Long)

    /**
     * Keyed by user_id, so it changes every wallet row of that user. balance_minor is left as it
     * is, and no amount is converted.
     */
    @Query("UPDATE wallets SET currency = :currency, updated_at = :updatedAt WHERE user_id = :userId")
    suspend fun updateWalletCurrency(userId: String, currency: String, updatedAt: Long)

    /**
     * Changes only the users row. The wallet's own currency column, which placeOrderAtomically
     * reads for pricing, is changed separately through updateWalletCurrency.
     */
    @Query("UPDATE users SET currency = :currency WHERE id = :userId")
    suspend fun updateUserCurrency(userId: String, currency: String)

    /**
     * Both columns are overwritten together, so a caller that only changes the name must still
     * pass the current phone.
     */
    @Query("UPDATE users SET full_name = :fullName, phone = :phone WHERE id = :userId")
    suspend fun updateUserProfile(userId: String, fullName: String, phone: String)

    /**
     * Stores the string exactly as given; no hashing happens here.
     */
    @Query("UPDATE users SET password_hash = :passwordHash WHERE id = :userId")
    suspend fun updateUserPassword(userId: String, passwordHash: String)

    /**
     * Bulk upsert. A wallet whose key already exists is replaced, including its balance.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWallets(wallets: List<WalletEntity>)

    // ================= CATEGORIES & PRODUCTS =================
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategory(item: CategoryEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(items: List<CategoryEntity>)

    /**
     * Returns only active categories, in ascending display_order. Inactive rows stay stored but
     * are hidden from observers.
     */
    @Query("SELECT * FROM catalog_categories WHERE is_active = 1 ORDER BY display_order ASC")
    fun observeCategories(): Flow<List<CategoryEntity>>

    /**
     * Removes every category, active or not. replaceCatalog calls it inside one transaction, so
     * Flow observers are not notified of the empty table until the new rows are committed.
     */
    @Query("DELETE FROM catalog_categories")
    suspend fun clearCatalogCategories()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProvider(item: TelecomProviderEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProviders(items: List<TelecomProviderEntity>)

    /**
     * Same active filter and ordering rule as observeCategories.
     */
    @Query("SELECT * FROM catalog_providers WHERE is_active = 1 ORDER BY display_order ASC")
    fun observeProviders(): Flow<List<TelecomProviderEntity>>

    @Query("DELETE FROM catalog_providers")
    suspend fun clearCatalogProviders()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGame(item: GameServiceEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGames(items: List<GameServiceEntity>)

    /**
     * Popular games sort ahead of the rest, and display_order orders the games within each group.
     */
    @Query("SELECT * FROM catalog_games WHERE is_active = 1 ORDER BY is_popular DESC, display_order ASC")
    fun observeGames(): Flow<List<GameServiceEntity>>

    /**
     * Also returns inactive games. placeOrderAtomically uses it only for display fields and
     * accepts null.
     */
    @Query("SELECT * FROM catalog_games WHERE id = :gameId")
    suspend fun getGameById(gameId: String): GameServiceEntity?

    @Query("DELETE FROM catalog_games")
    suspend fun clearCatalogGames()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProduct(item: ProductPackageEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProducts(items: List<ProductPackageEntity>)

    /**
     * There is no ORDER BY, so the list order is whatever SQLite returns.
     */
    @Query("SELECT * FROM catalog_products WHERE is_active = 1")
    fun observeProducts(): Flow<List<ProductPackageEntity>>

    /**
     * Returns the row even when is_active is 0; placeOrderAtomically checks that flag itself.
     */
    @Query("SELECT * FROM catalog_products WHERE id = :id")
    suspend fun getProductById(id: String): ProductPackageEntity?

    @Query("DELETE FROM catalog_products")
    suspend fun clearCatalogProducts()

    // ================= ORDERS & STATUS HISTORY ===============
    @Insert
    suspend fun insertOrder(order: OrderEntity)

    /**
     * Uses the default abort strategy: a duplicate history id throws, which inside a transaction
     * rolls back the caller's other writes.
     */
    @Insert
    suspend fun insertOrderHistory(item: OrderStatusHistoryEntity)

    /**
     * Newest orders of one user come first, and the Flow re-emits on any write to orders.
     */
    @Query("SELECT * FROM orders WHERE user_id = :userId ORDER BY created_at DESC")
    fun observeUserOrders(userId: String): Flow<List<OrderEntity>>

    @Query("SELECT * FROM orders ORDER BY created_at DESC")
    fun observeAllOrders(): Flow<List<OrderEntity>>

    /**
     * Emits null while the order does not exist, and re-emits after updateOrderStatus or
     * upsertOrders.
     */
    @Query("SELECT * FROM orders WHERE id = :orderId")
    fun observeOrderById(orderId: String): Flow<OrderEntity?>

    /**
     * One-shot read used by adminUpdateOrderStatusAtomically to get the current status and price.
     */
    @Query("SELECT * FROM orders WHERE id = :orderId")
    suspend fun getOrderById(orderId: String): OrderEntity?

    @Query("SELECT * FROM orders WHERE idempotency_key = :key LIMIT 1")
    suspend fun getOrderByIdempotencyKey(key: String): OrderEntity?

    @Query("UPDATE orders SET status = :status, rejection_reason = :rejectionReason, updated_at = :updatedAt WHERE id = :orderId")
    suspend fun updateOrderStatus(orderId: String, status: String, rejectionReason: String?, updatedAt: Long)

    /**
     * Oldest first, so the list reads as a timeline starting with the entry written when the order
     * was placed.
     */
    @Query("SELECT * FROM order_status_history WHERE order_id = :orderId ORDER BY created_at ASC")
    fun observeOrderHistory(orderId: String): Flow<List<OrderStatusHistoryEntity>>

    /**
     * Rows with an existing key overwrite the local ones, including their status and rejection
     * reason.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertOrders(orders: List<OrderEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrderHistories(items: List<OrderStatusHistoryEntity>)

    // ================= LEDGER & DEPOSITS =====================
    @Insert
    suspend fun insertLedger(entry: LedgerTransactionEntity)

    /**
     * A user's ledger, newest first. Each row carries the balance before and after, so the history
     * can be read as a running balance.
     */
    @Query("SELECT * FROM ledger_transactions WHERE user_id = :userId ORDER BY created_at DESC")
    fun observeUserLedger(userId: String): Flow<List<LedgerTransactionEntity>>

    @Query("SELECT * FROM ledger_transactions ORDER BY created_at DESC")
    fun observeAllLedger(): Flow<List<LedgerTransactionEntity>>

    /**
     * Looked up before ledger rows are written, so the same key cannot credit or refund twice.
     * adminManualBalanceAdjustment returns early when it finds a row.
     */
    @Query("SELECT * FROM ledger_transactions WHERE idempotency_key = :key LIMIT 1")
    suspend fun getLedgerByIdempotencyKey(key: String): LedgerTransactionEntity?

    @Insert
    suspend fun insertDepositRequest(req: DepositRequestEntity)

    /**
     * Deposit requests of one user, newest first, whatever their status.
     */
    @Query("SELECT * FROM deposit_requests WHERE user_id = :userId ORDER BY created_at DESC")
    fun observeUserDeposits(userId: String): Flow<List<DepositRequestEntity>>

    @Query("SELECT * FROM deposit_requests ORDER BY created_at DESC")
    fun observeAllDeposits(): Flow<List<DepositRequestEntity>>

    /**
     * Read by adminReviewDepositRequest, which refuses any request whose status is no longer
     * PENDING.
     */
    @Query("SELECT * FROM deposit_requests WHERE id = :id")
    suspend fun getDepositById(id: String): DepositRequestEntity?

    @Query("UPDATE deposit_requests SET status = :status, admin_note = :adminNote, reviewed_at = :reviewedAt WHERE id = :id")
    suspend fun updateDepositStatus(id: String, status: String, adminNote: String?, reviewedAt: Long)

    /**
     * Bulk upsert of ledger rows. A row with a clashing key replaces the local one rather than
     * failing, unlike insertLedger.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertLedgerEntries(entries: List<LedgerTransactionEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertDepositRequests(reqs: List<DepositRequestEntity>)

    // ================= SETTINGS ==============================
    @Query("SELECT * FROM app_settings WHERE id = 'GLOBAL' LIMIT 1")
    suspend fun getSettings(): AppSettingsEntity?

    @Query("SELECT * FROM app_settings WHERE id = 'GLOBAL' LIMIT 1")
    fun observeSettings(): Flow<AppSettingsEntity?>

    /**
     * The getters above only read the row with id 'GLOBAL', so the entity passed here must carry
     * that id to be seen by them. REPLACE makes it a single-row upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSettings(settings: AppSettingsEntity)

    // ================= AUDIT LOGS ============================
    @Insert
    suspend fun insertAuditLog(log: AuditLogEntity)

    /**
     * Every audit entry, newest first, with no filter by actor or target.
     */
    @Query("SELECT * FROM audit_logs ORDER BY created_at DESC")
    fun observeAuditLogs(): Flow<List<AuditLogEntity>>

    // ================= NOTIFICATIONS =========================
    @Insert
    suspend fun insertNotification(item: NotificationEntity)

    /**
     * A user's notifications, newest first, read and unread alike.
     */
    @Query("SELECT * FROM notifications WHERE user_id = :userId ORDER BY created_at DESC")
    fun observeNotifications(userId: String): Flow<List<NotificationEntity>>

    @Query("UPDATE notifications SET is_read = 1 WHERE id = :id")
    suspend fun markNotificationRead(id: String)

    /**
     * Marks every notification of the user in one statement, including ones already read.
     */
    @Query("UPDATE notifications SET is_read = 1 WHERE user_id = :userId")
    suspend fun markAllNotificationsRead(userId: String)

    /**
     * Bulk upsert that overwrites a notification with the same key, including its is_read flag.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertNotifications(items: List<NotificationEntity>)

    // ================= BANNERS ===============================
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBanner(item: BannerEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBanners(items: List<BannerEntity>)

    /**
     * Only active banners, in ascending display_order.
     */
    @Query("SELECT * FROM catalog_banners WHERE is_active = 1 ORDER BY display_order ASC")
    fun observeBanners(): Flow<List<BannerEntity>>

    /**
     * Deletes a single banner by id; an unknown id deletes nothing.
     */
    @Query("DELETE FROM catalog_banners WHERE id = :id")
    suspend fun deleteBanner(id: String)

    @Query("DELETE FROM catalog_banners")
    suspend fun clearCatalogBanners()

    // ================= ATOMIC TRANSACTIONS (LEDGER, SECURITY, AUDIT) ================
    
    // Atomic Full Associated Relation Catalog Replacement
    @Transaction
    suspend fun replaceCatalog(
        categories: List<CategoryEntity>,
        banners: List<BannerEntity>,
        games: List<GameServiceEntity>,
        providers: List<TelecomProviderEntity>,
        products: List<ProductPackageEntity>
    ) {
        // 1. Wipe existing collections, products first
        clearCatalogProducts()
        // The deletes share the transaction with the inserts below. If any insert fails, the
        // previous catalog is restored and observers never see a half-replaced one.
        clearCatalogBanners()
        clearCatalogGames()
        clearCatalogProviders()
        clearCatalogCategories()

        // 2. Populate fresh collections
        insertCategories(categories)
        // Categories and providers are inserted before games, banners and products, the reverse of
        // the deletion order. An empty list leaves that table empty.
        insertProviders(providers)
        insertGames(games)
        insertBanners(banners)
        insertProducts(products)
    }

    // Atomic Place Order
    @Transaction
    suspend fun placeOrderAtomically(userId: String, productId: String, recipientId: String, notes: String, idempotencyKey: String, customAmountMinor: Long? = null): OrderEntity {
        // Step 1. Idempotency guard check
        val existingOrder = getOrderByIdempotencyKey(idempotencyKey)
        // A repeated key returns the stored order as it is, even if productId, amount or recipient
        // differ, and nothing is charged again.
        if (existingOrder != null) return existingOrder

        // Step 2. State Constraints
        val user = getUserById(userId) ?: throw IllegalStateException("حساب کاربری یافت نشد.")
        // All checks come before the first write, so each throw here leaves the database
        // unchanged.
        if (!user.isActive) throw IllegalStateException("حساب کاربری شما غیرفعال شده است.")

        val wallet = getWalletByUserId(userId) ?: throw IllegalStateException("کیف پول کاربر یافت نشد.")
        // Looked up by id only; the product's activity is checked on the next line.
        val productRow = getProductById(productId) ?: throw IllegalStateException("محصول انتخاب‌شده یافت نشد.")
        if (!productRow.isActive) throw IllegalStateException("این بسته در حال حاضر غیرفعال است.")

        // Optional. A missing game only changes display fields below: the product title, the
        // GAME_TOPUP service type and a fixed image key are used instead.
        val gameRow = getGameById(productRow.gameId)
        
        // The charge, ledger row and order row all use the wallet's currency, not the user's.
        val walletCurrency = com.example.domain.model.Currency.fromCode(wallet.currency)
        // A positive custom amount overrides the catalog price. Null, zero or a negative value
        // falls back to the price column that matches the wallet currency.
        val priceMinorToCharge = if (customAmountMinor != null && customAmountMinor > 0) {
            customAmountMinor
        } else {
            // This is a when expression over the enum with no else branch, so a new Currency entry
            // will not compile until a price column is chosen for it.
            when (walletCurrency) {
                com.example.domain.model.Currency.AFN -> productRow.priceAfn
                com.example.domain.model.Currency.USD -> productRow.priceUsdMinor
                com.example.domain.model.Currency.TOMAN -> productRow.priceToman
            }
        }

        // Rejects a zero or negative price, for example a product with priceToman 0 ordered from a
        // TOMAN wallet.
        if (priceMinorToCharge <= 0L) throw IllegalArgumentException("قیمت محصول نامعتبر است.")
        // The balance may reach exactly zero: a balance of 1,200 and a price of 1,200 passes and
        // leaves 0.
        if (wallet.balanceMinor < priceMinorToCharge) {
            throw IllegalStateException("موجودی حساب برای ثبت این سفارش کافی نیست.")
        }

        // Step 3. Atomic Action Updates
        val atNow = System.currentTimeMillis()
        // Absolute value later passed to updateWalletBalance; for example, 5,000 − 1,200 = 3,800.
        val updatedBalance = wallet.balanceMinor - priceMinorToCharge

        // A. Insert Order Row
        val newOrder = OrderEntity(
            id = java.util.UUID.randomUUID().toString(),
            orderNumber = "#AG" + (100000 + (atNow % 899999)).toInt(),
            userId = userId,
            productId = productRow.id,
            productTitle = gameRow?.name ?: productRow.title,
            packageLabel = if (customAmountMinor != null) {
                // Custom-amount orders put the formatted amount before the product title. This
                // label is reused in the ledger note and notification text.
                com.example.domain.model.formatCurrencyAmount(customAmountMinor, walletCurrency) + " - ${productRow.title}"
            } else {
                productRow.title
            },
            serviceType = gameRow?.serviceType ?: com.example.domain.model.ServiceType.GAME_TOPUP.dbValue,
            recipientId = recipientId.trim(),
            notes = notes.trim(),
            currency = walletCurrency.code,
            priceMinor = priceMinorToCharge,
            status = com.example.domain.model.OrderStatus.PROCESSING.dbValue,
            rejectionReason = null,
            idempotencyKey = idempotencyKey,
            imageKey = gameRow?.imageKey ?: "pubg",
            createdAtEpochMs = atNow,
            updatedAtEpochMs = atNow
        )
        // The order row is written first so the ledger, history and notification rows can
        // reference its id and number. The number is 100000 + atNow % 899999, which falls between
        // 100000 and 999998; for example, atNow 1,000,000 gives 100001, so the number is
        // "#AG200001".
        insertOrder(newOrder)

        // B. Debit Wallet
        updateWalletBalance(wallet.id, updatedBalance, atNow)

        // C. Ledger Debit
        insertLedger(
            LedgerTransactionEntity(
                id = java.util.UUID.randomUUID().toString(),
                userId = userId,
                walletId = wallet.id,
                type = com.example.domain.model.LedgerType.ORDER_DEBIT.dbValue,
                amountMinor = priceMinorToCharge,
                isCredit = false,
                currency = walletCurrency.code,
                balanceBeforeMinor = wallet.balanceMinor,
                balanceAfterMinor = updatedBalance,
                referenceId = newOrder.id,
                notes = "کسر بابت سفارش ${newOrder.orderNumber} (${newOrder.packageLabel})",
                adminId = null,
                idempotencyKey = "debit_$idempotencyKey",
                createdAtEpochMs = atNow
            )
        )

        // D. Initial Activity History & User Notifications
        insertOrderHistory(
            OrderStatusHistoryEntity(
                id = java.util.UUID.randomUUID().toString(),
                orderId = newOrder.id,
                fromStatus = null,
                toStatus = com.example.domain.model.OrderStatus.PROCESSING.dbValue,
                changedBy = user.fullName,
                note = "سفارش ثبت شد و مبلغ از کیف پول کسر گردید.",
                createdAtEpochMs = atNow
            )
        )

        // The notification is part of the same transaction, so it exists only if the order, debit
        // and ledger row were all written.
        insertNotification(
            NotificationEntity(
                id = java.util.UUID.randomUUID().toString(),
                userId = userId,
                title = "ثبت سفارش ${newOrder.orderNumber}",
                body = "سفارش ${newOrder.packageLabel} با موفقیت ثبت شد و در حال پردازش است.",
                type = "order_created",
                isRead = false,
                createdAtEpochMs = atNow
            )
        )

        // Returns the built entity, not a row read back from the table. The ledger debit used
        // "debit_" plus the caller's key, which keeps it apart from the order key checked in step
        // 1.
        return newOrder
    }

    // Manual Balance Adjustment
    @Transaction
    suspend fun adminManualBalanceAdjustment(adminId: String, targetUserId: String, amountMinor: Long, isCredit: Boolean, paymentReference: String, notes: String, idempotencyKey: String) {
        // Step 1. Duplicate Check
        val existingTx = getLedgerByIdempotencyKey(idempotencyKey)
        // The duplicate check runs before the admin and amount checks, so a repeated key returns
        // silently without validating the caller.
        if (existingTx != null) return

        // Step 2. Management Authority Verification
        val adminUser = getUserById(adminId)
        // Only a users row whose role equals the ADMIN dbValue passes. An unknown admin id throws
        // the same error.
        if (adminUser == null || adminUser.role != com.example.domain.model.UserRole.ADMIN.dbValue) {
            throw IllegalArgumentException("شما دسترسی مدیریتی ندارید.")
        }
        // Zero and negative amounts are refused; the direction comes from isCredit, not from the
        // sign.
        if (amountMinor <= 0) throw IllegalArgumentException("مبلغ باید بزرگ‌تر از صفر باشد.")

        // The target is found only through its wallet; the target user's is_active flag is not
        // checked.
        val walletRow = getWalletByUserId(targetUserId) ?: throw IllegalStateException("کیف پول مشتری یافت نشد.")
        
        // A credit is added with no upper limit. A debit needs enough funds: with a balance of
        // 500, a debit of 700 throws, while a debit of 500 leaves 0.
        val newBalance = if (isCredit) {
            walletRow.balanceMinor + amountMinor
        } else {
            if (walletRow.balanceMinor < amountMinor) {
                throw IllegalArgumentException("موجودی منفی مجاز نیست.")
            }
            walletRow.balanceMinor - amountMinor
        }

        // One timestamp is shared by the wallet, ledger, notification and audit rows so they line
        // up in time.
        val atNow = System.currentTimeMillis()
        // A. Wallet Update
        updateWalletBalance(walletRow.id, newBalance, atNow)

        // B. Ledger Insertion
        val walletCurrency = com.example.domain.model.Currency.fromCode(walletRow.currency)
        // Credits are typed MANUAL_DEPOSIT and debits ADJUSTMENT. A blank payment reference
        // becomes "MANUAL-" plus the timestamp in referenceId, while the audit details below print
        // the reference as given. Notes default by direction.
        insertLedger(
            LedgerTransactionEntity(
                id = java.util.UUID.randomUUID().toString(),
                userId = targetUserId,
                walletId = walletRow.id,
                type = (if (isCredit) com.example.domain.model.LedgerType.MANUAL_DEPOSIT else com.example.domain.model.LedgerType.ADJUSTMENT).dbValue,
                amountMinor = amountMinor,
                isCredit = isCredit,
                currency = walletRow.currency,
                balanceBeforeMinor = walletRow.balanceMinor,
                balanceAfterMinor = newBalance,
                referenceId = paymentReference.ifBlank { "MANUAL-${atNow}" },
                notes = notes.ifBlank { if (isCredit) "شارژ دستی حساب توسط مدیر" else "تعدیل حساب توسط مدیر" },
                adminId = adminId,
                idempotencyKey = idempotencyKey,
                createdAtEpochMs = atNow
            )
        )

        // C. Targeted notification
        insertNotification(
            NotificationEntity(
                id = java.util.UUID.randomUUID().toString(),
                userId = targetUserId,
                title = if (isCredit) "افزایش موجودی حساب" else "تعدیل موجودی حساب",
                body = "مبلغ ${com.example.domain.model.formatCurrencyAmount(amountMinor, walletCurrency)} در حساب شما ثبت شد.",
                type = "balance_update",
                isRead = false,
                createdAtEpochMs = atNow
            )
        )

        // D. Audit Log
        insertAuditLog(
            AuditLogEntity(
                id = java.util.UUID.randomUUID().toString(),
                actorId = adminId,
                actorName = adminUser.fullName,
                action = if (isCredit) "MANUAL_DEPOSIT" else "BALANCE_ADJUSTMENT",
                targetType = "wallet",
                targetId = walletRow.id,
                details = "کاربر $targetUserId به مبلغ ${com.example.domain.model.formatCurrencyAmount(amountMinor, walletCurrency)} | مرجع: $paymentReference",
                createdAtEpochMs = atNow
            )
        )
    }

    // Approve/Reject Deposit Request Atomic
    @Transaction
    suspend fun adminReviewDepositRequest(adminId: String, depositId: String, approve: Boolean, adminNote: String) {
        // This method takes no idempotency key; the PENDING check below is what stops a second
        // review of the same request.
        val adminUser = getUserById(adminId)
        if (adminUser == null || adminUser.role != com.example.domain.model.UserRole.ADMIN.dbValue) {
            throw IllegalArgumentException("دسترسی غیرمجاز")
        }

        val depositReq = getDepositById(depositId) ?: throw IllegalStateException("درخواست شارژ یافت نشد.")
        // A status other than PENDING throws, so each request can be approved or rejected only
        // once.
        if (depositReq.status != com.example.domain.model.DepositStatus.PENDING.dbValue) {
            throw IllegalStateException("این درخواست قبلاً بررسی شده است.")
        }

        // Taken after validation and used for reviewed_at and for the rejection notification and
        // audit rows.
        val atNow = System.currentTimeMillis()
        // Approval passes the credit, ledger row, notification and audit entry to
        // adminManualBalanceAdjustment, and an exception there propagates and rolls back this
        // call. Its key is "deposit_approve_" plus the request id. If a ledger row with that key
        // already exists, the credit is skipped but the status still becomes APPROVED. Rejection
        // changes no balance and writes its own notification and audit row.
        if (approve) {
            // Atomic call credit balance transaction
            adminManualBalanceAdjustment(
                adminId = adminId,
                targetUserId = depositReq.userId,
                amountMinor = depositReq.amountMinor,
                isCredit = true,
                paymentReference = depositReq.paymentReference,
                notes = adminNote.ifBlank { "تأیید درخواست شارژ #${depositReq.id.take(6)}" },
                idempotencyKey = "deposit_approve_${depositReq.id}"
            )

            // Update Deposit Receipt status
            updateDepositStatus(depositReq.id, com.example.domain.model.DepositStatus.APPROVED.dbValue, adminNote, atNow)
        } else {
            // Reject update
            updateDepositStatus(depositReq.id, com.example.domain.model.DepositStatus.REJECTED.dbValue, adminNote, atNow)

            // Inform user
            insertNotification(
                NotificationEntity(
                    id = java.util.UUID.randomUUID().toString(),
                    userId = depositReq.userId,
                    title = "رد درخواست شارژ",
                    body = adminNote.ifBlank { "درخواست شارژ حساب شما توسط مدیر رد شد." },
                    type = "deposit_rejected",
                    isRead = false,
                    createdAtEpochMs = atNow
                )
            )

            // Audit push
            insertAuditLog(
                AuditLogEntity(
                    id = java.util.UUID.randomUUID().toString(),
                    actorId = adminId,
                    actorName = adminUser.fullName,
                    action = "REJECT_DEPOSIT",
                    targetType = "deposit_request",
                    targetId = depositReq.id,
                    details = "رد درخواست شارژ کاربر ${depositReq.userName}: $adminNote",
                    createdAtEpochMs = atNow
                )
            )
        }
    }

    // Secure Status Modification Transaction
    @Transaction
    suspend fun adminUpdateOrderStatusAtomically(adminId: String, orderId: String, newStatus: com.example.domain.model.OrderStatus, reasonOrNote: String) {
        // Admin role check, done before the order is read.
        val adminUser = getUserById(adminId)
        if (adminUser == null || adminUser.role != com.example.domain.model.UserRole.ADMIN.dbValue) {
            throw IllegalArgumentException("دسترسی غیرمجاز")
        }

        val orderRow = getOrderById(orderId) ?: throw IllegalStateException("سفارش یافت نشد.")
        // Parsed into the enum so it can be compared with terminal states and given a label in the
        // history and audit text.
        val oldStatus = com.example.domain.model.OrderStatus.fromDb(orderRow.status)

        // Prevent modifying finalized status
        if (oldStatus == com.example.domain.model.OrderStatus.COMPLETED || oldStatus == com.example.domain.model.OrderStatus.CANCELLED) {
            // COMPLETED and CANCELLED are terminal. Any other current status may move to any
            // newStatus, including the same one, and each call adds a history row, a notification
            // and an audit entry.
            throw IllegalStateException("سفارش نهایی‌شده قابل تغییر نیست.")
        }

        // Shared by the order update, history, refund, notification and audit rows.
        val atNow = System.currentTimeMillis()
        
        // Update order status
        updateOrderStatus(
            orderId = orderRow.id,
            status = newStatus.dbValue,
            rejectionReason = if (newStatus == com.example.domain.model.OrderStatus.CANCELLED) reasonOrNote.ifBlank { "لغو توسط مدیر" } else null,
            updatedAt = atNow
        )

        // Histories Insertion
        insertOrderHistory(
            OrderStatusHistoryEntity(
                id = java.util.UUID.randomUUID().toString(),
                orderId = orderRow.id,
                fromStatus = oldStatus.dbValue,
                toStatus = newStatus.dbValue,
                changedBy = adminUser.fullName,
                note = reasonOrNote.ifBlank { "تغییر وضعیت به ${newStatus.persianLabel}" },
                createdAtEpochMs = atNow
            )
        )

        // Refund Balance if state is moved to cancelled
        if (newStatus == com.example.domain.model.OrderStatus.CANCELLED) {
            // The refund has two guards: no order_refund ledger row may reference this order, and
            // no ledger row may carry the key "refund_" plus the order id. The wallet is credited
            // only when both are absent.
            val alreadyRefunded = countRefundsForOrder(orderRow.id)
            if (alreadyRefunded == 0) {
                // Throws if the wallet is gone, which rolls back the status change and history row
                // written above.
                val userWallet = getWalletByUserId(orderRow.userId) ?: throw IllegalStateException("کیف پول مشتری یافت نشد.")
                val refundKey = "refund_${orderRow.id}"
                if (getLedgerByIdempotencyKey(refundKey) == null) {
                    // Refunds the stored priceMinor, the amount charged when the order was placed;
                    // for example, a wallet at 3,800 plus 1,200 returns to 5,000. No currency
                    // conversion is done.
                    val restoredBalance = userWallet.balanceMinor + orderRow.priceMinor
                    updateWalletBalance(userWallet.id, restoredBalance, atNow)

                    // Typed ORDER_REFUND and referencing the order id, which is what
                    // countRefundsForOrder counts on any later cancellation.
                    insertLedger(
                        LedgerTransactionEntity(
                            id = java.util.UUID.randomUUID().toString(),
                            userId = orderRow.userId,
                            walletId = userWallet.id,
                            type = com.example.domain.model.LedgerType.ORDER_REFUND.dbValue,
                            amountMinor = orderRow.priceMinor,
                            isCredit = true,
                            currency = orderRow.currency,
                            balanceBeforeMinor = userWallet.balanceMinor,
                            balanceAfterMinor = restoredBalance,
                            referenceId = orderRow.id,
                            notes = "برگشت وجه سفارش لغوشده ${orderRow.orderNumber}",
                            adminId = adminId,
                            idempotencyKey = refundKey,
                            createdAtEpochMs = atNow
                        )
                    )
                }
            }
        }

        // Send notification
        val notificationTitle = when (newStatus) {
            // Titles depend on the target status: completed and cancelled get their own text, and
            // every other status shares a generic update title.
            com.example.domain.model.OrderStatus.COMPLETED -> "تکمیل سفارش ${orderRow.orderNumber}"
            com.example.domain.model.OrderStatus.CANCELLED -> "لغو سفارش ${orderRow.orderNumber}"
            else -> "به‌روزرسانی سفارش ${orderRow.orderNumber}"
        }
        val notificationMessage = when (newStatus) {
            // The message text comes from the target status alone, not from whether a refund row
            // was written in this call.
            com.example.domain.model.OrderStatus.COMPLETED -> "سفارش ${orderRow.packageLabel} با موفقیت انجام شد."
            com.example.domain.model.OrderStatus.CANCELLED -> "سفارش ${orderRow.packageLabel} لغو شد و مبلغ به کیف پول شما بازگشت."
            else -> "وضعیت سفارش شما به «${newStatus.persianLabel}» تغییر یافت."
        }

        // Sent to the order's owner, not to the admin making the change.
        insertNotification(
            NotificationEntity(
                id = java.util.UUID.randomUUID().toString(),
                userId = orderRow.userId,
                title = notificationTitle,
                body = notificationMessage,
                type = "order_status",
                isRead = false,
                createdAtEpochMs = atNow
            )
        )

        // Write Action Audit Log
        insertAuditLog(
            AuditLogEntity(
                id = java.util.UUID.randomUUID().toString(),
                actorId = adminId,
                actorName = adminUser.fullName,
                action = "ORDER_STATUS_${newStatus.name}",
                targetType = "order",
                targetId = orderRow.id,
                details = "سفارش ${orderRow.orderNumber} از ${oldStatus.persianLabel} به ${newStatus.persianLabel} | $reasonOrNote",
                createdAtEpochMs = atNow
            )
        )
    }

    // Number of refund ledger entries already recorded for an order
    @Query("SELECT COUNT(*) FROM ledger_transactions WHERE reference_id = :orderId AND type = 'order_refund'")
    suspend fun countRefundsForOrder(orderId: String): Int
}
