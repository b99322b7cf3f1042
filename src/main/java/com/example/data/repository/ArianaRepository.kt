/*
 * The app's one repository over the Room DAO, the preferences store, the network monitor and the
 * remote source.
 * Exposes stored preferences and a combined online flag, and prepares the signed-in state at
 * startup. Without a ready remote source it seeds local accounts and stamps the last sync time.
 * Otherwise it restores the hosted session, then either finishes sign-in when online or keeps or
 * clears the stored user when offline.
 */
package com.example.data.repository

import android.content.ContentResolver
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.example.data.local.AppSettingsEntity
import com.example.data.local.ArianaDao
import com.example.data.local.AuditLogEntity
import com.example.data.local.BannerEntity
import com.example.data.local.CategoryEntity
import com.example.data.local.DepositRequestEntity
import com.example.data.local.GameServiceEntity
import com.example.data.local.LedgerTransactionEntity
import com.example.data.local.LocalAccounts
import com.example.data.local.LocalPreferences
import com.example.data.local.NotificationEntity
import com.example.data.local.OrderEntity
import com.example.data.local.OrderStatusHistoryEntity
import com.example.data.local.ProductPackageEntity
import com.example.data.local.TelecomProviderEntity
import com.example.data.local.UserEntity
import com.example.data.local.UserPreferencesStore
import com.example.data.local.WalletEntity
import com.example.data.remote.AccountAssistanceOperator
import com.example.data.remote.AdminAdjustBalanceRpcParams
import com.example.data.remote.AdminReviewDepositRpcParams
import com.example.data.remote.AdminUpdateOrderRpcParams
import com.example.data.remote.HostedCurrencyGate
import com.example.data.remote.JahanApi
import com.example.data.remote.JahanApiException
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.PlaceOrderRpcParams
import com.example.data.remote.SubmitAccountAssistanceRpcParams
import com.example.data.remote.SupabaseBannerDto
import com.example.data.remote.SupabaseCategoryDto
import com.example.data.remote.SupabaseDepositDto
import com.example.data.remote.SupabaseGameDto
import com.example.data.remote.SupabaseLedgerDto
import com.example.data.remote.SupabaseProductDto
import com.example.data.remote.SupabaseProfileDto
import com.example.data.remote.SupabaseProviderDto
import com.example.data.remote.SupabaseSettingsDto
import com.example.data.remote.hostedCurrencyGate
import com.example.data.remote.serverEpochMs
import com.example.domain.model.AfghanPhoneUtils
import com.example.domain.model.AppNotification
import com.example.domain.model.AppSettings
import com.example.domain.model.AuditLog
import com.example.domain.model.AuthErrorTranslator
import com.example.domain.model.Banner
import com.example.domain.model.Currency
import com.example.domain.model.DepositRequest
import com.example.domain.model.DepositStatus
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
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Arrays
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class ArianaRepository internal constructor(
    private val context: Context,
    private val dao: ArianaDao,
    preferencesStore: UserPreferencesStore,
    private val networkMonitor: NetworkMonitor,
    remoteSource: JahanRemoteDataSource = JahanRemoteDataSource()
) {
    private val prefs = preferencesStore
    internal val remote = remoteSource
    private val foregroundOrderArrivals = ManagerOrderArrivalTracker()

    val localPrefs: Flow<LocalPreferences> = prefs.preferences

    /**
     * When the device is online but manual offline mode is on, the flag is false unless offline
     * view mode is also on.
     */
    val isOnline: Flow<Boolean> = combine(networkMonitor.isDeviceOnline, prefs.preferences) { deviceOnline, p ->
        deviceOnline && !(p.isManualOfflineMode && !p.offlineViewMode)
    }

    /**
     * This is re-read on every access, so it follows remote readiness.
     */
    val backendMode: BackendMode
        get() = if (remote.isReady()) BackendMode.LiveSupabase else BackendMode.LocalSandbox

    suspend fun initialize() {
        if (!remote.isReady()) {
            LocalAccounts.seedIfEmpty(dao)
            prefs.setLastSync(System.currentTimeMillis())
            return
        }

        // A failed restore counts as no session and signs the user out.
        val hostedUserId = runCatching { remote.awaitRestoredSessionUserId() }.getOrNull()
        if (hostedUserId == null) {
            prefs.setCurrentUser(null, false)
            return
        }

        val hostedSessionIsGoogle = remote.hostedSessionIncludesGoogle(hostedUserId)
        val currentPrefs = prefs.preferences.first()
        val deviceOnline = isOnline.first()
        if (!deviceOnline) {
            // Offline: keep the stored session only if it matches the restored user and its currency state is settled.
            val sameSignedInAccount = currentPrefs.currentUserId == hostedUserId
            // Non-Google sessions pass regardless of the stored verification flag.
            val googleCurrencyVerified = !hostedSessionIsGoogle || currentPrefs.hostedCurrencyStateVerified
            if (!sameSignedInAccount || !googleCurrencyVerified) {
                prefs.setCurrentUser(null, false)
            }
            return
        }

        // Only Google sessions must supply an explicit currency state here.
        completeHostedSignIn(hostedUserId, requireExplicitCurrencyState = hostedSessionIsGoogle)
    }

    /*
     * Completes a hosted sign-in by checking that the remote session belongs to the requested user,
     * fetching the hosted profile and deciding store access from its currency state. The local user
     * may be cleared early and is written back only at the end, once every check has passed. Any
     * failure comes back as a failed Result.
     */
    suspend fun completeHostedSignIn(userId: String, requireExplicitCurrencyState: Boolean): Result<UserProfile> = runCatching {
        require(remote.isReady() && remote.currentHostedSessionUserId() == userId) { "ورود حساب تأیید نشد. دوباره وارد شوید." }

        // Explicit confirmation is required when the caller asks for it or when the session
        // includes Google. It later decides whether the wallet currency must be checked.
        val hostedCurrencyAccessConfirmedExplicitly = requireExplicitCurrencyState || remote.hostedSessionIncludesGoogle(userId)
        val localPreferences = prefs.preferences.first()
        // Clear the local user until the hosted profile confirms it again.
        if (localPreferences.currentUserId != userId || (hostedCurrencyAccessConfirmedExplicitly && !localPreferences.hostedCurrencyStateVerified)) {
            prefs.setCurrentUser(null, false)
        }

        val hostedProfile = try {
            remote.fetchProfile(userId)
        } catch (throwable: Exception) {
            // Cancellation is rethrown so the coroutine still stops, and any other fetch error
            // becomes one generic failure.
            if (throwable is CancellationException) throw throwable
            throw IllegalStateException("تنظیمات حساب از سرور دریافت نشد. دوباره تلاش کنید.")
        }
        // A missing, mismatched or inactive profile signs the user out before failing.
        if (hostedProfile == null || hostedProfile.id != userId || !hostedProfile.isActive) {
            logout()
            throw IllegalStateException("دسترسی حساب تأیید نشد.")
        }
        val hostedCurrencyGate = hostedCurrencyGate(hostedProfile, hostedCurrencyAccessConfirmedExplicitly)
        if (hostedCurrencyGate == HostedCurrencyGate.UNCONFIRMED) {
            prefs.setCurrentUser(null, false)
            throw IllegalStateException("وضعیت واحد پولی از سرور تأیید نشد. اکنون فروشگاه باز نمی‌شود.")
        }
        // The wallet must belong to this user and use the profile's currency.
        if (hostedCurrencyAccessConfirmedExplicitly && hostedCurrencyGate == HostedCurrencyGate.READY) commerceWrite("واحد پولی کیف‌پول از سرور تأیید نشد.") {
            val wallet = checkNotNull(remote.fetchUserWallet(userId))
            check(wallet.userId == userId && wallet.currency == hostedProfile.currency)
        }

        val profile = syncAuthenticatedUserFromSupabase(userId, alreadyFetched = hostedProfile) ?: throw IllegalStateException("دسترسی حساب تأیید نشد.")
        // The session is read again because it may have changed during the suspending calls above.
        check(remote.currentHostedSessionUserId() == userId) { "نشست حساب تغییر کرده است." }
        prefs.setCurrentUser(userId, hostedCurrencyGate == HostedCurrencyGate.READY, hostedProfile.currencySelectionPending != null)
        // The catalog is synced only for a READY gate, after preferences record the user.
        if (hostedCurrencyGate == HostedCurrencyGate.READY) syncCatalogFromSupabase()
        profile
    }

    /**
     * Guard for mutating operations: suspends, then throws IllegalStateException with a localized
     * message when the device is offline.
     */
    private suspend fun requireOnlineForFinancialAction() {
        // first() waits for one emission and then cancels collection, so the check reflects only
        // the current connectivity state. It suspends for as long as isOnline has not emitted.
        if (!isOnline.first()) {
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
     * When the DAO emits null (no settings row), this emits the defaults instead: blank ones when
     * the remote source is ready, AppSettings() otherwise. Collectors never receive null.
     */
    fun observeSettings(): Flow<AppSettings> = ObserveSettingsMapFlow(dao.observeSettings(), this)

    /**
     * Every text field is empty, so no seeded support details are shown while no live settings
     * are stored.
     */
    internal fun unavailableLiveSettings(): AppSettings = AppSettings(
        supportPhone = "",
        paymentInstructions = "",
        termsText = "",
        privacyText = ""
    )

    /*
     * Authenticates a user and returns their profile, either through hosted sign-in on the remote data
     * source or against accounts stored in the local DAO. Every failure, including validation errors,
     * is caught by runCatching and returned as a failed Result carrying a user-facing message.
     */
    // ── Auth ──────────────────────────────────────────────────────────────────
    // Signs in through the remote source when it is ready; otherwise looks the account up
    // locally (as typed, then as an E.164 number) and checks its password hash.
    suspend fun login(identifier: String, password: String): Result<UserProfile> = runCatching {
        // This runs before any input check, so it applies even when the identifier or password is
        // blank.
        requireOnlineForFinancialAction()
        val cleanIdentifier = identifier.trim()
        if (cleanIdentifier.isBlank() || password.isBlank()) {
            throw IllegalArgumentException("شماره موبایل یا ایمیل و رمز عبور را وارد کنید.")
        }
        if (remote.isReady()) {
            val uid = try {
                when {
                    cleanIdentifier.contains("@") -> {
                        if (!AfghanPhoneUtils.isValidEmail(cleanIdentifier)) {
                            throw IllegalArgumentException("نشانی ایمیل معتبر نیست.")
                        }
                        remote.signInWithEmail(cleanIdentifier, password)
                    }
                    // A letter followed by 2 to 31 letters, digits or underscores is treated as a
                    // username. It is lowercased with Locale.ROOT and sent through the email
                    // sign-in, so "Ali_99" becomes "ali_99".
                    cleanIdentifier.matches(Regex("[A-Za-z][A-Za-z0-9_]{2,31}")) ->
                        remote.signInWithEmail(cleanIdentifier.lowercase(Locale.ROOT), password)
                    else -> {
                        val e164 = AfghanPhoneUtils.normalizeToE164(cleanIdentifier)
                        remote.signInWithPhone(e164, password)
                    }
                }
            } catch (error: Throwable) {
                throw IllegalStateException(AuthErrorTranslator.toDariMessage(error, "ورود ناموفق بود. مشخصات را بررسی کنید."))
            }
            // getOrThrow turns a failed hosted sign-in into an exception, so login returns that
            // same failure.
            completeHostedSignIn(uid, requireExplicitCurrencyState = false).getOrThrow()
        } else {
            val normalized = AfghanPhoneUtils.tryNormalizeToE164(cleanIdentifier)
            // The identifier is looked up as typed first. The E.164 form is tried only if that
            // lookup misses and normalization did not return null.
            val user = dao.getUserByIdentifier(cleanIdentifier)
                ?: normalized?.let { dao.getUserByIdentifier(it) }
                ?: throw IllegalArgumentException("حسابی با این شماره یا ایمیل یافت نشد.")
            // The inactive check comes before the password check, so a disabled account is
            // reported even when the password is wrong.
            if (!user.isActive) throw IllegalStateException("حساب کاربری شما غیرفعال شده است. با پشتیبانی تماس بگیرید.")
            if (user.passwordHash != LocalAccounts.hashPassword(password)) throw IllegalArgumentException("رمز عبور اشتباه است.")
            prefs.setCurrentUser(user.id, true)
            user.toDomain()
        }
    }

    /*
     * Provides a role-based demo login and a phone-number registration that only succeed while the
     * remote data source reports it is not ready; otherwise they fail inside the returned Result.
     * Successful paths read or write users, wallets and notifications through the DAO, then mark that
     * user as current with offline set in the preferences store.
     */
    /**
     * Any failed check, require or error in the body becomes a failed Result instead of
     * propagating, because it runs inside runCatching.
     */
    suspend fun quickDemoLogin(role: UserRole): Result<UserProfile> = runCatching {
        // The demo path is refused whenever the remote source is ready, so it only logs into
        // accounts already stored locally.
        check(!remote.isReady()) { "ورود آزمایشی در محیط عملیاتی غیرفعال است." }
        val userId = LocalAccounts.accountId(role)
        val entity = dao.getUserById(userId) ?: error("حساب آزمایشی یافت نشد.")
        prefs.setCurrentUser(entity.id, offline = true)
        entity.toDomain()
    }

    suspend fun register(
        fullName: String,
        phone: String,
        password: String,
        currency: Currency,
    ): Result<RegisterOutcome> = runCatching {
        requireOnlineForFinancialAction()
        val normalizedPhone = AfghanPhoneUtils.normalizeToE164(phone)
        require(fullName.trim().length >= 2) { "نام کامل را وارد کنید." }
        require(password.length >= 6) { "رمز عبور باید حداقل ۶ کاراکتر باشد." }
        val now = System.currentTimeMillis()

        // When the remote source is ready, registration always stops here with an exception
        // carrying the normalized phone, so no local account is created.
        if (remote.isReady()) {
            throw SmsVerificationUnavailableException(
                normalizedPhoneE164 = normalizedPhone,
                message = "ایجاد حساب پس از تأیید هویت توسط مدیر انجام می‌شود.",
            )
        }

        // Phone numbers may be stored either in E.164 form or in the local 0-prefixed form.
        val localPhone = "0" + normalizedPhone.removePrefix("+93")
        // Both forms are checked so a duplicate is found however it was stored, e.g. +93701234567
        // is also looked up as 0701234567.
        val existingLocal = dao.getUserByIdentifier(normalizedPhone) ?: dao.getUserByIdentifier(localPhone)
        check(existingLocal == null) { "این شماره موبایل قبلاً ثبت شده است." }
        // Only the first eight characters of the UUID are kept; the wallet id is built from this
        // id by adding the wal_ prefix.
        val userId = "user_" + UUID.randomUUID().toString().take(8)
        val entity = UserEntity(
            id = userId,
            fullName = fullName.trim(),
            phone = normalizedPhone,
            email = "",
            passwordHash = LocalAccounts.hashPassword(password),
            role = UserRole.CUSTOMER.dbValue,
            currency = currency.code,
            isActive = true,
            avatarUrl = null,
            createdAtEpochMs = now,
        )
        // The user, a zero-balance wallet in the chosen currency and a welcome notification are
        // inserted in turn, all with the same timestamp.
        dao.insertUser(entity)
        dao.insertWallet(
            WalletEntity(
                id = "wal_$userId",
                userId = userId,
                currency = currency.code,
                balanceMinor = 0,
                updatedAtEpochMs = now,
            ),
        )
        dao.insertNotification(
            NotificationEntity(
                id = UUID.randomUUID().toString(),
                userId = userId,
                title = "حساب شما ایجاد شد",
                body = "به NetPlus خوش آمدید! برای شروع، موجودی حساب خود را شارژ کنید.",
                type = "welcome",
                isRead = false,
                createdAtEpochMs = now,
            ),
        )
        // The session is recorded only after every insert has succeeded, and the new profile is
        // returned with its phone already marked verified.
        prefs.setCurrentUser(userId, offline = true)
        RegisterOutcome.Authenticated(entity.toDomain())
    }

    /*
     * Runs phone OTP registration against the remote source and returns failures as Result values
     * carrying Dari messages. Verification normalizes the phone and code, requires the server,
     * exchanges the code for a token, syncs the catalog and the user, and only then saves the token.
     * Resend normalizes the phone and asks the remote to send the code again.
     */
    suspend fun verifyRegistrationOtp(phoneE164: String, otpCode: String): Result<UserProfile> = runCatching {
        requireOnlineForFinancialAction()
        val phone = AfghanPhoneUtils.normalizeToE164(phoneE164)
        val code = AfghanPhoneUtils.toAsciiDigits(otpCode).trim()
        // After toAsciiDigits and trim, the code must be 4 to 8 digits: "12345" passes, while
        // "12a4" and "123" fail.
        require(code.length in 4..8 && code.all { it.isDigit() }) { "کد تایید معتبر وارد کنید." }
        check(remote.isReady()) { "تایید پیامکی فقط در حالت اتصال به سرور فعال است." }
        val token = runCatching { remote.verifyPhoneOtp(phone, code) }
            .getOrElse { error(AuthErrorTranslator.toDariMessage(it, "کد تایید نادرست یا منقضی شده است.")) }
        syncCatalogFromSupabase()
        val synced = syncAuthenticatedUserFromSupabase(token)
            ?: error("دسترسی حساب تأیید نشد. دوباره وارد شوید یا با پشتیبانی تماس بگیرید.")
        // The token is saved only after the sync returns a profile, so a failed sync leaves no
        // current user set.
        prefs.setCurrentUser(token, true)
        synced
    }

    suspend fun resendRegistrationOtp(phoneE164: String): Result<Unit> = runCatching {
        requireOnlineForFinancialAction()
        val phone = AfghanPhoneUtils.normalizeToE164(phoneE164)
        // Without a server connection there is nothing to resend; report success.
        if (!remote.isReady()) return@runCatching Unit
        runCatching { remote.resendPhoneOtp(phone) }
            .getOrElse { error(AuthErrorTranslator.toDariMessage(it, "ارسال مجدد کد تایید ناموفق بود.")) }
    }

    /*
     * Validates and normalizes user input for two account actions, calls the remote source, and wraps
     * each outcome in a Result. Every call checks online status first, so nothing is validated or sent
     * while offline, and any throw inside runCatching becomes a failure carrying a user-facing
     * message.
     */
    suspend fun requestAccountAssistance(
        phoneInput: String,
        fullName: String,
        currency: Currency,
        requestType: String,
        notes: String
    ): Result<String> {
        return runCatching {
            requireOnlineForFinancialAction()
            val normalizedPhone = AfghanPhoneUtils.normalizeToE164(phoneInput)
            val safeName = fullName.trim()
            // Only provisioning requests need a name: a trimmed one-character name such as " A "
            // is rejected, while recovery requests accept an empty name.
            if (requestType == "account_provisioning" && safeName.length < 2) {
                throw IllegalArgumentException("نام کامل خود را وارد کنید.")
            }
            // If the remote is not ready, the call fails before anything is sent.
            if (!remote.isReady()) error("در محیط آزمایشی درخواست واقعی ثبت نمی‌شود.")
            // Only failures of the submission itself are translated into a Dari message.
            try {
                remote.submitAccountAssistanceRequestRpc(
                    SubmitAccountAssistanceRpcParams(
                        phoneE164 = normalizedPhone,
                        fullName = safeName,
                        requestedCurrency = currency.code,
                        requestType = requestType,
                        notes = notes.trim()
                    )
                )
                // The try block's last expression becomes the success value, and requestType
                // chooses which message it is.
                if (requestType == "account_provisioning")
                    "درخواست ایجاد و تایید حساب برای شماره $normalizedPhone ثبت شد. پس از احراز هویت توسط مدیر سیستم، اطلاعات ورود برای شما فعال می‌شود."
                else
                    "درخواست بازیابی حساب برای شماره $normalizedPhone ثبت شد. تیم پشتیبانی پس از تایید هویت با شما تماس می‌گیرد."
            } catch (throwable: Throwable) {
                throw IllegalStateException(
                    AuthErrorTranslator.toDariMessage(
                        throwable,
                        "درخواست شما ثبت نشد. لطفاً با پشتیبانی تماس بگیرید."
                    )
                )
            }
        }
    }

    suspend fun redeemAdminCode(code: String, password: String): Result<Unit> {
        return runCatching {
            requireOnlineForFinancialAction()
            // Whitespace is removed and letters are lowercased, so " AB 12 " becomes "ab12" before
            // the 64-hex-character check.
            val normalizedCode = code.filterNot(Char::isWhitespace).lowercase()
            require(normalizedCode.matches(Regex("[0-9a-f]{64}"))) { "کد مدیر معتبر نیست." }
            // The lower bound counts characters but the upper bound counts UTF-8 bytes, so twelve
            // Persian letters at two bytes each use 24 of the 72 bytes.
            require(password.length >= 12 && password.toByteArray(Charsets.UTF_8).size <= 72) {
                "رمزی با دست‌کم ۱۲ کاراکتر و حداکثر ۷۲ بایت وارد کنید."
            }
            try {
                remote.redeemAdminCode(normalizedCode, password)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error("کد پذیرفته نشد یا منقضی شده است. با مدیر تماس بگیرید.")
            }
        }
    }

    /*
     * Sets a user's currency once and records it both locally and on the hosted backend, returning any
     * failure as a Result instead of throwing. When the remote is not ready, only local rows and the
     * setup flag change. Otherwise the session is checked, the server profile is checked and updated,
     * the wallet is cached, and the catalog is synced.
     */
    /** Completes the one-time currency choice for a verified Google account. Offline mode writes the local-only account state. */
    suspend fun selectInitialCurrency(userId: String, currency: Currency): Result<Unit> = runCatching {
        requireOnlineForFinancialAction()
        val now = System.currentTimeMillis()
        // In this branch nothing is confirmed by the server, and the wallet row's timestamp is set
        // to the same `now` that the remote path uses.
        if (!remote.isReady()) {
            dao.updateUserCurrency(userId, currency.code)
            dao.updateWalletCurrency(userId, currency.code, now)
            prefs.setCurrencySetupDone(true)
            return@runCatching
        }
        // Both the hosted session and the locally stored user must match the requested account.
        val sessionConfirmed = remote.currentHostedSessionUserId() == userId &&
            prefs.getPreferences().first().currentUserId == userId
        require(sessionConfirmed) { "نشست حساب تأیید نشد. دوباره وارد شوید." }

        val confirmedProfile = commerceWrite("واحد پولی تأیید نشد. دوباره تلاش کنید.") {
            val profile = checkNotNull(remote.fetchProfile(userId))
            check(
                profile.id == userId &&
                    profile.isActive &&
                    hostedCurrencyGate(profile, true) != HostedCurrencyGate.UNCONFIRMED
            )
            // A pending profile records the choice through the RPC, which must echo the requested
            // code. A profile that is not pending must already hold that code, so a second call
            // cannot switch currencies.
            if (profile.currencySelectionPending == true) {
                val serverCurrency = remote.selectGoogleCurrencyRpc(currency.code)
                check(serverCurrency == currency.code)
            } else {
                check(profile.currency == currency.code)
            }
            // The profile is fetched again because the earlier gate check only ruled out
            // UNCONFIRMED. Here it must be READY with the new currency.
            val confirmed = checkNotNull(remote.fetchProfile(userId))
            check(
                confirmed.id == userId &&
                    hostedCurrencyGate(confirmed, true) == HostedCurrencyGate.READY &&
                    confirmed.currency == currency.code
            )
            val wallet = checkNotNull(remote.fetchUserWallet(userId))
            check(wallet.userId == userId && wallet.currency == currency.code)
            // The wallet is cached locally only after its owner and currency match the server.
            dao.insertWallet(
                WalletEntity(wallet.id, wallet.userId, wallet.currency, wallet.balanceMinor, now)
            )
            confirmed
        }
        // The session is checked again after the suspending remote calls, so local state is never
        // written for an account that has since changed.
        check(remote.currentHostedSessionUserId() == userId) { "نشست حساب تغییر کرده است." }
        dao.updateUserCurrency(userId, confirmedProfile.currency)
        // A false return from prefs makes this check throw, so the Result becomes a failure.
        check(prefs.updateVerifiedHostedCurrencyState(userId, true)) {
            "نشست حساب تغییر کرده است."
        }
        // The catalog sync runs only after every check has passed. Any exception it throws also
        // ends up in the returned failure.
        syncCatalogFromSupabase()
    }

    /*
     * Handles logout and account recovery for the repository. Logout always clears the locally stored
     * user, even when remote sign-out fails or the coroutine is cancelled. Recovery trims the
     * identifier and treats any value containing "@" as an email, which only gets a support message.
     * Phone identifiers are filed as a password recovery assistance request.
     */
    suspend fun logout() {
        var cleanupError: Throwable? = null
        try {
            if (remote.isReady()) {
                remote.signOut()
            }
        } catch (cancel: kotlinx.coroutines.CancellationException) {
            // CancellationException is an Exception subtype, so this catch must come before the
            // generic one. The cancellation is held and rethrown only after the local session is
            // cleared.
            cleanupError = cancel
        } catch (e: Exception) {
            // Local logout must still complete.
            cleanupError = null
        } catch (fatal: Throwable) {
            cleanupError = fatal
        }
        // NonCancellable lets the local clear finish even after the coroutine has been cancelled.
        withContext(NonCancellable) {
            // Never keep a session locally once logout has started.
            prefs.setCurrentUser(null, true)
        }
        // Only cancellation or fatal errors get here, so an ordinary remote sign-out failure still
        // lets logout return normally.
        cleanupError?.let { throw it }
    }

    suspend fun recoverAccount(identifier: String): Result<String> {
        // runCatching turns the online check and require failures into Result.failure.
        return runCatching {
            requireOnlineForFinancialAction()
            val clean = identifier.trim()
            require(clean.isNotBlank()) { "شماره موبایل یا ایمیل را وارد کنید." }
            if (clean.contains("@")) {
                require(AfghanPhoneUtils.isValidEmail(clean)) { "نشانی ایمیل معتبر نیست." }
                // Email identifiers are referred to support; no request is filed.
                "برای بازیابی حساب ایمیلی با پشتیبانی تماس بگیرید. درخواستی ثبت نشد."
            } else {
                // This return leaves recoverAccount itself, so the assistance request's Result is
                // handed back as it is instead of being wrapped again by runCatching.
                return requestAccountAssistance(
                    phoneInput = clean,
                    fullName = "",
                    currency = Currency.AFN,
                    requestType = "password_recovery",
                    notes = "درخواست بازیابی رمز عبور از صفحه ورود"
                )
            }
        }
    }

    /*
     * Places an order for a user, either through the remote RPC when the remote source is ready or
     * through an atomic local DAO insert otherwise. On the remote path the returned order is checked
     * against the request, written to the local store, and followed by order, wallet and ledger syncs.
     * Every failure, including validation, ends up as a failed Result because the whole body runs
     * inside runCatching.
     */
    // Checks the request, places the order remotely or locally,
    // stores the result and returns it or maps the failure.
    suspend fun placeOrder(
        userId: String,
        productId: String,
        recipientId: String,
        notes: String,
        idempotencyKey: String,
        expectedCurrency: Currency,
        expectedPriceMinor: Long,
        customAmountMinor: Long?
    ): Result<Order> = runCatching {
        // Runs before any input check, so its failure takes precedence over price or recipient
        // errors.
        requireOnlineForFinancialAction()
        // A zero or negative expected price fails here, so no request is sent.
        require(expectedPriceMinor > 0L) { "قیمت معتبر نیست. سفارش به سرور ارسال نشد." }
        val normalizedRecipientId = recipientId.trim()
        // The length is measured after trimming, so "  ab1 " becomes "ab1" (3 characters) and is
        // rejected.
        require(normalizedRecipientId.length >= 4) { "شناسه بازیکن یا شماره موبایل معتبر وارد کنید." }
        // The local path passes notes untrimmed and does not use the expected currency or price.
        if (!remote.isReady()) {
            val order = dao.placeOrderAtomically(userId, productId, normalizedRecipientId, notes, idempotencyKey, customAmountMinor)
            // The sync time comes from the device clock, not the server.
            prefs.setLastSync(System.currentTimeMillis())
            return@runCatching order.toDomain()
        }
        val committed = try {
            remote.placeOrderRpc(
                PlaceOrderRpcParams(
                    productId,
                    normalizedRecipientId,
                    notes.trim(),
                    idempotencyKey,
                    expectedCurrency.code,
                    expectedPriceMinor,
                    customAmountMinor
                )
            )
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            // Only conflict errors (PT409) carry the order status markers.
            val rpcMessage = ((error as? JahanApiException)?.takeIf { it.code == "PT409" }?.message).orEmpty()
            when {
                rpcMessage.contains("ORDER_PRICE_CHANGED") -> {
                    // The catalog, orders and wallet are refreshed before failing, so the caller
                    // sees current prices on return.
                    syncCatalogFromSupabase()
                    syncUserOrdersAndWallet(userId)
                    error("قیمت یا واحد پول تغییر کرده است. سفارش ثبت نشد؛ از صفحه خارج شوید و قیمت تازه را تأیید کنید.")
                }
                rpcMessage.contains("ORDER_RETRY_MISMATCH") -> error(
                    "این درخواست با معلومات دیگری ثبت شده است. پیش از تلاش دوباره تاریخچهٔ سفارش‌ها را بررسی کنید."
                )
                else -> error(AuthErrorTranslator.toDariMessage(error, "ثبت سفارش تأیید نشد. برای بررسی، همین درخواست را بدون تغییر دوباره بفرستید."))
            }
        }
        // A reused idempotency key can return an earlier order. Any field that differs from this
        // request, such as a different recipient, rejects it. Notes are compared after trimming,
        // matching what was sent.
        if (committed.userId != userId ||
            committed.productId != productId ||
            committed.recipientId != normalizedRecipientId ||
            committed.notes != notes.trim() ||
            committed.priceMinor != expectedPriceMinor ||
            committed.currency != expectedCurrency.code
        ) {
            throw IllegalArgumentException("این درخواست قبلاً با معلومات دیگری ثبت شده است. تاریخچهٔ سفارش‌ها را بررسی کنید.")
        }
        val remoteOrder = OrderEntity(
            committed.id,
            committed.orderNumber,
            committed.userId,
            committed.productId,
            committed.productTitle,
            committed.packageLabel,
            committed.serviceType,
            committed.recipientId,
            committed.notes,
            committed.currency,
            committed.priceMinor,
            committed.status,
            committed.rejectionReason,
            committed.idempotencyKey,
            committed.imageKey,
            serverEpochMs(committed.createdAt),
            serverEpochMs(committed.updatedAt)
        )
        // The order is stored before syncing so it is present locally even if a later sync throws.
        dao.upsertOrders(listOf(remoteOrder))
        syncUserOrdersAndWallet(userId)
        syncUserLedger(userId)
        // The order is re-read after the syncs so any server-side status update wins. The mapped
        // RPC result is used if the row is absent.
        dao.getOrderById(committed.id)?.toDomain() ?: remoteOrder.toDomain()
    }

    /*
     * Validates a customer deposit request and records it, returning a Result so that any thrown error
     * becomes a failure. Input checks run first. If the remote source is not ready, the request is
     * written to the local DAO with a pending status and a notification. Otherwise the receipt is
     * read, and an existing remote record under the request id is reused, or the receipt is uploaded
     * and a new request is submitted. The returned record is then checked against the inputs before it
     * is cached locally.
     */
    /**
     * requestId works as an idempotency key: a retry with the same id finds the stored remote
     * request instead of submitting a second one.
     */
    suspend fun submitDepositRequest(
        userId: String,
        amountMinor: Long,
        paymentReference: String,
        notes: String,
        receiptUri: String?,
        requestId: String,
        paymentMethodId: String,
        methodRevision: Int
    ): Result<DepositRequest> = runCatching {
        requireOnlineForFinancialAction()
        if (amountMinor <= 0) throw IllegalArgumentException("مبلغ معتبر وارد کنید.")
        val user = dao.getUserById(userId) ?: error("کاربر یافت نشد.")
        val now = System.currentTimeMillis()
        val reference = paymentReference.trim()
        // The trimmed reference must be 3 to 120 characters inclusive; for example "  AB  " trims
        // to length 2 and is rejected.
        if (reference.length !in 3..120) throw IllegalArgumentException("شماره پیگیری یا مرجع پرداخت را وارد کنید.")

        // Without a ready remote the request is only stored locally.
        if (!remote.isReady()) {
            val entity = DepositRequestEntity(
                id = requestId, userId = userId, userName = user.fullName, currency = user.currency,
                amountMinor = amountMinor, paymentReference = reference, notes = notes.trim(),
                receiptUri = receiptUri, status = DepositStatus.PENDING.dbValue,
                adminNote = null, createdAtEpochMs = now, reviewedAtEpochMs = null
            )
            if (!remote.isReady()) {
                dao.insertDepositRequest(entity)
                dao.insertNotification(NotificationEntity(UUID.randomUUID().toString(), userId, "درخواست شارژ ثبت شد", "درخواست شارژ شما با موفقیت ثبت شد و پس از تایید مدیر به موجودی اضافه می\u200cشود.", "deposit_submitted", false, now))
            }
            return@runCatching entity.toDomain()
        }

        val receipt = receiptUri?.let {
            try {
                readCustomerReceipt(it, requestId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error(AuthErrorTranslator.toDariMessage(e, "عکس رسید خوانده نشد؛ دوباره از گالری انتخاب کنید."))
            }
        }
        // The expected path is the user id, a slash and the receipt file name, for example
        // "u1/r.jpg". It is null when no receipt was given, so a stored record that has any
        // receipt url then fails the check.
        val expectedReceiptUrl = receipt?.let { "$userId/${it.fileName}" }
        val dto = try {
            remote.fetchDepositRequest(userId, requestId) ?: run {
                // The receipt is uploaded only when no remote record exists, so a retry does not
                // upload it again.
                val uploadedUrl = receipt?.let { uploadCustomerReceipt(userId, it) }
                remote.submitDepositRequest(
                    requestId = requestId,
                    paymentMethodId = paymentMethodId,
                    methodRevision = methodRevision,
                    amountMinor = amountMinor,
                    paymentReference = reference,
                    notes = notes.trim(),
                    receiptPath = uploadedUrl
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error(AuthErrorTranslator.toDariMessage(e, "ثبت درخواست شارژ ناموفق بود."))
        }
        // A stored request under the same id must match what was submitted.
        // The comparison uses the trimmed reference and trimmed notes. A missing snapshot yields a
        // null revision, which makes the check fail.
        val echoAccepted = dto.userId == userId &&
            dto.amountMinor == amountMinor &&
            dto.paymentMethodId == paymentMethodId &&
            dto.paymentMethodSnapshot?.revision == methodRevision &&
            dto.paymentReference == reference &&
            dto.notes == notes.trim() &&
            dto.receiptUrl == expectedReceiptUrl
        if (!echoAccepted) {
            throw IllegalArgumentException("درخواست قبلی با همین شناسه ثبت شده است. تاریخچه\u0654 شارژ را بررسی کنید.")
        }
        // Only a record that passed the check reaches the local cache.
        val entity = dto.toCacheEntity()
        dao.upsertDepositRequests(listOf(entity))
        entity.toDomain()
    }

    /*
     * Reads a customer's receipt image from a content URI, checks its type and dimensions, and names
     * it from the request id plus an image digest. The upload tolerates a failed call by downloading
     * the stored copy and comparing it byte for byte. Remote deposit records are mapped to local cache
     * entities. The notification methods update the local cache only after the remote call succeeds,
     * or without calling the remote at all when the remote source is not ready.
     */
    private suspend fun readCustomerReceipt(
        rawUri: String,
        requestId: String,
    ): ReceiptUpload {
        val uri = Uri.parse(rawUri)
        // Only content URIs pass. Any other scheme makes require throw IllegalArgumentException
        // with the given message.
        require(uri.scheme == ContentResolver.SCHEME_CONTENT) { "عکس رسید را دوباره از گالری انتخاب کنید." }

        val resolver = context.contentResolver
        val type = resolver.getType(uri)
        // The extension comes from the resolver's MIME type. A null or unlisted type throws, so
        // later code can rely on type being one of the three.
        val extension = when (type) {
            "image/jpeg" -> "jpg"
            "image/png" -> "png"
            "image/webp" -> "webp"
            else -> throw IllegalArgumentException("فرمت مجاز رسید JPEG، PNG یا WebP است.")
        }
        // The whole file, up to the 5 MiB cap, is buffered in memory on the IO dispatcher. If
        // openInputStream returns null or the file is larger, the call throws.
        val originalBytes = withContext(Dispatchers.IO) { readCustomerReceiptBytes(resolver, uri) }
        require(originalBytes.isNotEmpty()) { "تصویر رسید خالی است." }

        // With inJustDecodeBounds set, only the header is decoded, so outWidth, outHeight and
        // outMimeType are filled without allocating a bitmap. Bytes that cannot be decoded fail
        // the range check. Requiring outMimeType to equal the resolver type rejects, for example,
        // PNG bytes labelled image/jpeg.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(originalBytes, 0, originalBytes.size, bounds)
        require(bounds.outWidth in 1..16000 &&
            bounds.outHeight in 1..16000 &&
            bounds.outMimeType == type) {
            "تصویر رسید معتبر نیست یا ابعاد آن بیش از حد است."
        }

        // Deterministic name: the same request and the same image always give the same file name.
        val originalDigest = MessageDigest.getInstance("SHA-256").digest(originalBytes)
        val requestBytes = requestId.toByteArray(StandardCharsets.UTF_8)
        // nameUUIDFromBytes is deterministic, so retrying the same request with the same image
        // targets the same file name rather than a new one.
        val stableName = UUID.nameUUIDFromBytes(requestBytes + originalDigest).toString()
        return ReceiptUpload(
            "$stableName.$extension",
            originalBytes,
            checkNotNull(type),
        )
    }

    private suspend fun uploadCustomerReceipt(userId: String, receipt: ReceiptUpload): String {
        // On success the result is whatever remote.uploadReceipt returns. On the fallback path it
        // is the built path "userId/fileName".
        return try {
            remote.uploadReceipt(userId, receipt.fileName, receipt.bytes, receipt.mimeType)
        } catch (cancel: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine is not mistaken for an upload
            // failure.
            throw cancel
        } catch (originalError: Exception) {
            // The upload may have been stored despite the error; accept it if the stored bytes match.
            val path = "$userId/${receipt.fileName}"
            val stored = try {
                Arrays.equals(remote.downloadPrivateReceipt(path), receipt.bytes)
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (downloadError: Exception) {
                // Any download error counts as not stored, which leads to the
                // IllegalStateException below.
                false
            }
            if (!stored) throw IllegalStateException("بارگذاری رسید انجام نشد. دوباره تلاش کنید.")
            path
        }
    }

    /**
     * Timestamps are converted with serverEpochMs. A null reviewedAt stays null.
     */
    private fun SupabaseDepositDto.toCacheEntity(): DepositRequestEntity =
        DepositRequestEntity(
            id = id,
            userId = userId,
            userName = userName,
            currency = currency,
            amountMinor = amountMinor,
            paymentReference = paymentReference,
            notes = notes,
            receiptUri = receiptUrl,
            status = status,
            adminNote = adminNote,
            createdAtEpochMs = createdAt.serverEpochMs(),
            reviewedAtEpochMs = reviewedAt?.serverEpochMs(),
        )

    suspend fun markNotificationRead(id: String) {
        if (remote.isReady()) {
            // When the remote is ready but offline, or the remote call fails, the method returns
            // without touching the local row, so local and remote read state stay the same.
            if (!isOnline.first()) return
            runCatching { remote.markNotificationRead(id) }
                .onFailure { return }
        }
        dao.markNotificationRead(id)
    }

    suspend fun markAllNotificationsRead(userId: String) {
        if (remote.isReady()) {
            // The same rule as markNotificationRead, applied to every notification of userId.
            if (!isOnline.first()) return
            runCatching { remote.markAllNotificationsRead(userId) }
                .onFailure { return }
        }
        dao.markAllNotificationsRead(userId)
    }

    /**
     * Settings actions that, when the remote source reports ready, write to it first and then to the
     * local DAO; every failure comes back inside the Result from runCatching instead of being thrown.
     */
    // ── Settings ──────────────────────────────────────────────────────────────

    suspend fun updateProfile(userId: String, fullName: String, phone: String): Result<Unit> = runCatching {
        requireOnlineForFinancialAction()
        if (fullName.trim().length < 2) {
            throw IllegalArgumentException("نام معتبر نیست.")
        }
        // A blank phone stays empty only while remote is ready; otherwise blank input goes through
        // normalizeToE164 like any other.
        val normalizedPhone = if (remote.isReady() && phone.isBlank()) {
            ""
        } else {
            AfghanPhoneUtils.normalizeToE164(phone)
        }
        if (remote.isReady()) {
            try {
                // The remote write comes first, so if it throws, the local row is left unchanged.
                remote.updateProfile(userId, fullName.trim(), normalizedPhone)
            } catch (t: Throwable) {
                // Any remote throwable is rethrown with a Dari message, using the given text as
                // the fallback.
                throw IllegalStateException(AuthErrorTranslator.toDariMessage(t, "به‌روزرسانی پروفایل انجام نشد."))
            }
        }
        dao.updateUserProfile(userId, fullName.trim(), normalizedPhone)
    }

    suspend fun changePassword(userId: String, currentPass: String, newPass: String): Result<Unit> = runCatching {
        requireOnlineForFinancialAction()
        // This check runs on both paths; for example, a five-character password fails before any
        // remote call.
        if (newPass.length < 6) {
            throw IllegalArgumentException("رمز جدید باید حداقل ۶ کاراکتر باشد.")
        }
        if (remote.isReady()) {
            try {
                // With remote ready, currentPass is never checked here; only newPass is sent.
                remote.updatePassword(newPass)
            } catch (t: Throwable) {
                throw IllegalStateException(AuthErrorTranslator.toDariMessage(t, "تغییر رمز عبور ناموفق بود."))
            }
        } else {
            val user = dao.getUserById(userId) ?: throw IllegalStateException("کاربر یافت نشد.")
            // Local path: the current password's hash must match the stored hash before the new
            // hash replaces it.
            if (user.passwordHash != LocalAccounts.hashPassword(currentPass)) {
                throw IllegalArgumentException("رمز فعلی صحیح نیست.")
            }
            dao.updateUserPassword(userId, LocalAccounts.hashPassword(newPass))
        }
    }

    /**
     * These preference setters skip the online requirement and never touch remote or the DAO.
     */
    suspend fun setLanguage(lang: String) { prefs.setLanguage(lang) }
    suspend fun setNotificationsEnabled(enabled: Boolean) { prefs.setNotificationsEnabled(enabled) }
    suspend fun setSimulatedOffline(offline: Boolean) { prefs.setSimulatedOffline(offline) }

    /*
     * Records an admin's credit or debit to a user's wallet and reports the outcome as a Result
     * instead of throwing. Each call first runs requireOnlineForFinancialAction, then branches on
     * remote.isReady(): the local path goes through the DAO, and the remote path sends an RPC and then
     * calls syncAdminDatasets. Remote failures are turned into Dari messages. The amount in minor
     * units and the idempotency key are passed through unchanged on both paths.
     */
    // ─── مدیریت ───────────────────────────────────────────────────────────────
    // Manual balance adjustment by an admin: goes through the remote RPC when it is ready,
    // otherwise checks the wallet currency and applies the adjustment locally.
    suspend fun adminManualBalanceAdjustment(
        adminId: String,
        targetUserId: String,
        amountMinor: Long,
        isCredit: Boolean,
        paymentReference: String,
        notes: String,
        expectedCurrency: Currency,
        idempotencyKey: String
    ): Result<Unit> = runCatching {
        // This runs inside runCatching, so anything it throws ends up as Result.failure and does
        // not reach the caller.
        requireOnlineForFinancialAction()
        if (!remote.isReady()) {
            val wallet = dao.getWalletByUserId(targetUserId)
            // If no wallet is found, the left side is null and cannot equal the code, so check
            // throws before any local write happens.
            check(wallet?.currency == expectedCurrency.code) {
                "واحد پولی کیف‌پول با مبلغ وارد‌شده مطابقت ندارد."
            }
            dao.adminManualBalanceAdjustment(
                adminId = adminId,
                targetUserId = targetUserId,
                amountMinor = amountMinor,
                isCredit = isCredit,
                paymentReference = paymentReference,
                notes = notes,
                idempotencyKey = idempotencyKey
            )
        } else {
            try {
                remote.adminAdjustBalanceRpc(
                    AdminAdjustBalanceRpcParams(
                        targetUserId = targetUserId,
                        amountMinor = amountMinor,
                        isCredit = isCredit,
                        paymentReference = paymentReference,
                        notes = notes,
                        idempotencyKey = idempotencyKey,
                        expectedCurrency = expectedCurrency.code
                    )
                )
                syncAdminDatasets()
            } catch (e: CancellationException) {
                // Cancellation is rethrown as is, so it is not rewritten into one of the messages
                // below.
                throw e
            } catch (e: Exception) {
                // A null message becomes empty, which matches no marker and falls through to the
                // generic translated message.
                val message = e.message.orEmpty()
                when {
                    message.contains("CURRENCY_SELECTION_REQUIRED") -> throw IllegalStateException("مشتری هنوز واحد پولی حسابش را انتخاب نکرده است.")
                    message.contains("WALLET_CURRENCY_CHANGED") || message.contains("WALLET_CURRENCY_QUOTE_REQUIRED") -> {
                        // The datasets are synced before throwing, so the retry the message asks
                        // for starts from current wallet data.
                        syncAdminDatasets()
                        throw IllegalStateException("واحد پولی کیف‌پول تغییر کرده است. قبل از ثبت، واحد و مبلغ را دوباره بررسی کنید.")
                    }
                    else -> throw IllegalStateException(
                        AuthErrorTranslator.toDariMessage(
                            e,
                            fallback = "ثبت تعدیل تأیید نشد. دفتر معاملات را پیش از هر تلاش دیگری بررسی کنید."
                        )
                    )
                }
            }
            // This gives the remote branch a Unit value to match the declared Result<Unit>.
            Unit
        }
    }

    // Admin deposit operations: downloading a deposit receipt and reviewing a deposit request.
    suspend fun adminDownloadReceipt(
        managerId: String,
        request: DepositRequest
    ): Result<ByteArray> {
        return runCatching {
            requireOnlineForFinancialAction()
            val manager = dao.getUserById(managerId)
            // Only an active admin with a verified two-step session may see receipts.
            require(
                remote.isReady() &&
                    manager?.role == UserRole.ADMIN.dbValue &&
                    manager.isActive &&
                    AccountAssistanceOperator(managerId).hasVerifiedSession()
            ) {
                "برای دیدن رسید، ورود دومرحله\u200cای مدیر را تأیید کنید."
            }
            val receiptUri = request.receiptUri ?: ""
            val ownerPrefix = request.userId + "/"
            val fileName = receiptUri.removePrefix(ownerPrefix)
            // The receipt must sit directly in the depositor's folder and be an image file.
            require(
                receiptUri.startsWith(ownerPrefix) &&
                    Regex(
                        "[a-zA-Z0-9_-][a-zA-Z0-9._-]{0,150}\\.(jpg|jpeg|png|webp)",
                        RegexOption.IGNORE_CASE
                    ).matches(fileName)
            ) {
                "مسیر رسید معتبر نیست."
            }
            commerceWrite("دریافت رسید از سرور ممکن نشد.") {
                remote.downloadPrivateReceipt(receiptUri)
            }
        }
    }

    suspend fun adminReviewDeposit(
        adminId: String,
        depositId: String,
        approve: Boolean,
        adminNote: String
    ): Result<Unit> {
        return runCatching {
            requireOnlineForFinancialAction()
            if (remote.isReady()) {
                try {
                    remote.adminReviewDepositRpc(
                        AdminReviewDepositRpcParams(depositId, approve, adminNote)
                    )

                    syncAdminDatasets()
                } catch (cause: Throwable) {
                    throw IllegalStateException(
                        AuthErrorTranslator.toDariMessage(cause, "بررسی درخواست شارژ انجام نشد.")
                    )
                }
            } else {
                dao.adminReviewDepositRequest(adminId, depositId, approve, adminNote)
            }
            Unit
        }
    }

    /*
     * Routes an admin's order-status change either to the local DAO or to a remote RPC followed by a
     * dataset sync, and wraps every outcome in a Result.
     */
    /**
     * Updates an order's status as an admin. The change goes through the remote service when it is
     * ready and to the local database otherwise; any failure is reported as a Result.
     */
    suspend fun adminUpdateOrderStatus(
        adminId: String,
        orderId: String,
        newStatus: OrderStatus,
        note: String
    ): Result<Unit> = runCatching {
        // Runs before the readiness check, so anything it throws fails the Result on both paths.
        requireOnlineForFinancialAction()
        if (!remote.isReady()) {
            dao.adminUpdateOrderStatusAtomically(adminId, orderId, newStatus, note)
            // Leaves runCatching early with success, skipping the RPC and the sync.
            return@runCatching
        }
        try {
            remote.adminUpdateOrderStatusRpc(
                AdminUpdateOrderRpcParams(
                    orderId,
                    newStatus.dbValue,
                    note
                )
            )
            // Runs only after the RPC returns; a sync failure also lands in the catch below.
            syncAdminDatasets()
        } catch (error: Throwable) {
            throw IllegalStateException(
                AuthErrorTranslator.toDariMessage(error, "به\u200cروزرسانی وضعیت سفارش انجام نشد.")
            )
        }
    }

    /*
     * Enables or disables a customer account on behalf of an admin, and returns the outcome as a
     * Result. When the remote source is ready, the change goes to the server, admin datasets are
     * synced, and the local row is then copied from the server's profile. Otherwise the change is
     * written only to the local DAO, together with an audit-log entry.
     */
    /**
     * runCatching turns every throw below, including role and mismatch checks, into a failed
     * Result instead of propagating it.
     */
    suspend fun adminToggleUserActive(adminId: String, userId: String, active: Boolean, requestId: String): Result<Unit> = runCatching {
        requireOnlineForFinancialAction()
        val adminUser = dao.getUserById(adminId)
        // Rejects an unknown admin ID as well as an existing user whose role is not the admin
        // value.
        if (adminUser == null || adminUser.role != UserRole.ADMIN.dbValue) throw IllegalArgumentException("دسترسی غیرمجاز")
        if (adminId == userId) throw IllegalArgumentException("مدیر نمی‌تواند حساب خود را غیرفعال کند.")
        if (remote.isReady()) {
            // Server changes require an active admin with a verified two-step session
            if (
                !adminUser.isActive ||
                !AccountAssistanceOperator(adminId).hasVerifiedSession()
            ) {
                throw IllegalArgumentException("برای تغییر وضعیت مشتری، ورود دومرحله‌ای مدیر را تأیید کنید.")
            }
            val targetBefore = commerceWrite(
                "تغییر وضعیت حساب در سرور انجام نشد."
            ) { remote.adminSetCustomerActive(userId, active, requestId) }
            syncAdminDatasets()
            // Re-read the profile so the local copy mirrors the server's actual state
            val targetActual = commerceWrite(
                "برای تأیید وضعیت، معلومات حساب را دوباره از سرور بگیرید."
            ) { remote.fetchProfile(userId)?.isActive ?: error("No current profile response") }
            // The local flag is stored before the mismatch check, so local state follows the
            // server even when the call then fails.
            dao.setUserActive(userId, targetActual)
            // Example: a request with active=false where the fetched profile reports true fails
            // here, and the local row keeps true.
            if (targetBefore != active || targetActual != active) {
                throw IllegalStateException("وضعیت فعلی حساب با درخواست متفاوت است. معلومات تازهٔ حساب را بررسی کنید.")
            }
        } else {
            // This local-only branch is the only one that writes an audit log in this method.
            dao.setUserActive(userId, active)
            dao.insertAuditLog(
                AuditLogEntity(
                    id = UUID.randomUUID().toString(),
                    actorId = adminId,
                    actorName = adminUser.fullName,
                    action = if (active) "USER_ENABLED" else "USER_DISABLED",
                    targetType = "user",
                    targetId = userId,
                    details = (if (active) "فعال‌سازی حساب کاربر " else "غیرفعال‌سازی حساب کاربر ") + userId,
                    createdAtEpochMs = System.currentTimeMillis()
                )
            )
        }
    }

    /*
     * Handles admin product saves by checking the caller's role in the local database, then sending
     * the package either to the remote catalog or to local storage. Any exception thrown along the way
     * comes back as a failed Result instead of escaping.
     */
    // Saves the package to the remote catalog when it is reachable, otherwise locally with an audit entry.
    suspend fun adminSaveProduct(adminId: String, product: ProductPackage): Result<Unit> = runCatching {
        // This check runs before any read or write, so if it throws, nothing is touched.
        requireOnlineForFinancialAction()
        val admin = dao.getUserById(adminId)
        // The check fails when the user is missing or is not an admin, so admin is non-null from
        // here on.
        require(admin?.role == UserRole.ADMIN.dbValue) { "دسترسی غیرمجاز" }
        // A blank id, such as "" or "  ", gets a new "pkg_"-prefixed UUID, and that same id is
        // used on both branches.
        val packageId = product.id.ifBlank { "pkg_" + java.util.UUID.randomUUID() }
        if (remote.isReady()) {
            commerceWrite("ذخیره در سرور انجام نشد.") {
                remote.saveCatalogProduct(
                    SupabaseProductDto(packageId, product.gameId, product.providerId, product.title, product.subtitle, product.tabGroup, product.amountLabel, product.validityLabel, product.description, product.priceAfn, product.priceUsdMinor, product.priceToman, product.isActive, product.sortOrder, product.catalogVisible, product.imageKey),
                )
            }
            // The local catalog is refreshed only after the remote write succeeds.
            syncCatalogFromSupabase()
        } else {
            dao.insertProduct(
                ProductPackageEntity(packageId, product.gameId, product.providerId, product.title, product.subtitle, product.tabGroup, product.amountLabel, product.validityLabel, product.description, product.priceAfn, product.priceUsdMinor, product.priceToman, product.isActive, product.sortOrder, product.catalogVisible, product.imageKey),
            )
            // The audit detail records all three prices, and the timestamp is in epoch
            // milliseconds.
            dao.insertAuditLog(
                AuditLogEntity(java.util.UUID.randomUUID().toString(), adminId, admin.fullName, "UPSERT_PRODUCT", "product", packageId, "ذخیره محصول ${product.title} | AFN:${product.priceAfn} USD:${product.priceUsdMinor} TOMAN:${product.priceToman}", System.currentTimeMillis()),
            )
        }
    }

    /*
     * Saves game and telecom-provider catalog entries on behalf of an admin. Both methods follow the
     * same order: the online check, the admin-role check, then choosing or generating an id. They then
     * write either to the local DAO or to the remote source followed by a catalog sync. Every
     * exception, including a failed role check, is returned as a failed Result by runCatching rather
     * than thrown to the caller.
     */
    // Admin save operations check that the caller is an admin. When the remote
    // source isn't ready the item is written locally only; otherwise it is saved
    // remotely and the catalog is re-synced.
    suspend fun adminSaveGame(adminId: String, game: GameService): Result<Unit> = runCatching {
        // This runs before any lookup, so a failure here stops the save before the DAO is read.
        requireOnlineForFinancialAction()
        val admin = dao.getUserById(adminId)
        // An unknown adminId gives a null admin, whose null role also fails this comparison and is
        // rejected.
        if (admin?.role != UserRole.ADMIN.dbValue) throw IllegalArgumentException("دسترسی غیرمجاز")
        // A blank id such as "" gets a fresh "game_" plus random UUID, while a non-blank id is
        // kept as given.
        val gameId = game.id.ifBlank { "game_${UUID.randomUUID()}" }
        if (!remote.isReady()) {
            dao.insertGame(
                GameServiceEntity(
                    id = gameId,
                    categoryId = game.categoryId,
                    name = game.name,
                    subtitle = game.subtitle,
                    description = game.description,
                    imageKey = game.imageKey,
                    badgeText = game.badgeText,
                    serviceType = game.serviceType.dbValue,
                    requiresPlayerId = game.requiresPlayerId,
                    isPopular = game.isPopular,
                    isActive = game.isActive
                )
            )
        } else {
            // The DTO arguments are positional, so their order must match the SupabaseGameDto
            // constructor.
            commerceWrite("ذخیره در سرور انجام نشد.") { remote.saveCatalogGame(SupabaseGameDto(gameId, game.categoryId, game.name, game.subtitle, game.description, game.imageKey, game.badgeText, game.serviceType.dbValue, game.requiresPlayerId, game.isPopular, game.isActive)) }
            // The sync runs only if commerceWrite returns normally; a throw skips it and fails the
            // Result.
            syncCatalogFromSupabase()
        }
    }

    suspend fun adminSaveProvider(adminId: String, provider: TelecomProvider): Result<Unit> = runCatching {
        requireOnlineForFinancialAction()
        val admin = dao.getUserById(adminId)
        if (admin?.role != UserRole.ADMIN.dbValue) throw IllegalArgumentException("دسترسی غیرمجاز")
        // The same id rule as games applies here, with a "prov_" prefix.
        val id = provider.id.ifBlank { "prov_${UUID.randomUUID()}" }
        if (!remote.isReady()) {
            // The entity arguments are positional, so their order must match the
            // TelecomProviderEntity constructor.
            dao.insertProvider(TelecomProviderEntity(id, provider.code, provider.name, provider.persianName, provider.brandColorHex, provider.isActive))
        } else {
            commerceWrite("ذخیره در سرور انجام نشد.") { remote.saveCatalogProvider(SupabaseProviderDto(id, provider.code, provider.name, provider.persianName, provider.brandColorHex, provider.isActive)) }
            syncCatalogFromSupabase()
        }
    }

    /**
     * Admin catalog edits. Each save runs inside runCatching, so every thrown exception, including the
     * role rejection below, reaches callers as a failed Result instead of propagating.
     */
    // Saves locally when the remote source isn't ready; otherwise writes to the server and resyncs the catalog.
    suspend fun adminSaveCategory(adminId: String, category: ServiceCategory): Result<Unit> = runCatching {
        // Runs before the user lookup, so if it throws, the save ends before any read or write.
        requireOnlineForFinancialAction()
        val admin = dao.getUserById(adminId)
        // A user id with no row gives null here, which also fails the comparison, so unknown ids
        // are rejected the same way as non-admin users.
        if (admin?.role != UserRole.ADMIN.dbValue) throw IllegalArgumentException("دسترسی غیرمجاز")
        // A blank id marks a new category and gets "cat_" plus a random UUID; a non-blank id is
        // kept as is, so the save targets that existing category.
        val id = if (category.id.isBlank()) "cat_${UUID.randomUUID()}" else category.id
        if (!remote.isReady()) {
            dao.insertCategory(
                CategoryEntity(id, category.slug, category.title, category.type.dbValue, category.sortOrder, category.isActive)
            )
        } else {
            commerceWrite("ذخیره در سرور انجام نشد.") {
                remote.saveCatalogCategory(
                    SupabaseCategoryDto(id, category.slug, category.title, category.type.dbValue, category.sortOrder, category.isActive)
                )
            }
            // Reached only if commerceWrite returns normally; when it throws, the resync is
            // skipped and the failure goes into the Result.
            syncCatalogFromSupabase()
        }
    }

    // Saves locally when the remote source isn't ready; otherwise writes to the server and resyncs the catalog.
    suspend fun adminSaveBanner(adminId: String, banner: Banner): Result<Unit> = runCatching {
        requireOnlineForFinancialAction()
        val admin = dao.getUserById(adminId)
        if (admin?.role != UserRole.ADMIN.dbValue) throw IllegalArgumentException("دسترسی غیرمجاز")
        // Same id rule as for categories, with the prefix "ban_".
        val id = if (banner.id.isBlank()) "ban_${UUID.randomUUID()}" else banner.id
        if (!remote.isReady()) {
            dao.insertBanner(
                BannerEntity(id, banner.title, banner.subtitle, banner.badge, banner.imageKey, banner.targetGameId, banner.sortOrder, banner.isActive)
            )
        } else {
            commerceWrite("ذخیره در سرور انجام نشد.") {
                remote.saveCatalogBanner(
                    SupabaseBannerDto(id, banner.title, banner.subtitle, banner.badge, banner.imageKey, banner.targetGameId, banner.sortOrder, banner.isActive)
                )
            }
            // As with categories, the catalog resync happens only after the server save has
            // returned.
            syncCatalogFromSupabase()
        }
    }

    /*
     * Lets an admin delete a banner: it checks connectivity and role, reads the banner from the
     * server, saves it back inactive, then resyncs the catalog.
     */
    suspend fun adminDeleteBanner(adminId: String, bannerId: String): Result<Unit> = runCatching {
        requireOnlineForFinancialAction()
        // A missing user yields a null role, which also fails this check.
        if (dao.getUserById(adminId)?.role != UserRole.ADMIN.dbValue) {
            throw IllegalArgumentException("دسترسی غیرمجاز")
        }
        check(remote.isReady()) { "بایگانی بنر به اتصال سرور نیاز دارد." }
        // Searches the server's banner list, not local data.
        val existing = remote.fetchBanners().find { it.id == bannerId }
            ?: error("بنر پیدا نشد.")
        // Deletion archives the banner on the server by deactivating it.
        commerceWrite("بایگانی بنر در سرور انجام نشد.") {
            remote.saveCatalogBanner(existing.copy(isActive = false))
        }
        // Runs only after the server save succeeds, so the local catalog picks up the inactive
        // banner.
        syncCatalogFromSupabase()
    }

    /*
     * Sends an admin notification either through the remote data source or, when it is not ready, by
     * writing notification rows and an audit entry through the DAO. The method runs inside
     * runCatching, so any failed check or thrown DAO error becomes a failed Result. Every check runs
     * before any write.
     */
    suspend fun adminSendBroadcastNotification(
        adminId: String,
        targetUserId: String?,
        title: String,
        body: String
    ): Result<Unit> = runCatching {
        requireOnlineForFinancialAction()
        val admin = dao.getUserById(adminId)
        // A missing user gives a null role and fails too; past this line admin is smart-cast to
        // non-null, which lets admin.fullName be read below.
        if (admin?.role != UserRole.ADMIN.dbValue) throw IllegalArgumentException("دسترسی غیرمجاز")
        if (title.isBlank() || body.isBlank()) throw IllegalArgumentException("عنوان و متن اعلان الزامی است.")
        // Limits apply to trimmed text, so a 120-character title with surrounding spaces still
        // passes.
        if (title.trim().length > 120 || body.trim().length > 2000) throw IllegalArgumentException("عنوان یا متن اعلان بسیار طولانی است.")

        // When the server is available it delivers the notification; local records are only written offline
        if (remote.isReady()) {
            commerceWrite("ارسال اعلان در سرور انجام نشد.") {
                remote.sendAdminNotification(targetUserId, title.trim(), body.trim())
            }
            // Ends runCatching with success and skips all local writes.
            return@runCatching
        }

        val now = System.currentTimeMillis()
        val targetUsers = if (targetUserId != null) {
            // An unknown id yields an empty list: no notifications, but the audit entry is still
            // written.
            listOfNotNull(dao.getUserById(targetUserId))
        } else {
            // Takes one snapshot of the user flow and keeps only customers.
            dao.observeAllUsers().first().filter { it.role == UserRole.CUSTOMER.dbValue }
        }

        // Create in-app notification records
        val notifs = targetUsers.map { user ->
            NotificationEntity(
                UUID.randomUUID().toString(),
                user.id,
                title.trim(),
                body.trim(),
                "admin_broadcast",
                false,
                now
            )
        }
        // Every row shares the same timestamp, now.
        dao.upsertNotifications(notifs)

        // Audit log
        dao.insertAuditLog(
            AuditLogEntity(
                UUID.randomUUID().toString(),
                adminId,
                admin.fullName,
                "SEND_NOTIFICATION",
                "notification",
                targetUserId ?: "all_customers",
                "ارسال اعلان: $title",
                now
            )
        )
    }

    /*
     * Lets an admin update app settings, writing them straight into the local cache when the remote
     * source is not ready, or otherwise saving the server-supported subset remotely and caching what
     * comes back. Failures from the checks and writes are caught by runCatching and returned as a
     * failed Result. Remote writes go through a helper that turns any non-cancellation error into an
     * IllegalStateException carrying a Dari message.
     */
    // Terms, privacy text and app version are not stored remotely, so they fall back to the defaults.
    private fun SupabaseSettingsDto.toCacheEntity(): AppSettingsEntity {
        val defaults = AppSettings()
        // The cache keeps a single settings row, always with id 1, so each upsert replaces it.
        return AppSettingsEntity(
            id = 1,
            supportPhone = supportPhone,
            supportTelegram = supportTelegram,
            supportEmail = supportEmail,
            paymentInstructions = paymentInstructions,
            termsText = defaults.termsText,
            privacyText = defaults.privacyText,
            receiptUploadEnabled = receiptUploadEnabled,
            appVersion = defaults.appVersion
        )
    }

    suspend fun adminUpdateSettings(adminId: String, settings: AppSettings): Result<Unit> = runCatching {
        requireOnlineForFinancialAction()
        val actor = dao.getUserById(adminId)
        // An unknown adminId gives a null actor, whose null role also fails this check.
        require(actor?.role == UserRole.ADMIN.dbValue) { "دسترسی غیرمجاز" }

        // Without the remote source, every field, including terms, privacy and version, is stored
        // locally as given.
        if (!remote.isReady()) {
            dao.upsertSettings(
                AppSettingsEntity(
                    id = 1,
                    supportPhone = settings.supportPhone,
                    supportTelegram = settings.supportTelegram,
                    supportEmail = settings.supportEmail,
                    paymentInstructions = settings.paymentInstructions,
                    termsText = settings.termsText,
                    privacyText = settings.privacyText,
                    receiptUploadEnabled = settings.receiptUploadEnabled,
                    appVersion = settings.appVersion
                )
            )
            return@runCatching
        }

        // The server DTO has no terms or privacy fields, so edits to them are rejected rather than
        // silently lost. With no cached row, the comparison uses unavailableLiveSettings().
        val currentLive = dao.observeSettings().first()?.toDomain() ?: unavailableLiveSettings()
        require(
            settings.termsText == currentLive.termsText &&
                settings.privacyText == currentLive.privacyText
        ) { "تغییر متن شرایط و حریم خصوصی در سرور فعلی پشتیبانی نمی\u200cشود." }

        val saved = commerceWrite("ذخیره\u0654 تنظیمات در سرور انجام نشد.") {
            remote.saveAppSettings(
                SupabaseSettingsDto(
                    supportPhone = settings.supportPhone,
                    supportTelegram = settings.supportTelegram,
                    supportEmail = settings.supportEmail,
                    paymentInstructions = settings.paymentInstructions,
                    receiptUploadEnabled = settings.receiptUploadEnabled
                )
            )
        }
        // The cache is rebuilt from the server's returned DTO, not from the input, so terms,
        // privacy and version revert to the AppSettings() defaults.
        dao.upsertSettings(saved.toCacheEntity())
    }

    private suspend fun <T> commerceWrite(fallback: String, action: suspend () -> T): T = try {
        action()
    } catch (error: CancellationException) {
        // Rethrown unchanged so coroutine cancellation still propagates instead of becoming an
        // error message.
        throw error
    } catch (error: Exception) {
        // The fallback text is passed to the translator along with the error.
        throw IllegalStateException(AuthErrorTranslator.toDariMessage(error, fallback))
    }

    /*
     * Creates the local user row for a newly provisioned account and returns it as a domain profile.
     * The row comes from the remote profile when that can be fetched, otherwise from values the caller
     * supplies. The row is inserted through the DAO before the per-user syncs run.
     */
    /**
     * Loads the profile of a newly provisioned user: fetches the remote profile (retrying once
     * after a short delay), stores a local entity built from it or from the given fallback values,
     * then syncs orders / wallet / ledger / deposits / notifications.
     */
    private suspend fun loadNewlyProvisionedProfile(
        uid: String,
        fallbackName: String,
        e164Phone: String,
        currency: Currency
    ): UserProfile {
        // An exception from fetchProfile and a null result both count as failure and trigger
        // exactly one retry after 200 ms; if the retry also fails, remoteProfile is null.
        val remoteProfile: SupabaseProfileDto? = runCatching { remote.fetchProfile(uid) }.getOrNull() ?: run {
            delay(200)
            runCatching { remote.fetchProfile(uid) }.getOrNull()
        }
        val now = System.currentTimeMillis()
        val localUser = if (remoteProfile != null) {
            UserEntity(
                id = remoteProfile.id,
                fullName = remoteProfile.fullName,
                phone = remoteProfile.phone.ifBlank { e164Phone },
                email = remoteProfile.email,
                passwordHash = "",
                role = remoteProfile.role,
                currency = remoteProfile.currency,
                isActive = remoteProfile.isActive,
                avatarUrl = remoteProfile.avatarUrl,
                createdAtEpochMs = now
            )
        } else {
            // With no remote profile, the account is stored as an active customer with no email or
            // avatar, using the caller's name and currency code.
            UserEntity(
                id = uid,
                fullName = fallbackName,
                phone = e164Phone,
                email = "",
                passwordHash = "",
                role = UserRole.CUSTOMER.dbValue,
                currency = currency.code,
                isActive = true,
                avatarUrl = null,
                createdAtEpochMs = now
            )
        }
        dao.insertUser(localUser)
        // The syncs use the uid argument, not remoteProfile.id, and run one after another; an
        // exception in any of them skips the later syncs and the return.
        syncUserOrdersAndWallet(uid)
        syncUserLedger(uid)
        syncUserDeposits(uid)
        syncNotifications(uid)
        // The returned profile is mapped from the stored entity, so it carries the phone fallback
        // and the local write time as its createdAt.
        return localUser.toDomain()
    }

    /*
     * Refreshes the signed-in user's profile from the remote source and caches it through the DAO,
     * falling back to the cached row on some failures. A fetched profile is written locally before any
     * gate check, so the cache is updated even when the method later returns early. The hosted
     * currency gate and the preferences store then decide whether the user proceeds. Only a READY
     * outcome reaches the order, wallet, ledger, deposit, notification and admin syncs, which run in a
     * fixed order.
     */
    // Loads the signed-in user from Supabase, caches it locally and runs the follow-up sync steps.
    private suspend fun syncAuthenticatedUserFromSupabase(
        uid: String, 
        includeAdmin: Boolean = true,
        allowCachedOnError: Boolean = true,
        alreadyFetched: SupabaseProfileDto? = null
    ): UserProfile? {
        // A caller-supplied alreadyFetched profile skips the network call but still goes through
        // the active check and the gate below.
        val dto = alreadyFetched ?: try {
            remote.fetchProfile(uid)
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the generic catch so coroutine cancellation is not
            // turned into a fallback.
            throw e
        } catch (error: Exception) {
            // HTTP 401/403 means auth is not valid; never fall back to a cached identity.
            val statusCode = (error as? JahanApiException)?.statusCode
            // Non-API errors give a null statusCode, so they also use the cache. This path returns
            // early without logout or syncs, and yields null if no cached row exists.
            if (allowCachedOnError && statusCode != 401 && statusCode != 403) return dao.getUserById(uid)?.toDomain()
            null
        }

        // dto is null here only when fallback was disallowed or the status was 401/403.
        if (dto == null || !dto.isActive) {
            logout()
            return null
        }

        val now = System.currentTimeMillis()
        // The password is stored blank, and createdAt records the local write time.
        val entity = UserEntity(
            id = dto.id,
            fullName = dto.fullName,
            phone = dto.phone,
            email = dto.email,
            passwordHash = "",
            role = dto.role,
            currency = dto.currency,
            isActive = dto.isActive,
            avatarUrl = dto.avatarUrl,
            createdAtEpochMs = now
        )
        dao.insertUser(entity)

        // Owner-bootstrap admins skip the hosted currency gate and the follow-up syncs.
        if (dto.role == "admin") {
            val sessionUser = JahanApi.currentUserOrNull()
            // Comparing the string form accepts both a boolean true and the text "true".
            if (sessionUser?.appMetadata?.get("owner_bootstrap")?.toString() == "true") {
                return entity.toDomain()
            }
        }

        // The hosted currency gate decides whether the profile may proceed to a full sync.
        when (hostedCurrencyGate(dto, remote.hostedSessionIncludesGoogle(uid))) {
            HostedCurrencyGate.SELECT -> {
                prefs.updateVerifiedHostedCurrencyState(uid, false)
                return entity.toDomain()
            }
            HostedCurrencyGate.UNCONFIRMED -> {
                // Without a confirmed currency scope, drop the current user instead of syncing.
                if (prefs.preferences.first().currentUserId == uid) {
                    prefs.setCurrentUser(null, false)
                }
                return null
            }
            HostedCurrencyGate.READY -> Unit
        }

        syncUserOrdersAndWallet(uid)
        // A null pending flag does not qualify. The verified state is set true only on a currency
        // match and a matching session, and is otherwise left unchanged.
        if (dto.currencySelectionPending == false) {
            val storedWallet = dao.getWalletByUserId(uid)
            if (storedWallet?.currency == dto.currency && remote.currentHostedSessionUserId() == uid) {
                prefs.updateVerifiedHostedCurrencyState(uid, true)
            }
        }
        syncUserLedger(uid)
        syncUserDeposits(uid)
        syncNotifications(uid)
        // Admin datasets sync only for an active ADMIN role with a verified assistance session,
        // and only when includeAdmin is set.
        if (includeAdmin && UserRole.fromDb(dto.role) == UserRole.ADMIN && dto.isActive &&
            AccountAssistanceOperator(uid).hasVerifiedSession()
        ) {
            syncAdminDatasets()
        }
        return entity.toDomain()
    }

    /**
     * Pulls catalog and admin data from the remote source into the local DAO and preferences, but only
     * when the remote is ready and the device is online.
     */
    private suspend fun syncCatalogFromSupabase() {
        // Any failure during the sync is swallowed; the caller carries on.
        runCatching {
            // Each remote row is mapped into its entity by argument position, so the order must
            // match the entity constructor; swapping two fields of the same type would still
            // compile.
            val categories = remote.fetchCategories().map {
                CategoryEntity(it.id, it.slug, it.title, it.type, it.sortOrder, it.isActive)
            }
            val banners = remote.fetchBanners().map {
                BannerEntity(it.id, it.title, it.subtitle, it.badge, it.imageKey, it.targetGameId, it.sortOrder, it.isActive)
            }
            val games = remote.fetchGames().map {
                GameServiceEntity(it.id, it.categoryId, it.name, it.subtitle, it.description, it.imageKey, it.badgeText, it.serviceType, it.requiresPlayerId, it.isPopular, it.isActive)
            }
            val providers = remote.fetchProviders().map {
                TelecomProviderEntity(it.id, it.code, it.name, it.persianName, it.brandColorHex, it.isActive)
            }
            val products = remote.fetchProducts().map {
                ProductPackageEntity(it.id, it.gameId, it.providerId, it.title, it.subtitle, it.tabGroup, it.amountLabel, it.validityLabel, it.description, it.priceAfn, it.priceUsdMinor, it.priceToman, it.isActive, it.sortOrder, it.catalogVisible, it.imageKey)
            }
            val settings = remote.fetchAppSettings()

            // All five lists are fetched before any write, so a failed fetch leaves the cached
            // catalog untouched.
            dao.replaceCatalog(categories, banners, games, providers, products)
            // A null settings result skips the upsert and keeps the settings already cached.
            settings?.let { dao.upsertSettings(it.toCacheEntity()) }
            // The sync time is recorded only after the catalog and settings writes return without
            // throwing.
            prefs.setLastSync(System.currentTimeMillis())
        }
    }

    /**
     * Returns zero whenever a check fails; otherwise returns the count from confirmedSnapshot for
     * the current user.
     */
    suspend fun refreshForegroundData(includeCatalog: Boolean): Int {
        if (!remote.isReady() || !isOnline.first()) return 0
        val userId = prefs.preferences.first().currentUserId ?: return 0
        // Catalog failures are swallowed inside the sync, so the profile sync below still runs.
        if (includeCatalog) {
            syncCatalogFromSupabase()
        }
        val profile = syncAuthenticatedUserFromSupabase(userId, false)
        // A null profile fails the first check because null is not ADMIN, which lets profile be
        // treated as non-null in the isActive check.
        if (
            profile?.role != UserRole.ADMIN ||
            !profile.isActive ||
            !AccountAssistanceOperator(userId).hasVerifiedSession()
        ) {
            return 0
        }
        // A null result from the admin sync also yields zero.
        val arrivals = syncAdminDatasets() ?: return 0
        // The signed-in user may have changed while the admin data was syncing.
        if (prefs.preferences.first().currentUserId != userId) return 0
        return foregroundOrderArrivals.confirmedSnapshot(userId, arrivals)
    }

    /*
     * Keeps a local cache of one user's orders, order status history, wallet, ledger and deposit
     * records in step with the remote data source. Each method fetches remote records, maps them to
     * cache entities with serverEpochMs converting server timestamps, and writes them through the DAO.
     * Failures are swallowed, so the cache keeps its previous contents.
     */
    /**
     * isCredit is true only when direction equals "credit" exactly; any other value, including a
     * different letter case, maps to false.
     */
    private fun SupabaseLedgerDto.toCacheEntity() = LedgerTransactionEntity(
        id = id,
        userId = userId,
        walletId = walletId,
        type = type,
        amountMinor = amountMinor,
        isCredit = direction == "credit",
        currency = currency,
        balanceBeforeMinor = balanceBeforeMinor,
        balanceAfterMinor = balanceAfterMinor,
        referenceId = referenceId,
        notes = description,
        adminId = createdBy,
        idempotencyKey = idempotencyKey,
        createdAtEpochMs = serverEpochMs(createdAt)
    )

    suspend fun refreshOrderHistory(orderId: String) {
        // Does nothing unless the remote is ready and the first value of isOnline is true; first()
        // suspends until that flow emits.
        if (!remote.isReady() || !isOnline.first()) return
        try {
            dao.insertOrderHistories(remote.fetchOrderHistory(orderId).map {
                OrderStatusHistoryEntity(it.id, it.orderId, it.fromStatus, it.toStatus, it.changedBy, it.note, serverEpochMs(it.createdAt))
            })
        } catch (err: CancellationException) {
            // Cancellation is rethrown so the calling coroutine still stops; every other exception
            // is dropped.
            throw err
        } catch (err: Exception) {
            // Refresh failures are ignored; the cached history stays as it is.
        }
    }

    private suspend fun syncUserOrdersAndWallet(userId: String) {
        // A failure at any step ends the block, so the wallet may already be written while orders
        // and the sync time are not.
        runCatching {
            // A null wallet skips the insert, and the stored timestamp comes from the local clock,
            // not the server.
            remote.fetchUserWallet(userId)?.let { wallet ->
                dao.insertWallet(WalletEntity(wallet.id, wallet.userId, wallet.currency, wallet.balanceMinor, System.currentTimeMillis()))
            }
            // An empty order list skips the upsert, so this path never clears cached orders.
            remote.fetchUserOrders(userId).map {
                OrderEntity(it.id, it.orderNumber, it.userId, it.productId, it.productTitle, it.packageLabel,
                    it.serviceType, it.recipientId, it.notes, it.currency, it.priceMinor, it.status,
                    it.rejectionReason, it.idempotencyKey, it.imageKey, serverEpochMs(it.createdAt), serverEpochMs(it.updatedAt))
            }.takeIf { it.isNotEmpty() }?.let { dao.upsertOrders(it) }
            // The sync time is stored only after both the wallet and order steps finish without
            // throwing.
            prefs.setLastSync(System.currentTimeMillis())
        }
    }

    private suspend fun syncUserLedger(userId: String) {
        runCatching {
            remote.fetchUserLedger(userId).map { it.toCacheEntity() }
                .takeIf { it.isNotEmpty() }?.let { dao.upsertLedgerEntries(it) }
        }
    }

    private suspend fun syncUserDeposits(userId: String) {
        runCatching {
            // This runs apart from the ledger sync, so a failure in one does not block the other.
            remote.fetchUserDeposits(userId).map { it.toCacheEntity() }
                .takeIf { it.isNotEmpty() }?.let { dao.upsertDepositRequests(it) }
        }
    }

    /*
     * Mirrors remote user, wallet, order, deposit and notification records into the local cache
     * through the DAO. The public refresh runs three checks in turn (remote ready, device online,
     * session verified) and returns at the first one that fails. Only when all three pass does it sync
     * the catalog and then the admin datasets. Each shown sync fetches remote records, maps them to
     * entities and writes them, skipping the write when a fetch returns nothing.
     */
    private suspend fun syncNotifications(userId: String) {
        // Any exception from the fetch or the write is swallowed, leaving the cached notifications
        // as they were.
        runCatching {
            remote.fetchNotifications(userId).map { dto ->
                NotificationEntity(
                    id = dto.id,
                    userId = dto.userId,
                    title = dto.title,
                    body = dto.body,
                    type = dto.type,
                    isRead = dto.isRead,
                    createdAtEpochMs = dto.createdAt.serverEpochMs()
                )
            }.takeIf { it.isNotEmpty() }?.let { dao.upsertNotifications(it) }
        }
    }

    /**
     * Pulls the managed catalog and admin datasets only when the remote source is ready,
     * the device is online and the session is verified.
     */
    suspend fun refreshVerifiedAdminData(userId: String) {
        if (!remote.isReady()) return
        if (!isOnline.first()) return
        // The session check builds a fresh operator per call from the given user id.
        if (!AccountAssistanceOperator(userId).hasVerifiedSession()) return
        // Catalog sync always runs before the admin datasets.
        syncCatalogFromSupabase()
        syncAdminDatasets()
    }

    /** Returns the synced orders as arrivals, or null when any step fails. */
    private suspend fun syncAdminDatasets(): List<ManagerOrderArrival>? =
        runCatching {
            // Captured once, so every user and wallet row from this pass gets the same
            // local timestamp.
            val now = System.currentTimeMillis()
            // Steps run in order: profiles, wallets, orders, deposits. If an earlier fetch throws,
            // the later ones never run, but rows already written stay. For example, a wallet
            // failure keeps the new users and yields null.
            remote.fetchAllProfiles().map { dto ->
                UserEntity(
                    id = dto.id,
                    fullName = dto.fullName,
                    phone = dto.phone,
                    email = dto.email,
                    passwordHash = "",
                    role = dto.role,
                    currency = dto.currency,
                    isActive = dto.isActive,
                    avatarUrl = dto.avatarUrl,
                    createdAtEpochMs = now
                )
            }.takeIf { it.isNotEmpty() }?.let { dao.insertUsers(it) }

            remote.fetchAllWallets().map { dto ->
                WalletEntity(
                    id = dto.id,
                    userId = dto.userId,
                    currency = dto.currency,
                    balanceMinor = dto.balanceMinor,
                    updatedAtEpochMs = now
                )
            }.takeIf { it.isNotEmpty() }?.let { dao.insertWallets(it) }

            // Kept in a local value because the list is both stored and turned into the returned
            // arrivals.
            val orders = remote.fetchAllOrders().map { dto ->
                OrderEntity(
                    id = dto.id,
                    orderNumber = dto.orderNumber,
                    userId = dto.userId,
                    productId = dto.productId,
                    productTitle = dto.productTitle,
                    packageLabel = dto.packageLabel,
                    serviceType = dto.serviceType,
                    recipientId = dto.recipientId,
                    notes = dto.notes,
                    currency = dto.currency,
                    priceMinor = dto.priceMinor,
                    status = dto.status,
                    rejectionReason = dto.rejectionReason,
                    idempotencyKey = dto.idempotencyKey,
                    imageKey = dto.imageKey,
                    createdAtEpochMs = dto.createdAt.serverEpochMs(),
                    updatedAtEpochMs = dto.updatedAt.serverEpochMs()
                )
            }
            // An empty list returns null from takeIf, so the DAO is not called and existing orders
            // stay cached.
            orders.takeIf { it.isNotEmpty() }?.let { dao.upsertOrders(it) }

            remote.fetchAllDeposits().map { it.toCacheEntity() }.takeIf { it.isNotEmpty() }?.let {
                dao.upsertDepositRequests(it)
            }

            // Marks only "pending" and "processing" as actionable. A "pending" order gives true,
            // while any other status gives false.
            orders.map { order ->
                ManagerOrderArrival(
                    id = order.id,
                    createdAtEpochMs = order.createdAtEpochMs,
                    isOpen = order.status == "pending" || order.status == "processing"
                )
            }
        }.getOrNull()

    /*
     * Declares a repository class that keeps receipt upload records private to itself.
     */
    /**
     * Upload records compare bytes by array identity, because data-class equality does not compare
     * ByteArray contents.
     */
    /** An uploaded receipt's file name, raw bytes and MIME type. */
    private data class ReceiptUpload(
        val fileName: String,
        val bytes: ByteArray,
        val mimeType: String
    )
}
