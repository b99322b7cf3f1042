/*
 * The customer's money screens: the wallet (balance, recent deposit requests, recent ledger rows,
 * links to add balance and to the transactions), the full transactions list, and the add-balance
 * form (payment methods from PaymentMethodsRemote, amount, payment reference, notes and a receipt
 * image picked through the system picker as a content Uri). The screens only read the ui state;
 * the deposit leaves through onSubmit. The orders screens live in OrdersScreens.kt.
 */
package com.example.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.remote.PaymentMethodDto
import com.example.data.remote.PaymentMethodsRemote
import com.example.domain.model.DepositStatus
import com.example.domain.model.formatCurrencyAmount
import com.example.domain.model.parseCurrencyInputToMinor
import com.example.ui.ArianaAppUiState
import com.example.ui.AuthUiState
import com.example.ui.components.AppHeader
import com.example.ui.components.AppTextField
import com.example.ui.components.EmptyState
import com.example.ui.components.ErrorState
import com.example.ui.components.LoadingState
import com.example.ui.components.OfflineIndicator
import com.example.ui.components.PrimaryButton
import com.example.ui.components.ReferenceWalletHero
import com.example.ui.components.SecondaryButton
import com.example.ui.components.TransactionRow
import com.example.ui.components.formatPersianDateTime
import com.example.ui.theme.ArianaColors
import com.example.ui.theme.ArianaSpacing
import com.example.ui.theme.ArianaTypography
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * The wallet tab (the bottom bar's "+"). Its two lists are compiled by LazyDsl's items() into four
 * row lambdas each; for the deposit requests:
 * Reads the item at the given list position and returns whatever the supplied key function yields
 * for that item.
 * Reads the item at the given position and returns the supplied content-type function's result;
 * both the list and function are fixed at construction.
 * Draws one deposit request as a row of a lazy list. The generic four-argument invoke unboxes its
 * arguments and forwards them to the typed invoke. That method builds a change mask from the
 * caller's flags and the composer's checks, and may skip the whole row. Otherwise it fetches the
 * request by index and draws it in a bordered, rounded surface whose inner content is a remembered
 * composable built from that request. Each replace group and trace event it starts is ended before
 * it returns.
 * Supplies a content-type function that ignores its item and always returns null, through one
 * shared instance.
 * The class holds no state, so this single instance serves every caller.
 * And for the ledger rows:
 * Returns the key function's result for the item stored at the requested position of the captured
 * list.
 * Looks up the item at the requested index and hands it to the captured content-type function,
 * returning that function's result.
 * Draws one ledger transaction as a lazy list row by delegating to TransactionRow. The generic
 * four-argument invoke unboxes its arguments and calls the typed invoke. That method combines the
 * caller's flags with the composer's change checks and may skip the row. Otherwise it reads the
 * transaction at the index and renders it inside a replace group that is always closed before
 * returning.
 */
@Composable
fun WalletScreen(state: ArianaAppUiState, onAddBalance: () -> Unit, onTransactions: () -> Unit) {
    val user = (state.authState as? AuthUiState.Authenticated)?.user ?: return
    val currency = state.wallet?.currency ?: user.currency
    LazyColumn(
        Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding(),
        contentPadding = PaddingValues(ArianaSpacing.ScreenHorizontal),
        verticalArrangement = Arrangement.spacedBy(ArianaSpacing.ItemGap)
    ) {
        item {
            // Calling copy changes only fontSize to 16 sp and keeps every other property of ScreenTitle.
            Text(
                "\u06a9\u06cc\u0641 \u067e\u0648\u0644",
                style = ArianaTypography.ScreenTitle.copy(fontSize = 16.sp)
            )
        }
        item { ReferenceWalletHero(state.wallet?.balanceMinor ?: 0L, currency) }
        item { PrimaryButton("افزایش موجودی", onAddBalance, testTag = "wallet_add_balance") }
        if (!state.isOnline) item { OfflineIndicator(state.localPrefs.lastSyncEpochMs) }
        if (state.userDeposits.isNotEmpty()) item {
            Text(
                "\u062f\u0631\u062e\u0648\u0627\u0633\u062a\u200c\u0647\u0627\u06cc \u0634\u0627\u0631\u0698 \u0627\u062e\u06cc\u0631",
                style = ArianaTypography.SectionHeading
            )
        }
        // Maps an item index to the key of that item
        // Maps an item index to the content type of that item
        // Items have no content type
        /**
         * Every element is cast to DepositRequest when drawn, so any other element type throws
         * ClassCastException.
         */
        items(state.userDeposits.take(5), key = { it.id }) { request ->
            // In the compiled row:
            // When the caller's 6 bits are clear it gave no information about the scope, so the
            // composer is asked: 4 means changed, 2 means unchanged.
            // Same rule for the index: 32 when the composer sees a new index, 16 when it is unchanged.
            // Skip recomposition when neither the scope nor the index changed
            // An index outside the list throws IndexOutOfBoundsException here.
            // The remembered lambda captures request, so the inner content always reflects this row's
            // deposit; the shape is 18 dp rounded with a 1 dp border in the theme border colour.
            Surface(
                shape = RoundedCornerShape(18.dp),
                color = ArianaColors.Surface,
                border = BorderStroke(1.dp, ArianaColors.Border)
            ) {
                Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(formatCurrencyAmount(request.amountMinor, request.currency), style = ArianaTypography.CardTitle)
                        Text(request.paymentReference, style = ArianaTypography.Secondary)
                        Text(formatPersianDateTime(request.createdAtEpochMs), style = ArianaTypography.Caption)
                    }
                    Text(
                        request.status.persianLabel,
                        style = ArianaTypography.BodyMedium.copy(
                            color = when (request.status) {
                                DepositStatus.PENDING -> ArianaColors.Pending
                                DepositStatus.APPROVED -> ArianaColors.Success
                                DepositStatus.REJECTED -> ArianaColors.Error
                            }
                        )
                    )
                }
            }
            // Closes the group opened before Surface; the skip path returns before the group starts,
            // so it needs no end.
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("تراکنش‌های اخیر", Modifier.weight(1f), style = ArianaTypography.SectionHeading)
                TextButton(onTransactions) {
                    // Only the colour is set, so the font and size come from the surrounding text style.
                    Text(
                        "\u0645\u0634\u0627\u0647\u062f\u0647 \u06a9\u0627\u0645\u0644",
                        color = ArianaColors.PrimaryBlue
                    )
                }
            }
        }
        if (state.userLedger.isEmpty()) item {
            // The two strings and the ReceiptLong outlined icon are passed by position, so what each one
            // means depends on the parameter order of EmptyState.
            EmptyState(
                "\u0645\u0639\u0627\u0645\u0644\u0647\u200c\u0627\u06cc \u062b\u0628\u062a \u0646\u0634\u062f\u0647 \u0627\u0633\u062a",
                "\u0633\u0648\u0627\u0628\u0642 \u0634\u0627\u0631\u0698 \u062d\u0633\u0627\u0628 \u0648 \u062e\u0631\u06cc\u062f\u0647\u0627\u06cc \u0634\u0645\u0627 \u0627\u06cc\u0646\u062c\u0627 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0645\u06cc\u200c\u0634\u0648\u0646\u062f.",
                Icons.Outlined.ReceiptLong
            )
        }
        // Maps an item index to the key of that item
        // Maps an item index to the content type of that item
        /**
         * Elements are read by position and cast to LedgerTransaction, so the list must hold only that
         * type.
         */
        items(state.userLedger.take(5), key = { it.id }) { transaction ->
            // In the compiled row:
            // Scope bits supplied by the caller are kept; otherwise 4 marks a changed scope and 2
            // an unchanged one.
            // Skip recomposition when neither the scope nor the index changed
            // An out-of-range index throws from get, and a non-transaction element throws
            // ClassCastException.
            // TransactionRow receives only the transaction and null, with LedgerTransaction.$stable
            // passed as its flags.
            TransactionRow(transaction)
        }
    }
}

/** Every ledger row of the signed-in customer, newest first (the order the view model keeps). */
@Composable
fun TransactionsScreen(state: ArianaAppUiState, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        AppHeader(title = "تراکنش‌ها", showBack = true, onBackClick = onBack)
        LazyColumn(
            contentPadding = PaddingValues(ArianaSpacing.ScreenHorizontal),
            verticalArrangement = Arrangement.spacedBy(ArianaSpacing.ItemGap)
        ) {
            if (state.userLedger.isEmpty()) item { EmptyState("معامله‌ای ثبت نشده است", icon = Icons.Outlined.ReceiptLong) }
            items(state.userLedger, key = { it.id }) { TransactionRow(it) }
        }
    }
}

/**
 * The deposit request form. The methods are the active ones of the customer's currency; the
 * request id is made once per visit, so a retried submit is the same request on the server. An
 * amount the currency cannot read is refused here with the screen's message.
 */
@Composable
fun AddBalanceScreen(
    state: ArianaAppUiState,
    onBack: () -> Unit,
    onSubmit: (amountMinor: Long, reference: String, notes: String, receiptUri: String?, requestId: String, method: PaymentMethodDto) -> Unit
) {
    val user = (state.authState as? AuthUiState.Authenticated)?.user ?: return
    val currency = state.wallet?.currency ?: user.currency
    val requestId = remember { UUID.randomUUID().toString() }
    var methods by remember { mutableStateOf<List<PaymentMethodDto>?>(null) }
    var loadFailed by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<PaymentMethodDto?>(null) }
    var amount by remember { mutableStateOf("") }
    var reference by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    var receipt by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // The system picker hands back a content Uri; the repository reads the image from it.
    val pickReceipt = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) receipt = uri.toString()
    }
    LaunchedEffect(user.id, currency) {
        try {
            methods = PaymentMethodsRemote().list(user.id, currency.code)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            loadFailed = true
        }
    }
    val method = selected ?: methods?.firstOrNull()
    Column(Modifier.fillMaxSize().background(ArianaColors.Background).statusBarsPadding()) {
        AppHeader(title = "افزایش موجودی", showBack = true, onBackClick = onBack)
        if (!state.isOnline) OfflineIndicator(state.localPrefs.lastSyncEpochMs)
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(ArianaSpacing.ScreenHorizontal),
            verticalArrangement = Arrangement.spacedBy(ArianaSpacing.ItemGap)
        ) {
            Text(state.settings.paymentInstructions, style = ArianaTypography.Secondary)
            Text("روش پرداخت", style = ArianaTypography.SectionHeading)
            when {
                loadFailed -> ErrorState("روش‌های پرداخت دریافت نشد.")
                methods == null -> LoadingState()
                methods.orEmpty().isEmpty() -> EmptyState("روش پرداختی برای این ارز فعال نیست")
            }
            methods.orEmpty().forEach { item ->
                Surface(
                    Modifier.fillMaxWidth().clickable { selected = item },
                    shape = RoundedCornerShape(ArianaSpacing.CardRadius),
                    color = ArianaColors.Surface,
                    border = BorderStroke(1.dp, if (item == method) ArianaColors.PrimaryBlue else ArianaColors.Border)
                ) {
                    Row(Modifier.padding(ArianaSpacing.CardPadding), verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(item == method, { selected = item })
                        Column(Modifier.weight(1f)) {
                            Text(item.name, style = ArianaTypography.CardTitle)
                            Text("${item.accountNumber} - ${item.accountHolder}", style = ArianaTypography.Secondary)
                            Text(item.instructions, style = ArianaTypography.Caption)
                        }
                    }
                }
            }
            AppTextField(amount, { amount = it; error = null }, "مبلغ (${currency.symbolLabel})", "مثلاً 1000", keyboardType = KeyboardType.Decimal, testTag = "deposit_amount_input")
            AppTextField(reference, { reference = it }, "شماره پیگیری پرداخت", "شماره رسید یا مرجع پرداخت", testTag = "deposit_reference_input")
            AppTextField(notes, { notes = it }, "یادداشت", "اختیاری", testTag = "deposit_notes_input")
            if (state.settings.receiptUploadEnabled) {
                SecondaryButton(if (receipt == null) "انتخاب عکس رسید" else "عکس رسید انتخاب شد", { pickReceipt.launch("image/*") })
            }
            error?.let { ErrorState(it) }
            PrimaryButton(
                "ثبت درخواست شارژ",
                onClick = {
                    val amountMinor = parseCurrencyInputToMinor(amount, currency)
                    if (amountMinor == null) error = "مبلغ معتبر وارد کنید."
                    else method?.let { onSubmit(amountMinor, reference, notes, receipt, requestId, it) }
                },
                enabled = method != null,
                isLoading = state.actionInProgress,
                testTag = "deposit_submit_button"
            )
        }
    }
}
