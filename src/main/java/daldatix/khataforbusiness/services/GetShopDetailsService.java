/*
 * Fetches the shop's profile from the server and caches selected fields in the app's shared
 * preferences. onHandleIntent takes the auth key from the starting intent, and getShopDetails
 * queues a GET whose response handler writes the fields. Both fields are set before the request is
 * queued because the response handler relies on them.
 */
package daldatix.khataforbusiness.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import app.errors.QuietErrorListener;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

import org.json.JSONObject;

public class GetShopDetailsService extends IntentService {

    public static final String TAG = "GetShopDetailsService";

    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;

    public GetShopDetailsService() {
        super("GetShopDetailsService");
    }

    /**
     * The name argument is ignored; the worker thread is always named GetShopDetailsService.
     */
    public GetShopDetailsService(String name) {
        super("GetShopDetailsService");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, MODE_PRIVATE);
        // A null intent, or a key the helper rejects, ends the work without any request.
        if(intent != null){
            String authKey = intent.getStringExtra(SharedPreferencesConstant.AUTHKEY_KEY);
            if(StringHelper.validateWithStringNull(authKey)){
                getShopDetails(authKey);
            }
        }
    }

    private void getShopDetails(String authKey) {
        JsonObjectRequest getShopDetailsRequest = new JsonObjectRequest(Request.Method.GET,
                ServiceApi.GET_SHOP_DETAILS, null,
                response -> {
                    Log.d("responseShopDetails", "" + response);
                    try {
                        // Only a response whose statusCode reads "200" and carries a non-null data
                        // object changes stored values.
                        if ("200".equalsIgnoreCase(response.getString("statusCode"))) {
                            if (!response.isNull("data")) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                JSONObject dataObj = response.getJSONObject("data");
                                // getString throws when a key is absent, and apply comes last, so
                                // one missing key such as email means the editor is never applied
                                // and no value is saved.
                                String gstNumber = dataObj.getString("gst_number");
                                String email = dataObj.getString("email");
                                String stateCode = dataObj.getString("state_code");
                                String profileImageUrl = dataObj.getString("profile_image_url");

                                // The category name is read whenever the id is present, so an id
                                // without a name throws and discards the whole update.
                                if(dataObj.has("businessCategoryId")){
                                    String categoryId = dataObj.getString("businessCategoryId");
                                    editor.putString("categoryName", dataObj.getString("businessCategoryName"));
                                    editor.putString("categoryId", categoryId);
                                }
                                if(dataObj.has("shopAddress")){
                                    editor.putString("shopAddress", dataObj.getString("shopAddress"));
                                }

                                editor.putString("shopGstNumber", gstNumber);
                                editor.putString("shopEmail", email);
                                editor.putString("stateCode", stateCode);
                                editor.putString("shopProfileImage", profileImageUrl);
                                editor.apply();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                QuietErrorListener.instance) {
            @Override
            public Map<String, String> getHeaders() {
                // Supplies request headers built from the auth key captured in onHandleIntent.
                return (GetHeaderValue.getHeaderRequest(null, null, null, authKey));
            }
        };
        volleySingleton.addToRequestQueue(getShopDetailsRequest);

    }
}
