// Stand-in for the ledger server's reminder and recurring-entry services: monthly reminder days for the shop and for
// customers (sent by SMS on their day while SMS credits last), and recurring entries booked when they fall due.
package daldatix.khataforbusiness.server;

import daldatix.khataforbusiness.server.Ledger.Customer;
import daldatix.khataforbusiness.server.LedgerServer.Req;
import daldatix.khataforbusiness.server.LedgerServer.Res;
import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static daldatix.khataforbusiness.server.Ledger.money;
import static daldatix.khataforbusiness.server.Ledger.num;
import static daldatix.khataforbusiness.server.LedgerServer.SHOP;
import static daldatix.khataforbusiness.server.LedgerServer.V1;
import static daldatix.khataforbusiness.server.LedgerServer.fail;
import static daldatix.khataforbusiness.server.LedgerServer.ok;

final class Reminders {
    /** Every `every` days from start to end, the amount (signed) is booked for its customers (none named: all active ones). */
    private static final class Schedule {
        final String uid;
        final Shop.User by;
        final List<Customer> customers = new ArrayList<>();
        Date start, end;
        int every, done;
        BigDecimal amount;
        String remark;

        Schedule(String uid, Shop.User by) {
            this.uid = uid;
            this.by = by;
        }
    }

    private final Ledger ledger;
    private final Accounts accounts;
    private final List<Schedule> schedules = new ArrayList<>();
    private String remindedOn = "";

    Reminders(Ledger ledger, Accounts accounts) {
        this.ledger = ledger;
        this.accounts = accounts;
    }

    void register(LedgerServer s) {
        s.on("GET", V1 + "/get-shop-reminder", true, r -> r.q("cust_unique_id").isEmpty()
                ? ok("Reminder", setting(r.user.shop.reminderDay, r.user.shop.reminderOn))
                : withCustomer(r, r.q("cust_unique_id"), c -> ok("Reminder", setting(c.reminderDay, Boolean.TRUE.equals(c.reminderOn)))));
        s.on("POST", V1 + "/set-shop-reminder", true, this::setShopReminder);
        s.on("POST", V1 + "/set-multiple-customer-reminder", true, this::setCustomerReminders);
        s.on("POST", V1 + "/reset-shop-reminder", true, r -> {
            r.user.shop.reminderDay = null;
            r.user.shop.reminderOn = false;
            ledger.visibleCustomers(r).forEach(c -> {
                c.reminderDay = null;
                c.reminderOn = null;
            });
            return ok("All reminders are reset", null);
        });
        s.on("GET", V1 + "/get-shop-all-customer-reminder", true, r -> page(ledger.visibleCustomers(r).filter(c -> c.relationState == 1)
                .map(c -> row(c, c.reminderDay, Boolean.TRUE.equals(c.reminderOn))), r));
        s.on("GET", V1 + "/get-reminder-calender-view-details", true, r -> {
            JSONArray days = new JSONArray();
            for (int day = 1; day <= 31; day++) {
                int d = day;
                long count = ledger.visibleCustomers(r).filter(c -> Integer.valueOf(d).equals(dayOf(c))).count();
                if (count > 0) {
                    days.put(new JSONObject().put("day", day).put("count", count));
                }
            }
            return ok("Reminder days", days.length() == 0 ? null : days);
        });
        s.on("GET", V1 + "/get-reminders-by-day", true, r -> page(ledger.visibleCustomers(r)
                .filter(c -> dayOf(c) != null && dayOf(c) == num(r, "day", 0)).map(c -> row(c, dayOf(c), true)), r));
        s.on("POST", V1 + "/search-customer", true, r -> page(ledger.visibleCustomers(r).filter(c -> c.relationState == 1 && !r.b("name").isBlank()
                && (c.name.toLowerCase(Locale.ROOT).contains(r.b("name").toLowerCase(Locale.ROOT)) || (c.mobile != null && c.mobile.contains(r.b("name")))))
                .limit(r.body.optInt("limit", 10)).map(c -> row(c, c.reminderDay, Boolean.TRUE.equals(c.reminderOn))), r));
        s.on("GET", SHOP + "/recurring-transaction-scheduler/get", true, this::scheduleList);
        s.on("PUT", SHOP + "/recurring-transaction-scheduler/create", true, this::createSchedule);
        s.on("DELETE", SHOP + "/recurring-transaction-scheduler/remove", true, r ->
                schedules.removeIf(x -> x.uid.equals(r.q("uid")) && x.by.shop == r.user.shop)
                        ? ok("Recurring entry removed", null) : fail("Recurring entry not found"));
    }

    private interface CustomerAction { Res run(Customer c); }

    private Res withCustomer(Req r, String uid, CustomerAction action) {
        Customer c = ledger.customers.get(uid);
        return c == null || c.shop != r.user.shop ? fail("Customer not found") : action.run(c);
    }

    private static JSONObject setting(Integer day, boolean on) {
        return new JSONObject().put("day", day == null ? JSONObject.NULL : day).put("status", on);
    }

    private static JSONObject row(Customer c, Integer day, boolean on) {
        return setting(day, on).put("name", c.name).put("mobile_no", Ledger.orNull(c.mobile)).put("unique_id", c.uid);
    }

    private static Res page(Stream<JSONObject> rows, Req r) {
        return Ledger.page(rows, num(r, "pageNo", 1), num(r, "sizeLimit", 20));
    }

    /** The day of the month an active customer is reminded on: their own setting, else the shop's. */
    private static Integer dayOf(Customer c) {
        if (c.relationState != 1) {
            return null;
        }
        if (c.reminderOn != null) {
            return c.reminderOn ? c.reminderDay : null;
        }
        return c.shop.reminderOn ? c.shop.reminderDay : null;
    }

    private static Integer reminderDay(Req r) {
        try {
            int day = Integer.parseInt(r.b("date"));
            return day >= 1 && day <= 28 ? day : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Res setShopReminder(Req r) {
        Integer day = reminderDay(r);
        if (day == null) {
            return fail("Please choose a day from 1 to 28");
        }
        r.user.shop.reminderDay = day;
        r.user.shop.reminderOn = Boolean.parseBoolean(r.b("status"));
        return ok("Auto reminder saved", null);
    }

    private Res setCustomerReminders(Req r) {
        Integer day = reminderDay(r);
        List<String> uids = Stream.of(r.b("customerUid").split(",")).map(String::trim).filter(u -> !u.isEmpty())
                .collect(Collectors.toList());
        if (day == null || uids.isEmpty()) {
            return fail(day == null ? "Please choose a day from 1 to 28" : "Please select customers");
        }
        for (String uid : uids) {
            Res res = withCustomer(r, uid, c -> {
                c.reminderDay = day;
                c.reminderOn = Boolean.parseBoolean(r.b("status"));
                return null;
            });
            if (res != null) {
                return res;
            }
        }
        return ok("Auto reminder saved", null);
    }

    private Res scheduleList(Req r) {
        String uid = r.q("cust_unique_id");
        SimpleDateFormat day = Ledger.day();
        Stream<JSONObject> rows = schedules.stream().filter(x -> x.by.shop == r.user.shop
                && (uid.isEmpty() || x.customers.stream().anyMatch(c -> c.uid.equals(uid)))).map(x -> {
            Customer c = x.customers.size() == 1 ? x.customers.get(0) : null;
            Calendar cal = Calendar.getInstance();
            cal.setTime(x.start);
            return new JSONObject().put("uid", x.uid).put("start_date", day.format(x.start)).put("end_date", day.format(x.end))
                    .put("recurring_period_count", x.every).put("recurring_period", "0")
                    .put("day_of_month", String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
                    .put("transaction_amount", money(x.amount.abs())).put("transaction_type", x.amount.signum() > 0 ? "Credit" : "Debit")
                    .put("remark", x.remark).put("customerDetails", new JSONObject()
                            .put("name", c == null ? (x.customers.isEmpty() ? "All customers" : x.customers.size() + " customers") : c.name)
                            .put("mobile", c == null ? JSONObject.NULL : Ledger.orNull(c.mobile)));
        });
        return page(rows, r);
    }

    private Res createSchedule(Req r) {
        Schedule x = new Schedule(accounts.newKey(8), r.user);
        JSONArray uids = r.body.optJSONArray("cust_unique_ids");
        for (int i = 0; uids != null && i < uids.length(); i++) {
            Customer c = ledger.customers.get(uids.optString(i));
            if (c == null || c.shop != r.user.shop) {
                return fail("Customer not found");
            }
            x.customers.add(c);
        }
        try {
            SimpleDateFormat day = new SimpleDateFormat("d-M-yyyy", Locale.ENGLISH);
            day.setLenient(false);
            x.start = day.parse(r.b("start_date"));
            x.end = day.parse(r.b("end_date"));
            x.every = Integer.parseInt(r.b("recurring_period_count"));
            x.amount = new BigDecimal(r.b("transaction_amount"));
        } catch (ParseException | NumberFormatException e) {
            return fail("Please fill in the dates, the period and the amount");
        }
        if (x.every < 1 || x.amount.signum() <= 0 || x.end.before(x.start)) {
            return fail("Please check the dates, the period and the amount");
        }
        x.amount = "2".equals(r.b("transaction_type")) ? x.amount.negate() : x.amount;
        x.remark = r.b("remark");
        schedules.add(x);
        catchUp();
        return ok("Recurring entry created", null);
    }

    /** Books the recurring entries that have fallen due and sends today's reminders, once a day. */
    void catchUp() {
        Date now = new Date();
        for (Schedule x : schedules) {
            while (true) {
                Calendar next = Calendar.getInstance();
                next.setTime(x.start);
                next.add(Calendar.DAY_OF_MONTH, x.done * x.every);
                next.set(Calendar.HOUR_OF_DAY, 10);
                if (next.getTime().after(now) || next.getTime().after(new Date(x.end.getTime() + 86_399_999L))) {
                    break;
                }
                List<Customer> targets = x.customers.isEmpty() ? ledger.customers.values().stream()
                        .filter(c -> c.shop == x.by.shop && c.relationState == 1).collect(Collectors.toList()) : x.customers;
                for (Customer c : targets) {
                    ledger.book(c, x.amount, next.getTime(), x.by, x.remark);
                }
                x.done++;
            }
        }
        String today = Ledger.day().format(now);
        if (!today.equals(remindedOn)) {
            remindedOn = today;
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            for (Customer c : ledger.customers.values()) {
                if (Integer.valueOf(day).equals(dayOf(c)) && c.balance().signum() < 0 && c.mobile != null && !c.mobile.isEmpty()) {
                    c.shop.sms(c.mobile, "Reminder from " + c.shop.name + ": your balance is Rs. " + money(c.balance().negate()) + " due.");
                }
            }
        }
    }
}
