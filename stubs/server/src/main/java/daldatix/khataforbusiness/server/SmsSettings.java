// Stand-in for the ledger server's SMS settings: the customers' SMS language, SMS templates (data/sms_templates.json),
// the shop's SMS switch and its "all customers private" switch.
package daldatix.khataforbusiness.server;

import daldatix.khataforbusiness.server.LedgerServer.Req;
import daldatix.khataforbusiness.server.LedgerServer.Res;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import static daldatix.khataforbusiness.server.LedgerServer.SHOP;
import static daldatix.khataforbusiness.server.LedgerServer.V1;
import static daldatix.khataforbusiness.server.LedgerServer.fail;
import static daldatix.khataforbusiness.server.LedgerServer.ok;

final class SmsSettings {
    private final JSONObject data;

    SmsSettings() throws IOException {
        data = new JSONObject(LedgerServer.resource("/data/sms_templates.json"));
    }

    void register(LedgerServer s) {
        s.on("GET", SHOP + "/sms/get-selected-sms-language", true, r -> ok("SMS language",
                new JSONObject().put("language_code", r.user.shop.smsLang)));
        s.on("POST", SHOP + "/sms/set-sms-language", true, r -> {
            if (r.q("language_code").isBlank()) {
                return fail("Please choose a language");
            }
            r.user.shop.smsLang = r.q("language_code");
            return ok("SMS language updated", null);
        });
        s.on("POST", V1 + "/update-shop-global-sms-settings", true, r -> {
            r.user.shop.globalSms = Boolean.parseBoolean(r.q("status"));
            return ok(r.user.shop.globalSms ? "SMS to customers is on" : "SMS to customers is off", null);
        });
        s.on("POST", V1 + "/update-shop-setting", true, r -> {
            if (!r.q("settingtype").equals("4")) {
                return fail("Unknown setting");
            }
            r.user.shop.allCustomersPrivate = Boolean.parseBoolean(r.q("status"));
            return ok("Setting saved", null);
        });
        s.on("GET", V1 + "/get-all-language", true, r -> ok("Languages", data.getJSONArray("languages")));
        s.on("GET", V1 + "/get-sms-template-type", true, r -> templates(r.q("uid"), null, true));
        s.on("GET", V1 + "/get-sms-template", true, r -> templates(r.q("languageUid"), r.q("smsType"), false));
        s.on("PUT", V1 + "/set-sms-template-default", true, this::choose);
    }

    /** The templates of a language: of one type, or the first of each type. */
    private Res templates(String languageUid, String type, boolean onePerType) {
        JSONArray all = data.getJSONArray("templates"), out = new JSONArray();
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            String tType = t.getString("smsTemplate_type");
            if (t.getString("languageUid").equals(languageUid) && (type == null || tType.equals(type)) && (!onePerType || seen.add(tType))) {
                out.put(t);
            }
        }
        return ok("Templates", out);
    }

    private Res choose(Req r) {
        JSONArray all = data.getJSONArray("templates");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (t.getString("uId").equals(r.q("uid"))) {
                r.user.shop.templates.put(t.getString("smsTemplate_type"), t.getString("smstemplate"));
                JSONArray chosen = new JSONArray();
                r.user.shop.templates.forEach((type, text) -> chosen.put(new JSONObject().put("smsTemplate_type", type).put("smstemplate", text)));
                return ok("SMS template saved", chosen);
            }
        }
        return fail("Template not found");
    }
}
