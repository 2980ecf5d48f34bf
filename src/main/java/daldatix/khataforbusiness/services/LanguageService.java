/*
 * Sends the language saved on the device to the server for the current user. onHandleIntent loads
 * shared preferences, getSavedLanguage reads the language code and auth key from them, and
 * setDefaultLanguage queues a POST carrying the code as a URL parameter. The reply is only logged.
 */
package daldatix.khataforbusiness.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import app.errors.QuietErrorListener;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

import org.json.JSONObject;

public class LanguageService extends IntentService {
    public static final String TAG = "actsService";
    public VolleySingleton volleySingleton;

    public SharedPreferences sharedPreferences;

    public LanguageService() {
        super(TAG);
    }

    /**
     * The name argument is ignored; TAG names the worker thread.
     */
    public LanguageService(String name) {
        super(TAG);
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, MODE_PRIVATE);
        getSavedLanguage();
    }

    private void getSavedLanguage() {
        // Defaults to "en" when no language was ever saved.
        String langCode = sharedPreferences.getString("language", "en");
        String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
        // Nothing is sent when no auth key is stored or the helper rejects it.
        if(StringHelper.validateWithStringNull(authKey)){
            setDefaultLanguage(langCode, authKey);
        }
    }

    private void setDefaultLanguage(String languageCode, String authToken) {
        CustomUrlBuilder urlBuilder = new CustomUrlBuilder();
        // The code travels as a query parameter, and the request body is null.
        urlBuilder.addParameter("language_code", languageCode);
        urlBuilder.setUrl(ServiceApi.SET_LANGUAGE_FOR_USER);
        String url = urlBuilder.getUrlWithParams();
        JsonObjectRequest updateProfileRequest = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("savedLang", "" + response);
                    }
                },
                QuietErrorListener.instance) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built from the stored auth key passed in by getSavedLanguage.
                return (GetHeaderValue.getHeaderRequest(null, null, null, authToken));
            }

        };

        volleySingleton.addToRequestQueue(updateProfileRequest);
    }
}
