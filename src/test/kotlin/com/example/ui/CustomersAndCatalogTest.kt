/*
 * The manager's customer, registration, catalog and payment-method jobs through MainActivity
 * against the stand-in: the seeded manager signs in and unlocks with TOTP on the dashboard, then
 * blocks a fresh customer (whose sign-in is then refused), credits one (balance and ledger row),
 * approves a guest application (the applicant signs in with its own password), saves a product that
 * the customer's catalog shows, uploads a product's JPEG artwork (a PNG is refused), adds a payment
 * method that the customer's add-balance screen offers, and picks a file that is not an image, which
 * the payment-method form refuses with its message.
 */
package com.example.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.example.MainActivity
import com.example.PngProvider
import com.example.StandInSupport
import com.example.StandInSupport.key
import com.example.data.remote.JahanApi
import com.example.data.remote.JahanRemoteDataSource
import com.example.data.remote.catalogArtworkUrl
import com.example.ui.screens.guestRequest
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver

@RunWith(RobolectricTestRunner::class)
class CustomersAndCatalogTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    init {
        StandInSupport.await()
    }

    @After
    fun close() {
        scenario?.close()
    }

    // Signed out, the app starts; the manager signs in, unlocks on the dashboard and opens a screen.
    private fun manager(screen: String) {
        launch()
        compose.signIn(StandInSupport.MANAGER_EMAIL, StandInSupport.MANAGER_PASSWORD)
        compose.waitForTag("assistance_totp")
        compose.onNodeWithTag("assistance_totp").performTextInput(StandInSupport.totp(StandInSupport.MANAGER_TOTP_SECRET))
        compose.onNodeWithText("تأیید ورود").performClick()
        // The dashboard's buttons stand under the unlock dialog before the unlock is through.
        compose.awaitManagerDashboard()
        compose.onAllNodes(hasText(screen)).onFirst().performScrollTo().performClick()
    }

    private fun launch() {
        scenario?.close()
        runBlocking { StandInSupport.signOut() }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    private fun openCustomer(phone: String) {
        manager("مشتریان")
        shows(phone).performClick()
    }

    // Waits until a lazy list has the text (lists fill as data arrives; the row may be far down) and scrolls to it.
    private fun shows(text: String) = compose.run {
        waitUntil(60_000) { runCatching { scrollTo(text) }.isSuccess }
        onNodeWithText(text)
    }

    private fun field(label: String, text: String) {
        shows(label)
        compose.onNode(hasText(label) and hasSetTextAction()).performScrollTo().performTextReplacement(text)
    }

    // Answers the app's next system-picker request with a file of these bytes.
    private fun pick(bytes: ByteArray, authority: String = "catalog-art.test") {
        val picked = Uri.parse("content://$authority/${key()}")
        scenario!!.onActivity { activity ->
            shadowOf(activity.contentResolver).registerInputStream(picked, bytes.inputStream())
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        }
    }

    // A new product in the catalog editor, in the PUBG service, with its title and its three prices.
    private fun newProduct(title: String) {
        manager("فروشگاه و بسته‌ها")
        compose.onNodeWithText("افزودن مورد تازه").performClick()
        field("عنوان", title)
        field("شناسهٔ سرویس", "game_pubg")
        listOf("قیمت افغانی" to "15", "قیمت دالر" to "0.20", "قیمت تومان" to "12000").forEach { (label, price) -> field(label, price) }
    }

    // The stand-in's row of the saved product; idling lets the save that waits on the main thread go out.
    private fun savedProduct(title: String): JSONObject {
        var row: JSONObject? = null
        compose.waitUntil(60_000) {
            compose.waitForIdle()
            row = runBlocking { JSONArray(JahanApi.select("catalog_products", mapOf("title" to title)).data) }.optJSONObject(0)
            row != null
        }
        return row!!
    }

    @Test
    fun blockingACustomerStopsItsSignIn() {
        val (_, phone) = runBlocking { StandInSupport.newCustomer() }
        openCustomer(phone)
        compose.onNodeWithText("مسدود کردن حساب").performScrollTo().performClick()
        compose.waitForText("رفع مسدودی حساب")
        runBlocking { StandInSupport.refused { JahanRemoteDataSource().signInWithPhone(phone, StandInSupport.NEW_PASSWORD) } }
    }

    @Test
    fun aCreditRaisesTheBalanceAndWritesALedgerRow() {
        val (uid, phone) = runBlocking { StandInSupport.newCustomer(balance = 100) }
        openCustomer(phone)
        field("مبلغ (افغانی)", "250")
        field("شماره مرجع", "CR-$phone")
        compose.onNodeWithText("ثبت تعدیل موجودی").performScrollTo().performClick()
        compose.onNodeWithText("تأیید").performClick()
        compose.waitForText("فعال • 350 افغانی")
        val row = runBlocking { JSONArray(JahanApi.select("ledger_transactions", mapOf("user_id" to uid, "reference_id" to "CR-$phone")).data) }
            .getJSONObject(0)
        assertEquals(250L to "credit", row.getLong("amount_minor") to row.getString("direction"))
    }

    @Test
    fun anApprovedApplicationLetsTheApplicantSignIn() {
        val phone = StandInSupport.newPhone()
        runBlocking {
            guestRequest("auth/register", JSONObject(mapOf("name" to "متقاضی آزمایشی", "phone" to phone, "nationalId" to "1402-55",
                "province" to "هرات", "password" to "Applicant#2024", "confirmation" to "Applicant#2024")))
        }
        manager("مشتریان")
        compose.onNodeWithText("درخواست‌های ایجاد و بازیابی حساب").performClick()
        compose.onNodeWithText("بارگذاری / بروزرسانی").performClick()
        compose.waitForText(phone, substring = true)
        compose.scrollTo("متقاضی آزمایشی · $phone").performClick()
        compose.waitForText("1402-55", substring = true)
        compose.onNode(hasText("شماره موبایل تأییدشده") and hasSetTextAction()).performTextInput(phone)
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("تأیید").performClick()
        compose.waitForText("تصمیم ثبت شد.")
        runBlocking { JahanRemoteDataSource().signInWithPhone(phone, "Applicant#2024") }
    }


    @Test
    fun aProductSavedByTheManagerShowsInTheCustomersCatalog() {
        val title = "بسته آزمایشی ${key().take(8)}"
        newProduct(title)
        compose.scrollTo("ذخیره تغییرات").performClick()
        savedProduct(title)
        launch()
        compose.signIn(StandInSupport.CUSTOMER_PHONE, StandInSupport.CUSTOMER_PASSWORD)
        compose.waitForTag("balance_amount_text")
        compose.onAllNodes(hasText("PUBG Mobile")).onFirst().performScrollTo().performClick()
        shows(title)
    }

    @Test
    fun productArtworkIsUploadedAndAPngRefused() {
        val title = "بسته با تصویر ${key().take(8)}"
        val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte()) + key().toByteArray()
        newProduct(title)
        compose.scrollTo("بارگذاری تصویر").performClick()
        pick(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))
        compose.waitForText("فقط تصویر JPEG", substring = true)
        compose.scrollTo("بارگذاری تصویر").performClick()
        pick(jpeg)
        compose.waitForText("np_media_", substring = true)
        compose.scrollTo("ذخیره تغییرات").performClick()
        assertArrayEquals(jpeg, URL(catalogArtworkUrl(savedProduct(title).getString("image_key"))).readBytes())
    }

    @Test
    fun aPaymentMethodAddedShowsInTheCustomersAddBalance() {
        val (_, phone) = runBlocking { StandInSupport.newCustomer(currency = "TOMAN") }
        val id = key().take(8)
        val name = "حساب آزمایشی $id"
        manager("روش‌های پرداخت")
        compose.onNodeWithText("افزودن روش پرداخت").performClick()
        field("نام روش", name)
        field("شماره حساب", "IR-$id")
        field("صاحب حساب", "صاحب آزمایشی")
        field("ترتیب", "9000")
        compose.onNodeWithText("TOMAN").performScrollTo().performClick()
        compose.onNodeWithText("ذخیره").performClick()
        shows("صاحب آزمایشی • IR-$id")
        launch()
        compose.signIn(phone, StandInSupport.NEW_PASSWORD)
        compose.waitForTag("balance_add_button")
        compose.onNodeWithTag("balance_add_button").performClick()
        compose.waitForText(name)
    }

    // Native graphics, so BitmapFactory reads the bytes as a device would.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun aFileThatIsNotAnImageIsRefused() {
        ShadowContentResolver.registerProviderInternal("payment-images.test", PngProvider())
        manager("روش‌های پرداخت")
        compose.onNodeWithText("افزودن روش پرداخت").performClick()
        compose.onNodeWithText("انتخاب تصویر").performScrollTo().performClick()
        pick("not an image".toByteArray(), "payment-images.test")
        compose.waitForText("فایل انتخاب‌شده تصویر معتبر نیست", substring = true)
    }
}
