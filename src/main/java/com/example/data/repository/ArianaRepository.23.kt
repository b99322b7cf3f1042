/*
 * Lets an admin update app settings, writing them straight into the local cache when the remote
 * source is not ready, or otherwise saving the server-supported subset remotely and caching what
 * comes back. Failures from the checks and writes are caught by runCatching and returned as a
 * failed Result. Remote writes go through a helper that turns any non-cancellation error into an
 * IllegalStateException carrying a Dari message.
 */
package com.example.data.repository

import com.example.data.local.AppSettingsEntity
import com.example.data.local.ArianaDao
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.SupabaseSettingsDto
import com.example.domain.model.AppSettings
import com.example.domain.model.AuthErrorTranslator
import com.example.domain.model.UserRole
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first

/**
 * Excerpt of ArianaRepository: this part covers the admin update of app settings,
 * the helper that wraps commerce writes with a Dari error message, and the
 * mapping of remote settings into the local cache entity.
 *
 * Members used here but declared in other parts:
 *   private suspend fun requireOnlineForFinancialAction()
 *   fun unavailableLiveSettings(): AppSettings
 */
class ArianaRepository(
    private val dao: ArianaDao,
    val remote: JahanRemoteDataSource
) {
    // Terms, privacy text and app version are not stored remotely, so they fall back to the defaults.
    private fun SupabaseSettingsDto.toCacheEntity(): AppSettingsEntity {
        val defaults = AppSettings()
        // The cache keeps a single settings row, always with id 1, so each upsert replaces it.
        return AppSettingsEntity(
            id = 1,
            supportPhone = supportPhone,
            supportTelegram = supportTelegram,
            supportEmail = supportEmail,
            paymentInstructions = paymentInstructions,
            termsText = defaults.termsText,
            privacyText = defaults.privacyText,
            receiptUploadEnabled = receiptUploadEnabled,
            appVersion = defaults.appVersion
        )
    }

    suspend fun adminUpdateSettings(adminId: String, settings: AppSettings): Result<Unit> = runCatching {
        requireOnlineForFinancialAction()
        val actor = dao.getUserById(adminId)
        // An unknown adminId gives a null actor, whose null role also fails this check.
        require(actor?.role == UserRole.ADMIN.dbValue) { "دسترسی غیرمجاز" }

        // Without the remote source, every field, including terms, privacy and version, is stored
        // locally as given.
        if (!remote.isReady()) {
            dao.upsertSettings(
                AppSettingsEntity(
                    id = 1,
                    supportPhone = settings.supportPhone,
                    supportTelegram = settings.supportTelegram,
                    supportEmail = settings.supportEmail,
                    paymentInstructions = settings.paymentInstructions,
                    termsText = settings.termsText,
                    privacyText = settings.privacyText,
                    receiptUploadEnabled = settings.receiptUploadEnabled,
                    appVersion = settings.appVersion
                )
            )
            return@runCatching
        }

        // The server DTO has no terms or privacy fields, so edits to them are rejected rather than
        // silently lost. With no cached row, the comparison uses unavailableLiveSettings().
        val currentLive = dao.observeSettings().first()?.toDomain() ?: unavailableLiveSettings()
        require(
            settings.termsText == currentLive.termsText &&
                settings.privacyText == currentLive.privacyText
        ) { "تغییر متن شرایط و حریم خصوصی در سرور فعلی پشتیبانی نمی\u200cشود." }

        val saved = commerceWrite("ذخیره\u0654 تنظیمات در سرور انجام نشد.") {
            remote.saveAppSettings(
                SupabaseSettingsDto(
                    supportPhone = settings.supportPhone,
                    supportTelegram = settings.supportTelegram,
                    supportEmail = settings.supportEmail,
                    paymentInstructions = settings.paymentInstructions,
                    receiptUploadEnabled = settings.receiptUploadEnabled
                )
            )
        }
        // The cache is rebuilt from the server's returned DTO, not from the input, so terms,
        // privacy and version revert to the AppSettings() defaults.
        dao.upsertSettings(saved.toCacheEntity())
    }

    private suspend fun <T> commerceWrite(fallback: String, action: suspend () -> T): T = try {
        action()
    } catch (error: CancellationException) {
        // Rethrown unchanged so coroutine cancellation still propagates instead of becoming an
        // error message.
        throw error
    } catch (error: Exception) {
        // The fallback text is passed to the translator along with the error.
        throw IllegalStateException(AuthErrorTranslator.toDariMessage(error, fallback))
    }
}
