/*
 * Handles admin product saves by checking the caller's role in the local database, then sending
 * the package either to the remote catalog or to local storage. Any exception thrown along the way
 * comes back as a failed Result instead of escaping.
 */
package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.local.AuditLogEntity
import com.example.data.local.ProductPackageEntity
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.SupabaseProductDto
import com.example.domain.model.ProductPackage
import com.example.domain.model.UserRole

class ArianaRepository(
    private val dao: ArianaDao,
    private val remote: JahanRemoteDataSource,
) {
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
                AuditLogEntity(java.util.UUID.randomUUID().toString(), adminId, admin!!.fullName, "UPSERT_PRODUCT", "product", packageId, "ذخیره محصول ${product.title} | AFN:${product.priceAfn} USD:${product.priceUsdMinor} TOMAN:${product.priceToman}", System.currentTimeMillis()),
            )
        }
    }

}
