/*
 * Rpc.java: part of the STAND-IN for the app's backend (api.example and store.example), not the
 * real server. StandIn routes every `POST /api/rpc/{name}` here (the caller is already signed in;
 * args is the JSON body object, {} when empty), under StandIn's global lock.
 *
 * The business rules of every RPC the app names (shared/notes/remote-and-server.md 3.2-3.5), computed
 * from the stand-in's tables:
 *  - customer: place_order_quoted_v2, submit_deposit_request_v2, select_google_currency;
 *  - admin (aal2): admin_review_deposit_request, admin_update_order_status, admin_adjust_wallet_balance_v2,
 *    admin_set_customer_active, admin_save_payment_method, admin_archive_payment_method;
 *  - reports: admin_dashboard_counts, admin_financial_summary, admin_report_ledger, admin_report_audit
 *    (keyset pages on created_at desc, id desc, up to 51 rows);
 *  - costs: admin_fulfillment_cost, admin_set_fulfillment_cost, jahan_cost;
 *  - treasury: jahan_treasury_report, jahan_treasury_post (= jahan_treasury_fund), jahan_treasury_reverse.
 * Money moves go through move() (wallet balance + ledger_transactions row). Crediting a wallet (deposit
 * approval, admin credit) is an `allocation` in the treasury of that currency and needs its opening entry;
 * an admin debit is a `return`; a reversal is a `correction`.
 * Errors: StandIn.Fail(status, code, message); the message carries the word the app matches.
 */

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public final class Rpc {
    private Rpc() { }

    static final List<String> CURRENCIES = List.of("AFN", "USD", "TOMAN");
    static final List<String> STATUSES = List.of("pending", "processing", "completed", "cancelled");
    static final List<String> TREASURY_KINDS = List.of("opening", "funding", "allocation", "return", "correction");
    static final Map<String, String> STATUS_LABELS = Map.of("pending", "در انتظار", "processing", "در حال پردازش",
        "completed", "تکمیل شده", "cancelled", "لغو شده");

    public static Object call(StandIn.Call c, String name, Map<String, Object> args) {
        switch (name) {
            case "place_order_quoted_v2": return placeOrder(c, args);
            case "submit_deposit_request_v2": return submitDeposit(c, args);
            case "select_google_currency": return selectCurrency(c, args);
            case "admin_review_deposit_request": return reviewDeposit(c, args);
            case "admin_update_order_status": return updateOrderStatus(c, args);
            case "admin_adjust_wallet_balance_v2": return adjustBalance(c, args);
            case "admin_set_customer_active": return setCustomerActive(c, args);
            case "admin_dashboard_counts": return dashboardCounts(c);
            case "admin_financial_summary": return financialSummary(c);
            case "admin_report_ledger": return reportLedger(c, args);
            case "admin_report_audit": return reportAudit(c, args);
            case "admin_fulfillment_cost": return fulfillmentCost(c, args);
            case "admin_set_fulfillment_cost": return setFulfillmentCost(c, args);
            case "jahan_cost": return documentedCost(c, args);
            case "jahan_treasury_report": return treasuryReport(c, args);
            case "jahan_treasury_post":
            case "jahan_treasury_fund": return treasuryPost(c, args);
            case "jahan_treasury_reverse": return treasuryReverse(c, args);
            case "admin_save_payment_method": return savePaymentMethod(c, args);
            case "admin_archive_payment_method": return archivePaymentMethod(c, args);
            default:
                throw new StandIn.Fail(404, "PGRST202", "unknown rpc: " + name);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Small helpers
    // ------------------------------------------------------------------------------------------

    static String s(Map<String, Object> a, String k) { return StandIn.str(a.get(k)); }

    /** The argument trimmed; "" when absent. */
    static String t(Map<String, Object> a, String k) { String v = s(a, k); return v == null ? "" : v.trim(); }

    /** The first non-blank of several argument names (p_note or p_reason), trimmed; "" when none. */
    static String either(Map<String, Object> a, String k1, String k2) { String v = t(a, k1); return v.isEmpty() ? t(a, k2) : v; }

    static Long n(Map<String, Object> a, String k) {
        Object v = a.get(k);
        Long l = StandIn.lng(v);
        if (v != null && l == null) throw bad("invalid_input", "invalid_input: " + k + " must be a whole number");
        return l;
    }

    static long num(Map<String, Object> row, String k) { Long l = StandIn.lng(row.get(k)); return l == null ? 0L : l; }

    static StandIn.Fail bad(String code, String message) { return new StandIn.Fail(400, code, message); }

    static StandIn.Fail conflict(String code, String message) { return new StandIn.Fail(409, code, message); }

    static StandIn.Fail notFound(String what) { return new StandIn.Fail(404, "not_found", "not_found: " + what); }

    static String currency(Object v) {
        String cur = StandIn.str(v);
        if (cur == null || !CURRENCIES.contains(cur)) throw bad("invalid_currency", "invalid_currency: AFN, USD or TOMAN");
        return cur;
    }

    static Instant time(Map<String, Object> a, String k) {
        String v = s(a, k);
        if (v == null || v.isBlank()) return null;
        Instant i = StandIn.parseTime(v);
        if (i == null) throw bad("invalid_input", "invalid_input: " + k + " must be an ISO-8601 instant");
        return i;
    }

    static Instant at(Map<String, Object> row) {
        Instant i = StandIn.parseTime(StandIn.str(row.get("created_at")));
        return i == null ? Instant.EPOCH : i;
    }

    static boolean within(Map<String, Object> row, Instant from, Instant to) {
        Instant i = at(row);
        return (from == null || !i.isBefore(from)) && (to == null || i.isBefore(to));
    }

    static Map<String, Object> profile(StandIn.Call c, String id) { return c.get("profiles", id); }

    static String nameOf(StandIn.Call c, String id) {
        Map<String, Object> p = profile(c, id);
        String name = p == null ? null : StandIn.str(p.get("full_name"));
        return name == null || name.isBlank() ? (id == null ? "" : id) : name;
    }

    static boolean pendingCurrency(StandIn.Call c, String uid) {
        Map<String, Object> p = profile(c, uid);
        return p != null && Boolean.TRUE.equals(StandIn.bool(p.get("currency_selection_pending")));
    }

    static Map<String, Object> walletOf(StandIn.Call c, String uid) {
        Map<String, Object> w = c.findOne("wallets", "user_id", uid);
        if (w == null) throw notFound("wallet of " + uid);
        return w;
    }

    /** Credits or debits a wallet and writes its ledger row (before/after); refuses a negative balance. */
    static Map<String, Object> move(StandIn.Call c, Map<String, Object> w, long amount, boolean credit, String type,
                                    String reference, String description, String key) {
        long before = num(w, "balance_minor");
        long after = credit ? before + amount : before - amount;
        if (after < 0) {
            throw bad("insufficient_balance", "insufficient_balance: موجودی کیف پول کافی نیست (" + before + " < " + amount + ")");
        }
        String now = c.now();
        w.put("balance_minor", after);
        w.put("updated_at", now);
        return c.insert("ledger_transactions", StandIn.obj("id", c.newId(), "user_id", w.get("user_id"), "wallet_id", w.get("id"),
            "type", type, "amount_minor", amount, "direction", credit ? "credit" : "debit", "currency", w.get("currency"),
            "balance_before_minor", before, "balance_after_minor", after, "reference_id", reference, "description", description,
            "created_by", c.uid(), "idempotency_key", key, "created_at", now));
    }

    static void notify(StandIn.Call c, Object userId, String title, String body, String type) {
        c.insert("notifications", StandIn.obj("id", c.newId(), "user_id", userId, "title", title, "body", body, "type", type,
            "is_read", false, "created_at", c.now()));
    }

    /** An audit_log row in the columns the audit report reads (plus actor_id and target_id). */
    static void audit(StandIn.Call c, String action, Object targetId, String details) {
        c.insert("audit_log", StandIn.obj("id", c.newId(), "action", action, "actor_id", c.uid(), "actor_name", nameOf(c, c.uid()),
            "target_id", targetId, "details", details, "created_at", c.now()));
    }

    static final List<String> CATALOG = List.of("catalog_products", "games", "telecom_providers", "categories", "banners");

    /** A catalog save or retirement (the banner delete, or is_active turned off) in the audit trail; before is null for a new row. */
    static void auditCatalog(StandIn.Call c, String table, Map<String, Object> before, Map<String, Object> after) {
        if (!CATALOG.contains(table)) return;
        Map<String, Object> row = after == null ? before : after;
        boolean retired = after == null || before != null && Boolean.TRUE.equals(before.get("is_active")) && Boolean.FALSE.equals(after.get("is_active"));
        boolean repriced = before != null && after != null && List.of("price_afn", "price_usd_minor", "price_toman").stream()
            .anyMatch(k -> !Objects.equals(before.get(k), after.get(k)));
        audit(c, retired ? "CATALOG_RETIRE" : before == null ? "CATALOG_ADD" : repriced ? "CATALOG_PRICE_CHANGED" : "CATALOG_EDIT", row.get("id"),
            table + " · " + Objects.toString(row.getOrDefault("title", row.get("name")), ""));
    }

    static String amountText(long minor, String cur) {
        return ("USD".equals(cur) ? java.math.BigDecimal.valueOf(minor, 2).toPlainString() : Long.toString(minor)) + " " + cur;
    }

    /** Newest first: created_at desc, id desc. */
    static final Comparator<Map<String, Object>> NEWEST_FIRST = Comparator.<Map<String, Object>, Instant>comparing(Rpc::at)
        .thenComparing(r -> Objects.toString(r.get("id"), "")).reversed();

    /** Keyset page: rows strictly before (p_before_at, p_before_id), newest first, up to 51 (the app keeps 50). */
    static List<Object> keyset(List<Map<String, Object>> rows, Map<String, Object> args, Function<Map<String, Object>, Object> shape) {
        Instant beforeAt = time(args, "p_before_at");
        String beforeId = s(args, "p_before_id");
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        sorted.sort(NEWEST_FIRST);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : sorted) {
            if (beforeAt != null) {
                int cmp = at(r).compareTo(beforeAt);
                if (cmp > 0 || (cmp == 0 && (beforeId == null || Objects.toString(r.get("id"), "").compareTo(beforeId) >= 0))) continue;
            }
            Object shaped = shape.apply(r);
            if (shaped != null) out.add(shaped);
            if (out.size() == 51) break;
        }
        return out;
    }

    // ------------------------------------------------------------------------------------------
    // Customer RPCs
    // ------------------------------------------------------------------------------------------

    static Object placeOrder(StandIn.Call c, Map<String, Object> a) {
        String uid = c.uid();
        String productId = t(a, "p_product_id");
        String recipient = t(a, "p_recipient_id");
        String notes = t(a, "p_notes");
        String key = t(a, "p_idempotency_key");
        String expectedCurrency = s(a, "p_expected_currency");
        Long expectedPrice = n(a, "p_expected_price_minor");
        Long custom = n(a, "p_custom_amount_minor");
        if (key.isEmpty() || productId.isEmpty() || expectedPrice == null || expectedCurrency == null) {
            throw bad("invalid_input", "invalid_input: p_product_id, p_idempotency_key, p_expected_currency and p_expected_price_minor are required");
        }
        Map<String, Object> existing = c.findOne("orders", "user_id", uid, "idempotency_key", key);
        if (existing != null) {
            boolean same = productId.equals(existing.get("product_id")) && recipient.equals(existing.get("recipient_id"))
                && notes.equals(existing.get("notes")) && expectedCurrency.equals(existing.get("currency"))
                && expectedPrice == num(existing, "price_minor")
                && Objects.equals(custom, StandIn.lng(existing.get("custom_amount_minor")));
            if (!same) throw conflict("PT409", "ORDER_RETRY_MISMATCH: this idempotency key was used with other order data");
            return StandIn.copy(existing);
        }
        if (recipient.length() < 4 || recipient.length() > 120 || notes.length() > 1000) {
            throw bad("invalid_input", "invalid_input: recipient 4-120 characters, notes up to 1000");
        }
        if (pendingCurrency(c, uid)) throw conflict("currency_selection_required", "CURRENCY_SELECTION_REQUIRED: choose the wallet currency first");
        Map<String, Object> product = c.get("catalog_products", productId);
        if (product == null || Boolean.FALSE.equals(StandIn.bool(product.get("is_active")))) {
            throw notFound("product " + productId + " (missing or inactive)");
        }
        Map<String, Object> game = c.get("games", StandIn.str(product.get("game_id")));
        String serviceType = game == null ? "game_topup" : Objects.toString(game.get("service_type"), "game_topup");
        Map<String, Object> wallet = walletOf(c, uid);
        String cur = StandIn.str(wallet.get("currency"));
        long price;
        String packageLabel = Objects.toString(product.get("title"), "");
        if (custom != null) {
            if (!"mobile_recharge".equals(serviceType) || custom <= 0) {
                throw bad("invalid_input", "invalid_input: a custom amount is only for mobile recharge products and must be positive");
            }
            price = custom;
            packageLabel = amountText(custom, cur) + " - " + packageLabel;
        } else {
            String column = "AFN".equals(cur) ? "price_afn" : "USD".equals(cur) ? "price_usd_minor" : "price_toman";
            price = num(product, column);
        }
        if (price <= 0 || price != expectedPrice || !expectedCurrency.equals(cur)) {
            throw conflict("PT409", "ORDER_PRICE_CHANGED: current price " + price + " " + cur);
        }
        String orderId = c.newId();
        long next = 100001;
        for (Map<String, Object> o : c.rows("orders")) {
            String no = Objects.toString(o.get("order_number"), "");
            if (no.matches("JN-\\d+")) next = Math.max(next, Long.parseLong(no.substring(3)) + 1);
        }
        String orderNumber = "JN-" + next;
        move(c, wallet, price, false, "order_debit", orderId, "سفارش " + orderNumber, key);
        String now = c.now();
        String image = game != null && game.get("image_key") != null ? StandIn.str(game.get("image_key")) : Objects.toString(product.get("image_key"), "pubg");
        Map<String, Object> order = c.insert("orders", StandIn.obj("id", orderId, "order_number", orderNumber, "user_id", uid,
            "product_id", productId, "product_title", game != null ? game.get("name") : product.get("title"),
            "package_label", packageLabel, "service_type", serviceType, "recipient_id", recipient, "notes", notes,
            "currency", cur, "price_minor", price, "status", "pending", "rejection_reason", null, "idempotency_key", key,
            "image_key", image, "custom_amount_minor", custom, "created_at", now, "updated_at", now));
        c.insert("order_status_history", StandIn.obj("id", c.newId(), "order_id", orderId, "user_id", uid, "from_status", null, "to_status", "pending",
            "changed_by", uid, "note", "", "created_at", now));
        return StandIn.copy(order);
    }

    static Object submitDeposit(StandIn.Call c, Map<String, Object> a) {
        String uid = c.uid();
        String id = t(a, "p_id");
        String methodId = t(a, "p_payment_method_id");
        Long revision = n(a, "p_expected_method_revision");
        Long amount = n(a, "p_amount_minor");
        String reference = t(a, "p_payment_reference");
        String notes = t(a, "p_notes");
        String receipt = s(a, "p_receipt_path");
        if (id.isEmpty() || id.length() > 100 || methodId.isEmpty() || revision == null) {
            throw bad("deposit_input_invalid", "deposit_input_invalid: p_id, p_payment_method_id and p_expected_method_revision are required");
        }
        Map<String, Object> existing = c.get("deposit_requests", id);
        if (existing != null) {
            Map<String, Object> snap = StandIn.map(existing.get("payment_method_snapshot"));
            boolean same = uid.equals(existing.get("user_id")) && methodId.equals(existing.get("payment_method_id"))
                && Objects.equals(amount, StandIn.lng(existing.get("amount_minor"))) && reference.equals(existing.get("payment_reference"))
                && notes.equals(existing.get("notes")) && Objects.equals(receipt, existing.get("receipt_path"))
                && snap != null && revision.equals(StandIn.lng(snap.get("revision")));
            if (!same) throw conflict("deposit_retry_mismatch", "deposit_retry_mismatch: this request id was used with other data");
            return StandIn.copy(existing);
        }
        if (amount == null || amount <= 0 || reference.length() < 3 || reference.length() > 120 || notes.length() > 1000) {
            throw bad("deposit_input_invalid", "deposit_input_invalid: amount > 0, reference 3-120 characters, notes up to 1000");
        }
        if (pendingCurrency(c, uid)) throw conflict("currency_selection_required", "currency_selection_required: choose the wallet currency first");
        Map<String, Object> method = c.get("payment_methods", methodId);
        if (method == null || !Boolean.TRUE.equals(StandIn.bool(method.get("is_active"))) || method.get("archived_at") != null
            || !revision.equals(StandIn.lng(method.get("revision")))) {
            throw conflict("payment_method_changed", "payment_method_changed: the payment method is gone, inactive or has another revision");
        }
        Map<String, Object> wallet = walletOf(c, uid);
        String cur = StandIn.str(wallet.get("currency"));
        if (!cur.equals(method.get("currency"))) {
            throw conflict("deposit_currency_changed", "deposit_currency_changed: the method is for " + method.get("currency") + ", the wallet is " + cur);
        }
        Map<String, Object> settings = c.get("app_settings", "global");
        boolean receiptRequired = settings == null || !Boolean.FALSE.equals(StandIn.bool(settings.get("receipt_upload_enabled")));
        if (receipt == null ? receiptRequired
            : !receipt.startsWith(uid + "/") || receipt.indexOf('/', uid.length() + 1) >= 0 || c.file("receipts", receipt) == null) {
            throw bad("deposit_receipt_invalid", "deposit_receipt_invalid: upload the receipt to receipts/" + uid + "/ first");
        }
        for (Map<String, Object> d : c.rows("deposit_requests")) {
            if (!"rejected".equals(d.get("status")) && reference.equalsIgnoreCase(Objects.toString(d.get("payment_reference"), "").trim())) {
                throw conflict("deposit_duplicate", "deposit_duplicate: this payment reference was already submitted");
            }
        }
        Map<String, Object> snapshot = StandIn.obj("name", method.get("name"), "account_number", method.get("account_number"),
            "account_holder", method.get("account_holder"), "currency", method.get("currency"), "instructions", method.get("instructions"),
            "image_path", method.get("image_path"), "revision", method.get("revision"));
        Map<String, Object> row = c.insert("deposit_requests", StandIn.obj("id", id, "user_id", uid, "user_name", nameOf(c, uid),
            "currency", cur, "amount_minor", amount, "payment_reference", reference, "notes", notes, "receipt_path", receipt,
            "status", "pending", "admin_note", null, "created_at", c.now(), "reviewed_at", null, "payment_method_id", methodId,
            "payment_method_snapshot", snapshot));
        notify(c, uid, "درخواست شارژ ثبت شد", "درخواست شارژ " + amountText(amount, cur) + " ثبت شد و پس از تأیید مدیر به موجودی اضافه می‌شود.", "deposit_submitted");
        return StandIn.copy(row);
    }

    static Object selectCurrency(StandIn.Call c, Map<String, Object> a) {
        String uid = c.uid();
        String cur = currency(a.get("p_currency"));
        Map<String, Object> p = profile(c, uid);
        if (p == null || !pendingCurrency(c, uid)) throw conflict("currency_already_selected", "currency_already_selected: the currency is already set");
        Map<String, Object> w = c.findOne("wallets", "user_id", uid);
        if (w != null && num(w, "balance_minor") != 0 && !cur.equals(w.get("currency"))) {
            throw conflict("wallet_not_empty", "wallet_not_empty: a wallet holding money keeps its currency");
        }
        p.put("currency", cur);
        p.put("currency_selection_pending", false);
        if (w == null) c.insert("wallets", StandIn.obj("id", c.newId(), "user_id", uid, "currency", cur, "balance_minor", 0L, "created_at", c.now()));
        else w.put("currency", cur);
        return cur;
    }

    // ------------------------------------------------------------------------------------------
    // Admin RPCs
    // ------------------------------------------------------------------------------------------

    static Object reviewDeposit(StandIn.Call c, Map<String, Object> a) {
        c.requireAdmin();
        Map<String, Object> d = c.get("deposit_requests", s(a, "p_deposit_id"));
        if (d == null) throw notFound("deposit request " + s(a, "p_deposit_id"));
        Boolean approve = StandIn.bool(a.get("p_approve"));
        if (approve == null) throw bad("invalid_input", "invalid_input: p_approve must be true or false");
        if (!"pending".equals(d.get("status"))) throw conflict("deposit_already_reviewed", "deposit_already_reviewed: status is " + d.get("status"));
        String note = t(a, "p_admin_note");
        String cur = StandIn.str(d.get("currency"));
        long amount = num(d, "amount_minor");
        if (approve) {
            Map<String, Object> w = walletOf(c, StandIn.str(d.get("user_id")));
            if (!cur.equals(w.get("currency"))) throw conflict("deposit_currency_changed", "deposit_currency_changed: the wallet is now " + w.get("currency"));
            requireOpened(c, cur);
            move(c, w, amount, true, "manual_deposit", StandIn.str(d.get("id")),
                note.isEmpty() ? "شارژ حساب · " + d.get("payment_reference") : note, "deposit_approve_" + d.get("id"));
            entry(c, cur, "allocation", -amount, Objects.toString(d.get("payment_reference"), ""), note, StandIn.str(d.get("user_id")),
                StandIn.str(d.get("id")), null, null);
        }
        d.put("status", approve ? "approved" : "rejected");
        d.put("admin_note", note);
        d.put("reviewed_at", c.now());
        notify(c, d.get("user_id"), approve ? "شارژ حساب تأیید شد" : "رد درخواست شارژ",
            approve ? "مبلغ " + amountText(amount, cur) + " به کیف پول شما اضافه شد." : (note.isEmpty() ? "درخواست شارژ حساب شما توسط مدیر رد شد." : note),
            approve ? "deposit_approved" : "deposit_rejected");
        audit(c, approve ? "APPROVE_DEPOSIT" : "REJECT_DEPOSIT", d.get("id"),
            (approve ? "تأیید" : "رد") + " درخواست شارژ " + d.get("user_name") + " · " + amountText(amount, cur) + " · مرجع " + d.get("payment_reference")
                + (note.isEmpty() ? "" : " · " + note));
        return StandIn.copy(d);
    }

    static Object updateOrderStatus(StandIn.Call c, Map<String, Object> a) {
        c.requireAdmin();
        Map<String, Object> o = c.get("orders", s(a, "p_order_id"));
        if (o == null) throw notFound("order " + s(a, "p_order_id"));
        String to = s(a, "p_new_status");
        if (!STATUSES.contains(to)) throw bad("invalid_input", "invalid_input: p_new_status is one of " + STATUSES);
        String from = StandIn.str(o.get("status"));
        if (to.equals(from)) return StandIn.copy(o);  // a retry of the same change
        if ("completed".equals(from) || "cancelled".equals(from)) throw conflict("order_status_final", "order_status_final: the order is " + from);
        String note = t(a, "p_note");
        String now = c.now();
        if ("cancelled".equals(to)) {
            Map<String, Object> w = walletOf(c, StandIn.str(o.get("user_id")));
            if (!Objects.equals(w.get("currency"), o.get("currency"))) throw conflict("wallet_currency_changed", "WALLET_CURRENCY_CHANGED: cannot refund");
            if (c.findOne("ledger_transactions", "idempotency_key", "refund_" + o.get("id")) == null) {
                move(c, w, num(o, "price_minor"), true, "order_refund", StandIn.str(o.get("id")),
                    "برگشت وجه سفارش لغوشده " + o.get("order_number"), "refund_" + o.get("id"));
            }
            o.put("rejection_reason", note.isEmpty() ? "لغو توسط مدیر" : note);
        }
        o.put("status", to);
        o.put("updated_at", now);
        c.insert("order_status_history", StandIn.obj("id", c.newId(), "order_id", o.get("id"), "user_id", o.get("user_id"), "from_status", from, "to_status", to,
            "changed_by", c.uid(), "note", note.isEmpty() ? "تغییر وضعیت به " + STATUS_LABELS.get(to) : note, "created_at", now));
        notify(c, o.get("user_id"),
            ("completed".equals(to) ? "تکمیل سفارش " : "cancelled".equals(to) ? "لغو سفارش " : "به‌روزرسانی سفارش ") + o.get("order_number"),
            "completed".equals(to) ? "سفارش " + o.get("package_label") + " با موفقیت انجام شد."
                : "cancelled".equals(to) ? "سفارش " + o.get("package_label") + " لغو شد و مبلغ به کیف پول شما بازگشت."
                : "وضعیت سفارش شما به «" + STATUS_LABELS.get(to) + "» تغییر یافت.", "order_status");
        audit(c, "ORDER_STATUS_" + to.toUpperCase(), o.get("id"),
            "سفارش " + o.get("order_number") + " از " + STATUS_LABELS.get(from) + " به " + STATUS_LABELS.get(to) + (note.isEmpty() ? "" : " · " + note));
        return StandIn.copy(o);
    }

    static Object adjustBalance(StandIn.Call c, Map<String, Object> a) {
        c.requireAdmin();
        String target = t(a, "p_target_user_id");
        Long amount = n(a, "p_amount_minor");
        Boolean credit = StandIn.bool(a.get("p_is_credit"));
        String reference = t(a, "p_payment_reference");
        String notes = t(a, "p_notes");
        String key = t(a, "p_idempotency_key");
        if (key.isEmpty() || amount == null || amount <= 0 || credit == null) {
            throw bad("invalid_input", "invalid_input: p_amount_minor > 0, p_is_credit and p_idempotency_key are required");
        }
        Map<String, Object> done = c.findOne("ledger_transactions", "idempotency_key", key);
        if (done != null) {
            boolean same = "adjustment".equals(done.get("type")) && target.equals(done.get("user_id")) && amount == num(done, "amount_minor")
                && (credit ? "credit" : "debit").equals(done.get("direction"));
            if (!same) throw conflict("PT409", "ADJUSTMENT_RETRY_MISMATCH: this idempotency key was used with other data");
            return StandIn.copy(done);
        }
        if (profile(c, target) == null) throw notFound("customer " + target);
        if (pendingCurrency(c, target)) throw conflict("PT409", "CURRENCY_SELECTION_REQUIRED: the customer has not chosen a currency");
        Map<String, Object> w = walletOf(c, target);
        String cur = StandIn.str(w.get("currency"));
        if (!cur.equals(s(a, "p_expected_currency"))) throw conflict("PT409", "WALLET_CURRENCY_CHANGED: the wallet is " + cur);
        if (credit) requireOpened(c, cur);
        Map<String, Object> row = move(c, w, amount, credit, "adjustment", reference.isEmpty() ? "MANUAL-" + System.currentTimeMillis() : reference,
            notes.isEmpty() ? (credit ? "شارژ دستی حساب توسط مدیر" : "تعدیل حساب توسط مدیر") : notes, key);
        if (credit || opened(c, cur)) {
            entry(c, cur, credit ? "allocation" : "return", credit ? -amount : amount, StandIn.str(row.get("reference_id")), notes, target,
                StandIn.str(row.get("id")), null, null);
        }
        notify(c, target, credit ? "افزایش موجودی حساب" : "تعدیل موجودی حساب",
            "مبلغ " + amountText(amount, cur) + (credit ? " به حساب شما افزوده شد." : " از حساب شما کسر شد."), "balance_update");
        audit(c, credit ? "MANUAL_CREDIT" : "MANUAL_DEBIT", target, (credit ? "افزایش" : "کاهش") + " موجودی " + nameOf(c, target) + " · "
            + amountText(amount, cur) + " · مرجع " + row.get("reference_id") + (notes.isEmpty() ? "" : " · " + notes));
        return StandIn.copy(row);
    }

    static Object setCustomerActive(StandIn.Call c, Map<String, Object> a) {
        c.requireAdmin();
        String target = t(a, "p_customer_id");
        Boolean active = StandIn.bool(a.get("p_is_active"));
        if (active == null) throw bad("invalid_input", "invalid_input: p_is_active must be true or false");
        Map<String, Object> p = profile(c, target);
        if (p == null) throw notFound("customer " + target);
        if (!"customer".equals(Objects.toString(p.get("role"), "customer"))) throw new StandIn.Fail(403, "forbidden", "forbidden: only customers can be blocked");
        if (!Objects.equals(StandIn.bool(p.get("is_active")), active)) {
            p.put("is_active", active);
            if (!active) c.revokeSessions(target);
            audit(c, active ? "CUSTOMER_REACTIVATED" : "CUSTOMER_SUSPENDED", target,
                (active ? "فعال‌سازی حساب " : "غیرفعال‌سازی حساب ") + nameOf(c, target) + " · درخواست " + t(a, "p_request_id"));
        }
        return active;
    }

    // ------------------------------------------------------------------------------------------
    // Reports
    // ------------------------------------------------------------------------------------------

    static Object dashboardCounts(StandIn.Call c) {
        c.requireAdmin();
        long open = 0, completed = 0, total = 0;
        for (Map<String, Object> o : c.rows("orders")) {
            total++;
            Object st = o.get("status");
            if ("pending".equals(st) || "processing".equals(st)) open++;
            if ("completed".equals(st)) completed++;
        }
        return List.of(StandIn.obj("open_orders", open, "completed_orders", completed, "total_orders", total,
            "pending_deposits", (long) c.find("deposit_requests", "status", "pending").size(),
            "customers", (long) c.find("profiles", "role", "customer").size()));
    }

    /** The recorded cost of an order: fulfilment cost plus its current cost document; null when neither exists. */
    static Long costOf(StandIn.Call c, Map<String, Object> o) {
        Map<String, Object> f = c.get("fulfillment_costs", StandIn.str(o.get("id")));
        Map<String, Object> d = c.findOne("cost_documents", "target_type", "order", "target_id", o.get("id"), "current", true);
        if (f == null && d == null) return null;
        return (f == null ? 0 : num(f, "cost_minor")) + (d == null ? 0 : num(d, "amount_minor"));
    }

    /** Sales, costs and wallet movements of one currency (orders by created_at within [from, to)). */
    static Map<String, Object> stats(StandIn.Call c, String cur, Instant from, Instant to) {
        long completed = 0, cancelled = 0, costed = 0, sales = 0, costs = 0, credits = 0, refunds = 0;
        for (Map<String, Object> o : c.find("orders", "currency", cur)) {
            if (!within(o, from, to)) continue;
            if ("cancelled".equals(o.get("status"))) cancelled++;
            if (!"completed".equals(o.get("status"))) continue;
            completed++;
            sales += num(o, "price_minor");
            Long cost = costOf(c, o);
            if (cost != null) { costed++; costs += cost; }
        }
        for (Map<String, Object> l : c.find("ledger_transactions", "currency", cur)) {
            if (!within(l, from, to)) continue;
            Object type = l.get("type");
            if ("credit".equals(l.get("direction")) && ("manual_deposit".equals(type) || "adjustment".equals(type))) credits += num(l, "amount_minor");
            if ("order_refund".equals(type)) refunds += num(l, "amount_minor");
        }
        return StandIn.obj("completed", completed, "cancelled", cancelled, "costed", costed, "sales", sales, "costs", costs,
            "credits", credits, "refunds", refunds, "profit", costed == completed ? (Object) (sales - costs) : null);
    }

    static Object financialSummary(StandIn.Call c) {
        c.requireAdmin();
        String asOf = c.now();
        List<Object> out = new ArrayList<>();
        for (String cur : CURRENCIES) {
            Map<String, Object> st = stats(c, cur, null, null);
            out.add(StandIn.obj("currency", cur, "completed_count", st.get("completed"), "cancelled_count", st.get("cancelled"),
                "costed_count", st.get("costed"), "completed_sales_minor", StandIn.str(st.get("sales")),
                "wallet_credits_minor", StandIn.str(st.get("credits")), "refunds_minor", StandIn.str(st.get("refunds")),
                "recorded_costs_minor", StandIn.str(st.get("costs")), "gross_profit_minor", StandIn.str(st.get("profit")), "as_of", asOf));
        }
        return out;
    }

    static final Map<String, String> REPORT_TYPES = Map.of("order_debit", "order_debit", "order_refund", "order_refund",
        "manual_deposit", "manual_deposit", "adjustment", "admin_adjustment", "admin_adjustment", "admin_adjustment");

    static Object reportLedger(StandIn.Call c, Map<String, Object> a) {
        c.requireAdmin();
        return keyset(c.rows("ledger_transactions"), a, r -> {
            String type = REPORT_TYPES.get(StandIn.str(r.get("type")));
            if (type == null) return null;
            return StandIn.obj("id", r.get("id"), "type", type, "direction", r.get("direction"), "currency", r.get("currency"),
                "amount_minor", num(r, "amount_minor"), "balance_before_minor", num(r, "balance_before_minor"),
                "balance_after_minor", num(r, "balance_after_minor"), "reference_id", Objects.toString(r.get("reference_id"), ""),
                "description", Objects.toString(r.get("description"), ""), "created_at", r.get("created_at"),
                "user_id", r.get("user_id"), "user_name", nameOf(c, StandIn.str(r.get("user_id"))));
        });
    }

    static Object reportAudit(StandIn.Call c, Map<String, Object> a) {
        c.requireAdmin();
        return keyset(c.rows("audit_log"), a, r -> StandIn.obj("id", r.get("id"), "action", Objects.toString(r.get("action"), ""),
            "actor_name", Objects.toString(r.get("actor_name"), ""), "details", Objects.toString(r.get("details"), ""),
            "created_at", r.get("created_at")));
    }

    // ------------------------------------------------------------------------------------------
    // Costs
    // ------------------------------------------------------------------------------------------

    static Map<String, Object> orderFor(StandIn.Call c, String id) {
        Map<String, Object> o = c.get("orders", id);
        if (o == null) throw notFound("order " + id);
        return o;
    }

    static Object fulfillmentCost(StandIn.Call c, Map<String, Object> a) {
        c.requireAdmin();
        Map<String, Object> o = orderFor(c, s(a, "p_order_id"));
        Map<String, Object> f = c.get("fulfillment_costs", StandIn.str(o.get("id")));
        return f == null ? List.of() : List.of(StandIn.obj("cost_minor", StandIn.str(f.get("cost_minor")), "currency", f.get("currency")));
    }

    static Object setFulfillmentCost(StandIn.Call c, Map<String, Object> a) {
        c.requireAdmin();
        Map<String, Object> o = orderFor(c, s(a, "p_order_id"));
        Long cost = n(a, "p_cost_minor");
        if (cost == null || cost < 0) throw bad("invalid_input", "invalid_input: p_cost_minor >= 0 is required");
        Long previous = n(a, "p_previous_minor");
        String id = StandIn.str(o.get("id"));
        Map<String, Object> f = c.get("fulfillment_costs", id);
        Long current = f == null ? null : StandIn.lng(f.get("cost_minor"));
        if (!Objects.equals(previous, current)) throw conflict("PT409", "COST_CHANGED: the stored cost is " + current);
        String now = c.now();
        if (f == null) c.insert("fulfillment_costs", StandIn.obj("id", id, "order_id", id, "cost_minor", cost, "currency", o.get("currency"),
            "updated_by", c.uid(), "created_at", now, "updated_at", now));
        else { f.put("cost_minor", cost); f.put("updated_by", c.uid()); f.put("updated_at", now); }
        audit(c, "FULFILLMENT_COST_RECORDED", id, "هزینهٔ تحویل سفارش " + o.get("order_number") + ": "
            + (current == null ? "—" : amountText(current, StandIn.str(o.get("currency")))) + " ← " + amountText(cost, StandIn.str(o.get("currency"))));
        return List.of(StandIn.obj("cost_minor", Long.toString(cost), "currency", o.get("currency")));
    }

    /** jahan_cost: the current cost document of a product (purchase price) or an order (related costs), per currency. */
    static Object documentedCost(StandIn.Call c, Map<String, Object> a) {
        c.requireAdmin();
        String product = t(a, "p_product"), order = t(a, "p_order");
        if (product.isEmpty() == order.isEmpty()) throw bad("invalid_input", "invalid_input: give exactly one of p_product and p_order");
        String type = product.isEmpty() ? "order" : "product";
        String target = product.isEmpty() ? order : product;
        String cur = currency(a.get("p_currency"));
        Object orderCurrency = product.isEmpty() ? orderFor(c, order).get("currency") : cur;
        if (!product.isEmpty() && c.get("catalog_products", product) == null) throw notFound("product " + product);
        Map<String, Object> current = c.findOne("cost_documents", "target_type", type, "target_id", target, "currency", cur, "current", true);
        Long amount = n(a, "p_amount");
        if (amount == null) return current == null ? null : docJson(current);
        if (!cur.equals(orderCurrency)) throw bad("invalid_currency", "invalid_currency: the order is in " + orderCurrency);
        String key = t(a, "p_key"), document = t(a, "p_document");
        if (key.isEmpty() || amount < 0 || document.length() < 2 || document.length() > 200) {
            throw bad("invalid_input", "invalid_input: p_amount >= 0, p_document 2-200 characters and p_key are required");
        }
        Map<String, Object> done = c.findOne("cost_documents", "idempotency_key", key);
        if (done != null) {
            boolean same = type.equals(done.get("target_type")) && target.equals(done.get("target_id")) && cur.equals(done.get("currency"))
                && amount == num(done, "amount_minor") && document.equals(done.get("document"));
            if (!same) throw conflict("PT409", "COST_RETRY_MISMATCH: this key was used with other data");
            return docJson(done);
        }
        String previous = s(a, "p_previous");
        if (previous != null && previous.isBlank()) previous = null;
        if (!Objects.equals(previous, current == null ? null : current.get("id"))) {
            throw conflict("PT409", "COST_DOCUMENT_CHANGED: another document was recorded meanwhile");
        }
        if (current != null) current.put("current", false);
        Map<String, Object> doc = c.insert("cost_documents", StandIn.obj("id", c.newId(), "target_type", type, "target_id", target,
            "currency", cur, "amount_minor", amount, "document", document, "previous_id", previous, "current", true,
            "created_by", c.uid(), "idempotency_key", key, "created_at", c.now()));
        audit(c, "product".equals(type) ? "PRODUCT_COST_DOCUMENT" : "ORDER_COST_DOCUMENT", target,
            ("product".equals(type) ? "قیمت خرید " : "مصارف سفارش ") + target + ": " + amountText(amount, cur) + " · سند " + document);
        return docJson(doc);
    }

    static Map<String, Object> docJson(Map<String, Object> d) {
        return StandIn.obj("id", d.get("id"), "amount_minor", num(d, "amount_minor"), "currency", d.get("currency"),
            "document", d.get("document"), "created_at", d.get("created_at"));
    }

    // ------------------------------------------------------------------------------------------
    // Treasury (table treasury_entries; delta is the signed effect on the allocatable balance)
    // ------------------------------------------------------------------------------------------

    static long treasuryBalance(StandIn.Call c, String cur) {
        long b = 0;
        for (Map<String, Object> e : c.find("treasury_entries", "currency", cur)) b += num(e, "delta");
        return b;
    }

    static boolean opened(StandIn.Call c, String cur) {
        for (Map<String, Object> e : c.find("treasury_entries", "currency", cur, "kind", "opening")) if (e.get("reversed_by") == null) return true;
        return false;
    }

    static void requireOpened(StandIn.Call c, String cur) {
        if (!opened(c, cur)) throw conflict("treasury_not_opened", "TREASURY_NOT_OPENED: record the " + cur + " treasury opening before allocating credit");
    }

    static Map<String, Object> entry(StandIn.Call c, String cur, String kind, long delta, String reference, String note, String customerId,
                                     String sourceId, String key, String reverses) {
        long before = treasuryBalance(c, cur);
        return c.insert("treasury_entries", StandIn.obj("id", c.newId(), "currency", cur, "kind", kind, "delta", delta,
            "amount_minor", Math.abs(delta), "reference", reference == null ? "" : reference, "note", note == null ? "" : note,
            "before_minor", before, "after_minor", before + delta, "customer_id", customerId,
            "customer_name", customerId == null ? null : nameOf(c, customerId), "manager_id", c.uid(), "manager_name", nameOf(c, c.uid()),
            "source_id", sourceId, "reverses", reverses, "reversed_by", null, "idempotency_key", key, "created_at", c.now()));
    }

    static boolean matchesText(Object id, Object name, String wanted) {
        if (wanted == null || wanted.isBlank()) return true;
        String w = wanted.trim().toLowerCase();
        return w.equals(Objects.toString(id, "").toLowerCase()) || Objects.toString(name, "").toLowerCase().contains(w);
    }

    static Object treasuryReport(StandIn.Call c, Map<String, Object> a) {
        c.requireAdmin();
        String cur = currency(a.get("p_currency"));
        Long offsetArg = n(a, "p_offset");
        long offset = offsetArg == null ? 0 : Math.max(0, offsetArg);
        Instant from = time(a, "p_from"), to = time(a, "p_to");
        String kind = s(a, "p_kind");
        if (kind != null && kind.isBlank()) kind = null;
        Long exact = n(a, "p_amount");
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> totals = new LinkedHashMap<>();
        for (String k : TREASURY_KINDS) totals.put(k, 0L);
        for (Map<String, Object> e : c.find("treasury_entries", "currency", cur)) {
            Map<String, Object> customer = profile(c, StandIn.str(e.get("customer_id")));
            if (!within(e, from, to) || (kind != null && !kind.equals(e.get("kind"))) || (exact != null && exact != num(e, "amount_minor"))
                || !matchesText(e.get("manager_id"), e.get("manager_name"), s(a, "p_manager"))
                || !(matchesText(e.get("customer_id"), e.get("customer_name"), s(a, "p_customer"))
                    || (customer != null && matchesText(null, customer.get("phone"), s(a, "p_customer"))))) continue;
            rows.add(e);
            totals.merge(StandIn.str(e.get("kind")), num(e, "delta"), (x, y) -> (Long) x + (Long) y);
        }
        rows.sort(NEWEST_FIRST);
        List<Object> entries = new ArrayList<>();
        for (int k = (int) Math.min(offset, rows.size()); k < rows.size() && entries.size() < 50; k++) {
            Map<String, Object> e = rows.get(k);
            entries.add(StandIn.obj("id", e.get("id"), "kind", e.get("kind"), "delta", num(e, "delta"), "reference", e.get("reference"),
                "before_minor", num(e, "before_minor"), "after_minor", num(e, "after_minor"), "note", e.get("note"),
                "customer_name", e.get("customer_name"), "manager_name", e.get("manager_name"),
                "reversed", e.get("reversed_by") != null, "created_at", e.get("created_at")));
        }
        long walletTotal = 0;
        for (Map<String, Object> w : c.find("wallets", "currency", cur)) walletTotal += num(w, "balance_minor");
        Map<String, Object> st = stats(c, cur, from, to);
        return StandIn.obj("currency", cur, "opened", opened(c, cur), "balance", treasuryBalance(c, cur), "wallet_total", walletTotal,
            "totals", totals, "sales", st.get("sales"), "profit", st.get("profit"),
            "pending_payments", (long) c.find("deposit_requests", "currency", cur, "status", "pending").size(),
            "entries", entries, "offset", offset);
    }

    static Object treasuryPost(StandIn.Call c, Map<String, Object> a) {
        c.requireAdmin();
        String cur = currency(a.get("p_currency"));
        String kind = s(a, "p_kind");
        Long amount = n(a, "p_amount");
        String reference = either(a, "p_reference", "p_document"), note = either(a, "p_note", "p_reason"), key = t(a, "p_key");
        if (key.isEmpty() || amount == null || reference.isEmpty() || reference.length() > 200 || note.isEmpty() || note.length() > 500) {
            throw bad("invalid_input", "invalid_input: p_amount, p_reference (1-200), p_note (1-500) and p_key are required");
        }
        Map<String, Object> done = c.findOne("treasury_entries", "idempotency_key", key);
        if (done != null) {
            boolean same = cur.equals(done.get("currency")) && Objects.equals(kind, done.get("kind")) && amount == num(done, "delta")
                && reference.equals(done.get("reference"));
            if (!same) throw conflict("PT409", "TREASURY_RETRY_MISMATCH: this key was used with other data");
            return StandIn.copy(done);
        }
        String expected = opened(c, cur) ? "funding" : "opening";
        if (!expected.equals(kind)) throw conflict("PT409", "TREASURY_KIND_MISMATCH: the next " + cur + " entry must be " + expected);
        if (amount < 0 || (amount == 0 && !"opening".equals(kind))) throw bad("invalid_input", "invalid_input: the amount must be positive (0 only for an opening)");
        Map<String, Object> e = entry(c, cur, kind, amount, reference, note, null, null, key, null);
        audit(c, "TREASURY_" + kind.toUpperCase(), e.get("id"), ("opening".equals(kind) ? "افتتاحیه صندوق " : "تأمین اعتبار صندوق ")
            + amountText(amount, cur) + " · سند " + reference + " · " + note);
        return StandIn.copy(e);
    }

    static Object treasuryReverse(StandIn.Call c, Map<String, Object> a) {
        c.requireAdmin();
        String id = t(a, "p_entry"), note = either(a, "p_note", "p_reason"), key = t(a, "p_key");
        if (id.isEmpty() || note.isEmpty() || note.length() > 500 || key.isEmpty()) {
            throw bad("invalid_input", "invalid_input: p_entry, p_note (1-500) and p_key are required");
        }
        Map<String, Object> done = c.findOne("treasury_entries", "idempotency_key", key);
        if (done != null) {
            if (!id.equals(done.get("reverses"))) throw conflict("PT409", "TREASURY_RETRY_MISMATCH: this key was used with other data");
            return StandIn.copy(done);
        }
        Map<String, Object> orig = c.get("treasury_entries", id);
        if (orig == null) throw notFound("treasury entry " + id);
        String kind = StandIn.str(orig.get("kind"));
        if (!List.of("opening", "funding", "allocation").contains(kind)) throw conflict("PT409", "TREASURY_NOT_REVERSIBLE: a " + kind + " entry");
        if (orig.get("reversed_by") != null) throw conflict("PT409", "TREASURY_ALREADY_REVERSED: entry " + id);
        String cur = StandIn.str(orig.get("currency"));
        long delta = num(orig, "delta");
        if ("allocation".equals(kind) && orig.get("customer_id") != null) {
            // Taking back allocated credit debits the customer's wallet again.
            Map<String, Object> w = walletOf(c, StandIn.str(orig.get("customer_id")));
            if (!cur.equals(w.get("currency"))) throw conflict("PT409", "WALLET_CURRENCY_CHANGED: the wallet is " + w.get("currency"));
            move(c, w, -delta, false, "adjustment", Objects.toString(orig.get("reference"), ""), "برگشت سند تخصیص · " + note, key);
        }
        Map<String, Object> e = entry(c, cur, "correction", -delta, "برگشت " + orig.get("reference"), note,
            StandIn.str(orig.get("customer_id")), StandIn.str(orig.get("source_id")), key, id);
        orig.put("reversed_by", e.get("id"));
        audit(c, "TREASURY_REVERSE", id, "برگشت سند " + kind + " " + orig.get("reference") + " · " + amountText(Math.abs(delta), cur) + " · " + note);
        return StandIn.copy(e);
    }

    // ------------------------------------------------------------------------------------------
    // Payment methods
    // ------------------------------------------------------------------------------------------

    static Object savePaymentMethod(StandIn.Call c, Map<String, Object> a) {
        c.requireAdmin();
        String name = t(a, "p_name"), number = t(a, "p_account_number"), holder = t(a, "p_account_holder"), instructions = t(a, "p_instructions");
        String image = s(a, "p_image_path");
        String cur = currency(a.get("p_currency"));
        Boolean active = StandIn.bool(a.get("p_is_active"));
        Long sort = n(a, "p_sort_order");
        if (name.isEmpty() || name.length() > 100 || number.isEmpty() || number.length() > 120 || holder.isEmpty() || holder.length() > 120
            || instructions.length() > 1500 || active == null || sort == null || sort < 0 || sort > 10_000
            || (image != null && !image.matches("payment/[0-9a-f]{8}(?:-[0-9a-f]{4}){3}-[0-9a-f]{12}\\.(jpg|png|webp)"))) {
            throw bad("invalid_input", "invalid_input: check name, account, holder, instructions, image path, active flag and sort order");
        }
        Map<String, Object> fields = StandIn.obj("name", name, "account_number", number, "account_holder", holder, "instructions", instructions,
            "image_path", image, "currency", cur, "is_active", active, "sort_order", sort);
        String id = s(a, "p_id");
        Long expected = n(a, "p_expected_revision");
        Map<String, Object> row;
        if (id == null) {
            if (expected != null) throw conflict("PT409", "PAYMENT_METHOD_CONFLICT: a new method has no revision");
            fields.put("id", c.newId());
            fields.put("revision", 1L);
            fields.put("archived_at", null);
            row = c.insert("payment_methods", fields);
        } else {
            row = c.get("payment_methods", id);
            if (row == null || expected == null || expected != num(row, "revision") || row.get("archived_at") != null) {
                throw conflict("PT409", "PAYMENT_METHOD_CONFLICT: the method changed, was archived or is gone; reload the list");
            }
            row.putAll(fields);
            row.put("revision", expected + 1);
            row.put("updated_at", c.now());
        }
        audit(c, id == null ? "PAYMENT_METHOD_CREATE" : "PAYMENT_METHOD_EDIT", row.get("id"),
            "روش پرداخت " + name + " (" + cur + ") · نسخه " + row.get("revision"));
        return StandIn.copy(row);
    }

    static Object archivePaymentMethod(StandIn.Call c, Map<String, Object> a) {
        c.requireAdmin();
        Map<String, Object> row = c.get("payment_methods", s(a, "p_id"));
        Long expected = n(a, "p_expected_revision");
        if (row == null) throw notFound("payment method " + s(a, "p_id"));
        if (expected == null || expected != num(row, "revision") || row.get("archived_at") != null) {
            throw conflict("PT409", "PAYMENT_METHOD_CONFLICT: the method changed or is archived already; reload the list");
        }
        String now = c.now();
        row.put("archived_at", now);
        row.put("is_active", false);
        row.put("revision", expected + 1);
        row.put("updated_at", now);
        audit(c, "PAYMENT_METHOD_ARCHIVE", row.get("id"), "بایگانی روش پرداخت " + row.get("name") + " · نسخه " + row.get("revision"));
        return StandIn.copy(row);
    }
}
