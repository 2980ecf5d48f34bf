package daldatix.khataforbusiness.utility;

import android.app.Activity;
import android.content.Context;

import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * Request headers: always "Content-Type: application/json", plus "mobileNo", "token" and
 * "authKey" for each argument that is not null.
 */
public class GetHeaderValue {

    public static Map<String, String> getHeaderRequest(Activity activity, String mobile, String token, String authKey) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        if (mobile != null)
            headers.put("mobileNo", mobile);
        if (token != null)
            headers.put("token", token);
        if (authKey != null)
            headers.put(SharedPreferencesConstant.AUTHKEY_KEY, authKey);
        return headers;
    }

    /**
     * Same as getHeaderRequest with the auth key stored at sign-in.
     */
    public static Map<String, String> getHeaderRequestWithAuthKey() {
        String authKey = MyApplication.getAppContext()
                .getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE)
                .getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
        return getHeaderRequest(null, null, null, authKey);
    }
}
