/*
 * Runs phone OTP registration against the remote source and returns failures as Result values
 * carrying Dari messages. Verification normalizes the phone and code, requires the server,
 * exchanges the code for a token, syncs the catalog and the user, and only then saves the token.
 * Resend normalizes the phone and asks the remote to send the code again.
 */
package com.example.data.repository

import com.example.data.local.UserPreferencesStore
import com.example.data.remote.JahanRemoteDataSource
import com.example.domain.model.AfghanPhoneUtils
import com.example.domain.model.AuthErrorTranslator
import com.example.domain.model.UserProfile

class ArianaRepository(
    private val prefs: UserPreferencesStore,
    private val remote: JahanRemoteDataSource
) {
    suspend fun verifyRegistrationOtp(phoneE164: String, otpCode: String): Result<UserProfile> = runCatching {
        requireOnlineForFinancialAction()
        val phone = AfghanPhoneUtils.normalizeToE164(phoneE164)
        val code = AfghanPhoneUtils.toAsciiDigits(otpCode).trim()
        // After toAsciiDigits and trim, the code must be 4 to 8 digits: "12345" passes, while
        // "12a4" and "123" fail.
        require(code.length in 4..8 && code.all { it.isDigit() }) { "کد تایید معتبر وارد کنید." }
        check(remote.isReady) { "تایید پیامکی فقط در حالت اتصال به سرور فعال است." }
        val token = runCatching { remote.verifyPhoneOtp(phone, code) }
            .getOrElse { error(AuthErrorTranslator.toDariMessage(it, "کد تایید نادرست یا منقضی شده است.")) }
        syncCatalogFromSupabase()
        val synced = syncAuthenticatedUserFromSupabase(token, allowCreate = false)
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
        if (!remote.isReady) return@runCatching Unit
        runCatching { remote.resendPhoneOtp(phone) }
            .getOrElse { error(AuthErrorTranslator.toDariMessage(it, "ارسال مجدد کد تایید ناموفق بود.")) }
    }
}
