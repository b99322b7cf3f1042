/*
 * Authenticates a user and returns their profile, either through hosted sign-in on the remote data
 * source or against accounts stored in the local DAO. Every failure, including validation errors,
 * is caught by runCatching and returned as a failed Result carrying a user-facing message.
 */
package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.local.LocalAccounts
import com.example.data.local.UserEntity
import com.example.data.local.UserPreferencesStore
import com.example.data.remote.JahanRemoteDataSource
import com.example.domain.model.AfghanPhoneUtils
import com.example.domain.model.AuthErrorTranslator
import com.example.domain.model.UserProfile
import java.util.Locale

class ArianaRepository(
    private val dao: ArianaDao,
    private val prefs: UserPreferencesStore,
    private val remote: JahanRemoteDataSource
) {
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
        if (remote.isReady) {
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
            val hash = LocalAccounts.hashPassword(password)
            if (user.passwordHash != hash) throw IllegalArgumentException("رمز عبور اشتباه است.")
            prefs.setCurrentUser(user.id, true)
            user.toDomain()
        }
    }

}
