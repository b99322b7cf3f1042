/*
 * Rpc.java: part of the STAND-IN for the app's backend (api.example and store.example), not the
 * real server. StandIn routes every `POST /api/rpc/{name}` here (the caller is already signed in;
 * args is the JSON body object, {} when empty), under StandIn's global lock.
 *
 * This is a placeholder: the business rules (place_order_quoted_v2, submit_deposit_request_v2,
 * admin_* RPCs, treasury, reports, ...) are added here by the rules developers, using the
 * StandIn.Call API (c.requireCaller(), c.requireAdmin(), c.find/get/insert/upsert/update, c.now(),
 * c.newId(), throw new StandIn.Fail(status, code, message)).
 * Return any JSON value (Map, List, String, Long, Boolean, null), or a StandIn.Reply for another
 * status or raw bytes.
 */

import java.util.Map;

public final class Rpc {
    private Rpc() { }

    public static Object call(StandIn.Call c, String name, Map<String, Object> args) {
        switch (name) {
            default:
                throw new StandIn.Fail(404, "PGRST202", "unknown rpc: " + name);
        }
    }
}
