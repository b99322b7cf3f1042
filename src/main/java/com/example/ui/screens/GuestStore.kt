/*
 * The guest store served by store.example: the storefront (services, banners, products, currency
 * switch and service filter; buying asks to sign in) and the customer application form that posts
 * auth/register. The manager parts that work on those applications and on customer records live
 * here too: registration review, direct customer creation and legacy phone recovery, each joined to
 * its server call (InspectRegistration.kt, CreateDirectCustomer.kt, RecoverLegacyPhone.kt). Each
 * section below keeps its own note on what it draws.
 */
package com.example.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.remote.JahanApi
import com.example.domain.model.Banner
import com.example.domain.model.Currency
import com.example.domain.model.formatCurrencyAmount
import com.example.ui.components.AppHeader
import com.example.ui.components.BannerCarousel
import com.example.ui.components.BottomNavTab
import com.example.ui.components.BottomNavigation
import com.example.ui.components.ReferencePanel
import com.example.ui.theme.ArianaColors
import io.ktor.http.HttpMethod
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONArray
import org.json.JSONObject

/*
 * Sends requests to the store API over HTTPS off the main thread and picks drawables for catalog
 * entries by keyword. guestRequest returns the response body as text and throws on any non-2xx
 * status. ShopPick and TrackRow are plain string holders.
 */
internal suspend fun guestRequest(path: String, payload: JSONObject? = null): String = withContext(Dispatchers.IO) {
    val c = URL("https://store.example/api/$path").openConnection() as HttpsURLConnection
    try {
        c.apply {
            // Redirects are not followed, so a 3xx reply fails the status check below.
            instanceFollowRedirects = false
            connectTimeout = 8000
            readTimeout = 12000
            // A non-null payload makes this a JSON POST; otherwise the default GET is sent.
            payload?.let {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                outputStream.use { o -> o.write(it.toString().toByteArray()) }
            }
        }
        val code = c.responseCode
        // error throws IllegalStateException, and the finally block still disconnects.
        if (code !in 200..299) error("Check failed.")
        c.inputStream.bufferedReader().readText()
    } finally {
        c.disconnect()
    }
}

// Picks a drawable for a catalog entry by keywords in its image key, service id and id.
private fun shopArt(r: JSONObject): Int {
    // Branch order decides ties: the key "pubg free" gets the pubg art, since that test runs
    // first.
    val key = (r.optString("image_key") + " " + r.optString("service_id") + " " + r.optString("id")).lowercase()
    return when {
        "pubg" in key -> R.drawable.ref_gamepubg
        "free" in key -> R.drawable.ref_gamefree
        "duty" in key || "cod" in key -> R.drawable.ref_gamecod
        "internet" in key -> R.drawable.ref_wifi
        "social" in key -> R.drawable.ref_social
        "recharge" in key -> R.drawable.ref_charge
        else -> R.drawable.ref_tools
    }
}

data class ShopPick(val item: String, val name: String, val price: String, val desc: String)

data class TrackRow(val num: String, val state: String, val note: String, val date: String, val price: String)

/*
 * Draws a record's header as a full-width column padded by 12dp, with the artwork chosen by
 * shopArt(r) above the record's title.
 */
@Composable
private fun ColumnScope.GuestShopTitle(r: JSONObject) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth().padding(12.dp)
    ) {
        // Fit scaling keeps the artwork's proportions inside a full-width, 64dp-high strip; the
        // null content description means screen readers skip the image.
        Image(painterResource(shopArt(r)), null, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxWidth().height(64.dp))
        // getString throws if the record has no title, so every record passed here must carry one.
        Text(r.getString("title"))
    }
}

/*
 * Loads the storefront as a JSON array string through load, which defaults to
 * guestRequest("storefront"), and keeps the parsed objects in rows. Each recomposition rebuilds
 * the services, products and banners lists from rows. It hands them and the shared state holders
 * to storefrontContent inside a Scaffold with a bottom bar. Actions that need an account go
 * through login with a reason string.
 */
// Guest storefront: loads the catalogue rows and splits them into services,
// products (optionally limited to the selected service) and banners.
@Composable
fun GuestStore(load: suspend () -> String = { guestRequest("storefront") }, login: (String?) -> Unit) {
    // The customer application form replaces the storefront until its back button is pressed.
    val applying = remember { mutableStateOf(false) }
    if (applying.value) {
        CustomerApplication(back = { applying.value = false })
        return
    }
    var rows by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    // Null means no service filter, so every product row is shown.
    val selectedService = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(true) }
    val failed = remember { mutableStateOf(false) }
    val selectedIndex = remember { mutableIntStateOf(0) }
    val currency = remember { mutableStateOf(Currency.AFN) }
    val showDialog = remember { mutableStateOf(false) }
    // Reloads the rows whenever the index changes; a failed load sets the failed flag.
    LaunchedEffect(selectedIndex.intValue) {
        // Clearing failed first means a later successful load hides an earlier error. Changing the
        // key cancels any load still running.
        busy.value = true; failed.value = false
        try {
            // Input that is not a JSON array throws here, and rows keeps its previous contents.
            val a = JSONArray(load())
            // A single element that is not an object makes getJSONObject throw, which fails the
            // whole load.
            rows = List(a.length()) { a.getJSONObject(it) }
        } catch (e: Exception) {
            failed.value = true
        } finally {
            busy.value = false
        }
    }
    // optString gives an empty string for a missing kind, so such rows fall into none of the three
    // lists.
    val services = rows.filter { it.optString("kind") == "service" }
    // With selectedService "s1", a product with service_id "s1" is kept and one with "s2" is
    // dropped.
    val products = rows.filter { it.optString("kind") == "product" && (selectedService.value == null || it.optString("service_id") == selectedService.value) }
    val banners = rows.filter { it.optString("kind") == "banner" }
    Scaffold(
        modifier = Modifier.safeDrawingPadding(),
        bottomBar = {
            BottomNavigation(
                BottomNavTab.HOME,
                {
                    onTabSelected(login, selectedService, it)
                },
            )
        },
        containerColor = ArianaColors.Background,
    ) { inner ->
        storefrontContent(login, services, banners, products, showDialog, busy, failed, selectedIndex, selectedService, currency, inner)
    }
    // Confirming closes the dialog before login("purchase") runs; the application button opens
    // the customer application form.
    if (showDialog.value) AlertDialog(
        onDismissRequest = { showDialog.value = false },
        confirmButton = { TextButton(onClick = { showDialog.value = false; login("purchase") }) { Text("ورود") } },
        dismissButton = {
            Row {
                TextButton(onClick = { showDialog.value = false; applying.value = true }) { Text("درخواست ثبت‌نام") }
                CloseButton(showDialog)
            }
        },
        title = { Text("ورود لازم است") },
        text = { Text("برای استفاده از این بخش باید ثبت‌نام کرده باشید یا حساب داشته باشید.") },
    )
}

/*
 * Builds the guest store screen's scrollable body and handles bottom-nav taps. The caller owns the
 * filter state holders and passes them down by reference, so a write made here, such as clearing
 * the category, causes Compose to recompose the readers of that state.
 */
// Home clears the selected category; every other tab goes through the navigation callback.
private fun onTabSelected(
    onNavigateToLogin: (String?) -> Unit,
    selectedCategory: MutableState<String?>,
    tab: BottomNavTab,
) {
    if (tab == BottomNavTab.HOME) {
        // Only the state changes here, with no navigation.
        selectedCategory.value = null
    } else {
        // The tab itself is not forwarded, so every non-Home tab produces the same callback with a
        // null argument.
        onNavigateToLogin(null)
    }
}

/**
 * Fills the available space inset by the caller's paddingValues, adds 16dp horizontal and 8dp
 * vertical content padding, and leaves 12dp between items.
 */
@Composable
private fun storefrontContent(
    onNavigateToLogin: (String?) -> Unit,
    services: List<JSONObject>,
    banners: List<JSONObject>,
    products: List<JSONObject>,
    showDialog: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    failed: MutableState<Boolean>,
    selectedIndex: MutableIntState,
    selectedCategory: MutableState<String?>,
    currency: MutableState<Currency>,
    paddingValues: PaddingValues,
) {
    LazyColumn(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(paddingValues),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Every state holder is forwarded unchanged, so the items read and write the same state
        // objects as this screen.
        guestStoreContent(
            serviceRows = services,
            banners = banners,
            productRows = products,
            requestLogin = onNavigateToLogin,
            showEnterDialog = showDialog,
            isLoading = busy,
            hasLoadError = failed,
            retryCounter = selectedIndex,
            selectedGroup = selectedCategory,
            currencyKey = currency,
        )
    }
}

/*
 * Builds the guest store screen as items in a lazy list, driven by state objects the caller owns.
 * Header, status notices and the currency switch always appear. A null group selection shows the
 * reference panel, the service tiles and banners. A non-null selection shows that service's title
 * instead, and the products below are limited to it.
 * Taps only write the shared states (selection, currency, retry counter, dialog flag), and the
 * list is rebuilt from them.
 */
// Fills the guest store's lazy list: header, loading and error notices, the reference panel,
// service tiles (serviceRows) and banners (or the selected service's title), the currency switch and
// the product cards (productRows).
private fun LazyListScope.guestStoreContent(serviceRows: List<JSONObject>, banners: List<JSONObject>, productRows: List<JSONObject>, requestLogin: (String?) -> Unit, showEnterDialog: MutableState<Boolean>, isLoading: MutableState<Boolean>, hasLoadError: MutableState<Boolean>, retryCounter: MutableIntState, selectedGroup: MutableState<String?>, currencyKey: MutableState<Currency>) {
    // Only the continue action opens the enter dialog, by setting showEnterDialog. The other
    // header actions all call requestLogin with null.
    item { AppHeader(showBrand = true, onReportClick = { requestLogin(null) }, onNotificationsClick = { requestLogin(null) }, onProfileClick = { showEnterDialog.value = true }, onMenuClick = { requestLogin(null) }) }
    // Loading and error are checked independently, so the spinner and the error notice can show
    // together.
    if (isLoading.value) {
        item { CircularProgressIndicator() }
    }
    if (hasLoadError.value) {
        item {
            Column {
                Text("دریافت فروشگاه ممکن نشد.")
                // The retry button only increments retryCounter. Whatever observes that state does the
                // reloading.
                TextButton(onClick = { retryCounter.intValue++ }) { Text("تلاش مجدد") }
            }
        }
    }
    // A null selectedGroup means the overview. Any non-null value swaps the whole middle section
    // for the detail view.
    if (selectedGroup.value == null) {
        item {
            ReferencePanel {
                Text("گزارش مالی", style = MaterialTheme.typography.titleMedium)
                Card(
                    modifier = Modifier.fillMaxWidth().clickable { requestLogin(null) },
                    shape = RoundedCornerShape(15.dp),
                    colors = CardDefaults.cardColors(containerColor = ArianaColors.PrimaryBlue),
                ) { Text("همین الان سفارشات منتظر پرداخت را بررسی کنید", modifier = Modifier.padding(14.dp), color = Color.White) }
            }
        }
        item { Spacer(modifier = Modifier.height(12.dp)) }
        // Groups games three per row, so seven games give rows of 3, 3 and 1. The last row may be
        // shorter.
        val rows = serviceRows.chunked(3)
        items(rows) { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Every card and spacer has weight 1f, so a row of one card gets two spacers and
                // the card takes a third of the width. Tapping a tile selects its service id.
                row.forEach { item ->
                    Card(
                        modifier = Modifier.weight(1f).clickable { selectedGroup.value = item.getString("id") },
                        colors = CardDefaults.cardColors(containerColor = ArianaColors.Surface)
                    ) {
                        GuestShopTitle(item)
                    }
                }
                // Pad short rows so every row keeps three equal columns
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        // Each banner's id and title are read with getString, which throws if the key is missing.
        // Other fields fall back to an empty string or 0.
        if (banners.isNotEmpty()) item {
            BannerCarousel(
                banners = banners.map { Banner(it.getString("id"), it.getString("title"), it.optString("description"), "", it.optString("image_key"), it.optString("service_id"), it.optInt("sort_order"), true) },
                onBannerClick = { selectedGroup.value = it.targetGameId },
            )
        }
    } else {
        // The title row gets the MutableState itself rather than its value, so its back button can
        // clear the selection.
        item { SelectedTitle(serviceRows, selectedGroup) }
    }
    item {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // One button per Currency entry, in declaration order. The active one carries a check
            // mark.
            Currency.entries.forEach { value ->
                TextButton(onClick = { selectCurrency(value, currencyKey) }) {
                    CurrencyLabel(value, currencyKey)
                }
            }
        }
    }
    // The empty-services notice shows only once loading has finished without an error.
    if (!isLoading.value && !hasLoadError.value && productRows.isEmpty()) {
        item { Text("محصولی در این بخش موجود نیست.", style = MaterialTheme.typography.bodyMedium, color = ArianaColors.TextSecondary, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(top = 10.dp)) }
    }
    // Every product card reads the current currency, so switching currency redraws these cards
    // with it.
    items(productRows) { item ->
        // Price field matching the selected currency
        val priceKey = when (currencyKey.value) {
            Currency.USD -> "price_usd_minor"
            Currency.TOMAN -> "price_toman"
            Currency.AFN -> "price_afn"
        }
        val amount = item.optLong(priceKey)
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = ArianaColors.Surface)
        ) {
            Column(Modifier.padding(14.dp)) {
                // getString throws JSONException when "title" is absent, so every
                // item must carry one.
                Text(
                    item.getString("title")
                )
                // optString does not throw on a missing key, so the description is
                // optional.
                Text(
                    item.optString("description")
                )
                // A zero or negative amount shows the fixed notice instead, with
                // no button.
                if (amount > 0) {
                    Text(
                        formatCurrencyAmount(
                            amount,
                            currencyKey.value
                        )
                    )
                    // Buying asks to sign in: target_url is read only on click and passed to the
                    // login callback.
                    Button(
                        { requestLogin(item.getString("target_url")) }
                    ) { Text("ورود و خرید") }
                } else Text(
                    "قیمت این ارز هنوز تأیید نشده است."
                )
            }
        }
    }
}


/**
 * Shows a button that resets the selection, then a heading taken from the JSONObject in list whose
 * "id" string equals the selected value.
 */
@Composable
private fun LazyItemScope.SelectedTitle(list: List<JSONObject>, state: MutableState<String?>) {
    Column {
        // Clears the current selection.
        TextButton({ state.value = null }) { Text("بازگشت") }
        // If nothing matches, the heading falls back to the fixed text. That includes an empty list,
        // or a null selection, since optString gives a string and never equals null. A matched object
        // without "title" gives an empty heading.
        Text(list.firstOrNull { it.optString("id") == state.value }?.optString("title") ?: "بسته‌ها", style = MaterialTheme.typography.titleLarge)
    }
}

/**
 * Replacing the value makes every composable that reads state recompose.
 */
private fun selectCurrency(currency: Currency, state: MutableState<Currency>) {
    state.value = currency
}

@Composable
private fun RowScope.CurrencyLabel(currency: Currency, state: MutableState<Currency>) {
    // The currency equal to state.value gets a check-mark prefix; every other currency shows only
    // its code.
    Text(if (currency == state.value) "✓ ${currency.code}" else currency.code)
}

@Composable
fun CurrencyButton(state: MutableState<Boolean>, function: (Any?) -> Unit) {
    // The flag is cleared before the callback runs, and the callback always receives null.
    TextButton({
        state.value = false
        function.invoke(null)
    }) { Text("انصراف") }
}

@Composable
fun CloseButton(state: MutableState<Boolean>) {
    // Unlike CurrencyButton, this only clears the flag and runs no callback.
    TextButton({ state.value = false }) { Text("بستن") }
}

@Composable
fun CustomerApplication(back: () -> Unit) {
    // فیلدهای فرم ثبت‌نام مشتری.
    val list = listOf("نام و تخلص", "شماره موبایل", "شماره تذکره", "ولایت (اختیاری)", "رمز عبور", "تأیید رمز عبور")
    // Holds one entry per label in list, at the same index, in a snapshot list so each edit
    // recomposes its field.
    val fieldValues = remember { mutableStateListOf("", "", "", "", "", "") }
    val coroutineScope = rememberCoroutineScope()
    // This flag, applicationNotice, fieldValues and the coroutine scope are all handed to submitButtons at the end
    // of the column.
    val state = remember { mutableStateOf(false) }
    val applicationNotice = remember { mutableStateOf("") }

    LazyColumn(Modifier.fillMaxSize().safeDrawingPadding(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { Text("ثبت‌نام مشتری", style = MaterialTheme.typography.headlineLarge) }
        // The count 6 must match the sizes of list and fieldValues; a larger count would index past
        // both.
        items(6) { i ->
            // The last two fields hold the password and its confirmation.
            OutlinedTextField(
                fieldValues[i],
                { fieldValues[i] = it },
                Modifier.fillMaxWidth(),
                label = { Text(list[i]) },
                visualTransformation = if (i >= 4) PasswordVisualTransformation() else VisualTransformation.None,
                singleLine = true
            )
        }
        // submitButtons adds its own item at the end of the list.
        submitButtons(coroutineScope, back, applicationNotice, state, fieldValues)
    }
}

private fun isBusy(state: MutableState<Boolean>) = state.value

fun setBusy(state: MutableState<Boolean>, b: Boolean) {
    state.value = b
}

private fun passwordError(state: MutableState<String>) = state.value

/*
 * Adds a registration submit section to a lazy list; a click compares the password pair in the
 * shared form list and then either writes a mismatch message into the error state or marks loading
 * busy and launches the submission coroutine in the given scope.
 */
fun LazyListScope.submitButtons(
    scope: CoroutineScope,
    onCancel: () -> Unit,
    errorState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    formState: SnapshotStateList<String>
) {
    item {
        Column {
            Text("رمز عبور حداقل ۱۲ نویسه باشد.")
            Text(passwordError(errorState))

            // The button stays disabled while isBusy reports the loading state as busy, which blocks
            // repeat submissions.
            Button(
                onClick = { onSubmitClick(formState, scope, errorState, loadingState) },
                enabled = !isBusy(loadingState)
            ) {
                Text("ارسال درخواست ثبت‌نام")
            }

            TextButton(onClick = onCancel) {
                Text("بازگشت")
            }
        }
    }
}

// Entries 4 and 5 of the form hold the password and its confirmation.
private fun onSubmitClick(
    formState: SnapshotStateList<String>,
    scope: CoroutineScope,
    errorState: MutableState<String>,
    loadingState: MutableState<Boolean>
) {
    // The list needs at least six entries, or this index access throws.
    if (formState[4] != formState[5]) {
        setPasswordError(errorState, "رمزها یکسان نیستند.")
    } else {
        // Busy is set before launching, so the button disables at once.
        setBusy(loadingState, true)
        scope.launch { submitCustomerRegistration(formState, errorState, loadingState) }
    }
}


// Registration review screen: a list of pending registrations and a dialog
// for approving or rejecting the selected one.
@Composable
fun RegistrationReview() {
    DirectCustomerCreation()
    // The scope is tied to this composition and is handed to every helper below, so their
    // coroutines are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Holds the fetched registrations as raw JSONObjects; it starts empty, so no rows appear until
    // loadRegistrations fills it.
    val reviews = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val status = remember { mutableStateOf("") }
    // Any non-null value shows the dialog below; null hides it.
    val selected = remember { mutableStateOf<JSONObject?>(null) }
    // The national id number that the inspect call returns.
    val note = remember { mutableStateOf("") }
    // Together with editedChecked (identity and phone checked), the verified phone typed here is
    // passed into both the confirm and the reject helpers.
    val editedText = remember { mutableStateOf("") }
    val editedChecked = remember { mutableStateOf(false) }

    Column {
        // The helper gets the state holders themselves, so it can replace the list and status
        // text whenever it finishes.
        TextButton(onClick = { loadRegistrations(scope, reviews, status) }) {
            Text("بارگذاری / بروزرسانی")
        }
        Text(status.value)
        // Tapping a row inspects the registration, which fills the note and clears both form
        // fields before it selects the row and so opens the dialog.
        reviews.value.forEach { review ->
            TextButton(onClick = { launchRegistrationReviewAction(scope, review, editedChecked, editedText, selected, note, status) }) {
                // getString throws JSONException when a key is absent, so every loaded object must
                // carry both name and phone.
                Text("${review.getString("name")} · ${review.getString("phone")}")
            }
        }
    }

    selected.value?.let { item ->
        AlertDialog(
            onDismissRequest = { selected.value = null; note.value = "" },
            confirmButton = { registrationReviewButton(scope, item, editedChecked, editedText, selected, note, status, reviews) },
            dismissButton = {
                TextButton(onClick = { reviewRegistration(scope, item, editedChecked, editedText, selected, note, status, reviews, "reject") }) {
                    Text("رد ثبت‌نام")
                }
            },
            title = { Text(item.getString("name")) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // note is read-only here; only the inspect call fills it.
                    Text("شماره تذکره: ${note.value}")
                    // Approval is enabled only when this phone equals the registration's phone.
                    OutlinedTextField(value = editedText.value, onValueChange = { editedText.value = it }, label = { Text("شماره موبایل تأییدشده") })
                    Row(verticalAlignment = Alignment.Top) {
                        Checkbox(checked = editedChecked.value, onCheckedChange = { editedChecked.value = it })
                        Text("هویت و مالکیت شماره را بررسی کردم.")
                    }
                }
            }
        )
    }
}

/*
 * Manager screen helpers that load pending registrations from the server and send review decisions
 * for them. All state lives in Compose MutableState holders passed in by the caller, and each
 * network call runs in a coroutine launched on the given scope. A decision is posted with the
 * current verified flag and phone text. On success the list is fetched again so it shows the
 * change.
 */
/**
 * These getters, and setVerified below, only read or write a holder's value, so callers can pass
 * the holders themselves instead of snapshots.
 */
private fun requestsOf(state: MutableState<List<JSONObject>>): List<JSONObject> = state.value

private fun infoOf(state: MutableState<String>): String = state.value

private fun selectedOf(state: MutableState<JSONObject?>): JSONObject? = state.value

private fun docOf(state: MutableState<String>): String = state.value

private fun phoneOf(state: MutableState<String>): String = state.value

private fun verifiedOf(state: MutableState<Boolean>): Boolean = state.value

fun setVerified(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun loadRegistrations(scope: CoroutineScope, requests: MutableState<List<JSONObject>>, info: MutableState<String>) {
    scope.launch {
        // A network error and a JSONArray parse error both end in onFailure, which sets the same
        // load-failure message.
        runCatching {
            val data = JahanApi.request(HttpMethod.Get, "/api/manager/registrations").data
            JSONArray(data)
        }.onSuccess {
            // The list is rebuilt in array order, and an empty array gives an empty list.
            setRequests(requests, List(it.length()) { index -> it.getJSONObject(index) })
        }.onFailure { setInfo(info, "دریافت درخواست‌ها ممکن نشد.") }
    }
}

/**
 * Only launches inspectRegistration on the scope and passes the holders through unchanged.
 */
private fun launchRegistrationReviewAction(
    scope: CoroutineScope,
    registration: JSONObject,
    verified: MutableState<Boolean>,
    phone: MutableState<String>,
    selected: MutableState<JSONObject?>,
    doc: MutableState<String>,
    info: MutableState<String>,
) {
    scope.launch {
        inspectRegistration(registration, doc, phone, verified, selected, info)
    }
}

private fun reviewRegistration(
    scope: CoroutineScope,
    registration: JSONObject,
    verified: MutableState<Boolean>,
    phone: MutableState<String>,
    selected: MutableState<JSONObject?>,
    doc: MutableState<String>,
    info: MutableState<String>,
    requests: MutableState<List<JSONObject>>,
    action: String,
) {
    scope.launch {
        // A registration without an "id" makes getString throw inside runCatching, so it ends as a
        // failed decision.
        runCatching {
            JahanApi.request(HttpMethod.Post, "/api/manager/registrations/${registration.getString("id")}", buildJsonObject {
                put("action", action)
                // phoneVerified and identityVerified both take the one verified flag, and
                // verifiedPhone is the typed phone text at send time.
                put("phoneVerified", verifiedOf(verified))
                put("identityVerified", verifiedOf(verified))
                put("verifiedPhone", phoneOf(phone))
            })
        }.onSuccess {
            setSelected(selected, null)
            setDoc(doc, "")
            setInfo(info, "تصمیم ثبت شد.")
            // The list is fetched again after a decision so the reviewed entry reflects its new
            // status.
            loadRegistrations(scope, requests, info)
        }.onFailure {
            setInfo(info, "تصمیم ثبت نشد.")
            // The selection and document text are also cleared on failure, so the reviewer must
            // pick the registration again.
            setSelected(selected, null)
            setDoc(doc, "")
        }
    }
}

/**
 * The button sends the "approve" action through reviewRegistration.
 */
@Composable
private fun registrationReviewButton(
    scope: CoroutineScope,
    registration: JSONObject,
    verified: MutableState<Boolean>,
    phone: MutableState<String>,
    selected: MutableState<JSONObject?>,
    doc: MutableState<String>,
    info: MutableState<String>,
    requests: MutableState<List<JSONObject>>,
) {
    // Approval is only possible once the verified phone matches the registration's phone.
    TextButton(
        onClick = { reviewRegistration(scope, registration, verified, phone, selected, doc, info, requests, "approve") },
        enabled = verifiedOf(verified) && phoneOf(phone) == registration.getString("phone"),
    ) { Text("تأیید") }
}

/*
 * Provides two Compose pieces for customer records. LegacyPhoneRecoveryContent holds no state: the
 * caller owns the phone text, the check flag and the status, and updates them through the
 * callbacks. DirectCustomerCreation is self-contained. A button opens a dialog whose form values
 * live in remembered holders. The form, the submit button (createDirectCustomer through
 * /api/manager/customers/create) and the cancel button are the direct customer creation parts
 * below.
 */
// Scrollable body of LegacyPhoneRecovery: phone field, ownership check and status line.
@Composable
private fun LegacyPhoneRecoveryContent(
    notesOk: Boolean,
    manualPhone: String,
    status: String,
    onNotesOk: (Boolean) -> Unit,
    onManualPhone: (String) -> Unit
) {
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState())
    ) {
        // The field shows only what the caller passes back, so onManualPhone must store the new
        // text or typing has no visible effect.
        OutlinedTextField(manualPhone, onManualPhone, label = { Text("شماره تلفن رکورد ثبت‌شده") })
        Row {
            // The checked state comes from notesOk, so it only changes when the caller applies the
            // value sent to onNotesOk.
            Checkbox(checked = notesOk, onCheckedChange = onNotesOk)
            Text("هویت این مشتری و مالکیت شماره را بررسی کردم.")
        }
        Text(status)
    }
}
@Composable
private fun DirectCustomerCreation() {
    // open decides whether the dialog is shown, and scope runs the create call outside of
    // composition.
    val open = remember { mutableStateOf(false) }; val scope = rememberCoroutineScope()
    TextButton(onClick = { open.value = true }) { Text("ایجاد حساب مشتری") }
    // Because of this early return, the form state below is only composed while the dialog is
    // open.
    if (!open.value) return
    val name = remember { mutableStateOf("") }; val phone = remember { mutableStateOf("") }; val nationalId = remember { mutableStateOf("") }; val currency = remember { mutableStateOf(Currency.AFN.code) }
    val checked = remember { mutableStateOf(false) }; val busy = remember { mutableStateOf(false) }; val code = remember { mutableStateOf("") }; val status = remember { mutableStateOf("") }
    // Dismissing is ignored while a submission is running.
    AlertDialog(
        onDismissRequest = { if (!busy.value) open.value = false },
        confirmButton = { directCustomerCreationSubmitButton(scope, checked, busy, code, name, phone, nationalId, currency, status) },
        dismissButton = { directCustomerCreationCancelButton(busy, open) },
        title = { Text("ایجاد حساب مشتری") },
        text = { directCustomerCreation(code, name, checked, phone, nationalId, currency, status) },
    )
}

/*
 * Builds the direct customer creation screen from state that the caller owns and passes in as
 * MutableState holders. Every read and write goes through small accessors that only wrap `.value`,
 * so writing to any holder recomposes the parts that read it. Until the created-code state becomes
 * non-empty, the screen shows three text fields, one button per currency, a confirmation checkbox
 * and a status line. Any edit or currency change clears the checkbox flag, so the confirmation
 * always follows the latest input. After that, only the code is shown, in selectable text.
 */
// The direct customer creation form: name, phone and national id fields, one button per currency,
// the confirmation checkbox and the status line, then the created code.
@Composable
internal fun directCustomerCreation(
    createdCodeState: MutableState<String>,
    firstFieldState: MutableState<String>,
    flagState: MutableState<Boolean>,
    secondFieldState: MutableState<String>,
    thirdFieldState: MutableState<String>,
    currencyState: MutableState<String>,
    statusState: MutableState<String>
)
{
    // The scroll modifier lets the whole form scroll when the fields and the currency row are
    // taller than the screen.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Input form, shown until an account code has been created
        if(getCreatedCode(createdCodeState).isEmpty()){
            // The remembered lambda stays the same across recompositions. It stores the typed
            // value and clears the confirmation flag, so the operator must tick the checkbox again
            // after changing this field.
            OutlinedTextField(value = getFirstField(firstFieldState), onValueChange = remember { { value: String -> setFirstField(firstFieldState, value); setChecked(flagState, false) } }, label = firstFieldLabel())
            OutlinedTextField(value = getSecondField(secondFieldState), onValueChange = remember { { value: String -> setSecondField(secondFieldState, value); setChecked(flagState, false) } }, label = secondFieldLabel())
            OutlinedTextField(value = getThirdField(thirdFieldState), onValueChange = remember { { value: String -> setThirdField(thirdFieldState, value); setChecked(flagState, false) } }, label = thirdFieldLabel())
            // Currency Selection
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // There is one button per Currency entry, in declaration order. A click stores
                // that currency's code in currencyState and clears the flag. Keying remember by
                // the ordinal gives each button its own cached lambda.
                Currency.values().forEach { currency ->
                    TextButton(onClick = remember(currency.ordinal) { { setSelectedCurrency(currencyState, currency.code); setChecked(flagState, false) } }) {
                        currencyButtonLabel(currency, currencyState)
                    }
                }
            }

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                val isChecked = isChecked(flagState)
                // The checkbox is the only control here that can set the flag to true. It writes
                // whatever value the checkbox reports.
                Checkbox(checked = isChecked, onCheckedChange = remember { { value: Boolean -> setChecked(flagState, value) } })
                // The Persian label states that the operator checked the identity and ownership of
                // this number.
                androidx.compose.material3.Text("هویت و مالکیت این شماره را بررسی کردم.")
            }
            // The status line is drawn even when its state holds an empty string.
            androidx.compose.material3.Text(text = getStatusMessage(statusState))
        }else{
            // The message tells the operator to give the private code only to the customer, who
            // must set a password within 15 minutes.
            androidx.compose.material3.Text(text = "حساب ایجاد شد. این کد خصوصی را فقط به مشتری بدهید تا ظرف ۱۵ دقیقه رمز خود را تعیین کند.")
            // SelectionContainer lets the operator select and copy the displayed code.
            SelectionContainer {
                androidx.compose.material3.Text(text = getCreatedCode(createdCodeState))
            }
        }
    }
}


private fun directCustomerCreationSubmitting(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun setDirectCustomerCreationSubmitting(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setDirectCustomerCreationDialogVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun getFirstField(state: MutableState<String>): String {
    return state.value
}

internal fun getSecondField(state: MutableState<String>): String {
    return state.value
}

internal fun getThirdField(state: MutableState<String>): String {
    return state.value
}

internal fun directCustomerCreationSelectedCurrency(state: MutableState<String>): String {
    return state.value
}

private fun isChecked(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setChecked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * The empty string means no account has been created yet. The branch at the top of the screen
 * switches views on exactly this value.
 */
private fun getCreatedCode(state: MutableState<String>): String {
    return state.value
}

private fun getStatusMessage(state: MutableState<String>): String {
    return state.value
}

private fun firstFieldLabel(): @Composable () -> Unit = { Text("نام کامل") }

private fun secondFieldLabel(): @Composable () -> Unit = { Text("شماره موبایل") }

private fun thirdFieldLabel(): @Composable () -> Unit = { Text("شماره تذکره") }

/*
 * Holds one-line setters that each write a single value into a Compose state holder, plus the
 * currency label and the Save and Cancel buttons of a direct customer creation dialog. Clicking
 * Save calls setDirectCustomerCreationSubmitting with true and then launches
 * createDirectCustomer in the given coroutine scope, handing it the form's state holders.
 * Clicking Cancel hides the dialog. Both buttons are disabled while the submitting check returns
 * true.
 */
/**
 * Replaces the whole list instead of changing it in place, so Compose code that reads this state
 * sees a new value and recomposes.
 */
private fun setGuestStoreList(state: MutableState<List<JSONObject>>, list: List<JSONObject>) { state.value = list }

internal fun setGuestStoreText(state: MutableState<String>, s: String) { state.value = s }

/**
 * Writes through intValue, the primitive accessor of MutableIntState, so the Int is stored without
 * boxing.
 */
private fun setGuestStoreIndex(state: MutableIntState, i: Int) { state.intValue = i }

private fun setGuestStoreCurrency(state: MutableState<Currency>, currency: Currency) { state.value = currency }

internal fun setPasswordError(state: MutableState<String>, s: String) { state.value = s }

private fun setRequests(state: MutableState<List<JSONObject>>, list: List<JSONObject>) { state.value = list }

internal fun setInfo(state: MutableState<String>, s: String) { state.value = s }

internal fun setSelected(state: MutableState<JSONObject?>, obj: JSONObject?) { state.value = obj }

internal fun setDoc(state: MutableState<String>, s: String) { state.value = s }

internal fun setRegistrationReviewCode(state: MutableState<String?>, s: String?) { state.value = s }

private fun setLegacyPhoneRecoveryText(state: MutableState<String>, s: String) { state.value = s }

internal fun setLegacyPhoneRecoveryValue(state: MutableState<String?>, s: String?) { state.value = s }

private fun setFirstField(state: MutableState<String>, s: String) { state.value = s }

private fun setSecondField(state: MutableState<String>, s: String) { state.value = s }

internal fun setThirdField(state: MutableState<String>, s: String) { state.value = s }

private fun setSelectedCurrency(state: MutableState<String>, s: String) { state.value = s }

internal fun setDirectCustomerCreationReferralCode(state: MutableState<String>, s: String) { state.value = s }

internal fun setDirectCustomerCreationCustomerId(state: MutableState<String>, s: String) { state.value = s }

// Marks the currently selected currency with a check mark.
@Composable
private fun RowScope.currencyButtonLabel(currency: Currency, selectedCurrencyCode: MutableState<String>) {
    // Example: if the selected code reads "EUR", the EUR row shows the check mark before "EUR",
    // while the USD row shows plain "USD".
    Text(if (directCustomerCreationSelectedCurrency(selectedCurrencyCode) == currency.code) "\u2713 ${currency.code}" else currency.code)
}

@Composable
private fun directCustomerCreationSubmitButton(
    scope: CoroutineScope,
    ownershipConfirmed: MutableState<Boolean>,
    submitting: MutableState<Boolean>,
    createdCode: MutableState<String>,
    nameField: MutableState<String>,
    mobileField: MutableState<String>,
    nationalIdField: MutableState<String>,
    currencyField: MutableState<String>,
    statusField: MutableState<String>,
) {
    // Enabled only when the confirmation is ticked, no submission is running and no code has been
    // created yet.
    TextButton(
        onClick = remember(scope) {
            {
                directCustomerCreationSubmit(
                    scope,
                    submitting,
                    nameField,
                    mobileField,
                    nationalIdField,
                    currencyField,
                    createdCode,
                    statusField,
                )
            }
        },
        enabled = isChecked(ownershipConfirmed) &&
                !directCustomerCreationSubmitting(submitting) &&
                getCreatedCode(createdCode).isEmpty(),
    ) { Text("ثبت مشتری") }
}

private fun directCustomerCreationSubmit(
    scope: CoroutineScope,
    submitting: MutableState<Boolean>,
    nameField: MutableState<String>,
    mobileField: MutableState<String>,
    nationalIdField: MutableState<String>,
    currencyField: MutableState<String>,
    createdCode: MutableState<String>,
    statusField: MutableState<String>,
) {
    // The flag is written synchronously in the click handler, before the coroutine starts, so the
    // next composition already sees a submission in progress.
    setDirectCustomerCreationSubmitting(submitting, true)
    scope.launch {
        // The state holders themselves are passed, not their current values, so the coroutine can
        // read the values present when it runs and write results back into them.
        createDirectCustomer(nameField, mobileField, nationalIdField, currencyField, createdCode, statusField, submitting)
    }
}

@Composable
private fun directCustomerCreationCancelButton(
    submitting: MutableState<Boolean>,
    dialogVisible: MutableState<Boolean>,
) {
    TextButton(
        onClick = remember { { setDirectCustomerCreationDialogVisible(dialogVisible, false) } },
        enabled = !directCustomerCreationSubmitting(submitting),
    ) { Text("انصراف") }
}

/*
 * Shows a button that opens a dialog for recovering a legacy customer's account by the phone on
 * record, with a phone field, an identity and ownership check and the issued code. The dialog's
 * visibility, phone, check and code live in remembered states owned by LegacyPhoneRecovery and
 * passed into the dialog body and into RecoveryCoroutine, which issues the code through
 * recoverLegacyPhone.
 */
/**
 * Opening the dialog clears consent and code but keeps any phone already typed for this customer.
 */
@Composable
fun LegacyPhoneRecovery(customerId: String) {
    // All dialog state is reset whenever the customer changes.
    val showing = remember(customerId) { mutableStateOf(false) }
    val phone = remember(customerId) { mutableStateOf("") }
    val agreed = remember(customerId) { mutableStateOf(false) }
    val code = remember(customerId) { mutableStateOf("") }
    // The scope is tied to this composable, so a launched recovery is cancelled when it leaves
    // composition.
    val scope = rememberCoroutineScope()

    TextButton(
        onClick = { showing.value = true; agreed.value = false; code.value = "" },
        content = { Text("بازیابی حساب با شماره ثبت‌شده") }
    )
    // While the dialog is hidden only the button is emitted.
    if (!showing.value) return

    // Dismissing by tapping outside or by cancel both hide the dialog and clear the code; confirm
    // is enabled only with consent ticked and no code yet shown.
    AlertDialog(
        onDismissRequest = { showing.value = false; code.value = "" },
        title = { Text("بازیابی حساب مشتری") },
        text = {
            LegacyPhoneRecoveryContent(
                notesOk = agreed.value,
                manualPhone = phone.value,
                status = code.value,
                onNotesOk = { agreed.value = it },
                onManualPhone = { phone.value = it },
            )
        },
        confirmButton = {
            TextButton(
                onClick = { scope.launch(block = RecoveryCoroutine(customerId, phone, code)) },
                enabled = agreed.value && code.value.length == 0,
                content = { Text("صدور کد") }
            )
        },
        dismissButton = { TextButton(onClick = { showing.value = false; code.value = "" }, content = { Text("انصراف") }) }
    )
}

/**
 * Implements the suspend block type that launch accepts, carrying the customer id and the shared
 * phone and code states into the coroutine.
 */
class RecoveryCoroutine(
    val customerId: String,
    val phoneField: MutableState<String>,
    val codeField: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        recoverLegacyPhone(customerId, phoneField, codeField)
    }
}
