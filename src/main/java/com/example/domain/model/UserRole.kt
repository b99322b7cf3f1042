/*
 * User roles, each tied to the string stored in the database.
 */
package com.example.domain.model

enum class UserRole(val dbValue: String) {
    CUSTOMER("customer"),
    ADMIN("admin");

    companion object {
        /**
         * Matches dbValue ignoring case; null or unknown strings default to CUSTOMER.
         */
        fun fromDb(raw: String?): UserRole = entries.firstOrNull { it.dbValue.equals(raw, true) } ?: CUSTOMER
    }
}
