/*
 * Maps each ledger entry kind to its stored string and a Persian display label.
 */
package com.example.domain.model

enum class LedgerType(val dbValue: String, val persianLabel: String) {
    MANUAL_DEPOSIT("manual_deposit", "شارژ حساب"),
    ORDER_DEBIT("order_debit", "ثبت سفارش"),
    ORDER_REFUND("order_refund", "برگشت وجه سفارش"),
    ADJUSTMENT("adjustment", "تعدیل مالی");

    companion object {
        /**
         * Matches the stored string without regard to case, and any null or unrecognised value
         * falls back to MANUAL_DEPOSIT rather than failing.
         */
        fun fromDb(raw: String?): LedgerType = entries.firstOrNull {
            it.dbValue.equals(raw, ignoreCase = true)
        } ?: MANUAL_DEPOSIT
    }
}
