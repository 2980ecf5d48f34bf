/*
 * Fetches the support contact data with an authorised Volley GET and, on success, opens a WhatsApp
 * chat for the number it carries. A body without the expected number, and any failed request, are
 * only logged, so the user sees nothing then. Only a failed launch shows a toast.
 */
package daldatix.khataforbusiness.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

/**
 * Opens a WhatsApp chat with the support number.
 */
public class ContactUtils {

    /**
     * Fetches the contact details from contactUsUrl and opens WhatsApp with the first landline
     * number, the one ContactUsActivity uses for WhatsApp.
     */
    public static void openWhatsAppForNumberForContactUs(Activity activity, String contactUsUrl) {
        // Read once, when the request is built, so the header carries the key stored at that
        // moment.
        String authKey = activity.getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE)
                .getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, contactUsUrl, null, response -> {
            String mobileNumber;
            try {
                // A missing level, an empty array or a different shape throws here, and nothing is
                // opened.
                mobileNumber = response.getJSONObject("data").getJSONArray("landlineNumbers").getString(0);
            } catch (Exception e) {
                Log.d("contactUs", "no number in " + response);
                return;
            }
            try {
                // The number goes into the link as given, with an empty text parameter; e.g. 123
                // gives phone=123&text=.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + mobileNumber + "&text="));
                // Tied to the WhatsApp package, so if WhatsApp is missing, startActivity throws
                // and the toast is shown.
                sendIntent.setPackage("com.whatsapp");
                activity.startActivity(sendIntent);
            } catch (Exception e) {
                Toast.makeText(activity, R.string.toast_txt_whatsapp_not_installed, Toast.LENGTH_LONG).show();
            }
        }, error -> Log.d("contactUs", "error " + error)) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, authKey);
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }
}
