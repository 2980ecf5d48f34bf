package daldatix.khataforbusiness.custom;

/**
 * Preference keys. AUTHKEY_KEY and SHOPNAME are also the field names in the sign-in answers, and
 * AUTHKEY_KEY is the request header that carries the key.
 */
public class SharedPreferencesConstant {
    public static final String AUTHKEY_KEY = "authKey";
    public static final String SHOPNAME = "shopName";
    public static final String PLAN = "plan";
    public static final String CREDIT_SMS = "creditSms";
}
