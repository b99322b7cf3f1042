package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.local.BannerEntity
import com.example.data.local.CategoryEntity
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.SupabaseBannerDto
import com.example.data.remote.SupabaseCategoryDto
import com.example.domain.model.Banner
import com.example.domain.model.ServiceCategory
import com.example.domain.model.UserRole
import java.util.UUID

/**
 * Admin catalog edits. Each save runs inside runCatching, so every thrown exception, including the
 * role rejection below, reaches callers as a failed Result instead of propagating.
 */
class ArianaRepository(
    private val dao: ArianaDao,
    private val remote: JahanRemoteDataSource
) {
    // Saves locally when the remote source isn't ready; otherwise writes to the server and resyncs the catalog.
    suspend fun adminSaveCategory(adminId: String, category: ServiceCategory): Result<Unit> = runCatching {
        // Runs before the user lookup, so if it throws, the save ends before any read or write.
        requireOnlineForFinancialAction()
        val admin = dao.getUserById(adminId)
        // A user id with no row gives null here, which also fails the comparison, so unknown ids
        // are rejected the same way as non-admin users.
        if (admin?.role != UserRole.ADMIN.dbValue) throw IllegalArgumentException("دسترسی غیرمجاز")
        // A blank id marks a new category and gets "cat_" plus a random UUID; a non-blank id is
        // kept as is, so the save targets that existing category.
        val id = if (category.id.isBlank()) "cat_${UUID.randomUUID()}" else category.id
        if (!remote.isReady()) {
            dao.insertCategory(
                CategoryEntity(id, category.slug, category.title, category.type.dbValue, category.sortOrder, category.isActive)
            )
        } else {
            commerceWrite("ذخیره در سرور انجام نشد.") {
                remote.saveCatalogCategory(
                    SupabaseCategoryDto(id, category.slug, category.title, category.type.dbValue, category.sortOrder, category.isActive)
                )
            }
            // Reached only if commerceWrite returns normally; when it throws, the resync is
            // skipped and the failure goes into the Result.
            syncCatalogFromSupabase()
        }
    }

    // Saves locally when the remote source isn't ready; otherwise writes to the server and resyncs the catalog.
    suspend fun adminSaveBanner(adminId: String, banner: Banner): Result<Unit> = runCatching {
        requireOnlineForFinancialAction()
        val admin = dao.getUserById(adminId)
        if (admin?.role != UserRole.ADMIN.dbValue) throw IllegalArgumentException("دسترسی غیرمجاز")
        // Same id rule as for categories, with the prefix "ban_".
        val id = if (banner.id.isBlank()) "ban_${UUID.randomUUID()}" else banner.id
        if (!remote.isReady()) {
            dao.insertBanner(
                BannerEntity(id, banner.title, banner.subtitle, banner.badge, banner.imageKey, banner.targetGameId, banner.sortOrder, banner.isActive)
            )
        } else {
            commerceWrite("ذخیره در سرور انجام نشد.") {
                remote.saveCatalogBanner(
                    SupabaseBannerDto(id, banner.title, banner.subtitle, banner.badge, banner.imageKey, banner.targetGameId, banner.sortOrder, banner.isActive)
                )
            }
            // As with categories, the catalog resync happens only after the server save has
            // returned.
            syncCatalogFromSupabase()
        }
    }

}
