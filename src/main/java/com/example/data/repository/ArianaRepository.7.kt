/*
 * Validates and normalizes user input for two account actions, calls the remote source, and wraps
 * each outcome in a Result. Every call checks online status first, so nothing is validated or sent
 * while offline, and any throw inside runCatching becomes a failure carrying a user-facing
 * message.
 */
package com.example.data.repository

import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.SubmitAccountAssistanceRpcParams
import com.example.domain.model.AfghanPhoneUtils
import com.example.domain.model.AuthErrorTranslator
import com.example.domain.model.Currency
import java.util.concurrent.CancellationException

class ArianaRepository(
    private val remote: JahanRemoteDataSource
) {

    suspend fun requestAccountAssistance(
        phoneInput: String,
        fullName: String,
        currency: Currency,
        requestType: String,
        notes: String
    ): Result<String> {
        return runCatching {
            requireOnlineForFinancialAction()
            val normalizedPhone = AfghanPhoneUtils.normalizeToE164(phoneInput)
            val safeName = fullName.trim()
            // Only provisioning requests need a name: a trimmed one-character name such as " A "
            // is rejected, while recovery requests accept an empty name.
            if (requestType == "account_provisioning" && safeName.length < 2) {
                throw IllegalArgumentException("نام کامل خود را وارد کنید.")
            }
            // If the remote is not ready, the call fails before anything is sent.
            if (!remote.isReady()) error("در محیط آزمایشی درخواست واقعی ثبت نمی‌شود.")
            // Only failures of the submission itself are translated into a Dari message.
            try {
                remote.submitAccountAssistanceRequestRpc(
                    SubmitAccountAssistanceRpcParams(
                        phone = normalizedPhone,
                        fullName = safeName,
                        currency = currency.code,
                        requestType = requestType,
                        notes = notes.trim()
                    )
                )
                // The try block's last expression becomes the success value, and requestType
                // chooses which message it is.
                if (requestType == "account_provisioning")
                    "درخواست ایجاد و تایید حساب برای شماره $normalizedPhone ثبت شد. پس از احراز هویت توسط مدیر سیستم، اطلاعات ورود برای شما فعال می‌شود."
                else
                    "درخواست بازیابی حساب برای شماره $normalizedPhone ثبت شد. تیم پشتیبانی پس از تایید هویت با شما تماس می‌گیرد."
            } catch (throwable: Throwable) {
                throw IllegalStateException(
                    AuthErrorTranslator.toDariMessage(
                        throwable,
                        "درخواست شما ثبت نشد. لطفاً با پشتیبانی تماس بگیرید."
                    )
                )
            }
        }
    }

    suspend fun redeemAdminCode(code: String, password: String): Result<Unit> {
        return runCatching {
            requireOnlineForFinancialAction()
            // Whitespace is removed and letters are lowercased, so " AB 12 " becomes "ab12" before
            // the 64-hex-character check.
            val normalizedCode = code.filterNot(Char::isWhitespace).lowercase()
            require(normalizedCode.matches(Regex("[0-9a-f]{64}"))) { "کد مدیر معتبر نیست." }
            // The lower bound counts characters but the upper bound counts UTF-8 bytes, so twelve
            // Persian letters at two bytes each use 24 of the 72 bytes.
            require(password.length >= 12 && password.toByteArray(Charsets.UTF_8).size <= 72) {
                "رمزی با دست‌کم ۱۲ کاراکتر و حداکثر ۷۲ بایت وارد کنید."
            }
            try {
                remote.redeemAdminCode(normalizedCode, password)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error("کد پذیرفته نشد یا منقضی شده است. با مدیر تماس بگیرید.")
            }
        }
    }
}
