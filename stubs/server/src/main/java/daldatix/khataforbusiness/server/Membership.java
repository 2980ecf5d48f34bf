// Stand-in for the ledger server's membership and payment services: the plans (data/memberships.json), the free plan a
// shop may activate once, feature credits, prices, and a payment gateway page that always ends unpaid.
package daldatix.khataforbusiness.server;

import daldatix.khataforbusiness.server.LedgerServer.Req;
import daldatix.khataforbusiness.server.LedgerServer.Res;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static daldatix.khataforbusiness.server.Ledger.day;
import static daldatix.khataforbusiness.server.Ledger.money;
import static daldatix.khataforbusiness.server.LedgerServer.V1;
import static daldatix.khataforbusiness.server.LedgerServer.fail;
import static daldatix.khataforbusiness.server.LedgerServer.ok;

final class Membership {
    private record Order(String id, Shop shop, Date date, String item, String validity, int count, BigDecimal price) {}

    private final JSONArray plans;
    private final List<Order> orders = new ArrayList<>();
    private final Accounts accounts;

    Membership(Accounts accounts) throws IOException {
        this.accounts = accounts;
        plans = new JSONArray(LedgerServer.resource("/data/memberships.json"));
    }

    void register(LedgerServer s) {
        s.on("GET", V1 + "/get-membership", true, r -> {
            JSONArray a = new JSONArray();
            for (int i = 0; i < plans.length(); i++) {
                a.put(json(plans.getJSONObject(i), r.user.shop));
            }
            return ok("Plans", a);
        });
        s.on("GET", V1 + "/get-shop-membership", true, r -> r.user.shop.planId == null ? ok("No membership", null)
                : ok("Membership", json(plan(r.user.shop.planId), r.user.shop)));
        s.on("PUT", V1 + "/assign-trial-membership-to-shop", true, this::activateFree);
        s.on("POST", V1 + "/get-Membership-Price", true, this::price);
        s.on("POST", V1 + "/purchase-feature-credits", true, this::creditPrice);
        s.on("GET", V1 + "/get-all-payment-gateway", true, r -> ok("Payment gateways", new JSONArray().put(new JSONObject()
                .put("name", "Card / UPI / Net banking").put("apiUrl", V1 + "/payment/order").put("imgUrl", JSONObject.NULL)
                .put("message", "Pay online"))));
        s.on("POST", V1 + "/payment/order", true, r -> order(r, Boolean.parseBoolean(r.b("forFeature")), "featureCredits"));
        s.on("POST", V1 + "/payment", true, r -> order(r, false, null));
        s.on("POST", V1 + "/make-payment-for-feature-credit-purchase", true, r -> order(r, true, "credit_count"));
        s.on("GET", V1 + "/get-trial-membership", true, r -> ok("Free plan", json(plans.getJSONObject(0), r.user.shop)));
        s.on("GET", V1 + "/get-features-credits", true, r -> ok("Credits", new JSONObject().put("featureType", Ledger.num(r, "featureType", 0))
                .put("credits", new JSONObject().put("creditTotal", r.user.shop.credits.getOrDefault(Ledger.num(r, "featureType", 0), 0)))));
        s.on("GET", "/pay/", false, this::gatewayPage);
        s.on("GET", V1 + "/payment-confirm-response", true, this::confirm);
        s.on("GET", V1 + "/payment-history", true, r -> {
            return Ledger.page(orders.stream().filter(o -> o.shop == r.user.shop).sorted((x, y) -> y.date.compareTo(x.date))
                    .map(o -> new JSONObject().put("orderId", o.id).put("orderDate", day().format(o.date)).put("finalPrice", money(o.price))
                            .put("statusString", "UNPAID").put("paymentOrderItemsResponses", new JSONArray().put(item(o)))),
                    Ledger.num(r, "pageNo", 1), Ledger.num(r, "sizeLimit", 10));
        });
    }

    private JSONObject plan(String id) {
        for (int i = 0; i < plans.length(); i++) {
            if (plans.getJSONObject(i).getString("membershipId").equals(id)) {
                return plans.getJSONObject(i);
            }
        }
        return null;
    }

    /** A plan as the app reads it; for the shop's own plan with its state and its credits left. */
    private static JSONObject json(JSONObject plan, Shop shop) {
        boolean mine = plan.getString("membershipId").equals(shop.planId);
        JSONObject o = new JSONObject();
        for (String key : new String[]{"membershipId", "name", "type", "pricing", "currency", "validtiyPeriod", "validityType",
                "fixedPeriods", "fromTime", "endOnTime", "message"}) {
            o.put(key, plan.get(key));
        }
        o.put("uid", plan.getString("membershipId")).put("active", true).put("active_on_shop", mine)
                .put("assignable", plan.getInt("type") != 1 || shop.planId == null);
        if (mine) {
            Date upto = null;
            if (plan.getInt("validtiyPeriod") > 0) {
                Calendar c = Calendar.getInstance();
                c.setTime(shop.planFrom);
                c.add(Calendar.MONTH, plan.getInt("validtiyPeriod"));
                upto = c.getTime();
            }
            o.put("shopMembership", new JSONObject().put("validFrom", day().format(shop.planFrom))
                    .put("validUpto", upto == null ? JSONObject.NULL : day().format(upto))
                    .put("validityLeft", upto == null ? JSONObject.NULL : Math.max(0, upto.getTime() - System.currentTimeMillis()))
                    .put("state", "ACTIVE").put("stateType", 1).put("stateExpired", false).put("renewState", false).put("expired", false));
        } else {
            o.put("shopMembership", JSONObject.NULL);
        }
        JSONArray features = new JSONArray(), planFeatures = plan.getJSONArray("features");
        for (int i = 0; i < planFeatures.length(); i++) {
            JSONObject f = planFeatures.getJSONObject(i);
            int type = f.getInt("featureType"), free = f.getInt("credits");
            features.put(new JSONObject().put("featureName", f.getString("featureName")).put("featureType", type)
                    .put("creditBased", true).put("active", true)
                    .put("credits", new JSONObject().put("creditTotal", mine ? shop.credits.getOrDefault(type, 0) : free)
                            .put("creditsFree", free).put("creditsPurchased", 0))
                    .put("purchageCredits", new JSONObject().put("currency", plan.getString("currency"))
                            .put("pricing", f.getString("price")).put("quantity", 1)));
        }
        return o.put("features", features);
    }

    private Res activateFree(Req r) {
        JSONObject plan = plan(r.q("mId"));
        if (plan == null || plan.getInt("type") != 1) {
            return fail("This plan cannot be activated without payment");
        }
        if (r.user.shop.planId != null) {
            return fail("The free plan can be activated only once");
        }
        assign(r.user.shop, plan);
        return ok(plan.getString("name") + " plan activated", null);
    }

    /** Puts the shop on the plan with the plan's credits. */
    static void assign(Shop shop, JSONObject plan) {
        shop.planId = plan.getString("membershipId");
        shop.planFrom = new Date();
        shop.groupFeature = plan.getBoolean("groupFeature");
        JSONArray features = plan.getJSONArray("features");
        for (int i = 0; i < features.length(); i++) {
            shop.credits.put(features.getJSONObject(i).getInt("featureType"), features.getJSONObject(i).getInt("credits"));
        }
    }

    private static int months(String period) {
        try {
            return Math.max(1, Integer.parseInt(period.trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private Res price(Req r) {
        JSONObject plan = plan(r.b("uid"));
        if (plan == null || plan.getInt("type") == 1) {
            return fail("Plan not found");
        }
        BigDecimal price = new BigDecimal(plan.getString("pricing")).multiply(BigDecimal.valueOf(months(r.b("period"))));
        return ok("Price", new JSONObject().put("pricing", new JSONObject().put("price", money(price)).put("discount", "0")
                .put("final_price", money(price))));
    }

    private BigDecimal smsPrice(int count) {
        return new BigDecimal(plans.getJSONObject(0).getJSONArray("features").getJSONObject(0).getString("price"))
                .multiply(BigDecimal.valueOf(count)).setScale(2, RoundingMode.HALF_UP);
    }

    private Res creditPrice(Req r) {
        int count;
        try {
            count = Integer.parseInt(r.b("credit_count"));
        } catch (NumberFormatException e) {
            count = 0;
        }
        return count < 1 ? fail("Please enter the number of SMS") : ok("Price", new JSONObject().put("final_price", smsPrice(count).toPlainString()));
    }

    /** An order for SMS credits (the count under countKey) or for a plan (mid, period), paid on the gateway page. */
    private Res order(Req r, boolean forFeature, String countKey) {
        Order o;
        String id = "ORD" + accounts.newKey(5).toUpperCase();
        if (forFeature) {
            int count;
            try {
                count = Integer.parseInt(r.b(countKey));
            } catch (NumberFormatException e) {
                return fail("Please enter the number of SMS");
            }
            o = new Order(id, r.user.shop, new Date(), "SMS credits", "-", count, smsPrice(count));
        } else {
            JSONObject plan = plan(r.b("mid"));
            if (plan == null || plan.getInt("type") == 1) {
                return fail("Plan not found");
            }
            int months = months(r.b("period"));
            o = new Order(id, r.user.shop, new Date(), plan.getString("name"), months + " Month", months,
                    new BigDecimal(plan.getString("pricing")).multiply(BigDecimal.valueOf(months)));
        }
        orders.add(o);
        return ok("Order created", new JSONObject().put("url", r.base() + "/pay/" + id).put("order_id", id));
    }

    /** The gateway page: no payment can be made here; its only link leads to the confirmation, which reports unpaid. */
    private Res gatewayPage(Req r) {
        String html = r.rest.equals("payment-confirm")
                ? "<html><body><h3>Payment not completed</h3></body></html>"
                : "<html><body><h3>Payment gateway stand-in</h3><p>Order " + r.rest.replaceAll("\\W", "")
                + ": online payments cannot be made here.</p><p><a href=\"/pay/payment-confirm?result=failed\">Back to the app</a></p></body></html>";
        return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject item(Order o) {
        return new JSONObject().put("item", o.item).put("validityPeriod", o.validity).put("validityCount", String.valueOf(o.count))
                .put("price", money(o.price)).put("totalPrice", money(o.price));
    }

    private Res confirm(Req r) {
        for (Order o : orders) {
            if (o.id.equals(r.q("order_id")) && o.shop == r.user.shop) {
                return ok("Payment not completed", new JSONObject().put("orderId", o.id).put("orderDate", day().format(o.date))
                        .put("payment_mode", "-").put("serviceTax", "0").put("discount_price", "0").put("transactionFees", "0")
                        .put("finalPrice", money(o.price)).put("price_in_words", "-").put("successStatus", false)
                        .put("invoice_url", JSONObject.NULL).put("paymentOrderItemsResponses", new JSONArray().put(item(o))));
            }
        }
        return fail("Order not found");
    }
}
