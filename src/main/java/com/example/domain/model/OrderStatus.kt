/*
 * Defines the order statuses, each with a stored database value and a Persian display label.
 */
package com.example.domain.model

enum class OrderStatus(val dbValue: String, val persianLabel: String) {
    PENDING("pending", "در انتظار"),
    PROCESSING("processing", "در حال پردازش"),
    COMPLETED("completed", "تکمیل شده"),
    CANCELLED("cancelled", "لغو شده");

    companion object {
        /**
         * Matching ignores case, and any unrecognized or empty value maps to PROCESSING.
         */
        fun fromDb(raw: String): OrderStatus = entries.firstOrNull { it.dbValue.equals(raw, true) } ?: PROCESSING
    }
}
