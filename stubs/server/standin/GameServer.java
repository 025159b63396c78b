// Stand-in for the game server (/game/): start page, login session, item transactions (unpaid unless the SDK payment went through) and push settings.
package standin;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class GameServer {
    static final String SESSION_COOKIE = "http_session_sid";
    /** Items sold: id -> name, price (the app multiplies price by quantity and rate_recharge). */
    private static final Map<String, Object[]> ITEMS = new HashMap<String, Object[]>();
    static {
        ITEMS.put("1", new Object[] {"100 vàng", 10});
        ITEMS.put("2", new Object[] {"600 vàng", 50});
    }

    private final AccountServer accounts;
    private final BillingServer billing;
    private boolean maintenance;
    private final Set<String> sessions = new HashSet<String>();
    private final Set<String> requestTokens = new HashSet<String>();
    /** transactionId -> {itemId, quantity, state}. */
    private final Map<String, String[]> transactions = new HashMap<String, String[]>();
    private final Map<String, Boolean> push = new HashMap<String, Boolean>();

    GameServer(AccountServer accounts, BillingServer billing) {
        this.accounts = accounts;
        this.billing = billing;
    }

    void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    /** The state of a transaction ("open", "closed", "canceled <code>"), or null if there is none with this id. */
    String transactionState(String id) {
        return transactions.containsKey(id) ? transactions.get(id)[2] : null;
    }

    void handle(Call c) throws IOException {
        switch (c.method) {
            case "":
            case "index.html":
                c.send(200, "text/html; charset=utf-8", START_PAGE);
                return;
            case "api/authorize": {
                String token = "rq" + (requestTokens.size() + 1);
                requestTokens.add(token);
                c.send(200, "application/json", Call.json("oauth_token", token));
                return;
            }
            case "api/session": {
                if (maintenance) {
                    c.send(503, "text/plain", "maintenance");
                    return;
                }
                AccountServer.Account a = accounts.byToken(c.param("accessToken"));
                boolean ok = a != null && accounts.tokenState(c.param("accessToken")) == 0
                        && String.valueOf(a.id).equals(c.param("userId"));
                if (ok) {
                    String sid = "s" + (sessions.size() + 1);
                    sessions.add(sid);
                    c.ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sid + "; Path=/");
                }
                c.send(200, "application/json", Call.json("success", ok));
                return;
            }
            case "api/transaction/create": {
                if (!hasSession(c)) {
                    c.send(200, "application/json", Call.json("success", false, "message", "no session"));
                    return;
                }
                String itemId = Call.jsonField(c.param("itemData"), "item_id");
                int quantity = Math.max(1, number(Call.jsonField(c.param("itemData"), "quantity")));
                Object[] item = ITEMS.get(itemId);
                if (item == null) {
                    c.send(200, "application/json", Call.json("success", false, "message", "no such item"));
                    return;
                }
                // the SDK product id is transactionId + item id, so the id ends with a separator
                String id = "tx" + (transactions.size() + 1) + "-";
                transactions.put(id, new String[] {itemId, String.valueOf(quantity), "open"});
                c.send(200, "application/json", Call.json("success", true, "transactionId", id, "transactionData",
                        Call.map("items", Arrays.asList(Call.map("quantity", quantity,
                                "item", Call.map("id", itemId, "name", item[0], "price", item[1]))))));
                return;
            }
            case "api/transaction/close": {
                String id = c.param("transactionId");
                String[] t = transactions.get(id);
                boolean ok = hasSession(c) && t != null && t[2].equals("open") && billing.productPaid(id + t[0]);
                if (ok) {
                    t[2] = "closed";
                }
                c.send(200, "application/json", ok
                        ? Call.json("success", true, "transactionId", id, "itemId", t[0], "quantity", number(t[1]))
                        : Call.json("success", false, "message", "payment not made"));
                return;
            }
            case "api/transaction/cancel": {
                String[] t = transactions.get(c.param("transactionId"));
                boolean ok = t != null && t[2].equals("open");
                if (ok) {
                    t[2] = "canceled " + c.param("code");
                }
                c.send(200, "application/json", Call.json("success", ok));
                return;
            }
            case "api/push/get": {
                Boolean enabled = push.get(c.param("token"));
                c.send(200, "application/json", Call.json("success", !c.param("token").isEmpty(), "enabled", enabled == null || enabled));
                return;
            }
            case "api/push/set":
                if (!c.param("token").isEmpty()) {
                    push.put(c.param("token"), "1".equals(c.param("enabled")));
                }
                c.send(200, "application/json", Call.json("success", !c.param("token").isEmpty()));
                return;
            default:
                c.send(404, "text/plain", "not found: " + c.method);
        }
    }

    private boolean hasSession(Call c) {
        String cookies = c.ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && sessions.contains(kv[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static final String START_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>Tam Quoc</title></head><body>"
            + "<h2>Tam Quốc (stand-in game server)</h2>"
            + "<button id=\"buy\" onclick=\"buy('1')\">Mua 100 vàng</button> <p id=\"result\"></p>"
            + "<script>function buy(id){ window.sphybrid.purchaseItem('api/transaction/create', 'api/transaction/close',"
            + " {item_id: id, quantity: 1}, function(error, result){"
            + " document.getElementById('result').textContent = error ? 'Lỗi ' + error.errorCode : result; }); }</script>"
            + "</body></html>";
}
