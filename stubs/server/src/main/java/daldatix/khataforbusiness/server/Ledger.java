// Stand-in for the ledger server's customer and transaction services: customers with uids, token numbers, labels,
// states and balances; credit (+) and debit (-) entries that move balances; deletion, remarks, totals and statements.
package daldatix.khataforbusiness.server;

import daldatix.khataforbusiness.server.LedgerServer.Req;
import daldatix.khataforbusiness.server.LedgerServer.Res;
import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static daldatix.khataforbusiness.server.LedgerServer.SHOP;
import static daldatix.khataforbusiness.server.LedgerServer.V1;
import static daldatix.khataforbusiness.server.LedgerServer.fail;
import static daldatix.khataforbusiness.server.LedgerServer.ok;

final class Ledger {
    static final class Customer {
        final Shop shop;
        final String uid;
        final Date joined = new Date();
        String name, mobile, address, email, categoryId, label, profileImage;
        Integer token, reminderDay;
        Boolean reminderOn;
        int relationState = 1;
        final List<Txn> txns = new ArrayList<>();

        Customer(Shop shop, String uid) {
            this.shop = shop;
            this.uid = uid;
        }

        BigDecimal balance() {
            return txns.stream().filter(t -> !t.deleted).map(t -> t.amount).reduce(BigDecimal.ZERO, BigDecimal::add);
        }

        JSONObject json() {
            JSONObject o = new JSONObject().put("uid", uid).put("name", name).put("mobileNo", orNull(mobile))
                    .put("amount", money(balance())).put("tokenNo", token == null ? JSONObject.NULL : String.valueOf(token))
                    .put("relationState", relationState).put("address", orNull(address)).put("email", orNull(email))
                    .put("joiningDate", day().format(joined)).put("profile_image_url", orNull(profileImage));
            return categoryId == null ? o : o.put("customerCategoryId", categoryId);
        }
    }

    static final class Txn {
        final Customer customer;
        final String no;
        final BigDecimal amount;
        final Date time;
        final Shop.User by;
        String remark;
        boolean deleted;
        Date deletedOn;
        final List<String> bills = new ArrayList<>();

        Txn(Customer customer, String no, BigDecimal amount, Date time, Shop.User by) {
            this.customer = customer;
            this.no = no;
            this.amount = amount;
            this.time = time;
            this.by = by;
        }

        /** The customer's balance after this entry, in date order; deleted entries count for nothing. */
        BigDecimal balanceAfter() {
            return customer.txns.stream().filter(t -> !t.deleted && ORDER.compare(t, this) <= 0)
                    .map(t -> t.amount).reduce(BigDecimal.ZERO, BigDecimal::add);
        }

        JSONObject json() {
            return new JSONObject().put("transactionNo", no).put("name", customer.name).put("mobileNo", orNull(customer.mobile))
                    .put("amount", money(amount)).put("balance", money(balanceAfter())).put("time", time().format(time))
                    .put("remark", remark == null ? "" : remark).put("deletable", !deleted).put("status", deleted ? "DELETED" : "SUCCESS")
                    .put("deleted_on", deletedOn == null ? JSONObject.NULL : time().format(deletedOn))
                    .put("billUrls", bills.isEmpty() ? JSONObject.NULL : new JSONArray(bills))
                    .put("shopUserTransactionDetails", new JSONObject().put("name", by.name).put("mobile_number", by.mobile));
        }
    }

    static final Comparator<Txn> ORDER = Comparator.comparing((Txn t) -> t.time).thenComparing(t -> Long.parseLong(t.no));

    private final Accounts accounts;
    /** Set by Staff, which keeps the customer groups. */
    Staff staff;
    final Map<String, Customer> customers = new HashMap<>();
    final Map<String, Txn> txns = new HashMap<>();
    private long lastTxn = 100000;

    Ledger(Accounts accounts) {
        this.accounts = accounts;
    }

    void register(LedgerServer s) {
        s.on("GET", V1 + "/get-all-customers", true, this::customerList);
        s.on("GET", V1 + "/search-customer-by-name", true, r -> page(visibleCustomers(r).filter(c -> contains(c.name, r.q("name"))), 1, 20));
        s.on("GET", V1 + "/search-customer/keyword", true, r -> page(visibleCustomers(r)
                .filter(c -> contains(c.name, r.q("keyword")) || contains(c.mobile, r.q("keyword"))), num(r, "pageNo", 1), num(r, "sizeLimit", 20)));
        s.on("PUT", V1 + "/add-customer", true, Staff.guard("ADD_CUSTOMER", this::addCustomer));
        s.on("GET", V1 + "/get-customer-by-uid", true, r -> withCustomer(r, r.q("uid"), c -> ok("Customer details", c.json())));
        s.on("PATCH", V1 + "/update-customer-data", true, Staff.guard("UPDATE_ACCOUNT_DETAILS", this::updateCustomer));
        s.on("POST", V1 + "/change-customer-state", true, r -> withCustomer(r, r.q("uid"), c -> {
            if (!List.of(1, 3).contains(num(r, "customer_state", 0))) {
                return fail("Unknown customer state");
            }
            c.relationState = num(r, "customer_state", 1);
            return ok(c.relationState == 1 ? "Customer activated" : "Customer deactivated", null);
        }));
        s.on("DELETE", V1 + "/delete-customer-shop-relation", true, Staff.guard("DELETE_CUSTOMER", r -> withCustomer(r, r.q("uid"), c -> {
            c.relationState = 4;
            c.token = null;
            return ok("Customer deleted", null);
        })));
        s.on("GET", V1 + "/get-customer-token-available", true, this::freeTokens);
        s.on("PUT", V1 + "/assign-token-to-customer", true, this::assignToken);
        s.on("POST", V1 + "/remove-token-from-customer", true, r -> withCustomer(r, r.b("uid"), c -> {
            c.token = null;
            return ok("Serial number removed", new JSONObject().put("uid", c.uid));
        }));
        s.on("PUT", SHOP + "/customer/label/create", true, this::setLabel);
        s.on("GET", SHOP + "/customer/label/get", true, r -> withCustomer(r, r.q("cust_unique_id"), c -> ok("Label",
                new JSONObject().put("label", c.label == null ? JSONObject.NULL : new JSONArray().put(c.label)))));
        // The app's Credit button calls /debit-amount and its Debit button /credit-amount: each books what its button says.
        s.on("PUT", V1 + "/debit-amount", true, Staff.guard("CREDIT_TRANSACTION", r -> entry(r, BigDecimal.ONE)));
        s.on("PUT", V1 + "/credit-amount", true, Staff.guard("DEBIT_TRANSACTION", r -> entry(r, BigDecimal.ONE.negate())));
        s.on("GET", V1 + "/get-all-customer-transactions", true, r -> withCustomer(r, r.q("uid"),
                c -> page(filtered(r, c.txns.stream()).sorted(ORDER.reversed()), num(r, "pageNo", 1), num(r, "sizeLimit", 10))));
        s.on("GET", V1 + "/get-all-transactions", true, this::allTransactions);
        s.on("GET", SHOP + "/transaction/get/", true, r -> withTxn(r, r.rest, t -> ok("Transaction details", t.json())));
        s.on("DELETE", V1 + "/delete-transaction", true, Staff.guard("DELETE_TRANSACTION", r -> withTxn(r, r.q("transactionNo"), t -> {
            if (t.deleted) {
                return fail("This entry is already deleted");
            }
            t.deleted = true;
            t.deletedOn = new Date();
            return ok("Entry deleted", null);
        })));
        s.on("PATCH", V1 + "/add-remarks-in-txn", true, r -> withTxn(r, r.q("transactionNo"), t -> {
            t.remark = r.q("remarks");
            return ok("Remark saved", t.remark);
        }));
        s.on("POST", SHOP + "/send-sms-for-transaction", true, r -> withTxn(r, r.q("transactionNo"), this::sendSms));
        s.on("GET", V1 + "/get-customer-credit-debit-count", true, this::totals);
        s.on("GET", SHOP + "/transaction/get-transaction-statement", true, this::statement);
        s.on("GET", V1 + "/shop-summary", true, r -> ok("Shop summary", new JSONObject()
                .put("shopCounts", String.valueOf(relatedShops(r).count()))
                .put("totalCustomer", String.valueOf(visibleCustomers(r).filter(c -> c.relationState != 4).count()))));
        s.on("GET", "/api/shop-user/v1/get-all-related-shops", true, this::relatedShopList);
        s.on("GET", "/api/shop-user/v1/get-all-transaction-with-related-shop", true, this::relatedShopHistory);
    }

    interface CustomerAction { Res run(Customer c) throws Exception; }

    interface TxnAction { Res run(Txn t) throws Exception; }

    private Res withCustomer(Req r, String uid, CustomerAction action) throws Exception {
        Customer c = customers.get(uid);
        return c == null || c.shop != r.user.shop ? fail("Customer not found") : action.run(c);
    }

    private Res withTxn(Req r, String no, TxnAction action) throws Exception {
        Txn t = txns.get(no);
        return t == null || t.customer.shop != r.user.shop ? fail("Entry not found") : action.run(t);
    }

    static Object orNull(String s) { return s == null || s.isEmpty() ? JSONObject.NULL : s; }

    static String money(BigDecimal v) {
        BigDecimal s = v.stripTrailingZeros();
        return s.scale() <= 0 ? s.toBigInteger().toString() : v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static SimpleDateFormat day() { return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH); }

    static SimpleDateFormat time() { return new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH); }

    static int num(Req r, String name, int fallback) {
        try {
            return Integer.parseInt(r.q(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean contains(String s, String part) {
        return s != null && !part.isBlank() && s.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }

    /** One page of a list; an empty page answers data null, as the callers expect. */
    static Res page(Stream<?> items, int pageNo, int size) {
        JSONArray a = new JSONArray();
        items.skip((long) (Math.max(pageNo, 1) - 1) * size).limit(size)
                .forEach(i -> a.put(i instanceof Customer c ? c.json() : i instanceof Txn t ? t.json() : i));
        return ok("List", a.length() == 0 ? null : a);
    }

    private Stream<Customer> shopCustomers(Req r) {
        return customers.values().stream().filter(c -> c.shop == r.user.shop);
    }

    /** The customers the user is given in lists, search, summary, the customer report and auto reminders: a staff user with groups sees only theirs. */
    Stream<Customer> visibleCustomers(Req r) {
        Set<Customer> theirs = staff.groupCustomers(r.user);
        return shopCustomers(r).filter(c -> theirs == null || theirs.contains(c));
    }

    /** Date range (dd-MM-yyyy, both days included), type (1 credit, 2 debit) and status (1 not deleted) filters. */
    private static Stream<Txn> filtered(Req r, Stream<Txn> txns) throws ParseException {
        Date from = r.q("startDate").isBlank() ? null : day().parse(r.q("startDate"));
        Date to = r.q("endDate").isBlank() ? null : new Date(day().parse(r.q("endDate")).getTime() + 86_400_000L);
        int type = num(r, "transactionType", 0), status = num(r, "transaction_status", 0);
        return txns.filter(t -> (from == null || !t.time.before(from)) && (to == null || t.time.before(to))
                && (type != 1 || t.amount.signum() > 0) && (type != 2 || t.amount.signum() < 0) && (status != 1 || !t.deleted));
    }

    private Res customerList(Req r) throws ParseException {
        Date from = r.q("startDate").isBlank() ? null : day().parse(r.q("startDate"));
        Date to = r.q("endDate").isBlank() ? null : new Date(day().parse(r.q("endDate")).getTime() + 86_400_000L);
        int state = num(r, "relation_state", 1);
        Comparator<Customer> byName = Comparator.comparing(c -> c.name.toLowerCase(Locale.ROOT));
        Comparator<Customer> byToken = Comparator.comparing(c -> c.token == null ? Integer.MAX_VALUE : c.token);
        Comparator<Customer> order = switch (num(r, "order", 1)) {
            case 2 -> Comparator.comparing(c -> c.joined);
            case 3 -> byName.reversed();
            case 4 -> byName;
            case 5 -> byToken;
            case 6 -> Comparator.comparing((Customer c) -> c.token == null ? Integer.MIN_VALUE : c.token).reversed();
            default -> Comparator.comparing((Customer c) -> c.joined).reversed();
        };
        return page(visibleCustomers(r).filter(c -> c.relationState == state && (from == null || !c.joined.before(from))
                && (to == null || c.joined.before(to))).sorted(order), num(r, "pageNo", 1), num(r, "sizeLimit", 20));
    }

    private static String checkCustomer(String name, String mobile) {
        if (name.length() < 2) {
            return "Please enter the customer's name";
        }
        return mobile.isEmpty() || mobile.matches("\\d{10}") ? null : "Please enter a valid 10 digit mobile number";
    }

    private boolean mobileTaken(Req r, String mobile, Customer self) {
        return !mobile.isEmpty() && shopCustomers(r).anyMatch(c -> c != self && c.relationState != 4 && mobile.equals(c.mobile));
    }

    private Res addCustomer(Req r) {
        String name = r.b("name"), mobile = r.b("mobileNo").replaceAll("\\D", "");
        mobile = mobile.length() > 10 ? mobile.substring(mobile.length() - 10) : mobile;
        String error = checkCustomer(name, mobile);
        if (error != null || mobileTaken(r, mobile, null)) {
            return fail(error != null ? error : "A customer with this mobile number already exists");
        }
        Customer c = new Customer(r.user.shop, accounts.newKey(8));
        c.name = name;
        c.mobile = mobile;
        customers.put(c.uid, c);
        return ok("Customer added", c.json());
    }

    private Res updateCustomer(Req r) throws Exception {
        return withCustomer(r, r.b("uid"), c -> {
            String name = r.b("customerName"), mobile = r.b("mobileNo");
            String error = checkCustomer(name, mobile);
            if (error != null || mobileTaken(r, mobile, c)) {
                return fail(error != null ? error : "A customer with this mobile number already exists");
            }
            c.name = name;
            c.mobile = mobile;
            c.address = r.b("address");
            c.email = r.b("email");
            c.categoryId = r.b("customerBusinessCategory").isEmpty() ? null : r.b("customerBusinessCategory");
            return ok("Customer details updated", c.json());
        });
    }

    private Res freeTokens(Req r) {
        List<Integer> used = shopCustomers(r).filter(c -> c.token != null).map(c -> c.token).collect(Collectors.toList());
        return page(Stream.iterate(1, i -> i <= 1000, i -> i + 1).filter(i -> !used.contains(i))
                .map(i -> new JSONObject().put("tokenNo", String.valueOf(i))), num(r, "pageNo", 1), num(r, "sizeLimit", 100));
    }

    private Res assignToken(Req r) throws Exception {
        return withCustomer(r, r.b("uid"), c -> {
            int token = r.body.optInt("tokenNo", 0);
            if (token < 1 || shopCustomers(r).anyMatch(o -> o != c && Integer.valueOf(token).equals(o.token))) {
                return fail("This serial number is already taken");
            }
            c.token = token;
            return ok("Serial number assigned", new JSONObject().put("uid", c.uid).put("tokenNo", String.valueOf(token)));
        });
    }

    private Res setLabel(Req r) throws Exception {
        JSONArray uids = r.body.optJSONArray("customer_unique_ids");
        String label = r.b("label");
        if (uids == null || label.isEmpty()) {
            return fail("Please enter a label");
        }
        for (int i = 0; i < uids.length(); i++) {
            Res res = withCustomer(r, uids.optString(i), c -> {
                c.label = label;
                return null;
            });
            if (res != null) {
                return res;
            }
        }
        return ok("Label saved", null);
    }

    /** A credit (sign +1) or a debit (sign -1) for a customer, dated on the day given (never later than now), else now. */
    private Res entry(Req r, BigDecimal sign) throws Exception {
        return withCustomer(r, r.b("uid"), c -> {
            BigDecimal amount;
            try {
                amount = new BigDecimal(r.b("amount"));
            } catch (NumberFormatException e) {
                return fail("Please enter a valid amount");
            }
            if (amount.signum() <= 0) {
                return fail("Please enter a valid amount");
            }
            Date when = new Date();
            try {
                when = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).parse(r.b("transaction_time"));
            } catch (ParseException e) {
                // a blank date or the date field's label ("Set date 16:47:33"): the entry is made now
            }
            if (when.after(new Date())) {
                return fail("Entries cannot be dated in the future");
            }
            Txn t = book(c, amount.multiply(sign), when, r.user, r.b("remark"));
            return ok(sign.signum() > 0 ? "Credit recorded" : "Debit recorded", new JSONObject().put("transactionNo", t.no)
                    .put("amount", money(t.amount)).put("current_balance", money(c.balance())));
        });
    }

    Txn book(Customer c, BigDecimal amount, Date when, Shop.User by, String remark) {
        Txn t = new Txn(c, String.valueOf(++lastTxn), amount, when, by);
        t.remark = remark;
        c.txns.add(t);
        txns.put(t.no, t);
        if (c.shop.globalSms && !c.shop.allCustomersPrivate && c.mobile != null && !c.mobile.isEmpty()) {
            c.shop.sms(c.mobile, smsText(c, amount));
        }
        return t;
    }

    /** The shop's chosen template for credits or debits, else a plain text. */
    private static String smsText(Customer c, BigDecimal amount) {
        String type = amount.signum() > 0 ? "CREDIT" : "DEBIT";
        return c.shop.templates.getOrDefault(type, "{shop}: " + type.toLowerCase(Locale.ROOT) + " of Rs. {amount} for {name}. Balance Rs. {balance}.")
                .replace("{shop}", c.shop.name).replace("{name}", c.name).replace("{amount}", money(amount.abs()))
                .replace("{balance}", money(c.balance()));
    }

    /** Errors here come as HTTP 422 with {errors: [{message}]}, which is what the caller reads. */
    private Res sendSms(Txn t) {
        Customer c = t.customer;
        String error = c.mobile == null || c.mobile.isEmpty() ? "This customer has no mobile number"
                : t.deleted ? "This entry is deleted"
                : c.shop.sms(c.mobile, smsText(c, t.amount)) ? null
                : "No SMS credits left, please buy SMS credits";
        return error == null ? ok("SMS sent to " + c.mobile, null) : LedgerServer.json(422, new JSONObject()
                .put("errors", new JSONArray().put(new JSONObject().put("message", error))));
    }

    private Res allTransactions(Req r) throws ParseException {
        Comparator<Txn> bySize = Comparator.comparing(t -> t.amount.abs());
        Comparator<Txn> order = switch (num(r, "order", 1)) {
            case 2 -> ORDER;
            case 3 -> bySize.reversed();
            case 4 -> bySize;
            default -> ORDER.reversed();
        };
        return page(filtered(r, shopCustomers(r).flatMap(c -> c.txns.stream())).sorted(order), num(r, "pageNo", 1), num(r, "sizeLimit", 15));
    }

    private static double sum(Stream<Txn> txns, Predicate<Txn> which) {
        return txns.filter(t -> !t.deleted && which.test(t)).map(t -> t.amount.abs()).reduce(BigDecimal.ZERO, BigDecimal::add).doubleValue();
    }

    private Res totals(Req r) throws ParseException {
        Date today = day().parse(day().format(new Date()));
        Predicate<Txn> when = Boolean.parseBoolean(r.q("todayCount")) ? t -> !t.time.before(today) : t -> true;
        double credited = sum(shopCustomers(r).flatMap(c -> c.txns.stream()), t -> when.test(t) && t.amount.signum() > 0);
        double debited = sum(shopCustomers(r).flatMap(c -> c.txns.stream()), t -> when.test(t) && t.amount.signum() < 0);
        if (Boolean.parseBoolean(r.q("todayCount"))) {
            return ok("Today's totals", new JSONObject().put("totalCredited", new JSONObject().put("totalCredited", credited))
                    .put("totalDebited", new JSONObject().put("totalDebited", debited)));
        }
        return ok("Totals", new JSONObject().put("totalCredited", credited).put("totalDebited", debited));
    }

    private Res statement(Req r) throws ParseException {
        List<Txn> list = filtered(r, shopCustomers(r).flatMap(c -> c.txns.stream())).collect(Collectors.toList());
        double credit = sum(list.stream(), t -> t.amount.signum() > 0), debit = sum(list.stream(), t -> t.amount.signum() < 0);
        return ok("Statement", new JSONObject().put("credit_amount", credit).put("debit_amount", debit).put("final_balance", credit - debit));
    }

    /** This user's customer accounts in other shops (by mobile number). */
    private Stream<Customer> relatedShops(Req r) {
        return customers.values().stream().filter(c -> c.shop != r.user.shop && c.relationState != 4 && r.user.mobile.equals(c.mobile));
    }

    private static JSONObject shopOf(Customer c) {
        return new JSONObject().put("uniqueId", c.shop.uid).put("shopName", c.shop.name).put("mobileNo", c.shop.phone)
                .put("balance", money(c.balance()));
    }

    private Res relatedShopList(Req r) {
        if (!r.q("shopId").isEmpty()) {
            return relatedShops(r).filter(c -> c.shop.uid.equals(r.q("shopId"))).findFirst()
                    .map(c -> ok("Shop", shopOf(c))).orElse(fail("Shop not found"));
        }
        return page(relatedShops(r).map(Ledger::shopOf), num(r, "pageNo", 1), num(r, "sizeLimit", 10));
    }

    private Res relatedShopHistory(Req r) {
        return page(relatedShops(r).filter(c -> c.shop.uid.equals(r.q("shopId"))).flatMap(c -> c.txns.stream())
                .filter(t -> !t.deleted).sorted(ORDER.reversed()), num(r, "pageNo", 1), num(r, "sizeLimit", 10));
    }
}
