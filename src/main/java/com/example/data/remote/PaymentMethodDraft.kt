/*
 * Holds payment method fields being edited and checks them against fixed limits.
 */
package com.example.data.remote

data class PaymentMethodDraft(
    val name: String,
    val accountNumber: String,
    val accountHolder: String,
    val instructions: String,
    val imagePath: String?,
    val currency: String,
    val active: Boolean,
    val sortOrder: Int,
) {
    fun isValid(): Boolean {
        // Lengths are measured after trimming, so a blank name fails while empty instructions
        // pass.
        return name.trim().length in 1..100 &&
            accountNumber.trim().length in 1..120 &&
            accountHolder.trim().length in 1..120 &&
            instructions.trim().length <= 1_500 &&
            currency in setOf("AFN", "USD", "TOMAN") &&
            sortOrder in 0..10_000
    }
}
