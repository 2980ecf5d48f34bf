/*
 * Holds shared string keys and integer codes used across the app to name values passed between
 * parts of it, plus a few fixed values such as folder names and an upload quality. A string key
 * only matches when the writer and the reader use the same text, so changing a value changes the
 * key for both sides. Integer codes are distinct only within their own group: 1 is used by four
 * constants and 3 by three, so a code means something only at the place that reads it. Fields
 * declared without final can be reassigned at runtime.
 */
package daldatix.khataforbusiness.constants;

public class KhataConstants {
    public static final String REQUEST_CODE = "requestCode";
    /**
     * One of the transaction-list codes, along with TRANSACTION_LIST_DELETE_TRANSACTION, which is
     * 3.
     */
    public static final int TRANSACTION_LIST_DO_NOT_REFRESH_LIST = 1;
    public static final int WHATS_NEW_TO_TRANSACTION_CONSTANT = 398;
    public static final int TRANSACTION_LIST_FROM_CUSTOMER_DETAILS = 978;
    public static final int HOME_TO_GROUP_LIST = 945;
    public static final int GROUP_TO_CUSTOMER_DETAILS_CONSTANT = 723;
    /**
     * Not final, unlike most codes here, so the value read is whatever was last assigned.
     */
    public static int REMINDER_TO_CUSTOMER_DETAILS = 999;
    public static final String REFRESH_LIST = "refreshList";
    public static final String FROM_WHICH_PAGE = "fromWhichPage";
    public static final String SHOW_SKIN_FOR_MESSAGE = "showSkinForMessageLanguage";
    /**
     * The value is a language code itself rather than a key name.
     */
    public static final String SLECTED_LANG_CODE_FOR_SMS = "en";
    public static final String DEVELOPER_KEY = "YOUR_OAUTH_CLIENT_ID.apps.googleusercontent.com";
    /**
     * Camera, gallery and delete are 1, 2 and 3; the same numbers are reused by other groups, such
     * as the credit and debit transaction types.
     */
    public static final int CAMERA_TYPE_CONSTANT = 1;
    public static int REMINDER_LIST_CONSTANT = 875;
    public static final int GALLERY_TYPE_CONSTANT = 2;
    public static final int DELETE_TYPE_CONSTANT = 3;
    /**
     * List filter codes count down from 99: debit 99, credit 98, all 97.
     */
    public static final int DEBIT_TRANSACTION_LIST_CONSTANT = 99;
    public static final int CREDIT_TRANSACTION_LIST_CONSTANT = 98;
    public static final int ALL_TRANSACTION_LIST_CONSTANT = 97;
    public static final String PRIVACY_CONSTANT = "shopAllCustomerPrivate";
    /**
     * Credit is 1 and debit is 2, the same numbers as the camera and gallery codes.
     */
    public static final int CREDIT_CONSTANT_TRANSACTION_TYPE = 1;
    public static final int DEBIT_CONSTANT_TRANSACTION_TYPE = 2;
    public static final int TRANSACTION_LIST_DELETE_TRANSACTION = 3;
    public static final String CUSTOMER_ID = "customerId";
    public static final String CUSTOMER_MOBILE = "customerMobile";
    public static String TOKEN_NUMBER = "tokenNo";
    public static final String LANGUAGE = "language";
    public static final String CUSTOMER_NAME = "customerName";
    public static final int CUSTOMER_DETAILS_CONSTANT = 14;
    public static int FROM_INSIDE = 23;
    /**
     * The same text as the app's base package name.
     */
    public static final String APPLICATION_ID = "daldatix.khataforbusiness";
    public static String AUTO_LOGOUT = "autoLogout";
    public static String AUTO_LOGOUT_NEW = "auto_logout";
    /**
     * Not final, like several other keys here, so its value can be replaced at runtime.
     */
    public static String KHATA_SHARED_INSTANCE = "khataBusiness";
    public static String FEATURE_TYPE = "featureType";
    public static String GCM_TOKEN ="registrationToken";
    public static final int NO_INTERNET_CONSTANT = 388;
    public static String STATUS_LOGOUT = "statusLogout";
    public static String OTP_VERFICATION_FROM = "otpVerificationFrom";
    public static String CUSTOMER_DETAILS_UPDATED = "isCustomerDetailsUpdated";
    public static final int FROM_MOBILE_VERIFICATION = 19;
    public static int LOGIN_ACTIVITY = 877;
    public static final int HOME_TO_NEW_FEATURE_CONSTANT = 60;
    public static final int TRANSACTION_EXPLINATION_LAYOUT_CONSTANT = 62;
    /**
     * Recurrence unit: 0 for daily, 1 for monthly.
     */
    public static final int DAY_RECURRING_CONSTANT = 0;
    public static final int MONTH_RECURRING_CONSTANT = 1;
    public static String REFRESH_CONTENT = "refreshContent";
    public static String DATE_FOR_SET_PASSWORD_SKIP = "dateForSetPasswordSkip";
    public static final String HAS_USER_PASSWORD = "has_user_password";
    public static final String SHOP_GST_NUMBER = "shopGstNumber";
    public static final String SHOP_STATE_CODE = "stateCode";
    public static final String FROM_CUSTOMER_DETAILS = "fromCustomerDetails";
    public static final String QR_CODE_STATUS = "qr_code_status";
    public static final String QR_CODE_LOGO_STATUS = "qr_code_logo_status";
    public static final String SHOP_EMAIL = "shopEmail";
    public static final String UPI_FEATURES_CONSTANT = "UpiFeaturesConstent";
    public static final String IS_DELETE_TRANSACTION_STATUS_ACTIVE = "deleteTransactionStatus";
    public static final String IS_BILL_UPLOADED = "isBillUploaded";
    public static final String USE_AUDIO_FOR_AMOUNT = "use_audio_amount";
    public static final String POSITION = "position";
    public static final String SHOW_COLLAPSED_LAYOUT = "showCollapsedLayout";
    public static final String SHOW_PROFILE_FRAGMENT = "showProfileLayout";
    public static final String LAST_LOGIN_MOB_NUMBER = "lastLoginMobNumber";
    public static final String SHOP_ADDRESS = "shopAddress";
    /**
     * The key text repeats the constant's name in upper case, unlike most keys here, which are
     * camelCase.
     */
    public static final String IS_AUTO_REMINDER_ON = "IS_AUTO_REMINDER_ON";
    public static final String SHOP_PROFILE_IMAGE = "shopProfileImage";
    public static final String GROUP_CUSTOMER_COUNT = "groupCustomerCount";
    public static final String GROUP_ID = "groupId";
    public static final String KHATA_REPORTS_FOLDER = "KhataReports";
    public static final String KHATA_BILL_FOLDER = "Khata Bills";
    public static final String KHATA_SHOP_PROFILE_PICTURE_FOLDER = "Shop Profile Picture";
    public static final String KHATA_CUSTOMER_PROFILE_PICTURE_FOLDER = "Customer Profile Picture";
    public static final String SHOP_CATEGORY_ID = "categoryId";
    public static final String SHOP_CATEGORY_NAME = "categoryName";
    public static final String CUSTOMER_CATEGORY_ID = "customerCategoryId";
    public static final int GROUP_CONSTANT = 699;
    public static final String GROUP_FEATURE_VISIBILITY = "groupFeatureVisibility";
    public static final String FETCH_CONTACTS = "fetchContacts";
    public static final String DATA = "data";
    public static final String STATUS_CODE = "statusCode";
    public static final String MESSAGE = "message";
    public static final String SMS_PRICING = "smsPrice";
    public static final String VIDEO_LIST_ID = "videoIdList";
    public static final String VIDEO_ID = "videoId";
    public static final String SMS_FROM_DEVICE = "smsFromDevice";
    /**
     * Fixed at 30, one value shared by bill and profile image uploads.
     */
    public static final int QUALITY_PERCENTAGE_FOR_BILL_AND_PROFILE_UPLOAD = 30;
    public static final String SHOW_SKINFOR_HOME_ADD_CUSTOMER = "fabanimeshown";
    public static final int FROM_ADD_CUSTOMER = 28;
    public static String SHOW_SKINFOR_HOME_VIDEO_TUTORIAL = "skinShownForTutorial";
    public static final String GLOBAL_SMS = "globalSms";
    public static final int HOME_TO_ADD_CUSTOMER_CONSTANT = 36;
    public static String DOES_SHOP_HAVE_MULTI_USER = "doesShopHaveMultiUser";
    public static final String UPI_id_ADDRESS = "upi_id_address";
    public static String IS_REMINDER_STATUS_UPDATED = "isReminderStatusUpdated";
    public static final String SHOW_SKIN_FOR_AUTO_REMINDER = "showAutoReminderSkin";
    public static String SHOW_WARN_SMS = "showWarnSMS";
    public static String SHOWN_SKIN = "shownSkin";
    public static String CROPPED_INTENT = "croppedIntent";
    public static final String DIFFERENCE_IN_DAYS = "differenceInDays";
    /**
     * The key text is "transPass", unrelated to the constant's name, so renaming the constant
     * keeps the key while editing the string changes it.
     */
    public static final String CUSTOMER_DELETION_PASSWORD = "transPass";
    public static final String BILL_IMAGE_SINGLE = "billImageSingle";
    public static final String SHOP_USER_TYPE = "shop_user_type";
    public static final String BILL_IMAGE_MULTIPLE = "billImageMultiple";
    public static final int PROFILE_FRAGMENT = 90;
    public static final int WHATS_NEW_TO_REMINDER_CONSTANT = 94;
    /**
     * Report kinds: 1 for one customer, 2 for the customer list, 3 for the transaction list.
     */
    public static final int REPORT_TRANSACTION_CUSTOMER = 1;
    public static final int REPORT_TRANSACTION_CUSTOMER_LIST = 2;
    public static final int REPORT_TRANSACTION_TRANSACTION_LIST = 3;
    public static final String OPEN_REPORT_ON_DOWNLOAD = "openDownloadedReport";
    public static final String MOBILE_NUMBER = "mobileNumber";
    public static final String FROM_HOME_SCREEN = "fromHomeScreen";
    public static final String TRANSACTION_ID = "transactionId";
    /**
     * Equals the name() of TransactionStatus.DELETED and of ShopCustomerTransactionStatus.DELETED,
     * so the string and those enum constants compare equal by text.
     */
    public static final String TRANSACTION_STATUS_CONSTANT_DELETED = "DELETED";
    public static final String PASSWORD = "password";
    public static final String SIZE_LIMIT = "sizeLimit";
    public static final String PAGE_NO = "pageNo";
}
