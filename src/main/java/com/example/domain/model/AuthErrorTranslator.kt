/*
 * Turns authentication and deposit failures into user-facing text by lowercasing the joined
 * messages of a throwable and its causes, then matching known error codes or phrases.
 * isSmsUnavailableError can be called on its own and is also one branch of toDariMessage. Argument
 * errors and SmsVerificationUnavailableException are treated as already holding display text, so
 * their own message is shown unless it looks like it exposes internals. Anything unmatched gets
 * the fallback.
 */
package com.example.domain.model

object AuthErrorTranslator {
  /**
   * Checks every message in the cause chain, ignoring case, for a disabled phone or SMS provider,
   * a failed SMS send, or disabled phone login or signup.
   */
  fun isSmsUnavailableError(throwable: Throwable): Boolean {
    val raw = collectMessages(throwable).lowercase()
    return raw.contains("phone_provider_disabled") ||
      raw.contains("unsupported phone provider") ||
      raw.contains("sms_send_failed") ||
      raw.contains("sms provider") ||
      raw.contains("twilio") ||
      raw.contains("otp_disabled") ||
      raw.contains("phone logins are disabled") ||
      raw.contains("phone signups are disabled")
  }

  fun toDariMessage(
    throwable: Throwable,
    fallback: String = "خطا در احراز هویت. لطفاً دوباره تلاش کنید."
  ): String {
    // These types skip pattern matching, and only their top-level message is used. For example,
    // IllegalArgumentException("Amount too small") returns that text unchanged.
    if (throwable is IllegalArgumentException || throwable is SmsVerificationUnavailableException) {
      return sanitizeIfSafe(throwable.message, fallback)
    }
    val raw = collectMessages(throwable).lowercase()
    // The first matching branch wins, so deposit codes are checked before the generic SMS,
    // credential and network ones. A message with both "deposit_duplicate" and "timeout" gives the
    // duplicate text.
    return when {
      raw.contains("payment_method_changed") ->
        "روش پرداخت تغییر کرده است. فهرست روش‌ها را تازه کنید. اگر قبلاً پول فرستاده‌اید، دوباره پرداخت نکنید و با پشتیبانی تماس بگیرید."

      raw.contains("deposit_receipt_invalid") ->
        "پیوست رسید پذیرفته نشد. تصویر رسید و فعال بودن پیوست را بررسی کنید."

      raw.contains("deposit_retry_mismatch") ->
        "درخواستی با همین شناسه ثبت شده است. تاریخچهٔ شارژ را بررسی کنید."

      raw.contains("deposit_duplicate") ->
        "این مرجع پرداخت قبلاً ثبت شده است؛ تاریخچهٔ شارژ را بررسی کنید."

      raw.contains("deposit_currency_changed") ||
        raw.contains("currency_selection_required") ->
        "واحد پول حساب نیاز به تازه‌سازی دارد. از کیف پول دوباره وارد درخواست شارژ شوید."

      raw.contains("deposit_input_invalid") ||
        raw.contains("payment_reference_required") ->
        "مبلغ و شمارهٔ پیگیری پرداخت را بررسی کنید."

      isSmsUnavailableError(throwable) ->
        "تایید پیامکی در سرور فعال نیست. از گزینه «ثبت درخواست فعال‌سازی توسط مدیر» استفاده کنید."

      raw.contains("invalid_credentials") || raw.contains("invalid login credentials") ->
        "شماره موبایل یا رمز عبور نادرست است."

      raw.contains("phone_not_confirmed") || raw.contains("email_not_confirmed") ->
        "حساب شما هنوز تایید نشده است. کد تایید را وارد کنید یا منتظر تایید مدیر بمانید."

      raw.contains("user_already_exists") || raw.contains("already registered") ||
        raw.contains("phone_exists") ->
        "این شماره موبایل قبلاً در سیستم ثبت شده است."

      raw.contains("otp_expired") || raw.contains("token has expired") ||
        raw.contains("invalid otp") ->
        "کد تایید نادرست یا منقضی شده است."

      raw.contains("weak_password") || raw.contains("password should be at least") ->
        "رمز عبور ضعیف است. لطفاً رمز عبور قوی‌تری با حداقل ۶ کاراکتر انتخاب کنید."

      raw.contains("over_sms_send_rate_limit") || raw.contains("over_request_rate_limit") ||
        raw.contains("rate limit") || raw.contains("429") ->
        "تعداد درخواست‌ها زیاد است. لطفاً چند دقیقه بعد دوباره امتحان کنید."

      raw.contains("email_address_invalid") ->
        "نشانی ایمیل معتبر نیست."

      raw.contains("user_banned") || raw.contains("غیرفعال") ->
        "حساب کاربری شما غیرفعال شده است. با پشتیبانی تماس بگیرید."

      // Only messages are collected, not class names, so these fragments match only when the
      // message text itself contains them.
      raw.contains("unknownhost") || raw.contains("connectexception") ||
        raw.contains("timeout") || raw.contains("network") || raw.contains("unreachable") ->
        "اتصال به سرور برقرار نشد. لطفاً اینترنت خود را بررسی کنید."

      else -> fallback
    }
  }

  /**
   * Returns the fallback for a blank message or one containing a URL, a credential-like token, or
   * exception or stack-trace wording. Otherwise it returns the message unchanged.
   */
  private fun sanitizeIfSafe(message: String?, fallback: String): String {
    if (message.isNullOrBlank()) return fallback
    val lower = message.lowercase()
    val leaky = lower.contains("http://") ||
      lower.contains("https://") ||
      lower.contains("supabase.co") ||
      lower.contains("apikey") ||
      lower.contains("bearer ") ||
      lower.contains("authorization") ||
      lower.contains("sb_publishable") ||
      lower.contains("eyj") ||
      lower.contains("exception") ||
      lower.contains("stacktrace")
    return if (leaky) fallback else message
  }

  /**
   * Joins the non-blank messages of t and at most four causes, each followed by a space. The depth
   * cap also ends cyclic cause chains, and a null t gives an empty string.
   */
  private fun collectMessages(t: Throwable?): String {
    val sb = StringBuilder()
    var current: Throwable? = t
    var depth = 0
    while (current != null && depth < 5) {
      current.message?.takeIf { it.isNotBlank() }?.let { sb.append(it).append(' ') }
      current = current.cause
      depth++
    }
    return sb.toString()
  }
}
