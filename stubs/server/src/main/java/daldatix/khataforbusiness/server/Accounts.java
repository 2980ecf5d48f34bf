// Stand-in for the ledger server's account services: mobile check with a captcha image, OTPs (printed on the console
// in place of an SMS), shop sign-up, login, auth keys, passwords, shop details and settings, support queries.
package daldatix.khataforbusiness.server;

import daldatix.khataforbusiness.server.LedgerServer.Req;
import daldatix.khataforbusiness.server.LedgerServer.Res;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;

import static daldatix.khataforbusiness.server.Ledger.orNull;
import static daldatix.khataforbusiness.server.LedgerServer.SHOP;
import static daldatix.khataforbusiness.server.LedgerServer.SU;
import static daldatix.khataforbusiness.server.LedgerServer.V1;
import static daldatix.khataforbusiness.server.LedgerServer.fail;
import static daldatix.khataforbusiness.server.LedgerServer.ok;
import static daldatix.khataforbusiness.server.LedgerServer.reply;

final class Accounts {
    /** An OTP sent to a mobile, under a token; purpose: verify (sign-up OTP), signup (verified, may sign up), forgot, set. */
    private static final class Otp {
        final String mobile, purpose;
        String code;
        boolean verified;

        Otp(String mobile, String purpose) {
            this.mobile = mobile;
            this.purpose = purpose;
        }
    }

    final SecureRandom random = new SecureRandom();
    final Map<String, Shop.User> sessions = new HashMap<>();
    final Map<String, Shop.User> byMobile = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();

    void register(LedgerServer s) {
        s.on("GET", V1 + "/frtgfdvsweerMNOPQRSTUVWXYZabcdefghGFTRsqmklistuvwxyzthgrDRFGTSCVBBXXX", false, this::validateMobile);
        s.on("POST", V1 + "/verify-mobile/verify-otp", false, this::verifyMobile);
        s.on("POST", V1 + "/verify-mobile/request-otp", false, this::resendOtp);
        s.on("PUT", V1 + "/v2/signup-shop", false, this::signUp);
        s.on("POST", V1 + "/shop-signin", false, this::logIn);
        s.on("POST", V1 + "/social-signin", false, r -> fail("Sign-in with Google is not available, please use your mobile number"));
        s.on("PUT", V1 + "/social-signup", false, r -> fail("Sign-up with Google is not available, please use your mobile number"));
        s.on("GET", V1 + "/check-Authentication", true, r -> ok("Valid auth key", null));
        s.on("GET", SHOP + "/get-shop-details", true, this::shopDetails);
        s.on("POST", SHOP + "/set-app-language", true, this::setLanguage);
        s.on("POST", SU + "/set-token", true, this::setMessagingToken);
        s.on("GET", V1 + "/shop-Configuration-Setting-Response", true, this::settings);
        s.on("GET", V1 + "/get-all-shop-category", true, r -> ok("Categories", categories()));
        s.on("POST", V1 + "/update-shop-details", true, this::updateShop);
        s.on("POST", SU + "/forgot-password/request-otp", false, this::forgotRequest);
        s.on("POST", SU + "/forgot-password/verify-otp", false, this::forgotVerify);
        s.on("POST", SU + "/forgot-password/change-password", false, this::forgotChange);
        s.on("POST", SU + "/verify/otp-request", true, this::setPasswordRequest);
        s.on("POST", SU + "/verify/otp-verification", true, this::setPasswordVerify);
        s.on("POST", SU + "/verify/otp-request/change-password", true, this::setPasswordChange);
        s.on("POST", SU + "/update/password", true, this::changePassword);
        s.on("POST", SU + "/authenticate-user-password", true, r -> r.user.checkPassword(r.b("password"))
                ? ok("Password verified", null) : fail("Wrong password"));
        s.on("PUT", V1 + "/send-query", false, this::sendQuery);
        s.on("GET", "/api/v1/contact-us", false, r -> ok("Contact details", new JSONObject()
                .put("mobileNumbers", new JSONArray().put("9800000001"))
                .put("landlineNumbers", new JSONArray().put("02000000001"))
                .put("emailIds", new JSONArray().put("support@shopledger.example"))));
        s.on("GET", "/app/term-and-condition", false, r -> new Res(200, "text/html; charset=utf-8", ("<h3>Terms and conditions</h3>"
                + "<p>Shop Ledger keeps your shop's customer accounts. You are responsible for the entries you record.</p>")
                .getBytes(StandardCharsets.UTF_8)));
    }

    String newKey(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private void sendCode(Otp otp) {
        otp.code = String.format("%04d", random.nextInt(10_000));
        LedgerServer.sms(otp.mobile, "OTP " + otp.code);
    }

    private String sendOtp(Otp otp) {
        sendCode(otp);
        String token = newKey(16);
        otps.put(token, otp);
        return token;
    }

    /** Draws a fresh captcha for the mobile into a PNG and gives it base64. */
    private String captcha(String mobile) throws IOException {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        captchas.put(mobile, text.toString());
        LedgerServer.sms(mobile, "captcha " + text);
        BufferedImage img = new BufferedImage(150, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 150, 50);
        g.setColor(Color.GRAY);
        g.setStroke(new BasicStroke(2));
        for (int i = 0; i < 4; i++) {
            g.drawLine(random.nextInt(150), random.nextInt(50), random.nextInt(150), random.nextInt(50));
        }
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 30));
        for (int i = 0; i < 5; i++) {
            g.drawString(String.valueOf(text.charAt(i)), 12 + i * 26, 32 + random.nextInt(10));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private boolean captchaMatches(String mobile, String typed) {
        String expected = captchas.get(mobile);
        return expected != null && expected.equalsIgnoreCase(typed.trim()) && captchas.remove(mobile) != null;
    }

    private JSONObject mobileState(String mobile) {
        return new JSONObject().put("mobileNo", mobile).put("newUser", !byMobile.containsKey(mobile))
                .put("mobileVerified", verified.contains(mobile));
    }

    private Res validateMobile(Req r) throws IOException {
        String mobile = r.q("mobileNo").trim();
        if (!mobile.matches("[6-9]\\d{9}")) {
            return fail("Invalid mobile number");
        }
        if (!Boolean.parseBoolean(r.q("sendOTP"))) {
            return ok("Mobile number checked", mobileState(mobile).put("realCaptcha", captcha(mobile)));
        }
        if (!captchaMatches(mobile, r.q("captcha"))) {
            return reply("422", "Invalid captcha", mobileState(mobile).put("realCaptcha", captcha(mobile)));
        }
        return ok("OTP sent to " + mobile, mobileState(mobile).put("token", sendOtp(new Otp(mobile, "verify"))));
    }

    private Res verifyMobile(Req r) {
        Otp otp = otps.get(r.q("token"));
        if (otp == null || !otp.purpose.equals("verify")) {
            return fail("Verification expired, please request a new OTP");
        }
        if (!otp.code.equals(r.q("otp").trim())) {
            return fail("Invalid OTP");
        }
        otps.remove(r.q("token"));
        verified.add(otp.mobile);
        String token = newKey(16);
        otps.put(token, new Otp(otp.mobile, "signup"));
        return ok("Mobile number verified", mobileState(otp.mobile).put("token", token));
    }

    private Res resendOtp(Req r) {
        Otp otp = otps.get(r.q("token"));
        if (otp == null || !otp.purpose.equals("verify")) {
            return fail("Verification expired, please request a new OTP");
        }
        sendCode(otp);
        return ok("OTP sent again to " + otp.mobile, null);
    }

    private Res signUp(Req r) {
        String phone = r.b("phone"), name = r.b("shopName"), password = r.b("password");
        Otp otp = otps.get(r.header("token"));
        if (otp == null || !otp.purpose.equals("signup") || !otp.mobile.equals(phone)) {
            return fail("Please verify your mobile number first");
        }
        if (byMobile.containsKey(phone)) {
            return fail("This mobile number is already registered, please log in");
        }
        if (name.isEmpty() || password.length() < 6) {
            return fail("Shop name and a password of at least 6 characters are needed");
        }
        otps.remove(r.header("token"));
        Shop shop = new Shop(newKey(8), name, phone);
        Shop.User owner = new Shop.User(shop, newKey(8), name, phone, "OWNER");
        owner.setPassword(password, random);
        shop.users.add(owner);
        byMobile.put(phone, owner);
        return ok("Account created", session(owner));
    }

    /** Issues an auth key for the user: the fields sign-up and login answer alike. */
    private JSONObject session(Shop.User user) {
        String key = newKey(24);
        sessions.put(key, user);
        Shop shop = user.shop;
        JSONObject o = new JSONObject().put("authKey", key).put("shopName", shop.name).put("phoneNo", user.mobile)
                .put("has_user_password", user.hasPassword()).put("hasMembership", shop.planId != null).put("email", shop.email);
        if (shop.address != null) {
            o.put("address", new JSONObject().put("addressLineOne", shop.address).put("addressLineTwo", JSONObject.NULL)
                    .put("addressLineThree", JSONObject.NULL).put("city", JSONObject.NULL).put("state", JSONObject.NULL)
                    .put("country", JSONObject.NULL).put("zipCode", JSONObject.NULL));
        }
        return o;
    }

    private Res logIn(Req r) {
        Shop.User user = byMobile.get(r.b("username"));
        if (user == null || !user.checkPassword(r.b("password"))) {
            return fail("Invalid mobile number or password");
        }
        return ok("Logged in", session(user).put("shop_user_type", user.type).put("langCode", user.langCode)
                .put("configure", new JSONObject().put("groupFeatureVisibility", user.shop.groupFeature)));
    }

    private Res shopDetails(Req r) {
        Shop shop = r.user.shop;
        JSONObject o = new JSONObject().put("gst_number", orNull(shop.gstNumber))
                .put("email", orNull(shop.email)).put("state_code", orNull(shop.stateCode))
                .put("profile_image_url", orNull(shop.profileImage)).put("shopAddress", shop.address);
        if (shop.categoryId != null) {
            o.put("businessCategoryId", shop.categoryId).put("businessCategoryName", shop.categoryName);
        }
        return ok("Shop details", o);
    }

    private Res setLanguage(Req r) {
        r.user.langCode = r.q("language_code");
        return ok("Language updated", null);
    }

    private Res setMessagingToken(Req r) {
        r.user.messagingToken = r.query.containsKey("token") ? r.q("token") : r.b("token");
        return ok("Token saved", null);
    }

    private Res settings(Req r) {
        Shop shop = r.user.shop;
        return ok("Shop settings", new JSONObject().put("shopAllCustomerPrivate", shop.allCustomersPrivate)
                .put("globalSms", shop.globalSms).put("smsFromDevice", shop.smsFromDevice)
                .put("groupFeatureVisibility", shop.groupFeature));
    }

    private static JSONArray categories() throws IOException {
        return new JSONArray(LedgerServer.resource("/data/categories.json"));
    }

    private Res updateShop(Req r) throws IOException {
        Shop shop = r.user.shop;
        String name = r.b("name");
        if (name.length() < 2) {
            return fail("Please enter the shop's name");
        }
        shop.name = name;
        shop.email = r.b("email").isEmpty() ? null : r.b("email");
        shop.gstNumber = r.b("gst_number").isEmpty() ? null : r.b("gst_number");
        shop.stateCode = r.b("state_code").isEmpty() ? null : r.b("state_code");
        shop.address = r.b("shopAddress").isEmpty() ? null : r.b("shopAddress");
        shop.categoryId = null;
        JSONArray all = categories();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("categoryId").equals(r.b("businessCategoryId"))) {
                shop.categoryId = r.b("businessCategoryId");
                shop.categoryName = all.getJSONObject(i).getString("name");
            }
        }
        JSONObject o = new JSONObject().put("name", shop.name).put("email", orNull(shop.email))
                .put("gst_number", orNull(shop.gstNumber)).put("state_code", orNull(shop.stateCode));
        if (shop.categoryId != null) {
            o.put("businessCategoryId", shop.categoryId).put("businessCategoryName", shop.categoryName);
        }
        return ok("Shop details updated", o);
    }

    private Res forgotRequest(Req r) throws IOException {
        String mobile = r.q("mobileNo").trim();
        if (!byMobile.containsKey(mobile)) {
            return fail("This mobile number is not registered");
        }
        if (r.q("captcha").isEmpty()) {
            return ok("Enter the captcha to get an OTP", new JSONObject().put("realCaptcha", captcha(mobile)));
        }
        if (!captchaMatches(mobile, r.q("captcha"))) {
            return reply("422", "Invalid captcha", new JSONObject().put("realCaptcha", captcha(mobile)));
        }
        otps.values().removeIf(o -> o.purpose.equals("forgot") && o.mobile.equals(mobile));
        sendOtp(new Otp(mobile, "forgot"));
        return ok("OTP sent to " + mobile, null);
    }

    private Res forgotVerify(Req r) {
        String mobile = r.q("mobileNo").trim();
        for (Map.Entry<String, Otp> e : otps.entrySet()) {
            Otp otp = e.getValue();
            if (otp.purpose.equals("forgot") && otp.mobile.equals(mobile) && otp.code.equals(r.q("otp").trim())) {
                otp.verified = true;
                return ok("OTP verified", new JSONObject().put("tokenNumber", e.getKey()));
            }
        }
        return fail("Invalid OTP");
    }

    private Res newPassword(Otp otp, String token, String password, String confirm) {
        if (password.length() < 6 || !password.equals(confirm)) {
            return fail("The passwords must match and have at least 6 characters");
        }
        otps.remove(token);
        byMobile.get(otp.mobile).setPassword(password, random);
        return ok("Password changed successfully", null);
    }

    private Res forgotChange(Req r) {
        Otp otp = otps.get(r.header("token"));
        if (otp == null || !otp.purpose.equals("forgot") || !otp.verified || !otp.mobile.equals(r.header("mobileNo"))) {
            return fail("Verification expired, please request a new OTP");
        }
        return newPassword(otp, r.header("token"), r.b("newPassword"), r.b("confirmNewPassword"));
    }

    private Res setPasswordRequest(Req r) {
        return ok("OTP sent to " + r.user.mobile, new JSONObject().put("tokenNumber", sendOtp(new Otp(r.user.mobile, "set"))));
    }

    private Otp setOtp(Req r) {
        Otp otp = otps.get(r.b("token_number"));
        return otp != null && otp.purpose.equals("set") && otp.mobile.equals(r.user.mobile) ? otp : null;
    }

    private Res setPasswordVerify(Req r) {
        Otp otp = setOtp(r);
        if (otp == null || !otp.code.equals(r.b("otp"))) {
            return fail("Invalid OTP");
        }
        otp.verified = true;
        return ok("OTP verified", null);
    }

    private Res setPasswordChange(Req r) {
        Otp otp = setOtp(r);
        if (otp == null || !otp.verified) {
            return fail("Verification expired, please request a new OTP");
        }
        return newPassword(otp, r.b("token_number"), r.b("password"), r.b("password"));
    }

    private Res changePassword(Req r) {
        if (!r.user.checkPassword(r.b("oldPassword"))) {
            return fail("The old password is wrong");
        }
        String password = r.b("newPassword");
        if (password.length() < 6 || !password.equals(r.b("confirmNewPassword"))) {
            return fail("The passwords must match and have at least 6 characters");
        }
        r.user.setPassword(password, random);
        return ok("Password changed successfully", null);
    }

    private Res sendQuery(Req r) {
        System.out.println("Support query: " + r.b("query"));
        return ok("Your query has been sent.", null);
    }
}
