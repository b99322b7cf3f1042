/*
 * Maps each service kind to a stored database string and a Persian label, and parses stored
 * strings back leniently.
 */
package com.example.domain.model

/** Domain representation of product service kind (stored as DB values). */
enum class ServiceType(
    val dbValue: String,
    val persianLabel: String,
) {
    GAME_TOPUP("game_topup", "شارژ بازی"),
    MOBILE_RECHARGE("mobile_recharge", "کردیت موبایل"),
    INTERNET_PACKAGE("internet_package", "بسته اینترنت"),
    DIGITAL_SERVICE("other_service", "خدمت دیجیتال");

    companion object {
        /**
         * Matching ignores case, and "digital_service" also yields DIGITAL_SERVICE even though its
         * stored value is "other_service"; null or unmatched input falls back to GAME_TOPUP.
         */
        fun fromDb(raw: String?): ServiceType = when {
            raw.equals("digital_service", ignoreCase = true) -> DIGITAL_SERVICE
            else -> entries.firstOrNull { it.dbValue.equals(raw, ignoreCase = true) } ?: GAME_TOPUP
        }
    }
}
