/*
 * Checks the stored auth key in the background. It reads the key from the shared preference file
 * and sends a GET to the auth-key endpoint with only that key in the headers. A successful answer
 * goes to GetHTTP200ERROR. A 401 error clears the login and opens mobile verification, and other
 * errors are ignored.
 */
package daldatix.khataforbusiness.custom;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.utility.GetHTTP200ERROR;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

public class ValidateAuthKey {

    /**
     * Asks the server whether the stored auth key is still valid; a 401 logs out. Without a
     * stored key there is nothing to ask.
     */
    public static void authKeyValidation(Context context) {
        // The key is read once before the request, and getHeaders uses this captured value even if
        // the stored key changes later.
        final String authKey = context.getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE)
                .getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
        if (authKey == null)
            return;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, ServiceApi.AUTH_KEY, null,
                response -> {
                    Log.d("authKeyValidation", "" + response);
                    GetHTTP200ERROR.validateResponseWithContext(context, response);
                }, error -> {
            if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                ServerAuthenticationErrorHandle.getError401.get401Error(context);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Only the auth key is passed, and the other three header values are null.
                return GetHeaderValue.getHeaderRequest(null, null, null, authKey);
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
}
