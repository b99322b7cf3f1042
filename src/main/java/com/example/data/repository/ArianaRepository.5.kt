/*
 * Provides a role-based demo login and a phone-number registration that only succeed while the
 * remote data source reports it is not ready; otherwise they fail inside the returned Result.
 * Successful paths read or write users, wallets and notifications through the DAO, then mark that
 * user as current with offline set in the preferences store.
 */
package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.local.LocalAccounts
import com.example.data.local.NotificationEntity
import com.example.data.local.UserEntity
import com.example.data.local.UserPreferencesStore
import com.example.data.local.WalletEntity
import com.example.data.remote.JahanRemoteDataSource
import com.example.domain.model.AfghanPhoneUtils
import com.example.domain.model.Currency
import com.example.domain.model.SmsVerificationUnavailableException
import com.example.domain.model.UserProfile
import com.example.domain.model.UserRole
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ArianaRepository @Inject constructor(
    private val dao: ArianaDao,
    private val prefs: UserPreferencesStore,
    private val remote: JahanRemoteDataSource,
) {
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
                phone = normalizedPhone,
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
            phoneNumber = normalizedPhone,
            email = "",
            passwordHash = LocalAccounts.hashPassword(password),
            role = UserRole.CUSTOMER.dbValue,
            currencyCode = currency.code,
            isPhoneVerified = true,
            profilePhoto = null,
            createdAt = now,
        )
        // The user, a zero-balance wallet in the chosen currency and a welcome notification are
        // inserted in turn, all with the same timestamp.
        dao.insertUser(entity)
        dao.insertWallet(
            WalletEntity(
                id = "wal_$userId",
                userId = userId,
                currencyCode = currency.code,
                balance = 0,
                updatedAt = now,
            ),
        )
        dao.insertNotification(
            NotificationEntity(
                id = UUID.randomUUID().toString(),
                userId = userId,
                title = "حساب شما ایجاد شد",
                message = "به NetPlus خوش آمدید! برای شروع، موجودی حساب خود را شارژ کنید.",
                type = "welcome",
                isRead = false,
                timestamp = now,
            ),
        )
        // The session is recorded only after every insert has succeeded, and the new profile is
        // returned with its phone already marked verified.
        prefs.setCurrentUser(userId, offline = true)
        RegisterOutcome.Authenticated(entity.toDomain())
    }
}
