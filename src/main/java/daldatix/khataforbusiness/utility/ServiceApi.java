/*
 * Holds the app's web-service endpoints as static string fields, each an absolute URL made by
 * joining a base host, a path prefix and a per-call suffix. Relative prefixes come first, then the
 * environment hosts, then URL_USED as the chosen host, then absolute prefixes made from URL_USED
 * plus a path, and finally the individual endpoints built on those prefixes. Values are fixed when
 * the class is initialized, in declaration order, so a prefix must be declared above every field
 * that uses it. Some configuration and local endpoints are full literal strings and do not follow
 * URL_USED.
 */
package daldatix.khataforbusiness.utility;

/**
 * ServiceApi: This class gives urls/service path information for all the api calls.
 * This class has url of various API calls from WS
 */
public class ServiceApi {
    /**
     * Relative prefixes here start with a slash and have no trailing slash, so they go straight
     * after a host and every suffix joined to them must begin with a slash.
     */
    public static final String PAYTM = "/api/shop/paytm/v1";
    public static final String REPORTS = "/api/shop/reports/v1";
    /**
     * USER_API, API_SHOP_USER and SHOP_MULTI_USER_URL hold the same path, but they are separate
     * constants, so each endpoint follows only the one it names.
     */
    public static final String USER_API = "/api/shop-user";
    public static final String SERVICE_ENTERY_API = "/api/v1";
    public static final String API = "/api";
    public static final String API_SHOP = "/api/shop";
    public static final String API_SHOP_USER = "/api/shop-user";
    public static final String SHOP_API_TRANSACTION = "/api/shop/transaction";
    /**
     * Differs from SHOP_LIST_URL: this path puts shop-user under /api/shop, while SHOP_LIST_URL
     * starts with /api/shop-user, so the two lead to different endpoint families.
     */
    public static final String SHOP_USER_URL = "/api/shop/shop-user/v1";
    public static final String SHOP_USER_LABEL = "/api/shop/user/label";
    public static final String SHOP_MULTI_USER_URL = "/api/shop-user";
    public static final String SHOP_USER_GROUP = "/api/shop/user/group";
    public static  final String SHOP_CUSTOMER_GROUP = "/api/shop/customer/group";
    public static final String SHOP_URL = "/api/shop/v1";
    public static final String SHOP_LIST_URL = "/api/shop-user/v1";
    /**
     * Alternative hosts. In this class only MAIN_URL_V2 is read, through URL_USED, and assigning
     * any of them at run time changes no URL that has already been built.
     */
    public static String TESTING_URL = "https://test.shopledger.example";
public static  String TESTING_URL_ch = "http://env-1.shopledger.example";
    public static String TEST_URL = "http://test-env.shopledger.example";
    public static String TEST = "http://192.168.1.9:8080/khataApp_ws";
    /**
     * Unlike the other hosts this one ends with a slash, so as a base it would be followed by
     * paths that also begin with one.
     */
    public static String TEST_URL_2 = "http://testenv-2.shopledger.example/";
    public static String TEST_URL_3 = "http://env-3.shopledger.example";
    public static String TEST_URL_4 = "http://env-5.shopledger.example";
    /**
     * Copied once, at class initialization, into the final URL_USED, so later assignments to this
     * non-final field move no endpoint.
     */
    public static String MAIN_URL_V2 = "https://app.shopledger.example";
    // Base URL that all service paths below are built on
    public static final String URL_USED = MAIN_URL_V2;
    /**
     * Same value as URL_USED under a separate name. It has no path, so any path resolved against
     * it must carry the full /api/... part.
     */
    public static final String URL_USED_FOR_RETROFIT = URL_USED;
    /**
     * Absolute prefixes, each URL_USED followed by one relative prefix. For example, SHOP_API is
     * URL_USED + "/api/shop/v1".
     */
    public static final String SHOP_API_URL = URL_USED + SHOP_LIST_URL;
    public static final String SHOP_VIDEO_URL = URL_USED + API ;
    /**
     * Equal in value to SHOP_MULTI_USER_API below, since both add SHOP_MULTI_USER_URL to URL_USED.
     */
    public static final String SHOP_USER_API = URL_USED + SHOP_MULTI_USER_URL;
    public static final String SHOP_USER_LABEL_API = URL_USED + SHOP_USER_LABEL;
    public static final String SHOP_USER_GROUP_API = URL_USED + SHOP_USER_GROUP;
    public static final String SHOP_CUSTOMER_GROUP_API = URL_USED + SHOP_CUSTOMER_GROUP;
    /**
     * SHOP_URL_API ends at /api/shop while SHOP_API ends at /api/shop/v1, so endpoints on the
     * first have no version segment and choosing the wrong prefix changes the path.
     */
    public static final String SHOP_URL_API = URL_USED + API_SHOP;
    public static final String SHOP_TRANSACTION_URL  = URL_USED + SHOP_API_TRANSACTION;
    public static final String SHOP_API = URL_USED+ SHOP_URL;
    public static final String SHOP_USER_API_V1 = URL_USED+ SHOP_USER_URL;
    public static final String SHOP_MULTI_USER_API = URL_USED + SHOP_MULTI_USER_URL;
    public static final String PAYTM_USER_API = URL_USED+ PAYTM;
    public static final String SERVICE_ENTRY = URL_USED + SERVICE_ENTERY_API;
    /**
     * Endpoint fields from here on are non-final, but each copies its prefix's value at
     * initialization, so reassigning one later does not update fields built from it.
     * GET_ALL_CUSTOMER_FOR_GROUP resolves to URL_USED +
     * "/api/shop/customer/group/get-all-shop-customer-in-group".
     */
    public static String GET_ALL_CUSTOMER_FOR_GROUP = SHOP_CUSTOMER_GROUP_API+ "/get-all-shop-customer-in-group";
    public static String ASSIGN_CUSTOMER_TO_GROUP = SHOP_CUSTOMER_GROUP_API+ "/assign-customers-to-group";
    public static String REMOVE_CUSTOMER_TO_GROUP = SHOP_CUSTOMER_GROUP_API+ "/remove-customer-from-group";
    public static String GET_ALL_GROUPS_FOR_CUSTOMER = SHOP_CUSTOMER_GROUP_API+ "/get-all-shop-groups-with-customer-count";
    public static String REMOVE_USER_TO_GROUP = SHOP_USER_GROUP_API+ "/remove-user-from-group";
    public static String ASSIGN_USER_TO_GROUP = SHOP_USER_GROUP_API+ "/assign-group-to-user";
    public static String DELETE_GROUP = SHOP_USER_GROUP_API+ "/delete-group";
    public static String GET_ALL_GROUPS_FOR_USER = SHOP_USER_GROUP_API+ "/get-all-shop-groups-with-user-count";
    public static String CREATE_GROUP = SHOP_USER_GROUP_API+ "/create-group";
    /**
     * Built on SHOP_API. For instance, GET_REMINDER_BY_DAY resolves to URL_USED +
     * "/api/shop/v1/get-reminders-by-day".
     */
    public static String PAYMENT_PORTAL_LIST = SHOP_API+ "/get-all-payment-gateway";
    public static String GET_REMINDER_BY_DAY = SHOP_API+"/get-reminders-by-day";
    public static String GET_REMINDER_DATES = SHOP_API+"/get-reminder-calender-view-details";
    /**
     * Absolute locations of static JSON files outside URL_USED, so switching the base host does
     * not move them.
     */
    public static String VIDEO_YOUTUBE_URL_JSON = "https://config.shopledger.example/videos.json";
    public static String SMS_LANGUAGES_LIST = "https://config.shopledger.example/sms_lang_credit.json";
    public static String PLAN_OFFERS_LIST = "https://config.shopledger.example/plan_offers.json";
    public static String TIP_OF_THE_DAY = "https://config.shopledger.example/tip_of_the_day.json";
    public static String FAQ_URL_JSON="https://config.shopledger.example/faq_s.json";
    /**
     * Built on SHOP_USER_API_V1, which gives paths under /api/shop/shop-user/v1, such as
     * .../verify/otp-request for REQUEST_OTP_FOR_PASSWORD_SET.
     */
    public static String CHANGE_PASSWORD_FOR_TRUECALLER  = SHOP_USER_API_V1+"/verify/otp-request/change-password";
    public static String OTP_VERIFICATION_FOR_TRUECALLER = SHOP_USER_API_V1+"/verify/otp-verification";
    public static String REQUEST_OTP_FOR_PASSWORD_SET = SHOP_USER_API_V1+"/verify/otp-request";
    /**
     * Built on SHOP_URL_API, so these paths have no /v1 segment: SET_SMS resolves to URL_USED +
     * "/api/shop/sms/set-sms-language".
     */
    public static String TRUECALLER_SIGN_IN = SHOP_URL_API+"/truecaller/signin";
    public static String SET_LANGUAGE_FOR_USER = SHOP_URL_API+"/set-app-language";
    public static String SET_SMS = SHOP_URL_API+"/sms/set-sms-language";
    public static String GET_SMS = SHOP_URL_API+"/sms/get-selected-sms-language";
    public static String GET_SHOP_TRANSACTION_SUMMARY = SHOP_TRANSACTION_URL+"/get-transaction-statement";
    public static String DELETE_USER = SHOP_MULTI_USER_API+"/remove-shop-user";
    /**
     * Ends with a slash, so text appended to it becomes the next path segment directly. Appending
     * 42 gives .../api/shop/transaction/get/42.
     */
    public static String GET_TRANSACION_DETAILS = SHOP_TRANSACTION_URL + "/get/";
    public static String GET_AUTO_REMINDER_FOR_CUSTOMERS = SHOP_API+"/get-shop-all-customer-reminder";
    public static String SET_AUTO_REMINDER_FOR_CUSTOMERS = SHOP_API+"/set-multiple-customer-reminder";
    /**
     * UPDATE_SHOP_SETTING and PHONE_SMS hold the same URL, SHOP_API + "/update-shop-setting".
     */
    public static String UPDATE_SHOP_SETTING = SHOP_API+"/update-shop-setting";
    public static String GET_CATEGORY = SHOP_API+"/get-all-shop-category";
    public static String GET_CONTACTS = SHOP_USER_API+ "/contacts/get";
    public static String ADD_CONTACTS = SHOP_USER_API+ "/contacts/add-contacts";
    public static String VIDEO_URL = SHOP_VIDEO_URL+ "/get-video-resources";
    /**
     * Resolves to /api/shop/upload-transactions-files, with no /v1. BILL_UPLOAD_MULTI puts the
     * same suffix on SHOP_API and so points at the /v1 path instead.
     */
    public static String UPLOAD_MULTIPLE_BILL = SHOP_URL_API+ "/upload-transactions-files";
    public static String DELETE_RECURRING_EVENT = SHOP_URL_API+ "/recurring-transaction-scheduler/remove";
    public static String GET_RECURRING_EVENT = SHOP_URL_API+ "/recurring-transaction-scheduler/get";
    public static String CREATE_RECURRING = SHOP_URL_API+ "/recurring-transaction-scheduler/create";
    public static String GET_SHOP_DETAILS = SHOP_URL_API+ "/get-shop-details";
    public static String GET_TRANSACTION_REMINDER = SHOP_TRANSACTION_URL+"/get-reminder";
    public static String TRANSACTION_REMINDER = SHOP_TRANSACTION_URL+"/set-reminder";
    public static String CUSTOMER_PROFILE_IMAGE = SHOP_API+"/upload-shop-customer-image";
    public static String SHOP_SUMMARY = SHOP_API+"/shop-summary";
    public static String PURCHASE_SMS = SHOP_API+"/make-payment-for-feature-credit-purchase";
    public static String SMS_PURCHASE_CREDIT_AMOUNT = SHOP_API+"/purchase-feature-credits";
    public static String UPLOAD_PROFILE_IMAGE = SHOP_API+"/upload/shop-profile-image";
    public static String LOG_IN = SHOP_API+"/shop-signin";
    public static String DEBIT = SHOP_API+"/debit-amount";
    public static String CREDIT= SHOP_API+"/credit-amount";
    public static String GET_REMINDER_LIST = SHOP_API+"/get-shop-customer-reminder";
    public static String ALL_TXN = SHOP_API+"/get-all-transactions";
    public static String ALL_RECENT_TXN = SHOP_API+"/get-all-recent-transactions";
    public static String CUSTOMER_TRANSACTIONS = SHOP_API+"/get-all-customer-transactions";
    public static String CUSTOMER_LIST = SHOP_API+"/get-all-customers";
    public static String CUSTOMER_DETAILS_BY_UID = SHOP_API+"/get-customer-by-uid";
    public static String SEARCH_CUSTOMER = SHOP_API+"/search-or-create-customer";
    public static String SEND_FEEDBACK = SHOP_API+"/send-feedback";
    public static String SEARCH_CUSTOMER_WITH_TOKEN_NUMBER = SHOP_API+"/search-customer";
    /**
     * The version goes after the suffix, giving .../api/shop/v1/search-customer/v2, while the
     * prefix stays the same.
     */
    public static String SEARCH_CUSTOMER_WITH_TOKEN_NUMBER_V2 = SHOP_API+"/search-customer/v2";
    // Customer search of the auto-reminder screen: POST body {query_type, limit, name}.
    public static String GET_CUSTOMER_API = SEARCH_CUSTOMER_WITH_TOKEN_NUMBER;
    public  static  String SEARCH_CUSTOMER_BY_NAME = SHOP_API+"/search-customer-by-name";
    public  static  String SEARCH_CUSTOMER_WITH_NAME_AND_MOBILE = SHOP_API+"/search-customer/keyword";
    /**
     * Built directly on URL_USED with no /api prefix, as is PRIVACY_POLICY_URL.
     */
    public static String TERMS_COND = URL_USED+"/app/term-and-condition";
    public static String ADD_CUSTOMER = SHOP_API+"/add-customer";
    public static String GET_ALL_TOKEN_LIST = SHOP_API+"/get-customer-token-available";
    public static String ADD_REMARK_LATER = SHOP_API+"/add-remarks-in-txn";
    /**
     * Built on SHOP_API_URL, so these resolve under /api/shop-user/v1, not /api/shop/v1.
     */
    public static String GET_ALL_SHOP = SHOP_API_URL+"/get-all-related-shops";
    public static String TXN_HISTORY = SHOP_API_URL+"/get-all-transaction-with-related-shop";
    public static String RESET_AUTOREMINDER = SHOP_API+"/reset-shop-reminder";
    public static String TOTAL_CREDIT_DEBIT = SHOP_API+"/get-customer-credit-debit-count";
    public static String GENRATE_TXN_REPORT  = SHOP_API+"/generate-shop-transactions-report";
    public static String GENRATE_CUSTOMER_REPORT   = SHOP_API+"/generate-shop-customers-report";
    /**
     * Joins URL_USED and SHOP_USER_URL inline, which gives the same prefix as SHOP_USER_API_V1.
     */
    public static String SHOP_NOTIFICATIONS = URL_USED+SHOP_USER_URL+"/set-token";
    public static String AUTHENTICATE_USER_PASSWORD = SHOP_USER_API_V1+"/authenticate-user-password";
    public static String AUTH_KEY = SHOP_API+"/check-Authentication";
    public static String ASSIGN_TOKEN_NUMBER = SHOP_API+"/assign-token-to-customer";
    public static String BIL_UPLOAD = SHOP_API+"/upload-bill-image";
    public static String REMOVE_TOKEN = SHOP_API+"/remove-token-from-customer";
    public static String ASSIGN_TRIAL_MEMBERSHIP = SHOP_API+"/assign-trial-membership-to-shop";
    public static String GET_STATES = SHOP_API + "/get-states";
    public static String GET_CITIES = SHOP_API + "/get-cities";
    public static String CHANGE_PASSWORD = SHOP_USER_API_V1 + "/update/password";
    public static String FORGOT_PASSWORD_REQUEST = SHOP_USER_API_V1 + "/forgot-password/request-otp";
    public static String FORGOT_PASSWORD_OTP_VERIFY = SHOP_USER_API_V1 + "/forgot-password/verify-otp";
    public static String FORGOT_PASSWORD_SET_NEW_PASSWORD = SHOP_USER_API_V1 + "/forgot-password/change-password";
    /**
     * Resolves to the PAYTM_USER_API prefix followed by /generate-checksum.
     */
    public static String GET_CHECKSUM = PAYTM_USER_API + "/generate-checksum";
    /**
     * Full literal strings that do not use URL_USED, so they keep their own host whatever base is
     * chosen.
     */
    public static String GET_CHECKSUM_API = "http://192.168.0.84:8080/khataApp_ws/api/paymentGatway/v1/paytm/generate-checksum";
    public static String VERIFY_CHECKSUM_API = "http://192.168.0.84:8080/khataApp_ws/api/paymentGatway/v1/paytm/verify-checksum";
    /**
     * SERVICE_ENTRY adds only /api/v1, so this resolves to URL_USED + "/api/v1/contact-us".
     */
    public static String GET_CONTACT_US_DETAILS = SERVICE_ENTRY + "/contact-us";
    /**
     * Writes the /api/shop/v1 path inline instead of using SHOP_API. The result equals SHOP_API +
     * "/send-query", but it will not follow a change to SHOP_URL.
     */
    public static String SEND_QUERY = URL_USED + "/api/shop/v1" + "/send-query";
    public static String VALIDATE_MOBILE = SHOP_API + "/frtgfdvsweerMNOPQRSTUVWXYZabcdefghGFTRsqmklistuvwxyzthgrDRFGTSCVBBXXX";
    public static String RESEND_OTP_VIA_TOKEN = SHOP_API + "/verify-mobile/request-otp";
    public static String VERIFY_MOBILE_NUMBER = SHOP_API + "/verify-mobile/verify-otp";
    /**
     * The v2 segment sits between the prefix and the suffix, giving /api/shop/v1/v2/signup-shop.
     */
    public static String SHOP_SIGN_UP = SHOP_API + "/v2/signup-shop";
    public static String GET_MEMBER_SHIP = SHOP_API + "/get-membership";
    public static String GET_PRICE = SHOP_API + "/get-Membership-Price";
    public static String GET_SHOPMEMBERSHIP = SHOP_API + "/get-shop-membership";
    public static String GET_TRAIL = SHOP_API + "/get-trial-membership";
    public static String CHANGE_CUSTOMER_STATE = SHOP_API + "/change-customer-state";
    public static String GET_PAYMENT_DETAILS = SHOP_API + "/payment";
    public static String GET_PAYMENT_RESPONSE = SHOP_API + "/payment-confirm-response";
    public static String PRIVACY_POLICY_URL = URL_USED + "/privacy-policy";
    /**
     * Report endpoints join URL_USED and REPORTS inline. For example, this one resolves to
     * URL_USED + "/api/shop/reports/v1/get-all-customers".
     */
    public static String GET_ALL_CUSTOMER_REPORT = URL_USED + REPORTS + "/get-all-customers";
    public static String GET_ALL_TRANSACTIONS_REPORT = URL_USED + REPORTS + "/get-all-transactions";
    public static String GET_ALL_TRANSACTIONS_REPORT_TEMP_URL = URL_USED + REPORTS + "/send-transaction-pdf-to-mail";
    /**
     * REPORTS already ends in /v1 and this suffix adds another, so the path is
     * /api/shop/reports/v1/v1/get-all-shop-transactions.
     */
    public static String GET_TRANSACTIONS_DATEWISE = URL_USED + REPORTS + "/v1/get-all-shop-transactions";

    public static String UPDATE_SHOP_DETAILS = SHOP_API + "/update-shop-details";
    public static String DELETE_CUSTOMER = SHOP_API+"/delete-customer-shop-relation";
    public static String DELETETRANSACTION = SHOP_API+"/delete-transaction";
    public static String PAYMENTHISTORY = SHOP_API+"/payment-history";
    public static String SET_AUTO_REMINDER_SETTINGS = SHOP_API+"/set-shop-reminder";
    public static String GET_AUTO_REMINDER = SHOP_API+"/get-shop-reminder";
    public static String GLOBAL_SMS = SHOP_API+"/update-shop-global-sms-settings";

    public static String PHONE_SMS = SHOP_API+"/update-shop-setting";
    public static String SMS_CONFIG = SHOP_API+"/shop-Configuration-Setting-Response";
    public  static  String GET_FEATURES_CREDITS = SHOP_API+"/get-features-credits";
    /**
     * Absolute JSON locations like those earlier in the class, independent of URL_USED.
     */
    public static String UPI_FEATURES_CONFIG = "https://config.shopledger.example/upi_features.json";
    public static String GET_SHOPMEMBERSHIP_ALLOWED_UPI = "https://config.shopledger.example/upi_features_allowed_membership.json";
    public  static  String UPDATE_CUSTOMER_DATA = SHOP_API+"/update-customer-data";
    public  static  String GET_ALL_LANGUAGE = SHOP_API+"/get-all-language";
    public  static  String GET_SMS_TEMP_TYPE = SHOP_API+"/get-sms-template-type";
    public  static  String GET_SMS_TEMP = SHOP_API+"/get-sms-template";
    public  static  String SUBMIT_SHOP_TEMP = SHOP_API+"/set-sms-template-default";

    //social login apis
    public static String SOCIAL_SIGN_IN = SHOP_API+"/social-signin";
    /**
     * Like SOCIAL_SIGN_IN, built on SHOP_API, giving /api/shop/v1/social-signup.
     */
    public static String SOCIAL_SIGN_UP = SHOP_API+"/social-signup";
    /**
     * Uses the literal /api/shop path instead of SHOP_URL_API. The value is equal, but it will not
     * follow a change to API_SHOP.
     */
    public static String RECORD_APP_EVENT = URL_USED+"/api/shop/record-app-screen-event";

     /**
      * Writes /api/shop-user/v1 inline, the same path as SHOP_LIST_URL, instead of deriving from
      * SHOP_API_URL.
      */
     public static String  CREATE_SHOP_USER = URL_USED + "/api/shop-user/v1/create";
     /**
      * SHOP_MULTI_USER_API has no version, so each suffix carries /v1 itself, giving
      * /api/shop-user/v1/get-all.
      */
     public static String  GET_ALL_SHOP_USER = SHOP_MULTI_USER_API + "/v1/get-all";
     public static String  GET_SHOP_USR_PERMISSION = SHOP_MULTI_USER_API+"/v1/get-permissions";
    public static String  GET_USR_PERMISSION_TYPE = SHOP_MULTI_USER_API+"/v1/get-permissions-type";
    public static String  UPDATE_USR_PERMISSION = SHOP_MULTI_USER_API+"/v1/update-permission";
    /**
     * Built on SHOP_USER_LABEL_API, under /api/shop/user/label, which is a different family from
     * the customer label endpoints below.
     */
    public static String GET_ALL_LABELS_FOR_USR = SHOP_USER_LABEL_API + "/get-all-labels";
    public static String ASSIGN_LABEL_TO_USR = SHOP_USER_LABEL_API + "/assign-label";

    /**
     * Customer label paths go on SHOP_URL_API, for example /api/shop/customer/label/create, with
     * no /v1.
     */
    public static String DELETE_CUSTOMER_LABEL = SHOP_URL_API + "/customer/label/delete";
    public static String SET_CUSTOMER_LABEL = SHOP_URL_API + "/customer/label/create";
    public static String GET_CUSTOMER_LABEL = SHOP_URL_API + "/customer/label/get";
    public static String SEND_SMS_FOR_TRANS = SHOP_URL_API + "/send-sms-for-transaction";
    public static String ASSIGN_USER_LABEL = SHOP_URL_API + "/customer/label/assign-label";
    /**
     * Same suffix as UPLOAD_MULTIPLE_BILL, but on SHOP_API, so it resolves to
     * /api/shop/v1/upload-transactions-files.
     */
    public static String BILL_UPLOAD_MULTI = SHOP_API+"/upload-transactions-files";
    /**
     * Built like the other report URLs on URL_USED + REPORTS, giving
     * /api/shop/reports/v1/get-last-seven-days-transcations.
     */
    public static String LAST_SEVEN_DAYS_TRANSACTIONS = URL_USED + REPORTS + "/get-last-seven-days-transcations";


}
