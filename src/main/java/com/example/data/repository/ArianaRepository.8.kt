/*
 * Sets a user's currency once and records it both locally and on the hosted backend, returning any
 * failure as a Result instead of throwing. When the remote is not ready, only local rows and the
 * setup flag change. Otherwise the session is checked, the server profile is checked and updated,
 * the wallet is cached, and the catalog is synced.
 */
package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.local.UserPreferencesStore
import com.example.data.local.WalletEntity
import com.example.data.remote.HostedCurrencyGate
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.hostedCurrencyGate
import com.example.domain.model.Currency
import kotlinx.coroutines.flow.first

class ArianaRepository(
    private val dao: ArianaDao,
    private val prefs: UserPreferencesStore,
    val remote: JahanRemoteDataSource
) {
    /** Completes the one-time currency choice for a verified Google account. Offline mode writes the local-only account state. */
    suspend fun selectInitialCurrency(userId: String, currency: Currency): Result<Unit> = runCatching {
        requireOnlineForFinancialAction()
        val now = System.currentTimeMillis()
        // In this branch nothing is confirmed by the server, and the wallet row's timestamp is set
        // to the same `now` that the remote path uses.
        if (!remote.isReady) {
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

}
