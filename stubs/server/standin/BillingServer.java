// Stand-in for the SDK's billing server (/billing/, /billingzen/), its payment gateway pages and the MoMo merchant server (/paygamebill): unpaid unless a test sets paid.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class BillingServer {
    /** VND per xu; the app's R.integer.rate_recharge must hold the same value. */
    static final int RATE = 100;
    /** Face value in VND of a scratch card the stand-in accepts when payments are paid. */
    static final int CARD_VALUE = 10000;
    static final String UNPAID = "Giao dịch chưa được thanh toán";

    private static final String S2 = "key|data|ip|time|secret";
    private static final List<String> QUERIES = Arrays.asList("billing/getbalance", "billing/getlistservice", "listrechargetype",
            "listrechargetypevxu", "listrechargetypepackage", "listrechargetypegameoffline", "ListInAppProducts", "getHistory");
    /** Calls of the offline game, which has no login (its access token is empty). */
    private static final List<String> NO_TOKEN = Arrays.asList("listrechargetypegameoffline", "atm_addgameoffline", "card_addgameoffline");

    /** A payment begun (gateway, MoMo or Google order) and finished later. */
    static final class Order {
        String no, kind, productId = "", description;
        AccountServer.Account account;
        int xu, amount;
        boolean done;
        /** The Google Play product a Google order (rechargemobileinit, rechargepackagemobileinit) is for. */
        String sku;
    }

    private final AccountServer accounts;
    private boolean paid;
    private final Map<Integer, Integer> balances = new HashMap<Integer, Integer>();
    private final Map<Integer, List<Object>> history = new HashMap<Integer, List<Object>>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    /** MoMo transactions paid, with the user the app named for each. */
    private final Map<String, String> momoPaid = new HashMap<String, String>();
    private int momoCount;
    private final Set<String> paidProducts = new HashSet<String>();

    BillingServer(AccountServer accounts) {
        this.accounts = accounts;
    }

    void setPaid(boolean paid) {
        this.paid = paid;
    }

    int balance(AccountServer.Account a) {
        Integer b = a == null ? null : balances.get(a.id);
        return b == null ? 0 : b;
    }

    /** True once a payment for this SDK product id went through. */
    boolean productPaid(String productId) {
        return paidProducts.contains(productId);
    }

    void handle(Call c) throws IOException {
        if (c.method.equals("gettime")) {
            c.reply(0, "", String.valueOf(System.currentTimeMillis() / 1000));
            return;
        }
        if (c.method.startsWith("gateway/")) {
            gatewayPage(c, orders.get(c.method.substring("gateway/".length())));
            return;
        }
        String sign = QUERIES.contains(c.method) ? S2
                : c.method.equals("rechargepackagemobileinit") ? "key|data|salt|quantity|ip|time|secret" : "key|data|salt|ip|time|secret";
        if (!c.decrypt(true) || !c.signed(sign, accounts.salts())) {
            c.reply(-2, "Dữ liệu hoặc chữ ký không hợp lệ", "");
            return;
        }
        AccountServer.Account user = null;
        if (!NO_TOKEN.contains(c.method)) {
            int state = accounts.tokenState(c.param("access_token"));
            if (state != 0) {
                c.reply(state, state == AccountServer.TOKEN_EXPIRED ? "Phiên làm việc đã hết hạn" : "Access token không hợp lệ", "");
                return;
            }
            user = accounts.byToken(c.param("access_token"));
        }
        switch (c.method) {
            case "billing/getbalance":
                c.reply(0, "", Call.map("total", balance(user)));
                return;
            case "billing/getlistservice":
                c.replyList("", Arrays.<Object>asList(Call.map("name", "Tam Quốc", "serviceID", "200024")), 1);
                return;
            case "listrechargetypepackage":
                c.replyList("", ways("_addpackage", "card", "atm", "visa", "wallet", "momo", "google", "vxu"), 7);
                return;
            case "listrechargetype":
                c.replyList("", ways("_addcoin", "card", "atm", "visa", "momo", "google", "vxu"), 6);
                return;
            case "listrechargetypevxu":
                c.replyList("", ways("_addvxu", "card", "atm", "visa", "momo"), 4);
                return;
            case "listrechargetypegameoffline":
                c.replyList("", ways("_addgameoffline", "card", "atm"), 2);
                return;
            case "ListInAppProducts":
                c.replyList("", Arrays.<Object>asList(
                        Call.map("id", "1", "product_id", "tkvn.xu100", "product_name", "100 xu", "price_usa", "0.99",
                                "price_vnd", 22000, "price_vega", "100"),
                        Call.map("id", "2", "product_id", "tkvn.xu500", "product_name", "500 xu", "price_usa", "4.99",
                                "price_vnd", 110000, "price_vega", "500")), 2);
                return;
            case "getHistory": {
                List<Object> all = history.containsKey(user.id) ? history.get(user.id) : new ArrayList<Object>();
                int from = Math.min(number(c.param("offset")), all.size());
                int limit = c.param("limit").isEmpty() ? 20 : number(c.param("limit"));
                c.replyList("", all.subList(from, Math.min(all.size(), from + limit)), all.size());
                return;
            }
            // card payments: data is the card's value (its amount for card_addgameoffline)
            case "card_addpackage":
                card(c, user, c.field(0), number(c.field(3)), 0, "Mua gói " + c.field(2) + " bằng thẻ cào", number(c.field(3)) + "");
                return;
            case "card_addcoin":
            case "card_addvxu":
                card(c, user, "", CARD_VALUE, CARD_VALUE / RATE, "Nạp xu bằng thẻ cào", "" + CARD_VALUE);
                return;
            case "card_addgameoffline":
                card(c, user, c.field(0), number(c.field(3)), 0, "Mua " + c.field(2) + " bằng thẻ cào",
                        new Call.Raw(Call.json("amountCard", c.field(3))));
                return;
            case "billing/topup":
                card(c, user, "", number(c.field(0)) * RATE, number(c.field(0)), "Nạp xu", "" + number(c.field(0)));
                return;
            // spending the balance
            case "vxu_addpackage":
                spend(c, user, number(c.field(3)) / RATE, c.field(0), "Mua gói " + c.field(2) + " bằng xu");
                return;
            case "vxu_addcoin":
            case "billing/deduct":
                spend(c, user, number(c.field(0)), "", "Đổi xu");
                return;
            // gateway payments: the answer is the gateway page's URL
            case "atm_addpackage":
            case "visa_addpackage":
            case "wallet_addpackage":
                c.reply(0, "", gatewayUrl(c, order(c.method, user, c.field(0), 0, number(c.field(3)), "Mua gói " + c.field(2))));
                return;
            case "atm_addcoin":
            case "visa_addcoin":
            case "wallet_addcoin":
            case "atm_addvxu":
            case "visa_addvxu":
                c.reply(0, "", gatewayUrl(c, order(c.method, user, "", number(c.field(0)), number(c.field(0)) * RATE, "Nạp xu")));
                return;
            case "atm_addgameoffline":
                c.reply(0, "", gatewayUrl(c, order(c.method, user, c.field(0), 0, number(c.field(3)), "Mua " + c.field(2))));
                return;
            // orders finished by MoMo or Google Play: the answer is the order number
            case "rechargemobileinit": {
                // the in-app product (ListInAppProducts' product_id) names the xu bought
                int xu = c.field(0).equals("tkvn.xu100") ? 100 : c.field(0).equals("tkvn.xu500") ? 500 : 0;
                Order o = order(c.method, user, "", xu, xu * RATE, "Nạp xu qua Google Play");
                o.sku = c.field(0);
                c.reply(0, "", o.no);
                return;
            }
            case "rechargepackagemobileinit": {
                Order o = order(c.method, user, c.field(1), 0, number(c.field(4)), "Mua gói " + c.field(3));
                o.sku = c.field(0);
                c.reply(0, "", o.no);
                return;
            }
            case "MomoPurchaseInit":
            case "MomoPurchaseVxuInit":
                // the app sends these an amount in xu
                c.reply(0, "", order(c.method, user, "", number(c.field(0)), number(c.field(0)) * RATE, "Nạp xu qua MoMo").no);
                return;
            case "MomoPurchasePackageInit":
                c.reply(0, "", order(c.method, user, c.field(0), 0, number(c.field(3)), "Mua gói " + c.field(2) + " qua MoMo").no);
                return;
            case "RechargeMomoConfirm":
            case "RechargeMomoVxuConfirm": {
                Order o = orders.get(c.field(0));
                if (o == null || o.done || !"0".equals(c.field(1)) || !o.account.name.equals(momoPaid.remove(c.field(2)))) {
                    c.reply(-1, UNPAID, "0");
                    return;
                }
                finish(o);
                c.reply(0, "Thanh toán MoMo thành công", String.valueOf(o.amount));
                return;
            }
            // data: the order and its product; inapp_purchase_data: Play's purchase, which must be of that product
            case "rechargegoogleplayconfirm": {
                Order o = orders.get(c.field(0));
                if (o == null || o.done || !c.field(1).equals(o.sku)
                        || !Call.jsonField(c.param("inapp_purchase_data"), "productId").equals(o.sku)) {
                    c.reply(-1, UNPAID, "");
                    return;
                }
                finish(o);
                c.reply(0, "Thanh toán Google Play thành công", "");
                return;
            }
            default:
                c.send(404, "text/plain", "not found: " + c.method);
        }
    }

    /** The MoMo merchant server: answers the app's token request with status -1 unless payments are paid; a paid one is the named user's. */
    void handleMomo(Call c) throws IOException {
        System.out.println("[stand-in] MoMo request: " + c.body);
        if (!paid) {
            c.send(200, "application/json; charset=utf-8", Call.json("status", -1, "message", UNPAID, "transid", ""));
            return;
        }
        String transId = "MM" + (100000 + ++momoCount);
        momoPaid.put(transId, Call.jsonField(c.body, "username"));
        c.send(200, "application/json; charset=utf-8", Call.json("status", 0, "message", "Thanh toán MoMo thành công", "transid", transId));
    }

    private List<Object> ways(String suffix, String... types) {
        Map<String, String> names = new HashMap<String, String>();
        names.put("card", "Thẻ cào điện thoại");
        names.put("atm", "Thẻ ATM nội địa");
        names.put("visa", "Thẻ Visa / MasterCard");
        names.put("wallet", "Ví điện tử");
        names.put("momo", "Ví MoMo");
        names.put("google", "Google Play");
        names.put("vxu", "Trả bằng xu");
        List<Object> list = new ArrayList<Object>();
        for (String t : types) {
            list.add(Call.map("name", names.get(t), "type", t, "icon", "", "url", "inapp://?action=" + t + suffix));
        }
        return list;
    }

    /** An unpaid card is answered -10, which the SDK shows as the message with nothing paid (it reads -1 as a card taken in). */
    private void card(Call c, AccountServer.Account user, String productId, int amount, int xu, String what, Object data) throws IOException {
        if (!paid) {
            c.reply(-10, UNPAID, data instanceof Call.Raw ? new Call.Raw(Call.json("amountCard", "0")) : "0");
            return;
        }
        Order o = order(c.method, user, productId, xu, amount, what);
        finish(o);
        c.reply(0, "Thanh toán thành công", data);
    }

    private void spend(Call c, AccountServer.Account user, int xu, String productId, String what) throws IOException {
        if (xu <= 0 || balance(user) < xu) {
            c.reply(-1, "Số dư không đủ", String.valueOf(balance(user)));
            return;
        }
        Order o = order(c.method, user, productId, -xu, xu * RATE, what);
        finish(o);
        c.reply(0, "Thanh toán thành công", String.valueOf(balance(user)));
    }

    private Order order(String kind, AccountServer.Account user, String productId, int xu, int amount, String what) {
        Order o = new Order();
        o.no = "OD" + (100000 + orders.size() + 1);
        o.kind = kind;
        o.account = user;
        o.productId = productId;
        o.xu = xu;
        o.amount = amount;
        o.description = what;
        orders.put(o.no, o);
        return o;
    }

    private void finish(Order o) {
        o.done = true;
        if (!o.productId.isEmpty()) {
            paidProducts.add(o.productId);
        }
        if (o.account != null) {
            balances.put(o.account.id, balance(o.account) + o.xu);
            if (!history.containsKey(o.account.id)) {
                history.put(o.account.id, new ArrayList<Object>());
            }
            history.get(o.account.id).add(0, Call.map("CreatedTime", AccountServer.now(), "Amount", String.valueOf(o.xu),
                    "Description", o.description, "ReferenceID", o.no, "ServiceID", "200024", "ServiceName", o.kind));
        }
        System.out.println("[stand-in] paid " + o.no + " " + o.kind + " " + o.description);
    }

    private static String gatewayUrl(Call c, Order o) {
        return AccountServer.base(c) + "gateway/" + o.no;
    }

    /**
     * The gateway's page. Its link is the result the SDK's web views catch:
     * inapp:///?action=result_addpackage&status=..&message=..[&databank={"amountPackage":..}].
     */
    private void gatewayPage(Call c, Order o) throws IOException {
        if (o == null) {
            c.send(404, "text/plain", "no such order");
            return;
        }
        boolean ok = paid && !o.done;
        if (ok) {
            finish(o);
        }
        String link = "inapp:///?action=result_addpackage&status=" + (ok ? 0 : -1) + "&message="
                + Call.encode(ok ? "Thanh toán thành công" : UNPAID)
                + (o.kind.equals("atm_addgameoffline") ? "&databank=" + Call.json("amountPackage", ok ? o.amount : 0) : "");
        c.send(200, "text/html; charset=utf-8", "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<h3>Cổng thanh toán (stand-in)</h3><p>" + o.description + ": " + o.amount + " VND</p>"
                + "<p>" + (ok ? "Đã thanh toán." : UNPAID + ".") + "</p>"
                + "<a id=\"result\" href='" + link + "'>Quay lại ứng dụng</a></body></html>");
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
