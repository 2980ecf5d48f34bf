// Stand-in for the ledger server's shop records: a shop, its settings and its users with salted SHA-256 passwords.
package daldatix.khataforbusiness.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Shop {
    final String uid;
    final String phone;
    String name;
    String email, gstNumber, stateCode, categoryId, categoryName, address, profileImage;
    boolean globalSms = true, smsFromDevice, allCustomersPrivate, groupFeature, reminderOn;
    Integer reminderDay;
    String smsLang = "en";
    final Map<String, String> templates = new HashMap<>();
    String planId;
    Date planFrom;
    /** Feature credits left, by feature type (1 SMS, 9 shop users). */
    final Map<Integer, Integer> credits = new HashMap<>();
    final List<User> users = new ArrayList<>();

    Shop(String uid, String name, String phone) {
        this.uid = uid;
        this.name = name;
        this.phone = phone;
    }

    /** Sends an SMS (printed on the console) if an SMS credit is left. */
    boolean sms(String mobile, String text) {
        if (credits.getOrDefault(1, 0) <= 0) {
            return false;
        }
        credits.merge(1, -1, Integer::sum);
        LedgerServer.sms(mobile, text);
        return true;
    }

    static final class User {
        final Shop shop;
        final String uid, mobile, type;
        String name, email, langCode = "en", messagingToken;
        final Set<String> permissions = new HashSet<>();
        private byte[] salt, hash;

        User(Shop shop, String uid, String name, String mobile, String type) {
            this.shop = shop;
            this.uid = uid;
            this.name = name;
            this.mobile = mobile;
            this.type = type;
        }

        void setPassword(String password, SecureRandom random) {
            salt = new byte[16];
            random.nextBytes(salt);
            hash = digest(salt, password);
        }

        boolean checkPassword(String password) {
            return hash != null && MessageDigest.isEqual(hash, digest(salt, password));
        }

        boolean hasPassword() { return hash != null; }

        private static byte[] digest(byte[] salt, String password) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(salt);
                return md.digest(password.getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
