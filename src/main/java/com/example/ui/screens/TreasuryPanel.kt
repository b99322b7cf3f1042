/*
 * Shows a per-currency treasury ledger and lets the user post opening or funding entries and
 * reverse existing entries, all through JahanApi RPC calls. One LaunchedEffect fetches the report
 * whenever the currency, period, page offset or reload counter changes, and every balance, total
 * and entry card is read from that JSON object. Buttons never post directly: they set `action`,
 * which opens a confirmation dialog, and only its confirm button sends the RPC. After a successful
 * post the form is cleared, `key` is renewed and `reload` is bumped to refetch. DocumentedCost is
 * a separate dialog that looks up and records one cost document for a product or an order.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.remote.JahanApi
import com.example.domain.model.Currency
import com.example.domain.model.formatCurrencyAmount
import com.example.domain.model.parseCurrencyInputToMinor
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.math.BigDecimal
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID

@Composable
fun TreasuryPanel() {
    // Everything below the early return is remembered only while the panel is open, so closing it
    // drops the form, filters and report, and reopening starts with a fresh key.
    var open by rememberSaveable { mutableStateOf(false) }
    TextButton({ open = !open }) { Text(if (open) "بستن دفتر صندوق" else "صندوق اصلی و اسناد تخصیص اعتبار") }
    if (!open) return
    var currency by rememberSaveable { mutableStateOf("AFN") }
    val cur = Currency.fromCode(currency)
    var period by rememberSaveable { mutableStateOf("مجموع") }
    var offset by remember { mutableIntStateOf(0) }
    var filters by remember { mutableStateOf(false) }
    var customer by remember { mutableStateOf("") }
    var manager by remember { mutableStateOf("") }
    var kindFilter by remember { mutableStateOf("") }
    var exact by remember { mutableStateOf("") }
    // Keyed on currency, period and offset, so changing any of them resets report to null until
    // the new fetch lands, which disables the post button in the meantime.
    var report by remember(currency, period, offset) { mutableStateOf<JsonObject?>(null) }
    // Bumping this counter is the only way to refetch with unchanged keys; retry, filter apply and
    // successful posts all use it.
    var reload by remember { mutableIntStateOf(0) }
    var note by rememberSaveable { mutableStateOf("") }
    var ref by rememberSaveable { mutableStateOf("") }
    var amount by rememberSaveable { mutableStateOf("") }
    var err by remember { mutableStateOf("") }
    // "fund" while a new posting awaits confirmation, or the id of the entry to be returned
    var action by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // Sent as p_key with each post or reversal and replaced after success, a currency switch or a
    // cancelled dialog, so only confirming again after a failure resends the same key.
    var key by rememberSaveable { mutableStateOf(UUID.randomUUID().toString()) }
    val scope = rememberCoroutineScope()
    // A missing value, JsonNull or a non-integer primitive all render as a dash; otherwise the
    // minor-unit long is formatted in the selected currency.
    val m: (JsonElement?) -> String = remember(cur) { { value -> value?.jsonPrimitive?.longOrNull?.let { formatCurrencyAmount(it, cur) } ?: "—" } }
    val labels = mapOf("opening" to "افتتاحیه", "funding" to "تأمین اعتبار", "allocation" to "تخصیص به مشتری", "return" to "برگشت از مشتری", "correction" to "اصلاح سند")
    val opened = report?.get("opened")?.jsonPrimitive?.booleanOrNull == true
    val kind = if (opened) "funding" else "opening"
    // A zero amount is accepted only for the opening entry.
    val minor = if (!opened && amount.trim() in listOf("0", "۰", "٠")) 0L else parseCurrencyInputToMinor(amount, cur)
    // The filter fields are read when the fetch runs but are not keys, so editing them has no
    // effect until the apply button bumps reload.
    LaunchedEffect(currency, period, offset, reload) {
        try {
            val zone = ZoneId.of("Asia/Kabul")
            val today = LocalDate.now(zone)
            // Daily starts at midnight today in Kabul time and monthly at the first of the month;
            // for example, on the 17th the monthly range begins on the 1st. Any other period sends
            // no start bound.
            val from = when (period) { "روزانه" -> today; "ماهانه" -> today.withDayOfMonth(1); else -> null }
            val args = buildJsonObject {
                put("p_currency", currency); put("p_offset", offset)
                put("p_from", from?.atStartOfDay(zone)?.toInstant()?.toString()); put("p_to", JsonNull)
                put("p_customer", customer.takeUnless { it.isBlank() }); put("p_manager", manager.takeUnless { it.isBlank() }); put("p_kind", kindFilter.takeUnless { it.isBlank() })
                // An exact amount that does not parse makes requireNotNull throw, which lands in
                // the catch and shows the load error instead of fetching.
                put("p_amount", if (exact.isBlank()) null else requireNotNull(parseCurrencyInputToMinor(exact, cur)))
            }
            report = Json.parseToJsonElement(JahanApi.rpc("jahan_treasury_report", args).data).jsonObject
            err = ""
        } catch (e: Exception) {
            err = "دفتر صندوق دریافت نشد."
        }
    }
    // Switching currency resets paging, the form and any pending dialog, and issues a new key; it
    // is disabled while busy so a post cannot change currency mid-flight.
    Row { Currency.entries.forEach { item -> TextButton({ if (currency != item.code){currency=item.code;offset=0;amount="";ref="";note="";action="";key=UUID.randomUUID().toString()} }, enabled = !busy) { Text(item.code) } } }
    Row { listOf("روزانه","ماهانه","مجموع").forEach { item -> TextButton({ period = item; offset = 0 }) { Text(if (period == item) "✓ $item" else item) } } }
    Text("موجودی قابل تخصیص: ${m(report?.get("balance"))}", style = MaterialTheme.typography.titleLarge); Text("مجموع کیف پول مشتریان: ${m(report?.get("wallet_total"))}")
    // Totals are keyed by entry kind; an unknown kind is shown under its raw name.
    report?.get("totals")?.jsonObject?.forEach { (name, value) -> Text("${labels[name] ?: name} · ${m(value)}") }
    if (report != null && !opened) Text("تا ثبت افتتاحیه با سند معتبر، تخصیص اعتبار این ارز بسته است.")
    Text(if (opened) "ثبت سند تأمین اعتبار" else "ثبت افتتاحیه\u0654 مستند صندوق · $currency", style = MaterialTheme.typography.titleMedium)
    OutlinedTextField(amount, { amount = it }, Modifier.fillMaxWidth(), label = { Text("مبلغ ${cur.symbolLabel}") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
    OutlinedTextField(ref, { ref = it }, Modifier.fillMaxWidth(), label = { Text("شماره سند") }, singleLine = true)
    OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), label = { Text("شرح سند") })
    // Only opens the confirmation dialog. Enabling needs a loaded report, a trimmed reference of 1
    // to 200 characters, a trimmed note of 1 to 500, and a positive amount, or zero when posting
    // the opening entry.
    Button(
        { action = "fund" },
        enabled = !busy && report != null && minor != null && (minor > 0L || (!opened && minor == 0L)) && ref.trim().length in 1..200 && note.trim().length in 1..500
    ) { Text(labels[kind]!!) }
    if (err.isNotBlank()) { Text(err); TextButton({ reload++ }) { Text("تلاش دوباره") } }
    TextButton({ filters = !filters }) { Text("فیلترها") }
    if (filters) {
        OutlinedTextField(customer, { customer = it }, label = { Text("مشتری") })
        OutlinedTextField(manager, { manager = it }, label = { Text("مدیر") })
        OutlinedTextField(exact, { exact = it }, label = { Text("مبلغ دقیق") })
        // Cycles through an empty value and then each label key in map order; for example,
        // "return" at index 4 of ["", opening, funding, allocation, return, correction] moves to
        // "correction", and "correction" wraps back to "".
        TextButton({ val kinds = listOf("") + labels.keys; kindFilter = kinds[(kinds.indexOf(kindFilter) + 1) % kinds.size] }) { Text(labels[kindFilter] ?: "همه عملیات") }
        // Resets to the first page as well, so filtered results always start from offset 0.
        Button({ offset = 0; reload++; filters = false }) { Text("اعمال فیلتر") }
    }
    Text("فروش تکمیل\u200cشده: ${m(report?.get("sales"))}"); Text("مفاد پس از بهای تحویل و مصارف ثبت\u200cشده: ${m(report?.get("profit"))}")
    // A missing report yields null rather than JsonNull, so this notice appears only when the
    // server sent profit as an explicit null.
    if (report?.get("profit") is JsonNull) Text("بهای تحویل یا سند مصارف بعضی سفارش\u200cها هنوز ثبت نشده است.")
    Text("درخواست\u200cهای پرداخت در انتظار: ${report?.get("pending_payments")?.jsonPrimitive?.contentOrNull ?: "—"}")
    val entries = report?.get("entries")?.jsonArray ?: JsonArray(emptyList())
    entries.forEach { item ->
        val e = item.jsonObject; val entryKind = e.getValue("kind").jsonPrimitive.content
        Card(Modifier.fillMaxWidth()) { Column(Modifier.padding(12.dp)) {
            Text("${labels[entryKind] ?: entryKind} · ${m(e["delta"])}"); Text(e.getValue("reference").jsonPrimitive.content)
            Text("قبل ${m(e["before_minor"])}   بعد ${m(e["after_minor"])}")
            // Reversal is offered only for opening, funding and allocation entries, and only once
            // a note is typed, because that note is sent as the reversal note; the entry id
            // becomes the pending action.
            if (entryKind in listOf("opening", "funding", "allocation")) TextButton({ action = e.getValue("id").jsonPrimitive.content }, enabled = note.isNotBlank() && !busy) { Text("برگشت سند") }
        } }
    }
    Row {
        // Pages step by 50; "next" appears only when the current page came back full.
        if (offset > 0) TextButton({ offset -= 50 }) { Text("قبلی") }
        if (entries.size == 50) TextButton({ offset += 50 }) { Text("بعدی") }
    }
    if (action.isNotEmpty()) {
        // The target is looked up only in the currently loaded page and is used just for the
        // dialog text.
        val target = entries.map { it.jsonObject }.firstOrNull { it["id"]?.jsonPrimitive?.content == action }
        AlertDialog(
            { if (!busy) { action = ""; key = UUID.randomUUID().toString() } },
            confirmButton = {
                TextButton({
                    // Set before launching so both dialog buttons and the currency row disable
                    // immediately, preventing a second submit.
                    busy = true
                    scope.launch {
                        try {
                            // Kind, amount, reference and note come from the values at the time of
                            // composition; a non-"fund" action is treated as an entry id to
                            // reverse.
                            if (action == "fund") JahanApi.rpc("jahan_treasury_post", buildJsonObject { put("p_currency", currency); put("p_kind", kind); put("p_amount", minor); put("p_reference", ref.trim()); put("p_note", note.trim()); put("p_key", key) })
                            else JahanApi.rpc("jahan_treasury_reverse", buildJsonObject { put("p_entry", action); put("p_note", note.trim()); put("p_key", key) })
                            // Success clears the form, closes the dialog, renews the key and
                            // refetches the report.
                            amount = ""; ref = ""; note = ""; action = ""; key = UUID.randomUUID().toString(); reload++; err = ""
                        } catch (e: Exception) {
                            // On failure the form, action and key are kept, so the dialog stays
                            // open and confirming again retries with the same key.
                            err = "ثبت سند انجام نشد."
                        } finally {
                            busy = false
                        }
                    }
                }, enabled = !busy) { Text("تأیید") }
            },
            dismissButton = { TextButton({ action = ""; key = UUID.randomUUID().toString() }, enabled = !busy) { Text("انصراف") } },
            title = { Text("تأیید سند") },
            text = { Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(if (action == "fund") "${labels[kind]} · ${minor?.let { formatCurrencyAmount(it, cur) }}\n$ref\n$note" else "برگشت سند ${target?.get("reference")?.jsonPrimitive?.contentOrNull} · ${m(target?.get("delta"))}\n$note")
            } }
        )
    }
}

/**
 * Opens a dialog that first looks up the cost document already recorded for the given product or
 * order, then lets the user submit a new amount and reference; a currency picker appears only when
 * no currency is passed in.
 */
@Composable fun DocumentedCost(product:String? = null, orderId:String? = null, currency:String? = null){
    var open by remember{mutableStateOf(false)}; TextButton({open=true}){Text(if(product!=null)"قیمت خرید داخلی" else "مصارف مرتبط سفارش")}
    if(!open)return; var cur by remember{mutableStateOf(currency ?: "AFN")}; var amount by remember{mutableStateOf("")}; var ref by remember{mutableStateOf("")}
    // Keyed on the currency, so switching it clears the prior id and disables submission until the
    // lookup for that currency succeeds.
    var prior by remember(cur){mutableStateOf<String?>(null)}; var ready by remember(cur){mutableStateOf(false)}; var err by remember{mutableStateOf("")}; var key by rememberSaveable{mutableStateOf(UUID.randomUUID().toString())}; val scope=rememberCoroutineScope()
    // A null amount only looks up the document already recorded for this product or order.
    fun args(value:Long?) = buildJsonObject{put("p_product",product);put("p_order",orderId);put("p_currency",cur);put("p_amount",value);put("p_key",key);put("p_document",ref);put("p_previous",prior)}
    LaunchedEffect(cur){
        try{
            val found=Json.parseToJsonElement(JahanApi.rpc("jahan_cost",args(null)).data) as? JsonObject
            prior=found?.get("id")?.jsonPrimitive?.contentOrNull
            // Stored minor units are turned back into input text: for USD, 12345 becomes "123.45";
            // for other currencies, 500 stays "500".
            amount=found?.get("amount_minor")?.jsonPrimitive?.longOrNull?.let{BigDecimal.valueOf(it,if(cur=="USD")2 else 0).toPlainString()} ?: ""
            // On a failed lookup ready stays false, so submission remains disabled.
            ready=true
        }catch(e:Exception){err="دریافت سند ممکن نشد."}
    }
    // Each Unicode decimal digit is mapped to its ASCII form before parsing, then shifted to minor
    // units; longValueExact fails on any leftover fraction, so "12.5" gives 1250 for USD but null
    // for other currencies, as does "12.345" for USD.
    val minor=runCatching{BigDecimal(amount.map{c->c.digitToIntOrNull()?.digitToChar() ?: c}.joinToString("")).movePointRight(if(cur=="USD")2 else 0).longValueExact()}.getOrNull()
    // Submission needs a parsed non-negative amount and a trimmed reference of at least 2
    // characters; while the request runs ready is false, success renews the key and closes the
    // dialog, and failure keeps it open with an error.
    AlertDialog({open=false}, confirmButton={TextButton({ready=false;scope.launch{try{JahanApi.rpc("jahan_cost",args(minor));key=UUID.randomUUID().toString();open=false}catch(e:Exception){err="ثبت سند ممکن نشد."}finally{ready=true}}},enabled=ready&&minor!=null&&minor>=0L&&ref.trim().length>=2){Text("ثبت")}}, dismissButton={TextButton({open=false}){Text("انصراف")}}, title={Text(if(product!=null)"قیمت خرید خصوصی" else "مجموع مصارف مرتبط همین سفارش")}, text={Column(Modifier.verticalScroll(rememberScrollState())){if(currency==null) Row{Currency.entries.forEach{item->TextButton({cur=item.code}){Text(item.code)}}}; OutlinedTextField(amount,{amount=it},label={Text("مبلغ $cur")}); OutlinedTextField(ref,{ref=it},label={Text("شماره سند")}); Text(err)}})
}

// The jahan_cost arguments for DocumentedCostSubmit, as args() above builds them; a blank prior
// (no document yet) goes as null, and a null amount only looks the document up.
internal fun documentedCostArgs(
    product: String, orderId: String, unit: MutableState<String>, key: MutableState<String>,
    reference: MutableState<String>, prior: MutableState<String>, amount: Long?,
): JsonObject = buildJsonObject {
    put("p_product", product.ifBlank { null }); put("p_order", orderId.ifBlank { null }); put("p_currency", unit.value)
    put("p_amount", amount); put("p_key", key.value); put("p_document", reference.value); put("p_previous", prior.value.ifBlank { null })
}
