/*
 * Holds the app settings as a single Room row in app_settings and copies it field by field into
 * the domain AppSettings.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.domain.model.AppSettings

/**
 * The id defaults to 1, so every row built without an explicit id shares one primary key.
 */
@Entity(tableName = "app_settings")
data class AppSettingsEntity(
    @PrimaryKey val id: Int = 1,
    val supportPhone: String,
    val supportTelegram: String,
    val supportEmail: String,
    val paymentInstructions: String,
    val termsText: String,
    val privacyText: String,
    val receiptUploadEnabled: Boolean,
    val appVersion: String,
) {
    /**
     * Each column goes to the parameter of the same name, so a new column reaches the domain only
     * once it is passed here.
     */
    fun toDomain(): AppSettings = AppSettings(
        supportPhone = supportPhone,
        supportTelegram = supportTelegram,
        supportEmail = supportEmail,
        paymentInstructions = paymentInstructions,
        termsText = termsText,
        privacyText = privacyText,
        receiptUploadEnabled = receiptUploadEnabled,
        appVersion = appVersion,
    )
}
