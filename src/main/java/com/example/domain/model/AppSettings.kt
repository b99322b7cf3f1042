package com.example.domain.model

/**
 * Application-wide settings and support info
 */
data class AppSettings(
    val supportPhone: String = "+93 700 123 456",
    val supportTelegram: String = "",
    val supportEmail: String = "",
    val paymentInstructions: String = "لطفاً مبلغ مورد نظر را از طریق نمایندگی یا حساب بانکی تاییدشده ارسال کرده و رسید یا شماره پیگیری را ثبت نمایید. افزایش موجودی پس از تایید مدیر انجام می‌شود.",
    val termsText: String = "تمامی سفارشات دیجیتال به‌صورت دستی توسط تیم Acme بررسی و انجام می‌شوند. از وارد کردن شناسه (Player ID) یا شماره موبایل صحیح اطمینان حاصل کنید.",
    val privacyText: String = "اطلاعات حساب، سوابق مالی و شناسه‌های بازی شما صرفاً برای پردازش سفارشات و پشتیبانی نگهداری می‌شوند.",
    val receiptUploadEnabled: Boolean = true,
    val appVersion: String = "1.0.0"
)
