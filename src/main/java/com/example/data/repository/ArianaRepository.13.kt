package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.local.LocalAccounts
import com.example.data.local.UserPreferencesStore
import com.example.data.remote.JahanRemoteDataSource
import com.example.domain.model.AfghanPhoneUtils
import com.example.domain.model.AuthErrorTranslator

/**
 * Settings actions that, when the remote source reports ready, write to it first and then to the
 * local DAO; every failure comes back inside the Result from runCatching instead of being thrown.
 */
class ArianaRepository(
    private val dao: ArianaDao,
    private val prefs: UserPreferencesStore,
    internal val remote: JahanRemoteDataSource,
) {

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
}
