/*
 * Saves game and telecom-provider catalog entries on behalf of an admin. Both methods follow the
 * same order: the online check, the admin-role check, then choosing or generating an id. They then
 * write either to the local DAO or to the remote source followed by a catalog sync. Every
 * exception, including a failed role check, is returned as a failed Result by runCatching rather
 * than thrown to the caller.
 */
package com.example.data.repository

import com.example.data.local.ArianaDao
import com.example.data.local.GameServiceEntity
import com.example.data.local.TelecomProviderEntity
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.SupabaseGameDto
import com.example.data.remote.SupabaseProviderDto
import com.example.domain.model.GameService
import com.example.domain.model.TelecomProvider
import com.example.domain.model.UserRole
import java.util.UUID

// Admin save operations check that the caller is an admin. When the remote
// source isn't ready the item is written locally only; otherwise it is saved
// remotely and the catalog is re-synced.
class ArianaRepository(
    private val dao: ArianaDao,
    private val remote: JahanRemoteDataSource
) {
    suspend fun adminSaveGame(adminId: String, game: GameService): Result<Unit> = runCatching {
        // This runs before any lookup, so a failure here stops the save before the DAO is read.
        requireOnlineForFinancialAction()
        val admin = dao.getUserById(adminId)
        // An unknown adminId gives a null admin, whose null role also fails this comparison and is
        // rejected.
        if (admin?.role != UserRole.ADMIN.dbValue) throw IllegalArgumentException("دسترسی غیرمجاز")
        // A blank id such as "" gets a fresh "game_" plus random UUID, while a non-blank id is
        // kept as given.
        val gameId = game.id.ifBlank { "game_${UUID.randomUUID()}" }
        if (!remote.isReady()) {
            dao.insertGame(
                GameServiceEntity(
                    id = gameId,
                    categoryId = game.categoryId,
                    name = game.name,
                    subtitle = game.subtitle,
                    description = game.description,
                    imageKey = game.imageKey,
                    badgeText = game.badgeText,
                    serviceType = game.serviceType.dbValue,
                    requiresPlayerId = game.requiresPlayerId,
                    isPopular = game.isPopular,
                    isActive = game.isActive
                )
            )
        } else {
            // The DTO arguments are positional, so their order must match the SupabaseGameDto
            // constructor.
            commerceWrite("ذخیره در سرور انجام نشد.") { remote.saveCatalogGame(SupabaseGameDto(gameId, game.categoryId, game.name, game.subtitle, game.description, game.imageKey, game.badgeText, game.serviceType.dbValue, game.requiresPlayerId, game.isPopular, game.isActive)) }
            // The sync runs only if commerceWrite returns normally; a throw skips it and fails the
            // Result.
            syncCatalogFromSupabase()
        }
    }

    suspend fun adminSaveProvider(adminId: String, provider: TelecomProvider): Result<Unit> = runCatching {
        requireOnlineForFinancialAction()
        val admin = dao.getUserById(adminId)
        if (admin?.role != UserRole.ADMIN.dbValue) throw IllegalArgumentException("دسترسی غیرمجاز")
        // The same id rule as games applies here, with a "prov_" prefix.
        val id = provider.id.ifBlank { "prov_${UUID.randomUUID()}" }
        if (!remote.isReady()) {
            // The entity arguments are positional, so their order must match the
            // TelecomProviderEntity constructor.
            dao.insertProvider(TelecomProviderEntity(id, provider.code, provider.name, provider.persianName, provider.brandColorHex, provider.isActive))
        } else {
            commerceWrite("ذخیره در سرور انجام نشد.") { remote.saveCatalogProvider(SupabaseProviderDto(id, provider.code, provider.name, provider.persianName, provider.brandColorHex, provider.isActive)) }
            syncCatalogFromSupabase()
        }
    }
}
