/*
 * The manager's customer and catalog screens. Customers: every account with its wallet, the guest
 * registration review (with direct customer creation) under its button, and one customer's page
 * with block or unblock, a confirmed credit or debit of the wallet in its own currency, and legacy
 * phone recovery. Catalog: products, services, operators, categories and banners, each row with
 * its editor (AdminCatalogEditors.kt); an archive waits for the manager's confirmation.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.example.domain.model.Banner
import com.example.domain.model.CategoryType
import com.example.domain.model.Currency
import com.example.domain.model.GameService
import com.example.domain.model.ProductPackage
import com.example.domain.model.ServiceCategory
import com.example.domain.model.ServiceType
import com.example.domain.model.TelecomProvider
import com.example.domain.model.UserProfile
import com.example.domain.model.Wallet
import com.example.domain.model.formatCurrencyAmount
import com.example.domain.model.parseCurrencyInputToMinor
import com.example.ui.ArianaAppUiState
import com.example.ui.components.AppHeader
import com.example.ui.components.AppTextField
import com.example.ui.components.EmptyState
import com.example.ui.components.PrimaryButton
import com.example.ui.components.SecondaryButton
import com.example.ui.components.SegmentedControl
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography
import java.util.UUID

/** Every account with its wallet; a tap opens the customer. */
@Composable
fun AdminUsersScreen(state: ArianaAppUiState, onBack: () -> Unit, onOpenUserDetail: (UserProfile) -> Unit) {
    var showRequests by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        AppHeader(title = "مشتریان", showBack = true, onBackClick = onBack)
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                TextButton(onClick = { showRequests = !showRequests }) {
                    Text("درخواست‌های ایجاد و بازیابی حساب")
                }
            }
            // Guest registrations to review, and direct customer creation, under the button above.
            if (showRequests) item { RegistrationReview() }
            // One row per account: its card with its wallet, if any.
            items(state.allUsers.size, key = { state.allUsers[it].id }) { UserProfileItemContent(state.allUsers, state, onOpenUserDetail)(this, it) }
        }
    }
}

/** Name, phone, whether the account is active, and the wallet balance in its currency. */
@Composable
fun UserWalletContent(profile: UserProfile, wallet: Wallet?) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(profile.fullName, style = ArianaTypography.CardTitle)
        Text(listOf(profile.phone, profile.email).filter { it.isNotBlank() }.joinToString(" • "), style = ArianaTypography.Caption)
        Text(
            "${if (profile.isActive) "فعال" else "مسدود"} • ${wallet?.let { formatCurrencyAmount(it.balanceMinor, it.currency) } ?: "بدون کیف پول"}",
            style = ArianaTypography.Caption.copy(color = if (profile.isActive) ArianaColors.Success else ArianaColors.Error),
        )
    }
}

/**
 * One customer: block or unblock, a credit or debit of the wallet in the wallet's currency (asked
 * to confirm; one idempotency key per adjustment, renewed after it is recorded) and legacy phone
 * recovery.
 */
@Composable
fun AdminUserDetailScreen(
    state: ArianaAppUiState,
    userId: String,
    onBack: () -> Unit,
    onSetActive: (String, Boolean) -> Unit,
    onAdjustBalance: (String, Long, Boolean, String, String, Currency, String, () -> Unit) -> Unit,
) {
    val profile = state.allUsers.firstOrNull { it.id == userId }
    val wallet = state.allWallets.firstOrNull { it.userId == userId }
    var isCredit by remember { mutableStateOf(true) }
    var amount by remember { mutableStateOf("") }
    var reference by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf(false) }
    var idempotencyKey by remember { mutableStateOf(UUID.randomUUID().toString()) }
    val amountMinor = wallet?.let { parseCurrencyInputToMinor(amount, it.currency) }?.takeIf { it > 0 }
    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        AppHeader(title = "حساب مشتری", showBack = true, onBackClick = onBack)
        if (profile == null) return@Column EmptyState("حساب پیدا نشد")
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            UserWalletContent(profile, wallet)
            SecondaryButton(
                text = if (profile.isActive) "مسدود کردن حساب" else "رفع مسدودی حساب",
                onClick = { onSetActive(userId, !profile.isActive) },
                enabled = state.isOnline && !state.actionInProgress,
                tint = if (profile.isActive) ArianaColors.Error else ArianaColors.Success,
            )
            if (wallet != null) {
                SegmentedControl(listOf("واریز به حساب", "برداشت از حساب"), if (isCredit) 0 else 1) { isCredit = it == 0 }
                AppTextField(amount, { amount = it }, "مبلغ (${wallet.currency.symbolLabel})", "0", keyboardType = KeyboardType.Decimal)
                AppTextField(reference, { reference = it }, "شماره مرجع", "")
                AppTextField(notes, { notes = it }, "یادداشت", "")
                PrimaryButton("ثبت تعدیل موجودی", { confirm = true }, enabled = amountMinor != null && state.isOnline, isLoading = state.actionInProgress)
            }
            LegacyPhoneRecovery(userId)
        }
    }
    if (confirm && wallet != null && amountMinor != null) {
        AlertDialog(
            onDismissRequest = { confirm = false },
            title = {
                Text("تأیید انتقال از صندوق")
            },
            text = { Text("${if (isCredit) "واریز" else "برداشت"} ${formatCurrencyAmount(amountMinor, wallet.currency)} • ${profile?.fullName.orEmpty()}") },
            confirmButton = {
                TextButton(onClick = {
                    confirm = false
                    onAdjustBalance(userId, amountMinor, isCredit, reference.trim(), notes.trim(), wallet.currency, idempotencyKey) {
                        idempotencyKey = UUID.randomUUID().toString(); amount = ""; reference = ""; notes = ""
                    }
                }) { Text("تأیید") }
            },
            dismissButton = {
                TextButton(onClick = { confirm = false }) {
                    Text("انصراف")
                }
            },
        )
    }
}

/** Products, services, operators, categories and banners, one kind at a time, with a new-item form. */
@Composable
fun AdminCatalogScreen(
    state: ArianaAppUiState,
    onBack: () -> Unit,
    onSaveProduct: (ProductPackage) -> Unit,
    onSaveGame: (GameService) -> Unit,
    onSaveProvider: (TelecomProvider) -> Unit,
    onSaveCategory: (ServiceCategory) -> Unit,
    onSaveBanner: (Banner) -> Unit,
    onArchiveBanner: (String) -> Unit,
) {
    val canEdit = state.isOnline
    var section by remember { mutableIntStateOf(0) }
    val editingProductDelegate = remember { mutableStateOf<ProductPackage?>(null) }
    val editingService = remember { mutableStateOf<GameService?>(null) }
    val editingProvider = remember { mutableStateOf<TelecomProvider?>(null) }
    val editingCategoryDelegate = remember { mutableStateOf<ServiceCategory?>(null) }
    val editingBannerDelegate = remember { mutableStateOf<Banner?>(null) }
    // An archive waits here, its title with the action, until the manager confirms it.
    val retirementDelegate = remember { mutableStateOf<Pair<String, () -> Unit>?>(null) }
    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        AppHeader(title = "مدیریت کاتالوگ", showBack = true, onBackClick = onBack)
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { SegmentedControl(listOf("بسته‌ها", "سرویس‌ها", "اپراتورها", "دسته‌ها", "بنرها"), section) { section = it } }
            // A new item is a blank one (empty id, which the save turns into a fresh id) in the editor.
            item {
                TextButton(enabled = canEdit, onClick = {
                    when (section) {
                        0 -> editingProductDelegate.value = ProductPackage("", state.games.firstOrNull()?.id.orEmpty(), null, "", "", "PACKAGES", "", null, "", 0, 0, 0, true, 0, true)
                        1 -> editingService.value = GameService("", state.categories.firstOrNull()?.id.orEmpty(), "", "", "", "", "", ServiceType.GAME_TOPUP, false, false, true)
                        2 -> editingProvider.value = TelecomProvider("", "", "", "", 0xFF087AF0, true)
                        3 -> editingCategoryDelegate.value = ServiceCategory("", "", "", CategoryType.OTHER, 0, true)
                        else -> editingBannerDelegate.value = Banner("", "", "", "", "", "", 0, true)
                    }
                }) { Text("افزودن مورد تازه") }
            }
            when (section) {
                0 -> {
                    val products = listOfNotNull(editingProductDelegate.value?.takeIf { it.id.isBlank() }) + state.products
                    /*
                     * Maps a list index to the key computed from that item.
                     */
                    /*
                     * Returns the content type of the item at a given index, possibly null.
                     */
                    items(products.size, key = { products[it].id }) {
                        AdminProductItem(products, canEdit, state, onSaveProduct, editingProductDelegate, retirementDelegate)(this, it)
                    }
                }
                /*
                 * Ignores its argument; the Nothing? return type allows null as its only result.
                 */
                // Content type used when the list gives none: every item maps to null.
                /*
                 * Turns an index into the key the key function gives that item.
                 */
                /*
                 * Applies the contentType function to the item at the given index.
                 */
                1 -> items(listOfNotNull(editingService.value?.takeIf { it.id.isBlank() }) + state.games, key = { it.id }) { game ->
                    CatalogCard { AdminGameEditor(game, canEdit, onSaveGame, editingService, retirementDelegate) }
                }
                2 -> items(listOfNotNull(editingProvider.value?.takeIf { it.id.isBlank() }) + state.providers, key = { it.id }) { provider ->
                    CatalogCard { AdminProviderEditor(provider, canEdit, onSaveProvider, editingProvider, retirementDelegate) }
                }
                3 -> {
                    val categories = listOfNotNull(editingCategoryDelegate.value?.takeIf { it.id.isBlank() }) + state.categories
                    /*
                     * Reads the item at an index and passes it to contentType, returning that result.
                     */
                    items(categories.size, key = { categories[it].id }) {
                        AdminCategoryItem(categories, canEdit, onSaveCategory, editingCategoryDelegate, retirementDelegate)(this, it)
                    }
                }
                else -> {
                    val banners = listOfNotNull(editingBannerDelegate.value?.takeIf { it.id.isBlank() }) + state.banners
                    /*
                     * One shared instance serves every call, since it holds no state and returns null.
                     */
                    // Content type used when the list gives none: every item maps to null.
                    /*
                     * Resolves an index to its item, then applies the key function.
                     */
                    /*
                     * Gives the contentType result, which may be null, for the item at an index.
                     */
                    items(banners.size, key = { banners[it].id }) {
                        AdminBannerItem(banners, canEdit, onSaveBanner, onArchiveBanner, editingBannerDelegate, retirementDelegate)(this, it)
                    }
                }
            }
        }
    }
    retirementDelegate.value?.let { (title, archive) ->
        AlertDialog(
            onDismissRequest = { retirementDelegate.value = null },
            title = { Text(title) },
            text = { Text("این مورد برای مشتریان نمایش داده نمی‌شود و فروش آن متوقف می‌شود.") },
            confirmButton = {
                TextButton(onClick = { archive(); retirementDelegate.value = null }) {
                    Text("بایگانی")
                }
            },
            dismissButton = {
                TextButton(onClick = { retirementDelegate.value = null }) {
                    Text("انصراف")
                }
            },
        )
    }
}

@Composable
private fun CatalogCard(content: @Composable () -> Unit) {
    Surface(shape = RoundedCornerShape(18.dp), color = ArianaColors.Surface, border = BorderStroke(1.dp, ArianaColors.Border), content = content)
}
