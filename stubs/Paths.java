/*
 * Paths.java: part of the STAND-IN for the app's backend (api.example and store.example), not the
 * real server. StandIn hands every request it does not handle itself (anything outside
 * /api/auth/{sign-in,refresh,sign-out,user,factors...,owner/...}, /api/data, /api/rpc, /api/storage,
 * /storage/v1/object/public) to handle(), under StandIn's global lock: /api/assistance,
 * /api/manager/..., /api/notifications/broadcast, /api/auth/password/change, and on store.example
 * /api/storefront and /api/auth/register (both hosts reach the same server; c.host tells them apart).
 *
 * This is a placeholder: the rules developers fill it. Return null when the path is not handled
 * (StandIn then answers 404), a JSON value (sent with 200), or a StandIn.Reply.
 */

public final class Paths {
    private Paths() { }

    public static Object handle(StandIn.Call c) {
        return null;
    }
}
