/*
 * The admin catalog editors. Each row shows its item with edit and archive controls; while the
 * item is the one being edited (or a new, blank one), the row turns into its edit form. Edit and
 * archive requests go into caller-owned states: the editing item, and a pending archive (a title
 * with the save-as-inactive action) that the catalog screen confirms before it runs. Saves are
 * handed to the onSave callbacks, which reach the view model.
 */
package com.example.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.example.data.remote.uploadCatalogArtwork
import com.example.domain.model.Banner
import com.example.domain.model.CategoryType
import com.example.domain.model.Currency
import com.example.domain.model.GameService
import com.example.domain.model.ProductPackage
import com.example.domain.model.ServiceCategory
import com.example.domain.model.ServiceType
import com.example.domain.model.TelecomProvider
import com.example.domain.model.parseCurrencyInputToMinor
import com.example.ui.ArianaAppUiState
import com.example.ui.components.AppTextField
import com.example.ui.components.ErrorState
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaTypography
import java.math.BigDecimal
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** A product row, or its form while it is the product being edited. */
@Composable
fun AdminProductEditor(
    state: ArianaAppUiState,
    product: ProductPackage,
    canEdit: Boolean,
    onSave: (ProductPackage) -> Unit,
    editing: MutableState<ProductPackage?>,
    retirement: MutableState<Pair<String, () -> Unit>?>,
) {
    // Any product that is not being edited shows the row from AdminCatalogProductContent. The
    // early return skips every remember below, so those states exist only while this product is in
    // edit mode. Leaving edit mode drops them, and reopening starts again from the product's
    // values.
    if (editing.value?.id != product.id) return AdminCatalogProductContent(state, product, canEdit, onSave, editing, retirement).Content()
    // Every field state is keyed on product. If a different product value with the same id arrives
    // while editing, all fields reset to that value.
    val title = remember(product) { mutableStateOf(product.title) }
    val subtitle = remember(product) { mutableStateOf(product.subtitle) }
    val gameId = remember(product) { mutableStateOf(product.gameId) }
    val providerId = remember(product) { mutableStateOf(product.providerId.orEmpty()) }
    val tabGroup = remember(product) { mutableStateOf(product.tabGroup) }
    val amountLabel = remember(product) { mutableStateOf(product.amountLabel) }
    val validity = remember(product) { mutableStateOf(product.validityLabel.orEmpty()) }
    val description = remember(product) { mutableStateOf(product.description) }
    // Prices are shown in input form through minorText. A USD price of 120 minor units appears as
    // "1.20", while AFN and toman show the whole number.
    val afn = remember(product) { mutableStateOf(minorText(product.priceAfn, Currency.AFN)) }
    val usd = remember(product) { mutableStateOf(minorText(product.priceUsdMinor, Currency.USD)) }
    val toman = remember(product) { mutableStateOf(minorText(product.priceToman, Currency.TOMAN)) }
    val sortOrder = remember(product) { mutableStateOf(product.sortOrder.toString()) }
    val imageKey = remember(product) { mutableStateOf(product.imageKey) }
    val active = remember(product) { mutableStateOf(product.isActive) }
    val visible = remember(product) { mutableStateOf(product.catalogVisible) }
    // This parse runs on every recomposition. A null for any currency disables save. The order
    // AFN, USD, TOMAN is what prices[0], prices[1] and prices[2] rely on in onSave.
    val prices = listOf(afn to Currency.AFN, usd to Currency.USD, toman to Currency.TOMAN).map { (text, currency) -> parseCurrencyInputToMinor(text.value, currency) }
    // imageKey is passed both as a field and as artwork, so the upload button sits under that
    // field. On save, all text is trimmed, and a blank provider id or validity becomes null. The
    // editing state is cleared after onSave, which returns the item to its row view.
    CatalogEditorForm(
        fields = listOf(
            "عنوان" to title, "زیرعنوان" to subtitle, "شناسهٔ سرویس" to gameId, "شناسهٔ اپراتور" to providerId,
            "گروه" to tabGroup, "مقدار" to amountLabel, "اعتبار" to validity, "توضیحات" to description,
            "قیمت افغانی" to afn, "قیمت دالر" to usd, "قیمت تومان" to toman, "ترتیب" to sortOrder, "کلید تصویر" to imageKey,
        ),
        flags = listOf("فروش فعال" to active, "نمایش به مشتری" to visible),
        artwork = imageKey,
        canSave = canEdit && title.value.isNotBlank() && gameId.value.isNotBlank() && prices.all { it != null } && sortOrder.value.toIntOrNull() != null,
        onSave = {
            onSave(product.copy(
                gameId = gameId.value.trim(), providerId = providerId.value.trim().ifBlank { null }, title = title.value.trim(),
                subtitle = subtitle.value.trim(), tabGroup = tabGroup.value.trim(), amountLabel = amountLabel.value.trim(),
                validityLabel = validity.value.trim().ifBlank { null }, description = description.value.trim(),
                priceAfn = prices[0]!!, priceUsdMinor = prices[1]!!, priceToman = prices[2]!!, isActive = active.value,
                sortOrder = sortOrder.value.toInt(), catalogVisible = visible.value, imageKey = imageKey.value.trim(),
            ))
            editing.value = null
        },
        onCancel = { editing.value = null },
    )
}

// Minor units as input text: USD 120 reads "1.20", the other currencies stay whole.
private fun minorText(minor: Long, currency: Currency): String =
    if (currency == Currency.USD) BigDecimal.valueOf(minor, 2).toPlainString() else minor.toString()

/** A game or service row with edit and archive, or its form while it is being edited. */
@Composable
fun AdminGameEditor(
    game: GameService,
    canEdit: Boolean,
    onSaveGame: (GameService) -> Unit,
    editingService: MutableState<GameService?>,
    retirement: MutableState<Pair<String, () -> Unit>?>,
) {
    // The objects from AdminCatalogServiceEdit and AdminCatalogServiceRetire are remembered per
    // game (and per onSaveGame for retire), so the row keeps the same action instances across
    // recompositions. Archive is offered only while the game is active.
    if (editingService.value?.id != game.id) {
        return CatalogRow(game.name, "${game.serviceType.persianLabel} • ${if (game.isActive) "فعال" else "غیرفعال"}", canEdit,
            remember(game) { AdminCatalogServiceEdit(game, editingService) },
            canEdit && game.isActive, remember(game, onSaveGame) { AdminCatalogServiceRetire(game, onSaveGame, retirement) })
    }
    val name = remember(game) { mutableStateOf(game.name) }
    val subtitle = remember(game) { mutableStateOf(game.subtitle) }
    val description = remember(game) { mutableStateOf(game.description) }
    val categoryId = remember(game) { mutableStateOf(game.categoryId) }
    val imageKey = remember(game) { mutableStateOf(game.imageKey) }
    val badge = remember(game) { mutableStateOf(game.badgeText) }
    // The service type is edited as its raw database string and mapped back with
    // ServiceType.fromDb on save. canSave does not check it, so any typed text reaches fromDb.
    val type = remember(game) { mutableStateOf(game.serviceType.dbValue) }
    val playerId = remember(game) { mutableStateOf(game.requiresPlayerId) }
    val popular = remember(game) { mutableStateOf(game.isPopular) }
    val active = remember(game) { mutableStateOf(game.isActive) }
    // Only name and categoryId must be non-blank. Every other field may be saved empty.
    CatalogEditorForm(
        fields = listOf(
            "نام" to name, "زیرعنوان" to subtitle, "توضیحات" to description, "شناسهٔ دسته" to categoryId,
            "کلید تصویر" to imageKey, "نشان" to badge, "نوع (game_topup / mobile_recharge / internet_package / other_service)" to type,
        ),
        flags = listOf("آیدی بازیکن لازم است" to playerId, "پرطرفدار" to popular, "فعال" to active),
        artwork = imageKey,
        canSave = canEdit && name.value.isNotBlank() && categoryId.value.isNotBlank(),
        onSave = {
            onSaveGame(game.copy(
                categoryId = categoryId.value.trim(), name = name.value.trim(), subtitle = subtitle.value.trim(),
                description = description.value.trim(), imageKey = imageKey.value.trim(), badgeText = badge.value.trim(),
                serviceType = ServiceType.fromDb(type.value.trim()), requiresPlayerId = playerId.value,
                isPopular = popular.value, isActive = active.value,
            ))
            editingService.value = null
        },
        onCancel = { editingService.value = null },
    )
}

/** A telecom provider row with edit and archive, or its form while it is being edited. */
@Composable
fun AdminProviderEditor(
    provider: TelecomProvider,
    canEdit: Boolean,
    onSaveProvider: (TelecomProvider) -> Unit,
    editingProvider: MutableState<TelecomProvider?>,
    retirement: MutableState<Pair<String, () -> Unit>?>,
) {
    // The provider row builds its edit and archive lambdas inline without remember. Archiving
    // queues the Persian name with a save that changes only isActive to false.
    if (editingProvider.value?.id != provider.id) {
        return CatalogRow(provider.persianName, "${provider.code} • ${if (provider.isActive) "فعال" else "غیرفعال"}", canEdit,
            { editingProvider.value = provider }, canEdit && provider.isActive,
            { retirement.value = provider.persianName to { onSaveProvider(provider.copy(isActive = false)) } })
    }
    val code = remember(provider) { mutableStateOf(provider.code) }
    val name = remember(provider) { mutableStateOf(provider.name) }
    val persianName = remember(provider) { mutableStateOf(provider.persianName) }
    // The ARGB color is shown as uppercase hex. For example, 0xFF1E88E5 appears as "FF1E88E5".
    val color = remember(provider) { mutableStateOf(provider.brandColorHex.toString(16).uppercase()) }
    val active = remember(provider) { mutableStateOf(provider.isActive) }
    // Save needs a non-blank code and Persian name, and a color that parses as a base-16 Long.
    // "FF1E88E5" passes, but "#FF1E88E5" or text with surrounding spaces does not, because the
    // color text is parsed untrimmed both here and in onSave.
    CatalogEditorForm(
        fields = listOf("کد" to code, "نام" to name, "نام فارسی" to persianName, "رنگ (ARGB هگز)" to color),
        flags = listOf("فعال" to active),
        canSave = canEdit && code.value.isNotBlank() && persianName.value.isNotBlank() && color.value.toLongOrNull(16) != null,
        onSave = {
            onSaveProvider(provider.copy(
                code = code.value.trim(), name = name.value.trim(), persianName = persianName.value.trim(),
                brandColorHex = color.value.toLong(16), isActive = active.value,
            ))
            editingProvider.value = null
        },
        onCancel = { editingProvider.value = null },
    )
}

/** A category row, or its form while it is the category being edited. */
@Composable
fun AdminCategoryEditor(
    category: ServiceCategory,
    canEdit: Boolean,
    onSave: (ServiceCategory) -> Unit,
    editingCategoryDelegate: MutableState<ServiceCategory?>,
    retirementRequestDelegate: MutableState<Pair<String, () -> Unit>?>,
) {
    // Any category that is not being edited gets its row from CatalogCategoryRowContent, which is
    // built and invoked at once.
    if (editingCategoryDelegate.value?.id != category.id) {
        return CatalogCategoryRowContent(category, canEdit, onSave, editingCategoryDelegate, retirementRequestDelegate)()
    }
    val slug = remember(category) { mutableStateOf(category.slug) }
    val title = remember(category) { mutableStateOf(category.title) }
    // The category type is edited as its database string and mapped back with CategoryType.fromDb.
    // Its text is not part of the save check.
    val type = remember(category) { mutableStateOf(category.type.dbValue) }
    // Sort order is held as text. toIntOrNull turns "" or "1.5" into null, which disables save, so
    // the toInt in onSave only ever sees text that already parsed.
    val sortOrder = remember(category) { mutableStateOf(category.sortOrder.toString()) }
    val active = remember(category) { mutableStateOf(category.isActive) }
    CatalogEditorForm(
        fields = listOf("عنوان" to title, "نامک" to slug, "نوع (games / internet / recharge / other)" to type, "ترتیب" to sortOrder),
        flags = listOf("فعال" to active),
        canSave = canEdit && title.value.isNotBlank() && slug.value.isNotBlank() && sortOrder.value.toIntOrNull() != null,
        onSave = {
            onSave(category.copy(
                slug = slug.value.trim(), title = title.value.trim(), type = CategoryType.fromDb(type.value.trim()),
                sortOrder = sortOrder.value.toInt(), isActive = active.value,
            ))
            editingCategoryDelegate.value = null
        },
        onCancel = { editingCategoryDelegate.value = null },
    )
}

/** A banner row, whose archive goes to onArchive, or its form while it is the banner being edited. */
@Composable
fun AdminBannerEditor(
    banner: Banner,
    canEdit: Boolean,
    onSave: (Banner) -> Unit,
    onArchive: (String) -> Unit,
    editingBannerDelegate: MutableState<Banner?>,
    retirementRequestDelegate: MutableState<Pair<String, () -> Unit>?>,
) {
    // Archiving a banner hands only its id to onArchive through RetireBannerAction, rather than
    // saving a copy with isActive false. The caption shows the target service id and whether the
    // banner is active or archived.
    if (editingBannerDelegate.value?.id != banner.id) {
        return CatalogRow(banner.title, "${banner.targetGameId} • ${if (banner.isActive) "فعال" else "بایگانی‌شده"}", canEdit,
            remember(banner) { EditBannerAction(banner, editingBannerDelegate) }, canEdit && banner.isActive,
            remember(banner, onArchive) { RetireBannerAction(banner, { onArchive(it.id) }, retirementRequestDelegate) })
    }
    val title = remember(banner) { mutableStateOf(banner.title) }
    val subtitle = remember(banner) { mutableStateOf(banner.subtitle) }
    val badge = remember(banner) { mutableStateOf(banner.badge) }
    val imageKey = remember(banner) { mutableStateOf(banner.imageKey) }
    // The target service id is free text, not checked against any service, and it may be saved
    // blank.
    val target = remember(banner) { mutableStateOf(banner.targetGameId) }
    val sortOrder = remember(banner) { mutableStateOf(banner.sortOrder.toString()) }
    val active = remember(banner) { mutableStateOf(banner.isActive) }
    // Only the title and a whole-number sort order are needed for save.
    CatalogEditorForm(
        fields = listOf("عنوان" to title, "زیرعنوان" to subtitle, "نشان" to badge, "کلید تصویر" to imageKey, "شناسهٔ سرویس مقصد" to target, "ترتیب" to sortOrder),
        flags = listOf("فعال" to active),
        artwork = imageKey,
        canSave = canEdit && title.value.isNotBlank() && sortOrder.value.toIntOrNull() != null,
        onSave = {
            onSave(banner.copy(
                title = title.value.trim(), subtitle = subtitle.value.trim(), badge = badge.value.trim(), imageKey = imageKey.value.trim(),
                targetGameId = target.value.trim(), sortOrder = sortOrder.value.toInt(), isActive = active.value,
            ))
            editingBannerDelegate.value = null
        },
        onCancel = { editingBannerDelegate.value = null },
    )
}

// A plain catalog row: title, caption, then the edit and archive buttons.
@Composable
private fun CatalogRow(title: String, caption: String, canEdit: Boolean, onEdit: () -> Unit, canArchive: Boolean, onArchive: () -> Unit) {
    // weight(1f) gives the text column the remaining width, which pushes the two buttons to the
    // end of the row.
    Row(Modifier.fillMaxWidth().padding(14.dp), Arrangement.SpaceBetween, Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, style = ArianaTypography.CardTitle)
            Text(caption, style = ArianaTypography.Caption)
        }
        // Edit depends on canEdit alone. Archive takes its own flag, which the callers set only
        // for active items.
        TextButton(onClick = onEdit, enabled = canEdit) {
            Text("ویرایش")
        }
        CatalogArchiveButton(canArchive, onArchive)
    }
}

/**
 * The shared edit form: one text field per entry (the artwork field with its upload button), one
 * checkbox per flag, then save and cancel.
 */
@Composable
private fun CatalogEditorForm(
    fields: List<Pair<String, MutableState<String>>>,
    flags: List<Pair<String, MutableState<Boolean>>>,
    canSave: Boolean,
    onSave: () -> Unit,
    onCancel: () -> Unit,
    artwork: MutableState<String>? = null,
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Fields render in list order, so each editor's listOf order is the order on screen.
        fields.forEach { (label, text) ->
            AppTextField(text.value, { text.value = it }, label, label)
            // This is an identity check, not an equality check. Only the exact state object passed
            // as artwork gets the upload button, even if another field holds the same text.
            if (text === artwork) CatalogArtworkUpload(text)
        }
        flags.forEach { (label, flag) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Each checkbox writes straight into the caller's remembered state, which onSave
                // reads.
                Checkbox(checked = flag.value, onCheckedChange = { flag.value = it })
                Text(label)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // canSave is worked out by the caller from the current field values on each
            // recomposition, so the button updates as the user types.
            Button(onClick = onSave, enabled = canSave, colors = ButtonDefaults.buttonColors(containerColor = ArianaColors.PrimaryBlue)) {
                /**
                 * Only this label sets a color; White overrides the inherited content color.
                 */
                Text("ذخیره تغییرات", color = Color.White)
            }
            // Cancel is always enabled. The callers clear their editing state here, which returns
            // the row view and drops the unsaved field states.
            TextButton(onClick = onCancel) {
                Text("انصراف")
            }
        }
    }
}

/**
 * Picks an image through the system picker and uploads it with uploadCatalogArtwork; the new media
 * key goes into the image-key field. A refused file (not a JPEG, or too large) or a failed upload
 * shows a message and leaves the field as it was.
 */
@Composable
private fun CatalogArtworkUpload(imageKey: MutableState<String>) {
    // The resolver is read during composition and captured by the picker callback below.
    val resolver = LocalContext.current.contentResolver
    val scope = rememberCoroutineScope()
    // The message belongs to this control. It stays until the next upload attempt sets it again,
    // either to null on success or to a new message.
    val error = remember { mutableStateOf<String?>(null) }
    // GetContent gives a null uri when the user backs out, and openInputStream may also give null.
    // Either case returns early, with no upload and no change to the error.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val bytes = uri?.let { resolver.openInputStream(it)?.use { input -> input.readBytes() } } ?: return@rememberLauncherForActivityResult
        // The coroutine runs in this composable's scope. Leaving the composition, for example by
        // ending edit mode, cancels an upload in flight.
        scope.launch {
            // The value of the try expression becomes the error: null on success, or a message on
            // failure.
            error.value = try {
                // The field changes only after uploadCatalogArtwork returns a key, so a failure
                // keeps the previous key.
                imageKey.value = uploadCatalogArtwork(bytes)
                null
            } catch (e: CancellationException) {
                // Rethrowing cancellation keeps it out of the general Exception branch, so a
                // cancelled upload is not reported as a failure.
                throw e
            } catch (e: IllegalArgumentException) {
                "فقط تصویر JPEG تا ۷۶۸ کیلوبایت پذیرفته می‌شود."
            } catch (e: Exception) {
                "بارگذاری تصویر انجام نشد."
            }
        }
    }
    // The picker is filtered to JPEG. A file that the upload still refuses lands in the
    // IllegalArgumentException branch.
    TextButton(onClick = { picker.launch("image/jpeg") }) { Text("بارگذاری تصویر") }
    error.value?.let { ErrorState(it) }
}

/**
 * A text button for archiving. Its click is delivered only while enabled is true.
 */
@Composable
fun CatalogArchiveButton(enabled: Boolean, onClick: () -> Unit) {
    TextButton(onClick = onClick, enabled = enabled) {
        Text("بایگانی")
    }
}

// Marks the product as the one being edited.
internal fun AdminCatalogEditAction(product: ProductPackage, editingProduct: MutableState<ProductPackage?>): () -> Unit =
    { editingProduct.value = product }

// Queues the product's title with an action that withdraws it: no sale and hidden from customers.
internal fun AdminCatalogArchiveAction(
    product: ProductPackage,
    onSaveProduct: (ProductPackage) -> Unit,
    retirement: MutableState<Pair<String, () -> Unit>?>,
): () -> Unit = { retirement.value = product.title to { onSaveProduct(product.copy(isActive = false, catalogVisible = false)) } }
