/*
 * Lets an admin delete a banner: it checks connectivity and role, reads the banner from the
 * server, saves it back inactive, then resyncs the catalog.
 */
package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.remote.JahanRemoteDataSource
import com.example.domain.model.UserRole

// This file shows part of the ArianaRepository class: the banner deletion flow for admins.
// Members used here but declared elsewhere in the class:
//   private suspend fun requireOnlineForFinancialAction()
//   private suspend fun <T> commerceWrite(fallback: String, action: suspend () -> T): T
//   private suspend fun syncCatalogFromSupabase()
class ArianaRepository(
    private val dao: ArianaDao,
    private val remote: JahanRemoteDataSource
) {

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
}
