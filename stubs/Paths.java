/*
 * Paths.java: part of the STAND-IN for the app's backend (api.example and store.example), not the
 * real server. StandIn hands every request it does not handle itself to handle(), under StandIn's
 * global lock. These are the fixed HTTP paths the app names (notes/remote-and-server.md 3.1, 3.6):
 *  - POST /api/auth/password/change: {password} (customer) or {current_password, password, code,
 *    factor_id?} (manager: current password + TOTP code; factor_id verifies a new factor);
 *  - POST /api/notifications/broadcast {user_id, title, body}: admin; user_id null = every customer;
 *  - POST /api/assistance: submit and redeem (no sign-in); list, review, invite_verified,
 *    initiate_verified_recovery, recover_legacy_customer (admin at aal2). Codes are 64 hex, single-use,
 *    valid 15 minutes, stored only as SHA-256 in activation_codes;
 *  - GET /api/manager/registrations, POST /api/manager/registrations/{id} {action: inspect|approve|reject};
 *  - POST /api/manager/customers/create: creates the account now (no password) and returns a code
 *    that sets the password through assistance redeem;
 *  - POST /api/manager/owner-bootstrap: a 30-minute initial password for the owner until the owner
 *    has a TOTP factor or a personal password;
 *  - store.example: GET /api/storefront (catalog rows for guests), POST /api/auth/register.
 * DELETE /api/data/banners/{id} is served by StandIn's table code.
 */

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Paths {
    private Paths() { }

    static final int CODE_SECONDS = 900;
    static final long OWNER_INITIAL_MS = 30 * 60_000L;
    static final Set<String> CURRENCIES = Set.of("AFN", "USD", "TOMAN");
    static final String MEDIA = "https://api.example/storage/v1/object/public/catalog-media/";
    /** Passwords of pending guest registrations (registration id -> password), kept out of the table. */
    static final Map<String, String> REGISTRATION_PASSWORDS = new HashMap<>();
    static final SecureRandom RNG = new SecureRandom();

    public static Object handle(StandIn.Call c) {
        String route = c.method + " " + c.path;
        if (c.path.equals("/api/storefront") || c.path.equals("/api/auth/register")) {
            if (!"store.example".equals(c.host)) return null;
            if (route.equals("GET /api/storefront")) return storefront(c);
            if (route.equals("POST /api/auth/register")) return register(c);
            return null;
        }
        switch (route) {
            case "POST /api/auth/password/change": return changePassword(c);
            case "POST /api/notifications/broadcast": return broadcast(c);
            case "POST /api/assistance": return assistance(c);
            case "GET /api/manager/registrations": return registrations(c);
            case "POST /api/manager/customers/create": return createCustomer(c);
            case "POST /api/manager/owner-bootstrap": return ownerBootstrap(c);
            default: break;
        }
        List<String> s = c.segments();
        if (c.method.equals("POST") && s.size() == 4 && c.path.startsWith("/api/manager/registrations/")) {
            return reviewRegistration(c, s.get(3));
        }
        return null;
    }

    // ---- helpers ----

    static StandIn.Fail bad(String code, String message) { return new StandIn.Fail(400, code, code + ": " + message); }

    static String text(Map<String, Object> b, String key) {
        String v = StandIn.str(b.get(key));
        return v == null ? "" : v.trim();
    }

    /** Afghan mobile number in E.164 (+937xxxxxxxx), the way AfghanPhoneUtils normalizes it; null when invalid. */
    static String phone(Object raw) {
        String s = StandIn.str(raw);
        if (s == null) return null;
        StringBuilder b = new StringBuilder();
        for (char ch : s.trim().toCharArray()) {
            if (ch >= 0x660 && ch <= 0x669) b.append((char) ('0' + ch - 0x660));
            else if (ch >= 0x6F0 && ch <= 0x6F9) b.append((char) ('0' + ch - 0x6F0));
            else if (" \t-().".indexOf(ch) < 0) b.append(ch);
        }
        String t = b.toString();
        if (t.startsWith("+93")) t = t.substring(3);
        else if (t.startsWith("0093")) t = t.substring(4);
        else if (t.startsWith("93") && t.length() >= 11) t = t.substring(2);
        if (t.startsWith("0")) t = t.substring(1);
        return t.matches("7[0-9]{8}") ? "+93" + t : null;
    }

    static String requirePhone(Object raw) {
        String p = phone(raw);
        if (p == null) throw bad("invalid_phone", "an Afghan mobile number is required");
        return p;
    }

    static String requireName(Map<String, Object> b, String key) {
        String n = text(b, key);
        if (n.length() < 2 || n.length() > 100) throw bad("invalid_name", "the name must have 2 to 100 characters");
        return n;
    }

    static String requireCurrency(Object raw) {
        String cur = StandIn.str(raw);
        if (cur == null || !CURRENCIES.contains(cur.trim())) throw bad("invalid_currency", "currency must be AFN, USD or TOMAN");
        return cur.trim();
    }

    static void requireTrue(Map<String, Object> b, String... keys) {
        for (String k : keys) {
            if (!Boolean.TRUE.equals(StandIn.bool(b.get(k)))) throw bad("verification_required", k + " must be true");
        }
    }

    static String sha256(String s) {
        try {
            return StandIn.hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String roleOf(StandIn.Call c, String userId) {
        Map<String, Object> p = c.get("profiles", userId);
        return p == null ? null : StandIn.str(p.get("role"));
    }

    /** A sign-in user plus its customer profile and an empty wallet. password may be null (set later by a code). */
    static StandIn.User newCustomer(StandIn.Call c, String name, String phone, String password, String currency,
                                    boolean currencyPending, Object... extra) {
        StandIn.User u = c.createUser(null, null, phone, password, null);
        Map<String, Object> p = StandIn.obj("id", u.id, "full_name", name, "phone", phone, "email", "", "role", "customer",
            "currency", currency, "is_active", true, "avatar_url", null, "currency_selection_pending", currencyPending);
        p.putAll(StandIn.obj(extra));
        c.insert("profiles", p);
        c.insert("wallets", StandIn.obj("user_id", u.id, "currency", currency, "balance_minor", 0L));
        return u;
    }

    /** Issues a one-time code: purpose "provision" (creates an account) or "password" (sets user_id's password). */
    static Map<String, Object> issueCode(StandIn.Call c, String purpose, String phone, String name, String currency,
                                         String userId, String requestId) {
        String code = StandIn.randomHex(32);
        c.insert("activation_codes", StandIn.obj("code_hash", sha256(code), "purpose", purpose, "phone", phone,
            "full_name", name, "currency", currency, "user_id", userId, "request_id", requestId,
            "created_by", c.requireCaller().id, "expires_at", StandIn.iso(Instant.now().plusSeconds(CODE_SECONDS)),
            "used_at", null));
        return StandIn.obj("ok", true, "code", code, "expiresInSeconds", CODE_SECONDS);
    }

    /** The user a recovery code may target: an existing customer. */
    static StandIn.User customerUser(StandIn.Call c, StandIn.User u) {
        if (u == null) throw new StandIn.Fail(404, "user_not_found", "user_not_found: no account for this customer");
        if (!"customer".equals(roleOf(c, u.id))) throw new StandIn.Fail(403, "forbidden", "forbidden: only customer accounts are recovered here");
        return u;
    }

    // ---- password change ----

    static Object changePassword(StandIn.Call c) {
        StandIn.Caller who = c.requireCaller();
        Map<String, Object> b = c.bodyMap();
        String password = StandIn.str(b.get("password"));
        if (!b.containsKey("current_password")) {
            // the customer's profile screen (at least 6 characters there, at most 72 bytes)
            if (who.isAdmin()) throw new StandIn.Fail(403, "forbidden", "forbidden: managers need current_password and a TOTP code");
            if (password == null || password.codePointCount(0, password.length()) < 6
                || password.getBytes(StandardCharsets.UTF_8).length > 72) {
                throw bad("weak_password", "password should be 6 to 72 bytes");
            }
            if (c.checkPassword(who.user, password)) throw bad("same_password", "the new password must differ");
            c.setPassword(who.user, password);
            return StandIn.obj("ok", true);
        }
        c.rateLimit("password-change:" + who.id, 5, 300);
        String current = StandIn.str(b.get("current_password"));
        String factorId = StandIn.str(b.get("factor_id"));
        StandIn.Factor f = factorId == null ? who.user.verifiedFactor() : who.user.factor(factorId);
        if (f == null) throw bad("mfa_factor_not_found", "no TOTP factor to check the code against");
        if (!f.verified() && who.user.hasVerifiedFactor() && !who.isAal2()) {
            throw new StandIn.Fail(403, "insufficient_aal", "insufficient_aal: use the verified factor");
        }
        if (!c.checkPassword(who.user, current)) throw bad("invalid_credentials", "the current password is wrong");
        if (!StandIn.totpValid(f.secret, StandIn.str(b.get("code")))) throw bad("invalid_totp", "the code is wrong or expired");
        StandIn.checkNewPassword(password, current);
        f.status = "verified";
        c.setPassword(who.user, password);
        who.user.appMetadata.remove("owner_bootstrap");
        return StandIn.obj("ok", true);
    }

    // ---- notifications ----

    static Object broadcast(StandIn.Call c) {
        c.requireAdmin();
        Map<String, Object> b = c.bodyMap();
        String userId = text(b, "user_id");
        String title = text(b, "title");
        String body = text(b, "body");
        if (title.isEmpty() || body.isEmpty()) throw bad("invalid_input", "title and body are required");
        if (title.length() > 120 || body.length() > 2000) throw bad("invalid_input", "title or body too long");
        List<String> targets = new ArrayList<>();
        if (userId.isEmpty()) {
            for (Map<String, Object> p : c.find("profiles", "role", "customer")) targets.add(StandIn.str(p.get("id")));
        } else {
            if (c.get("profiles", userId) == null) throw new StandIn.Fail(404, "user_not_found", "user_not_found: " + userId);
            targets.add(userId);
        }
        for (String t : targets) {
            c.insert("notifications", StandIn.obj("user_id", t, "title", title, "body", body, "type", "admin_broadcast", "is_read", false));
        }
        return StandIn.obj("ok", true, "sent", targets.size());
    }

    // ---- account assistance ----

    static Object assistance(StandIn.Call c) {
        Map<String, Object> b = c.bodyMap();
        String action = text(b, "action");
        switch (action) {
            case "submit": return submitAssistance(c, b);
            case "redeem": return redeem(c, b);
            case "list":
            case "review":
            case "invite_verified":
            case "initiate_verified_recovery":
            case "recover_legacy_customer":
                c.requireAdmin();
                break;
            default:
                throw bad("invalid_action", "unknown action " + action);
        }
        if (action.equals("list")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> r : c.find("assistance_requests", "status", "pending")) {
                out.add(StandIn.obj("id", r.get("id"), "request_type", r.get("request_type"), "phone_e164", r.get("phone_e164"),
                    "full_name", r.get("full_name"), "requested_currency", r.get("requested_currency")));
            }
            return StandIn.obj("ok", true, "requests", out, "recoveryEnabled", true, "managerInvitationEnabled", true,
                "managerRecoveryEnabled", true);
        }
        if (action.equals("review")) {
            Map<String, Object> r = c.get("assistance_requests", text(b, "id"));
            if (r == null) throw new StandIn.Fail(404, "not_found", "not_found: assistance request");
            if (!"pending".equals(r.get("status"))) throw new StandIn.Fail(409, "already_reviewed", "already_reviewed");
            boolean approve = Boolean.TRUE.equals(StandIn.bool(b.get("approve")));
            Map<String, Object> reply = StandIn.obj("ok", true);
            String phone = StandIn.str(r.get("phone_e164"));
            if (approve) {
                requireTrue(b, "identityVerified");
                if (r.get("request_type").equals("account_provisioning")) {
                    if (c.findUser(phone) != null) throw new StandIn.Fail(409, "phone_exists", "phone_exists: phone already registered");
                    reply = issueCode(c, "provision", phone, StandIn.str(r.get("full_name")), StandIn.str(r.get("requested_currency")), null, StandIn.str(r.get("id")));
                } else {
                    StandIn.User u = customerUser(c, c.findUser(phone));
                    reply = issueCode(c, "password", phone, null, null, u.id, StandIn.str(r.get("id")));
                }
            }
            c.update("assistance_requests", StandIn.str(r.get("id")), StandIn.obj("status", approve ? "approved" : "rejected",
                "reviewed_by", c.requireCaller().id, "reviewed_at", c.now()));
            return reply;
        }
        requireTrue(b, "identityVerified");
        String phone = requirePhone(b.get("phone"));
        if (action.equals("invite_verified")) {
            String name = requireName(b, "name");
            String currency = requireCurrency(b.get("currency"));
            if (c.findUser(phone) != null) throw new StandIn.Fail(409, "phone_exists", "phone_exists: phone already registered");
            return issueCode(c, "provision", phone, name, currency, null, null);
        }
        if (action.equals("initiate_verified_recovery")) {
            return issueCode(c, "password", phone, null, null, customerUser(c, c.findUser(phone)).id, null);
        }
        // recover_legacy_customer: the manager checked who owns the phone; redeeming puts it on the account
        requireTrue(b, "phoneOwnershipVerified");
        StandIn.User u = customerUser(c, c.user(text(b, "targetUserId")));
        StandIn.User holder = c.findUser(phone);
        if (holder != null && holder != u) throw new StandIn.Fail(409, "phone_exists", "phone_exists: another account has this phone");
        return issueCode(c, "password", phone, null, null, u.id, null);
    }

    static Object submitAssistance(StandIn.Call c, Map<String, Object> b) {
        String kind = text(b, "kind");
        if (!kind.equals("account_provisioning") && !kind.equals("password_recovery")) throw bad("invalid_kind", "unknown kind " + kind);
        String phone = requirePhone(b.get("phone"));
        String name = text(b, "name");
        if (kind.equals("account_provisioning")) requireName(b, "name");
        else if (name.length() > 100) throw bad("invalid_name", "the name is too long");
        String currency = requireCurrency(b.get("currency"));
        c.rateLimit("assistance-submit:" + phone, 5, 3600);
        Map<String, Object> row = StandIn.obj("request_type", kind, "phone_e164", phone, "full_name", name,
            "requested_currency", currency, "status", "pending");
        Map<String, Object> same = c.findOne("assistance_requests", "phone_e164", phone, "request_type", kind, "status", "pending");
        if (same != null) c.update("assistance_requests", StandIn.str(same.get("id")), row);
        else c.insert("assistance_requests", row);
        return StandIn.obj("ok", true);
    }

    static Object redeem(StandIn.Call c, Map<String, Object> b) {
        String code = text(b, "code").replaceAll("\\s", "").toLowerCase();
        if (!code.matches("[0-9a-f]{64}")) throw bad("invalid_code", "the code must be 64 hex characters");
        Map<String, Object> row = c.findOne("activation_codes", "code_hash", sha256(code));
        if (row == null || row.get("used_at") != null) throw bad("invalid_code", "unknown or already used code");
        Instant expires = StandIn.parseTime(StandIn.str(row.get("expires_at")));
        if (expires == null || expires.isBefore(Instant.now())) throw bad("code_expired", "the code has expired");
        String password = StandIn.str(b.get("password"));
        StandIn.checkNewPassword(password, null);
        String phone = StandIn.str(row.get("phone"));
        if ("provision".equals(row.get("purpose"))) {
            newCustomer(c, StandIn.str(row.get("full_name")), phone, password, StandIn.str(row.get("currency")), false);
        } else {
            StandIn.User u = c.user(StandIn.str(row.get("user_id")));
            if (u == null) throw bad("invalid_code", "the account no longer exists");
            if (phone != null && !phone.equals(u.phone)) {
                StandIn.User holder = c.findUser(phone);
                if (holder != null && holder != u) throw new StandIn.Fail(409, "phone_exists", "phone_exists: another account has this phone");
                u.phone = phone;
                if (c.get("profiles", u.id) != null) c.update("profiles", u.id, StandIn.obj("phone", phone));
            }
            c.setPassword(u, password);
            c.revokeSessions(u.id);
        }
        row.put("used_at", c.now());
        return StandIn.obj("ok", true);
    }

    // ---- registrations (guest sign-up applications) ----

    static Object register(StandIn.Call c) {
        Map<String, Object> b = c.bodyMap();
        String name = requireName(b, "name");
        String phone = requirePhone(b.get("phone"));
        String nationalId = text(b, "nationalId");
        if (nationalId.isEmpty() || nationalId.length() > 50) throw bad("invalid_national_id", "the national id is required");
        String password = StandIn.str(b.get("password"));
        if (password == null || !password.equals(StandIn.str(b.get("confirmation")))) throw bad("password_mismatch", "passwords differ");
        StandIn.checkNewPassword(password, null);
        if (c.findUser(phone) != null || c.findOne("registrations", "phone", phone, "status", "pending") != null) {
            throw new StandIn.Fail(409, "phone_exists", "phone_exists: this phone is already registered or waiting for review");
        }
        Map<String, Object> r = c.insert("registrations", StandIn.obj("name", name, "phone", phone, "national_id", nationalId,
            "province", text(b, "province"), "status", "pending"));
        REGISTRATION_PASSWORDS.put(StandIn.str(r.get("id")), password);
        return StandIn.obj("ok", true, "message",
            "درخواست ثبت‌نام شما ثبت شد. پس از بررسی و تأیید مدیر می‌توانید با شماره موبایل و رمز عبور خود وارد شوید.");
    }

    static Object registrations(StandIn.Call c) {
        c.requireAdmin();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : c.find("registrations", "status", "pending")) {
            out.add(StandIn.obj("id", r.get("id"), "name", r.get("name"), "phone", r.get("phone"), "province", r.get("province"),
                "created_at", r.get("created_at")));
        }
        return out;
    }

    static Object reviewRegistration(StandIn.Call c, String id) {
        StandIn.Caller who = c.requireAdmin();
        Map<String, Object> b = c.bodyMap();
        Map<String, Object> r = c.get("registrations", id);
        if (r == null) throw new StandIn.Fail(404, "not_found", "not_found: registration " + id);
        String action = text(b, "action");
        if (action.equals("inspect")) return StandIn.obj("nationalId", r.get("national_id"));
        if (!action.equals("approve") && !action.equals("reject")) throw bad("invalid_action", "unknown action " + action);
        if (!"pending".equals(r.get("status"))) throw new StandIn.Fail(409, "already_reviewed", "already_reviewed");
        Map<String, Object> reply = StandIn.obj("ok", true);
        if (action.equals("approve")) {
            requireTrue(b, "phoneVerified", "identityVerified");
            String phone = StandIn.str(r.get("phone"));
            if (!phone.equals(phone(b.get("verifiedPhone")))) throw bad("phone_mismatch", "verifiedPhone differs from the registration phone");
            // no currency on the form: AFN until the customer picks one at first sign-in
            StandIn.User u = newCustomer(c, StandIn.str(r.get("name")), phone, REGISTRATION_PASSWORDS.get(id), "AFN", true,
                "national_id", r.get("national_id"), "province", r.get("province"));
            r.put("user_id", u.id);
            reply.put("user_id", u.id);
            reply.put("message", "حساب ساخته شد. مشتری با شماره " + phone + " و رمزی که هنگام ثبت‌نام گذاشته وارد شود.");
        }
        r.put("status", action.equals("approve") ? "approved" : "rejected");
        r.put("reviewed_by", who.id);
        r.put("reviewed_at", c.now());
        REGISTRATION_PASSWORDS.remove(id);
        return reply;
    }

    // ---- manager: direct customer, owner bootstrap ----

    static Object createCustomer(StandIn.Call c) {
        c.requireAdmin();
        Map<String, Object> b = c.bodyMap();
        requireTrue(b, "identityVerified", "phoneVerified");
        String name = requireName(b, "name");
        String phone = requirePhone(b.get("phone"));
        String currency = requireCurrency(b.get("currency"));
        String nationalId = text(b, "nationalId");
        if (nationalId.isEmpty()) throw bad("invalid_national_id", "the national id is required");
        StandIn.User u = newCustomer(c, name, phone, null, currency, false, "national_id", nationalId);
        Map<String, Object> reply = issueCode(c, "password", phone, null, null, u.id, null);
        reply.put("user_id", u.id);
        return reply;
    }

    static Object ownerBootstrap(StandIn.Call c) {
        c.requireAdmin();
        StandIn.User owner = c.user(StandIn.OWNER_ID);
        if (owner == null) throw new StandIn.Fail(404, "user_not_found", "user_not_found: owner");
        boolean bootstrap = Boolean.TRUE.equals(StandIn.bool(owner.appMetadata.get("owner_bootstrap")));
        if (owner.hasVerifiedFactor() || (owner.hasPassword() && !bootstrap)) {
            throw new StandIn.Fail(409, "owner_active", "owner_active: the owner's TOTP or personal password is already active");
        }
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder initial = new StringBuilder();
        for (int k = 0; k < 16; k++) {
            if (k > 0 && k % 4 == 0) initial.append('-');
            initial.append(alphabet.charAt(RNG.nextInt(alphabet.length())));
        }
        c.setPassword(owner, initial.toString());
        StandIn.PASSWORD_EXPIRES_MS.put(owner.id, System.currentTimeMillis() + OWNER_INITIAL_MS);
        owner.appMetadata.put("owner_bootstrap", true);
        c.revokeSessions(owner.id);
        return StandIn.obj("initial", initial.toString());
    }

    // ---- guest store (store.example) ----

    static Map<String, Object> item(String kind, Map<String, Object> r, String title, String description, String serviceId) {
        String key = StandIn.str(r.get("image_key"));
        return StandIn.obj("kind", kind, "id", r.get("id"), "title", title, "description", description == null ? "" : description,
            "image_key", key, "image", key == null || key.isEmpty() ? "" : MEDIA + key + ".jpg", "service_id", serviceId);
    }

    static long price(Map<String, Object> p, String col) {
        Long v = StandIn.lng(p.get(col));
        return v == null ? 0L : v;
    }

    static Object storefront(StandIn.Call c) {
        List<Object> out = new ArrayList<>();
        Set<String> services = new java.util.HashSet<>();
        for (Map<String, Object> g : c.rows("games")) {
            if (!Boolean.TRUE.equals(StandIn.bool(g.get("is_active")))) continue;
            String id = StandIn.str(g.get("id"));
            services.add(id);
            String desc = StandIn.str(g.get("description"));
            Map<String, Object> row = item("service", g, StandIn.str(g.get("name")), desc == null || desc.isEmpty() ? StandIn.str(g.get("subtitle")) : desc, id);
            row.put("subtitle", g.get("subtitle"));
            row.put("service_type", g.get("service_type"));
            out.add(row);
        }
        List<Map<String, Object>> products = c.rows("catalog_products");
        products.sort(Comparator.comparing((Map<String, Object> p) -> price(p, "sort_order")).thenComparing(p -> StandIn.str(p.get("id"))));
        for (Map<String, Object> p : products) {
            String serviceId = StandIn.str(p.get("game_id"));
            if (!Boolean.TRUE.equals(StandIn.bool(p.get("is_active"))) || Boolean.FALSE.equals(StandIn.bool(p.get("catalog_visible")))
                || !services.contains(serviceId)) continue;
            Map<String, Object> row = item("product", p, StandIn.str(p.get("title")), StandIn.str(p.get("description")), serviceId);
            for (String col : List.of("price_afn", "price_usd_minor", "price_toman")) row.put(col, price(p, col));
            row.put("amount_label", p.get("amount_label"));
            row.put("target_url", "https://store.example/product/" + p.get("id"));
            out.add(row);
        }
        List<Map<String, Object>> banners = c.rows("banners");
        banners.sort(Comparator.comparing((Map<String, Object> p) -> price(p, "sort_order")));
        for (Map<String, Object> bn : banners) {
            if (!Boolean.TRUE.equals(StandIn.bool(bn.get("is_active")))) continue;
            Map<String, Object> row = item("banner", bn, StandIn.str(bn.get("title")), StandIn.str(bn.get("subtitle")), StandIn.str(bn.get("target_game_id")));
            row.put("sort_order", price(bn, "sort_order"));
            out.add(row);
        }
        return out;
    }
}
