/*
 * Exposes the app's whole screen state as one StateFlow and turns UI actions into repository
 * calls. Preferences drive everything downstream: authUserFlow follows the signed-in user,
 * userScopedFlow switches between per-user and admin data on top of it, and catalogFlow bundles
 * the catalog streams. uiState merges these with local flags for loading, feedback, the last
 * order, favorites and auth prompts. Action methods set those flags around each repository call,
 * mostly through launchAction. As a result, the screen shows progress, success and error text
 * without watching each call itself.
 */
package com.example.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.LocalPreferences
import com.example.data.repository.ArianaRepository
import com.example.data.repository.RegisterOutcome
import com.example.domain.model.AppNotification
import com.example.domain.model.AppSettings
import com.example.domain.model.AuditLog
import com.example.domain.model.Banner
import com.example.domain.model.Currency
import com.example.domain.model.DepositRequest
import com.example.domain.model.GameService
import com.example.domain.model.LedgerTransaction
import com.example.domain.model.Order
import com.example.domain.model.OrderStatus
import com.example.domain.model.OrderStatusHistoryItem
import com.example.domain.model.ProductPackage
import com.example.domain.model.ServiceCategory
import com.example.domain.model.SmsVerificationUnavailableException
import com.example.domain.model.TelecomProvider
import com.example.domain.model.UserProfile
import com.example.domain.model.UserRole
import com.example.domain.model.Wallet
import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * flatMapLatest is still experimental in kotlinx.coroutines, so the opt-in covers its use in
 * authUserFlow and userScopedFlow.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class ArianaViewModel(
    private val repository: ArianaRepository
) : ViewModel() {

    /**
     * These two hold one-shot feedback text shown by the UI until clearFeedback sets both back to
     * null.
     */
    private val _transientMessage = MutableStateFlow<String?>(null)
    private val _transientError = MutableStateFlow<String?>(null)
    /**
     * True while an action runs. launchAction always resets it in a finally block, so it cannot
     * stay stuck after a failure.
     */
    private val _isActionLoading = MutableStateFlow(false)
    /**
     * Holds the last order returned by placeOrder, exposed as lastCreatedOrder. Nothing here
     * clears it.
     */
    private val _lastOrder = MutableStateFlow<Order?>(null)
    /**
     * Favorites live only in memory and start with one preset id. They reset whenever a new
     * instance of this class is created.
     */
    private val _favoriteGameIds = MutableStateFlow<Set<String>>(setOf("game_pubg"))
    /**
     * Stays false until repository.initialize() returns. Until then authState stays Loading.
     */
    private val _initialized = MutableStateFlow(false)
    /**
     * Drives the OTP and assisted-registration prompts. An AuthPromptState with default values
     * means no prompt is shown.
     */
    private val _authPrompts = MutableStateFlow(AuthPromptState())

    /**
     * Initialization runs once per instance in viewModelScope. It is cancelled along with the
     * scope if the ViewModel is cleared first.
     */
    init { viewModelScope.launch { repository.initialize(); _initialized.value = true } }

    /**
     * This suspends the caller and returns whatever count the repository reports, with no loading
     * flag set.
     */
    suspend fun refreshForegroundData(includeCatalog: Boolean): Int = repository.refreshForegroundData(includeCatalog)

    /**
     * The result emits only once both the order stream and its history stream have emitted at
     * least once. After that, a change in either one emits a new pair.
     */
    fun observeOrderDetail(orderId: String): Flow<Pair<Order?, List<OrderStatusHistoryItem>>> {
        return combine(repository.observeOrder(orderId), repository.observeOrderHistory(orderId)) { order, history ->
            order to history
        }.onStart {
            // The detail fetch runs in viewModelScope, not in the collector's scope, so it
            // outlives the collector. A new fetch starts each time collection starts.
            viewModelScope.launch { refreshOrderDetail(orderId) }
        }
    }

    // Asks the repository to refresh one order's status history.
    private suspend fun refreshOrderDetail(orderId: String) {
        repository.refreshOrderHistory(orderId)
    }

    // Pairs the stored preferences with the profile of the signed-in user, if any.
    private val authUserFlow: Flow<Pair<LocalPreferences, UserProfile?>> =
        repository.localPrefs.flatMapLatest { prefs ->
            if (prefs.currentUserId.isNullOrBlank()) {
                // Logged out, or no user id: this emits a single pair with a null profile. No
                // profile is observed in this case.
                flowOf(prefs to null)
            } else {
                // Because of flatMapLatest, a change in preferences cancels this user's stream and
                // starts one for the new user id.
                repository.observeUser(prefs.currentUserId).map { user ->
                    prefs to user
                }
            }
        }

    /**
     * The typed combine overloads take at most five flows. Grouping the catalog into one bundle
     * keeps it as a single input of uiState.
     */
    private val catalogFlow: Flow<CatalogBundle> = combine(
        repository.observeCategories(),
        repository.observeBanners(),
        repository.observeGames(),
        repository.observeProviders(),
        repository.observeProducts()
    ) { categories, banners, games, providers, products ->
        // The lists all have distinct element types, so swapped arguments fail to compile.
        CatalogBundle(
            categories = categories,
            banners = banners,
            games = games,
            providers = providers,
            products = products
        )
    }

    // Data that depends on the signed-in user; admins additionally get the global lists.
    @Suppress("UNCHECKED_CAST")
    private val userScopedFlow: Flow<UserScopedBundle> = authUserFlow.flatMapLatest { (_, user) ->
        if (user == null) {
            // A default bundle is used so downstream consumers still receive a value when no
            // one is signed in.
            flowOf(UserScopedBundle())
        } else {
            val uid = user.id
            // Admin status comes from the profile in authUserFlow.
            val isAdmin = user.role == UserRole.ADMIN
            // combine emits nothing until all five streams have produced a value, then
            // rebuilds the bundle whenever any of them emits; fields not named here keep their
            // defaults. The ledger arrives newest first.
            val userFlow = combine(
                repository.observeWallet(uid),
                repository.observeUserOrders(uid),
                repository.observeUserLedger(uid),
                repository.observeUserDeposits(uid),
                repository.observeNotifications(uid)
            ) { wallet, orders, userLedgerTxs, deposits, notifications ->
                UserScopedBundle(wallet, orders, userLedgerTxs, deposits, notifications)
            }
            if (isAdmin) {
                // Adds the admin-wide lists to the user's own bundle
                // The admin-wide lists are live streams. Index 0 is the user's own bundle and 1
                // to 6 are the lists, so the casts must follow the argument order.
                // Nothing is emitted until all seven flows have produced a value; after that, the bundle
                // is rebuilt with the latest value of each whenever any flow emits.
                combine(
                    userFlow,
                    repository.observeAllUsers(),
                    repository.observeAllWallets(),
                    repository.observeAllOrders(),
                    repository.observeAllLedger(),
                    repository.observeAllDeposits(),
                    repository.observeAuditLogs()
                ) { values ->
                    // copy keeps the per-user fields from values[0] and replaces only the six admin lists,
                    // so a new bundle is emitted when either side changes.
                    (values[0] as UserScopedBundle).copy(
                        allUsers = values[1] as List<UserProfile>,
                        allWallets = values[2] as List<Wallet>,
                        allOrders = values[3] as List<Order>,
                        allLedger = values[4] as List<LedgerTransaction>,
                        allDeposits = values[5] as List<DepositRequest>,
                        auditLogs = values[6] as List<AuditLog>
                    )
                }
            } else {
                // Non-admins get only their own data, and the system-wide fields keep their
                // defaults.
                userFlow
            }
        }
    }

    /**
     * Twelve sources exceed the typed combine overloads, so the array form is used. Each value is
     * cast back by position, and the casts must follow the argument order above.
     */
    @Suppress("UNCHECKED_CAST")
    val uiState: StateFlow<ArianaAppUiState> = combine(
        _initialized,
        authUserFlow,
        repository.isOnline,
        catalogFlow,
        userScopedFlow,
        repository.observeSettings(),
        _isActionLoading,
        _transientMessage,
        _transientError,
        _lastOrder,
        _favoriteGameIds,
        _authPrompts
    ) { values ->
        val initialized = values[0] as Boolean
        val authTuple = values[1] as Pair<LocalPreferences, UserProfile?>
        val isOnline = values[2] as Boolean
        val catalogBundle = values[3] as CatalogBundle
        val userScopedBundle = values[4] as UserScopedBundle
        // Settings may be null before any are stored. In that case the default settings are
        // used.
        val settings = values[5] as AppSettings?
        val isActionLoading = values[6] as Boolean
        val transientMessage = values[7] as String?
        val transientError = values[8] as String?
        val lastOrder = values[9] as Order?
        val favoriteGameIds = values[10] as Set<String>
        val authPrompts = values[11] as AuthPromptState
        val prefs = authTuple.first
        val user = authTuple.second

        // The role travels in the profile inside authState. The app counts as offline if simulated
        // offline is on or the repository reports no connection. WhileSubscribed(5000) keeps
        // upstream running five seconds after the last collector leaves, and the default state
        // shows until every source has emitted.
        ArianaAppUiState(
            authState = when {
                // Branches are checked in order: before initialize() returns the splash shows even
                // with a user present; a user whose currency setup is not done must choose one.
                !initialized -> AuthUiState.Loading
                user == null -> AuthUiState.Unauthenticated
                !prefs.hasCompletedCurrencySetup -> AuthUiState.NeedsCurrencySelection(user)
                else -> AuthUiState.Authenticated(user)
            },
            backendMode = repository.backendMode,
            isOnline = !prefs.simulatedOffline && isOnline,
            localPrefs = prefs,
            categories = catalogBundle.categories,
            banners = catalogBundle.banners,
            games = catalogBundle.games,
            providers = catalogBundle.providers,
            products = catalogBundle.products,
            favoriteGameIds = favoriteGameIds,
            wallet = userScopedBundle.wallet,
            userOrders = userScopedBundle.userOrders,
            userLedger = userScopedBundle.userLedger,
            userDeposits = userScopedBundle.userDeposits,
            notifications = userScopedBundle.notifications,
            allUsers = userScopedBundle.allUsers,
            allWallets = userScopedBundle.allWallets,
            allOrders = userScopedBundle.allOrders,
            allLedger = userScopedBundle.allLedger,
            allDeposits = userScopedBundle.allDeposits,
            auditLogs = userScopedBundle.auditLogs,
            settings = settings ?: AppSettings(),
            actionInProgress = isActionLoading,
            actionMessage = transientMessage,
            actionError = transientError,
            lastCreatedOrder = lastOrder,
            pendingOtpPhone = authPrompts.pendingOtpPhone,
            smsUnavailablePhone = authPrompts.smsUnavailablePhone
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = ArianaAppUiState()
    )

    private val pendingCustomerStatus: MutableMap<Triple<String, String, Boolean>, String> = LinkedHashMap()

    /**
     * This clears both feedback texts at once. It does not touch the loading flag or the auth
     * prompts.
     */
    fun clearFeedback() {
        _transientMessage.value = null
        _transientError.value = null
    }

    /**
     * Resetting to a default AuthPromptState hides both the OTP and the assisted-registration
     * prompts.
     */
    fun dismissAuthPrompts() { _authPrompts.value = AuthPromptState() }

    /**
     * Each call flips membership. Toggling "a" on {"a"} gives {}, and toggling again gives {"a"}.
     */
    fun toggleFavorite(gameId: String) { _favoriteGameIds.value = _favoriteGameIds.value.let { ids -> if (gameId in ids) ids - gameId else ids + gameId } }

    /**
     * getOrThrow turns a failed Result into an exception, which launchAction shows as the error
     * text.
     */
    fun login(identifier: String, password: String) = launchAction { repository.login(identifier, password).getOrThrow() }
    fun quickDemoLogin(role: UserRole) = launchAction { repository.quickDemoLogin(role).getOrThrow() }
    fun register(
        fullName: String,
        phone: String,
        password: String,
        currency: Currency
    ) {
        // Registration does its own launch instead of using launchAction because the outcome
        // chooses between prompts. It also clears the old success message, which launchAction
        // leaves alone.
        viewModelScope.launch {
            _isActionLoading.value = true
            _transientError.value = null
            _transientMessage.value = null
            // The loading flag is cleared right after the call, before the outcome is handled.
            val result = repository.register(fullName, phone, password, currency)
            _isActionLoading.value = false
            result
                .onSuccess { outcome ->
                    when (outcome) {
                        is RegisterOutcome.Authenticated -> {
                            _authPrompts.value = AuthPromptState()
                            _transientMessage.value = "حساب کاربری با موفقیت ایجاد شد."
                        }
                        is RegisterOutcome.OtpRequired -> {
                            // The phone number from the outcome feeds the OTP prompt.
                            // verifyRegistrationOtp and resendRegistrationOtp take it back.
                            _authPrompts.value = AuthPromptState(pendingOtpPhone = outcome.phoneE164)
                        }
                    }
                }
                .onFailure { error ->
                    if (error is SmsVerificationUnavailableException) {
                        // When SMS is unavailable, the assisted prompt opens, and the error text
                        // below is still set as well.
                        _authPrompts.value = AuthPromptState(smsUnavailablePhone = error.normalizedPhoneE164)
                    }
                    // A cancelled registration is rethrown here, so it never becomes an error
                    // message. Only after this check is the fallback text used.
                    if (error is CancellationException) throw error
                    _transientError.value = localizedUiError(error, "ایجاد حساب انجام نشد. دوباره تلاش کنید.")
                }
        }
    }

    /**
     * The prompt is cleared and the message set only if verification succeeds. On failure the OTP
     * prompt stays open.
     */
    fun verifyRegistrationOtp(phoneE164: String, otpCode: String) = launchAction {
        repository.verifyRegistrationOtp(phoneE164, otpCode).getOrThrow()
        _authPrompts.value = AuthPromptState()
        _transientMessage.value = "شماره موبایل شما تایید شد و وارد حساب شدید."
    }

    fun resendRegistrationOtp(phoneE164: String) = launchAction {
        repository.resendRegistrationOtp(phoneE164).getOrThrow()
        _transientMessage.value = "کد تایید جدید ارسال شد."
    }

    /**
     * The request type string is fixed here. The message shown on success is whatever the
     * repository returns.
     */
    fun submitAdminAssistedProvisioning(
        phone: String,
        fullName: String,
        currency: Currency,
        notes: String
    ) = launchAction {
        val message = repository.requestAccountAssistance(
            phone,
            fullName,
            currency,
            "account_provisioning",
            notes
        ).getOrThrow()
        _authPrompts.value = AuthPromptState()
        _transientMessage.value = message
    }

    fun selectInitialCurrency(userId: String, currency: Currency) = launchAction { repository.selectInitialCurrency(userId, currency).getOrThrow() }
    fun redeemAdminCode(code: String, password: String) = launchAction { repository.redeemAdminCode(code, password).getOrThrow(); _transientMessage.value = "رمز ثبت شد. اکنون با شماره موبایل وارد شوید." }
    fun recoverAccount(identifier: String) = launchAction { val message = repository.recoverAccount(identifier).getOrThrow(); _transientMessage.value = message }
    /**
     * Fire-and-forget: it sets no loading flag, and no failure reaches the error text through this
     * method.
     */
    fun refreshVerifiedAdminData(userId: String) { viewModelScope.launch { repository.refreshVerifiedAdminData(userId) } }
    /**
     * Prompts are cleared before the repository logout runs, so a pending OTP prompt disappears
     * even if logout suspends.
     */
    fun logout() { viewModelScope.launch { _authPrompts.value = AuthPromptState(); repository.logout() } }

    /**
     * idempotencyKey, expectedCurrency and expectedPriceMinor go to the repository unchanged.
     * customAmountMinor is null unless the caller gives an amount.
     */
    fun placeOrder(
        userId: String,
        productId: String,
        recipientId: String,
        notes: String,
        idempotencyKey: String,
        expectedCurrency: Currency,
        expectedPriceMinor: Long,
        customAmountMinor: Long? = null,
        onSuccess: (Order) -> Unit
    ) {
        // This does not go through launchAction, so the old success message is not cleared here.
        // An exception thrown by the repository call is not caught in this method.
        viewModelScope.launch {
            _isActionLoading.value = true
            _transientError.value = null
            val result = repository.placeOrder(
                userId,
                productId,
                recipientId,
                notes,
                idempotencyKey,
                expectedCurrency,
                expectedPriceMinor,
                customAmountMinor
            )
            // Loading ends before the result is handled, so onSuccess runs with the flag already
            // false.
            _isActionLoading.value = false
            // _lastOrder is set before the callback, so uiState already holds the order when the
            // caller navigates on it.
            result.onSuccess { order ->
                _lastOrder.value = order
                onSuccess(order)
            }.onFailure { error ->
                _transientError.value = error.message ?: "خطا در ثبت سفارش"
            }
        }
    }

    /**
     * All arguments go to the repository unchanged. On failure, the exception message is shown, or
     * a fixed fallback text if it is null.
     */
    fun submitDepositRequest(userId: String, amountMinor: Long, paymentReference: String, notes: String, receiptUri: String?, requestId: String, paymentMethodId: String, methodRevision: Int, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isActionLoading.value = true
            _transientError.value = null
            val result = repository.submitDepositRequest(userId, amountMinor, paymentReference, notes, receiptUri, requestId, paymentMethodId, methodRevision)
            _isActionLoading.value = false
            result
                .onSuccess {
                    _transientMessage.value = "درخواست شارژ ثبت شد و پس از بررسی مدیر اعمال می‌شود."
                    onSuccess()
                }
                .onFailure {
                    _transientError.value = it.message ?: "خطا در ثبت درخواست"
                }
        }
    }

    fun markNotificationRead(id: String) { viewModelScope.launch { repository.markNotificationRead(id) } }
    fun markAllNotificationsRead(userId: String) { viewModelScope.launch { repository.markAllNotificationsRead(userId) } }
    fun updateProfile(userId: String, fullName: String, phone: String) = launchAction { repository.updateProfile(userId, fullName, phone).getOrThrow(); _transientMessage.value = "معلومات پروفایل به‌روزرسانی شد." }
    fun changePassword(userId: String, currentPass: String, newPass: String) = launchAction { repository.changePassword(userId, currentPass, newPass).getOrThrow(); _transientMessage.value = "رمز عبور با موفقیت تغییر یافت." }
    fun setLanguage(lang: String) { viewModelScope.launch { repository.setLanguage(lang) } }
    fun setNotificationsEnabled(enabled: Boolean) { viewModelScope.launch { repository.setNotificationsEnabled(enabled) } }
    fun setSimulatedOffline(offline: Boolean) { viewModelScope.launch { repository.setSimulatedOffline(offline) } }

    /**
     * The success text depends on isCredit. onSuccess runs only if the repository call did not
     * fail, because getOrThrow escapes to launchAction first.
     */
    fun adminManualBalanceAdjustment(adminId: String, targetUserId: String, amountMinor: Long, isCredit: Boolean, paymentReference: String, notes: String, expectedCurrency: Currency, idempotencyKey: String, onSuccess: () -> Unit = {}) {
        launchAction {
            repository.adminManualBalanceAdjustment(adminId, targetUserId, amountMinor, isCredit, paymentReference, notes, expectedCurrency, idempotencyKey).getOrThrow()
            _transientMessage.value = if (isCredit) "موجودی حساب مشتری با موفقیت شارژ شد." else "تعدیل موجودی ثبت شد."
            onSuccess()
        }
    }

    fun adminReviewDeposit(adminId: String, depositId: String, approve: Boolean, note: String) = launchAction {
        repository.adminReviewDeposit(adminId, depositId, approve, note).getOrThrow()
        _transientMessage.value = if (approve) "درخواست شارژ تایید و به حساب اضافه شد." else "درخواست شارژ رد شد."
    }

    fun adminUpdateOrderStatus(adminId: String, orderId: String, newStatus: OrderStatus, note: String) = launchAction {
        repository.adminUpdateOrderStatus(adminId, orderId, newStatus, note).getOrThrow()
        _transientMessage.value = "وضعیت سفارش به «${newStatus.persianLabel}» تغییر یافت."
    }

    fun adminToggleUserActive(adminId: String, userId: String, active: Boolean) = launchAction {
        // A retry of the same change reuses its attempt id; it is dropped once the server applies it.
        val requestKey = Triple(adminId, userId, active)
        val attemptId =
            pendingCustomerStatus.getOrPut(requestKey) { UUID.randomUUID().toString() }
        repository.adminToggleUserActive(adminId, userId, active, attemptId).getOrThrow()
        pendingCustomerStatus.remove(requestKey)
        _transientMessage.value = if (active) "حساب کاربر فعال شد." else "حساب کاربر مسدود شد."
    }

    fun adminSaveProduct(adminId: String, product: ProductPackage, onSuccess: () -> Unit = {}) = launchAction {
        repository.adminSaveProduct(adminId, product).getOrThrow()
        _transientMessage.value = "بسته محصول ذخیره شد."
        onSuccess()
    }

    fun adminSaveGame(adminId: String, game: GameService) = launchAction {
        repository.adminSaveGame(adminId, game).getOrThrow()
        _transientMessage.value = "اطلاعات بازی ذخیره شد."
    }

    fun adminSaveProvider(adminId: String, provider: TelecomProvider) = launchAction {
        repository.adminSaveProvider(adminId, provider).getOrThrow()
        _transientMessage.value = "اطلاعات اپراتور ذخیره شد."
    }

    fun adminSaveCategory(adminId: String, category: ServiceCategory) = launchAction {
        repository.adminSaveCategory(adminId, category).getOrThrow()
        _transientMessage.value = "دسته‌بندی ذخیره شد."
    }

    fun adminSaveBanner(adminId: String, banner: Banner) = launchAction {
        repository.adminSaveBanner(adminId, banner).getOrThrow()
        _transientMessage.value = "بنر صفحه اصلی ذخیره شد."
    }

    fun adminDeleteBanner(adminId: String, bannerId: String) = launchAction {
        repository.adminDeleteBanner(adminId, bannerId).getOrThrow()
        _transientMessage.value = "بنر حذف شد."
    }

    fun adminSendBroadcast(adminId: String, targetUserId: String?, title: String, body: String) = launchAction {
        repository.adminSendBroadcastNotification(adminId, targetUserId, title, body).getOrThrow()
        _transientMessage.value = "اعلان با موفقیت ارسال شد."
    }

    fun adminUpdateSettings(adminId: String, settings: AppSettings) = launchAction {
        repository.adminUpdateSettings(adminId, settings).getOrThrow()
        _transientMessage.value = "تنظیمات عمومی سیستم ذخیره شد."
    }

    /**
     * This returns the Result straight to the caller. No loading or feedback flags are touched, so
     * the caller must handle failure itself.
     */
    suspend fun adminDownloadReceipt(managerId: String, request: DepositRequest): Result<ByteArray> {
        return repository.adminDownloadReceipt(managerId, request)
    }

    /**
     * A failed Result surfaces here as an exception once callers use getOrThrow. The old error is
     * cleared at the start, but an old success message is left alone.
     */
    private fun launchAction(block: suspend () -> Unit) {
        viewModelScope.launch {
            _isActionLoading.value = true
            _transientError.value = null
            // Cancellation is rethrown so the coroutine ends as cancelled. Every other exception
            // becomes error text through localizedUiError, and finally clears loading in all
            // cases.
            try { block() } catch (e: CancellationException) { throw e } catch (e: Exception) { _transientError.value = localizedUiError(e) }
            finally { _isActionLoading.value = false }
        }
    }

    private data class UserScopedBundle(
        val wallet: Wallet? = null,
        val userOrders: List<Order> = emptyList(),
        val userLedger: List<LedgerTransaction> = emptyList(),
        val userDeposits: List<DepositRequest> = emptyList(),
        val notifications: List<AppNotification> = emptyList(),
        val allUsers: List<UserProfile> = emptyList(),
        val allWallets: List<Wallet> = emptyList(),
        val allOrders: List<Order> = emptyList(),
        val allLedger: List<LedgerTransaction> = emptyList(),
        val allDeposits: List<DepositRequest> = emptyList(),
        val auditLogs: List<AuditLog> = emptyList()
    )

    /**
     * Every list defaults to empty, but catalogFlow always fills all five from the repository
     * streams.
     */
    private data class CatalogBundle(
        val categories: List<ServiceCategory> = emptyList(),
        val banners: List<Banner> = emptyList(),
        val games: List<GameService> = emptyList(),
        val providers: List<TelecomProvider> = emptyList(),
        val products: List<ProductPackage> = emptyList()
    )
}
