/*
 * Handles logout and account recovery for the repository. Logout always clears the locally stored
 * user, even when remote sign-out fails or the coroutine is cancelled. Recovery trims the
 * identifier and treats any value containing "@" as an email, which only gets a support message.
 * Phone identifiers are filed as a password recovery assistance request.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.local.UserPreferencesStore
import com.example.data.remote.JahanRemoteDataSource
import com.example.domain.model.AfghanPhoneUtils
import com.example.domain.model.Currency
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

// This file shows one part of the ArianaRepository class: the account recovery and logout operations.
// Members used here but declared in other parts of the class:
//   private suspend fun requireOnlineForFinancialAction()
//   suspend fun requestAccountAssistance(phoneInput: String, fullName: String, currency: Currency, requestType: String, notes: String): Result<String>
class ArianaRepository(
    private val context: Context,
    private val prefs: UserPreferencesStore,
    private val remote: JahanRemoteDataSource
) {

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

}
