/*
 * Reads the stored auth key, then waits on the worker thread for the Firebase messaging token. It
 * then queues a POST to the shop-notifications endpoint, with the token as a query parameter and
 * the auth key as a header. A missing key or a failed token fetch ends the run with no request.
 * The server's reply is only logged, and request errors go to the quiet listener.
 */
package daldatix.khataforbusiness.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import app.errors.QuietErrorListener;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Gets this device's messaging token and sends it to the server, so the shop receives push
 * notifications. Started after login and sign-up; nothing is sent without a stored auth key.
 */
public class RegistrationIntentServiceToSendTokenInBackground extends IntentService {
    public static final String TAG = "RegIntentService";

    /**
     * IntentService hands each started intent to onHandleIntent on one worker thread, one at a
     * time, with TAG as the thread name.
     */
    public RegistrationIntentServiceToSendTokenInBackground() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, MODE_PRIVATE);
        String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
        // When the key is null or fails the check, the service returns before any token is
        // requested.
        if (!StringHelper.validateWithStringNull(authKey)) {
            return;
        }
        String token;
        try {
            // Runs on the worker thread, so waiting for the token is allowed here; gives up after 30 s.
            token = Tasks.await(FirebaseMessaging.getInstance().getToken(), 30, TimeUnit.SECONDS);
        } catch (Exception e) {
            // A timeout, an interrupt or a failed task all end up here; the service simply ends
            // and does not retry.
            Log.d(TAG, "no token: " + e);
            return;
        }
        CustomUrlBuilder urlBuilder = new CustomUrlBuilder();
        urlBuilder.setUrl(ServiceApi.SHOP_NOTIFICATIONS);
        // CustomUrlBuilder URL-encodes the token before appending it as the first query pair.
        urlBuilder.addParameter("token", token);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, urlBuilder.getUrlWithParams(), null,
                response -> Log.d(TAG, "" + response), QuietErrorListener.instance) {
            @Override
            public Map<String, String> getHeaders() {
                // Only Content-Type and the captured auth key are sent, because the other three
                // arguments are null.
                return GetHeaderValue.getHeaderRequest(null, null, null, authKey);
            }
        };
        // Volley sends the request asynchronously, so onHandleIntent returns at once; the logging
        // callback runs later from the shared queue.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }
}
