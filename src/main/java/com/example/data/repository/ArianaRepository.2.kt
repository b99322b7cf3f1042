/*
 * Completes a hosted sign-in by checking that the remote session belongs to the requested user,
 * fetching the hosted profile and deciding store access from its currency state. The local user
 * may be cleared early and is written back only at the end, once every check has passed. Any
 * failure comes back as a failed Result.
 */
package com.example.data.repository

import com.example.data.local.UserPreferencesStore
import com.example.data.remote.HostedCurrencyGate
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.hostedCurrencyGate
import com.example.domain.model.UserProfile
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first

class ArianaRepository(
    private val prefs: UserPreferencesStore,
    internal val remote: JahanRemoteDataSource
) {

    suspend fun completeHostedSignIn(userId: String, requireExplicitCurrencyState: Boolean): Result<UserProfile> = runCatching {
        require(remote.isReady && remote.currentHostedSessionUserId() == userId) { "ورود حساب تأیید نشد. دوباره وارد شوید." }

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

        val profile = syncAuthenticatedUserFromSupabase(userId, supabaseProfile = hostedProfile) ?: throw IllegalStateException("دسترسی حساب تأیید نشد.")
        // The session is read again because it may have changed during the suspending calls above.
        check(remote.currentHostedSessionUserId() == userId) { "نشست حساب تغییر کرده است." }
        prefs.setCurrentUser(userId, hostedCurrencyGate == HostedCurrencyGate.READY, hostedProfile.currencySelectionPending != null)
        // The catalog is synced only for a READY gate, after preferences record the user.
        if (hostedCurrencyGate == HostedCurrencyGate.READY) syncCatalogFromSupabase()
        profile
    }

}
