/*
 * Maps deposit lifecycle states to stored strings and Persian labels. fromDb matches
 * case-insensitively and treats null or unrecognised values as PENDING.
 */
package com.example.domain.model

/** Manual top-up (deposit) request lifecycle status. */
enum class DepositStatus(val dbValue: String, val persianLabel: String) {
    PENDING("pending", "در حال بررسی"),
    APPROVED("approved", "تأیید شده"),
    REJECTED("rejected", "رد شده"),
    ;

    companion object {
        fun fromDb(raw: String?): DepositStatus =
            entries.firstOrNull { it.dbValue.equals(raw, ignoreCase = true) } ?: PENDING
    }
}
