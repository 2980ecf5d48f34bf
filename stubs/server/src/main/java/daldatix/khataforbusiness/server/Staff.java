// Stand-in for the ledger server's multi-user services: shop users (staff) within the plan's user credits, their
// permissions, and customer groups with the customers and users assigned to them (a plan feature).
package daldatix.khataforbusiness.server;

import daldatix.khataforbusiness.server.Ledger.Customer;
import daldatix.khataforbusiness.server.LedgerServer.Req;
import daldatix.khataforbusiness.server.LedgerServer.Res;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static daldatix.khataforbusiness.server.Ledger.num;
import static daldatix.khataforbusiness.server.LedgerServer.SHOP;
import static daldatix.khataforbusiness.server.LedgerServer.fail;
import static daldatix.khataforbusiness.server.LedgerServer.ok;
import static daldatix.khataforbusiness.server.LedgerServer.reply;

final class Staff {
    static final String[] PERMISSIONS = {"ADD_CUSTOMER", "DELETE_CUSTOMER", "CREDIT_TRANSACTION", "DEBIT_TRANSACTION",
            "DELETE_TRANSACTION", "UPDATE_ACCOUNT_DETAILS", "ADD_ACCOUNT_USER"};

    private static final class Group {
        final String id, name;
        final Shop shop;
        final Set<Customer> customers = new LinkedHashSet<>();
        final Set<Shop.User> users = new LinkedHashSet<>();

        Group(String id, String name, Shop shop) {
            this.id = id;
            this.name = name;
            this.shop = shop;
        }
    }

    private final Accounts accounts;
    private final Ledger ledger;
    private final List<Group> groups = new ArrayList<>();
    private int lastGroup;

    Staff(Accounts accounts, Ledger ledger) {
        this.accounts = accounts;
        this.ledger = ledger;
        ledger.staff = this;
    }

    /** The customers of a staff user's groups while the shop has the group feature; null (all customers) otherwise. */
    Set<Customer> groupCustomers(Shop.User user) {
        if (user.type.equals("OWNER") || !user.shop.groupFeature || groups.stream().noneMatch(g -> g.users.contains(user))) {
            return null;
        }
        return groups.stream().filter(g -> g.users.contains(user)).flatMap(g -> g.customers.stream()).collect(Collectors.toSet());
    }

    /** An answer "403" when the user lacks the permission (owners have every one), else null. */
    static Res denied(Req r, String permission) {
        return r.user.type.equals("OWNER") || r.user.permissions.contains(permission) ? null
                : reply("403", "You do not have the permission for this, please ask the shop owner", null);
    }

    /** The handler, run only for users with the permission. */
    static LedgerServer.Handler guard(String permission, LedgerServer.Handler handler) {
        return r -> {
            Res no = denied(r, permission);
            return no != null ? no : handler.handle(r);
        };
    }

    void register(LedgerServer s) {
        String users = "/api/shop-user", cg = SHOP + "/customer/group", ug = SHOP + "/user/group";
        s.on("GET", users + "/v1/get-all", true, r -> {
            JSONArray a = new JSONArray();
            r.user.shop.users.forEach(u -> a.put(new JSONObject().put("name", u.name).put("country_code", "IN").put("mobile_no", u.mobile)
                    .put("email", Ledger.orNull(u.email)).put("unique_id", u.uid).put("user_type", u.type)
                    .put("editable", !u.type.equals("OWNER") && u != r.user)));
            return ok("Users", a);
        });
        s.on("PUT", users + "/v1/create", true, this::createUser);
        s.on("POST", users + "/remove-shop-user", true, r -> withUser(r, r.q("uid"), u -> {
            r.user.shop.users.remove(u);
            accounts.byMobile.remove(u.mobile);
            accounts.sessions.values().removeIf(x -> x == u);
            groups.forEach(g -> g.users.remove(u));
            return ok("User removed", null);
        }));
        s.on("GET", users + "/v1/get-permissions", true, r -> withUser(r, r.q("uid"), u -> {
            JSONArray a = new JSONArray();
            for (String p : PERMISSIONS) {
                a.put(new JSONObject().put("type", p).put("status", u.type.equals("OWNER") || u.permissions.contains(p)));
            }
            return ok("Permissions", a);
        }));
        s.on("POST", users + "/v1/update-permission", true, r -> withUser(r, r.b("unique_id"), u -> {
            if (!List.of(PERMISSIONS).contains(r.b("permission_type"))) {
                return fail("Unknown permission");
            }
            if (Boolean.parseBoolean(r.b("status"))) {
                u.permissions.add(r.b("permission_type"));
            } else {
                u.permissions.remove(r.b("permission_type"));
            }
            return ok("Permission updated", null);
        }));
        s.on("GET", cg + "/get-all-shop-groups-with-customer-count", true, r -> groupList(r, r.user));
        s.on("GET", ug + "/get-all-shop-groups-with-user-count", true, r -> withUser(r, r.q("uid"), u -> groupList(r, u)));
        s.on("PUT", ug + "/create-group", true, r -> {
            Res no = noGroups(r);
            if (no != null || r.q("group_name").isBlank()) {
                return no != null ? no : fail("Please enter the group's name");
            }
            Group g = new Group(String.valueOf(++lastGroup), r.q("group_name").trim(), r.user.shop);
            groups.add(g);
            return ok("Group created", new JSONObject().put("group_id", g.id).put("group_name", g.name));
        });
        s.on("DELETE", ug + "/delete-group/", true, r -> withGroup(r, r.rest, g -> {
            groups.remove(g);
            return ok("Group deleted", null);
        }));
        s.on("GET", cg + "/get-all-shop-customer-in-group", true, r -> withGroup(r, r.q("group_id"), g -> {
            return Ledger.page(g.customers.stream().map(c -> c.label == null ? c.json() : c.json().put("label", new JSONArray().put(c.label))),
                    num(r, "pageNo", 1), num(r, "sizeLimit", 10));
        }));
        s.on("PUT", cg + "/assign-customers-to-group", true, r -> withGroup(r, r.b("group_id"), g -> {
            JSONArray uids = r.body.optJSONArray("customer_uid");
            for (int i = 0; uids != null && i < uids.length(); i++) {
                Customer c = ledger.customers.get(uids.optString(i));
                if (c == null || c.shop != r.user.shop) {
                    return fail("Customer not found");
                }
                g.customers.add(c);
            }
            return ok("Customers added to the group", null);
        }));
        s.on("POST", cg + "/remove-customer-from-group", true, r -> withGroup(r, r.b("group_id"), g ->
                g.customers.removeIf(c -> c.uid.equals(r.b("customer_uid"))) ? ok("Customer removed from the group", null)
                        : fail("Customer not found")));
        s.on("PUT", ug + "/assign-group-to-user", true, r -> withGroup(r, r.b("group_id"), g -> withUser(r, r.b("uid"), u -> {
            g.users.add(u);
            return ok("User added to the group", null);
        })));
        s.on("POST", ug + "/remove-user-from-group", true, r -> withGroup(r, r.b("group_id"), g -> withUser(r, r.b("uid"), u -> {
            g.users.remove(u);
            return ok("User removed from the group", null);
        })));
    }

    private interface UserAction { Res run(Shop.User u); }

    private interface GroupAction { Res run(Group g); }

    /** Users are managed by the owner or a user with ADD_ACCOUNT_USER. */
    private Res withUser(Req r, String uid, UserAction action) {
        Res no = denied(r, "ADD_ACCOUNT_USER");
        if (no != null) {
            return no;
        }
        return r.user.shop.users.stream().filter(u -> u.uid.equals(uid)).findFirst().map(action::run).orElse(fail("User not found"));
    }

    private static Res noGroups(Req r) {
        return r.user.shop.groupFeature ? null : reply("403", "Customer groups are not part of your plan", null);
    }

    private Res withGroup(Req r, String id, GroupAction action) {
        Res no = noGroups(r);
        if (no != null) {
            return no;
        }
        return groups.stream().filter(g -> g.id.equals(id) && g.shop == r.user.shop).findFirst().map(action::run).orElse(fail("Group not found"));
    }

    private Res groupList(Req r, Shop.User user) {
        Res no = noGroups(r);
        if (no != null) {
            return no;
        }
        return Ledger.page(groups.stream().filter(g -> g.shop == r.user.shop).map(g -> new JSONObject().put("group_id", g.id).put("group_name", g.name)
                .put("customer_count", String.valueOf(g.customers.size())).put("user_count", String.valueOf(g.users.size()))
                .put("connected", g.users.contains(user))), num(r, "pageNo", 1), num(r, "sizeLimit", 10));
    }

    private Res createUser(Req r) {
        Res no = denied(r, "ADD_ACCOUNT_USER");
        if (no != null) {
            return no;
        }
        Shop shop = r.user.shop;
        String name = r.b("name"), mobile = r.b("mobileNo").replaceAll("\\D", ""), password = r.b("password");
        mobile = mobile.length() > 10 ? mobile.substring(mobile.length() - 10) : mobile;
        if (shop.users.size() >= shop.credits.getOrDefault(9, 1)) {
            return fail("Your plan allows " + shop.credits.getOrDefault(9, 1) + " user(s), please upgrade your plan");
        }
        if (name.length() < 2 || !mobile.matches("[6-9]\\d{9}") || password.length() < 6) {
            return fail("Please enter a name, a 10 digit mobile number and a password of at least 6 characters");
        }
        if (accounts.byMobile.containsKey(mobile)) {
            return fail("This mobile number is already registered");
        }
        Shop.User u = new Shop.User(shop, accounts.newKey(8), name, mobile, "USER");
        u.setPassword(password, accounts.random);
        u.email = r.b("email").isEmpty() ? null : r.b("email");
        Stream.of("ADD_CUSTOMER", "CREDIT_TRANSACTION", "DEBIT_TRANSACTION", "UPDATE_ACCOUNT_DETAILS").forEach(u.permissions::add);
        shop.users.add(u);
        accounts.byMobile.put(mobile, u);
        return ok("User added", null);
    }
}
