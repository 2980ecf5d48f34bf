// Stand-in for the ledger server's file store: uploaded images (shop logo, customer photos, bills) and made reports,
// kept in memory and served back under /files/.
package daldatix.khataforbusiness.server;

import daldatix.khataforbusiness.server.Ledger.Customer;
import daldatix.khataforbusiness.server.Ledger.Txn;
import daldatix.khataforbusiness.server.LedgerServer.Req;
import daldatix.khataforbusiness.server.LedgerServer.Res;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static daldatix.khataforbusiness.server.LedgerServer.SHOP;
import static daldatix.khataforbusiness.server.LedgerServer.V1;
import static daldatix.khataforbusiness.server.LedgerServer.fail;
import static daldatix.khataforbusiness.server.LedgerServer.ok;

final class Files {
    private final Map<String, byte[]> files = new HashMap<>();
    private final Accounts accounts;
    private final Ledger ledger;

    Files(Accounts accounts, Ledger ledger) {
        this.accounts = accounts;
        this.ledger = ledger;
    }

    void register(LedgerServer s) {
        s.on("GET", "/files/", false, r -> {
            byte[] b = files.get(r.rest);
            String ext = r.rest.substring(r.rest.lastIndexOf('.') + 1);
            String type = switch (ext) {
                case "pdf" -> "application/pdf";
                case "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                default -> "image/jpeg";
            };
            return b == null ? LedgerServer.json(404, new JSONObject().put("message", "Not found")) : new Res(200, type, b);
        });
        s.on("POST", V1 + "/upload/shop-profile-image", true, r -> {
            List<byte[]> parts = parts(r, "file");
            if (parts.isEmpty()) {
                return fail("Please choose an image");
            }
            r.user.shop.profileImage = store(r, parts.get(0), "jpeg");
            return ok("Shop photo saved", r.user.shop.profileImage);
        });
        s.on("POST", V1 + "/upload-shop-customer-image", true, r -> {
            Customer c = ledger.customers.get(r.q("cust_unique_id"));
            List<byte[]> parts = parts(r, "image_file");
            if (c == null || c.shop != r.user.shop || parts.isEmpty()) {
                return fail(parts.isEmpty() ? "Please choose an image" : "Customer not found");
            }
            c.profileImage = store(r, parts.get(0), "jpeg");
            return ok("Customer photo saved", c.profileImage);
        });
        s.on("POST", SHOP + "/upload-transactions-files", true, r -> {
            Txn t = ledger.txns.get(r.q("transactionNo"));
            List<byte[]> parts = parts(r, "files");
            if (t == null || t.customer.shop != r.user.shop || parts.isEmpty()) {
                return fail(parts.isEmpty() ? "Please choose a bill" : "Entry not found");
            }
            for (byte[] b : parts) {
                t.bills.add(store(r, b, "jpeg"));
            }
            return ok("Bills saved", new JSONObject().put("billUrls", new JSONArray(t.bills)));
        });
    }

    /** Keeps the bytes and answers their address on the host the request came to. */
    String store(Req r, byte[] bytes, String ext) {
        String name = accounts.newKey(12) + "." + ext;
        files.put(name, bytes);
        return r.base() + "/files/" + name;
    }

    /** The contents of the multipart/form-data parts with the given field name. */
    private static List<byte[]> parts(Req r, String field) {
        List<byte[]> out = new ArrayList<>();
        String type = r.header("Content-Type");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return out;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").trim();
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"" + field + "\"")) {
                continue;
            }
            String content = part.substring(head + 4);
            content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            out.add(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return out;
    }
}
