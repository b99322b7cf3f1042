package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.local.BannerEntity
import com.example.data.local.CategoryEntity
import com.example.data.local.GameServiceEntity
import com.example.data.local.ProductPackageEntity
import com.example.data.local.TelecomProviderEntity
import com.example.data.local.UserPreferencesStore
import com.example.data.remote.AccountAssistanceOperator
import com.example.data.remote.JahanRemoteDataSource
import com.example.domain.model.UserRole
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Pulls catalog and admin data from the remote source into the local DAO and preferences, but only
 * when the remote is ready and the device is online.
 */
class ArianaRepository(
    private val dao: ArianaDao,
    private val prefs: UserPreferencesStore,
    private val remote: JahanRemoteDataSource,
    private val foregroundOrderArrivals: ManagerOrderArrivalTracker,
    val isOnline: Flow<Boolean>
) {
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
            settings?.let { dao.upsertSettings(toCacheEntity(it)) }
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
        if (!remote.isReady || !isOnline.first()) return 0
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
}
