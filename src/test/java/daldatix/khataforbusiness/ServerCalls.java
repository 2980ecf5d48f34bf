package daldatix.khataforbusiness;

import static org.junit.Assert.assertTrue;

import daldatix.khataforbusiness.server.LedgerServer;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The tests' side of the ledger server stand-in: its HTTP API called directly, for the state a test starts from. */
public final class ServerCalls {

    /** The auth key that call() sends: that of the shop signed up last. */
    public static String authKey;

    private ServerCalls() {
    }

    /** Sends a request to the stand-in (at khata.server) with the token (if given) and auth key headers; returns its answer. */
    public static JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("khata.server") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        if (authKey != null) {
            c.setRequestProperty("authKey", authKey);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Adds a customer to the shop of the auth key; returns its uid. */
    public static String addCustomer(String name, String mobile) throws Exception {
        return call("PUT", "/api/shop/v1/add-customer", null, new JSONObject().put("name", name).put("mobileNo", mobile))
                .getJSONObject("data").getString("uid");
    }

    /** What follows the prefix ("OTP ", "captcha ") in the last SMS that the stand-in "sent" to the mobile. */
    public static String sms(String mobile, String prefix) {
        String text = LedgerServer.lastSms(mobile);
        assertTrue(text, text != null && text.startsWith(prefix));
        return text.substring(prefix.length());
    }

    /** Signs the mobile up as a shop through the stand-in's API (mobile check, captcha, OTP, sign-up); keeps its auth key. */
    public static String signUp(String mobile, String shop, String password) throws Exception {
        authKey = null;
        String check = "/api/shop/v1/frtgfdvsweerMNOPQRSTUVWXYZabcdefghGFTRsqmklistuvwxyzthgrDRFGTSCVBBXXX?mobileNo=" + mobile;
        call("GET", check + "&sendOTP=false&captcha=", null, null);
        String token = call("GET", check + "&sendOTP=true&captcha=" + sms(mobile, "captcha "), null, null).getJSONObject("data").getString("token");
        token = call("POST", "/api/shop/v1/verify-mobile/verify-otp?token=" + token + "&otp=" + sms(mobile, "OTP "), null, null)
                .getJSONObject("data").getString("token");
        authKey = call("PUT", "/api/shop/v1/v2/signup-shop", token, new JSONObject().put("shopName", shop)
                .put("phone", mobile).put("password", password)).getJSONObject("data").getString("authKey");
        return authKey;
    }
}
