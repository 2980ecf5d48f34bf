/*
 * Sends a DELETE request through the shared Volley queue, with the customer id as the "uid" query
 * parameter and the auth-key headers. Each response first goes to GetHTTP200ERROR. A "200"
 * statusCode then calls the callback, and any other status shows the server's message as a long
 * centred toast. A failure with status 401 hands off to the logout path.
 */
package daldatix.khataforbusiness.custom;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHTTP200ERROR;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

/**
 * Deletes a customer from the shop and tells the DeletingInterface when the server answers with
 * status code "200".
 */
public class DeleteCustomerProcess {

    public static void deleteCustomer(Context context, String customerId, DeletingInterface deletingInterface) {
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.DELETE_CUSTOMER);
        customUrlBuilder.addParameter("uid", customerId);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, customUrlBuilder.getUrlWithParams(), null, response -> {
            Log.d("deleteCustomer", "" + response);
            GetHTTP200ERROR.validateResponseWithContext(context, response);
            try {
                // statusCode is compared as text. If the field or the message is missing,
                // getString throws, the exception is only printed and the callback is not called.
                if ("200".equals(response.getString("statusCode"))) {
                    deletingInterface.onSuccessDelete();
                } else {
                    ToastHelper.showToastLongLengthInCenter(context, response.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            Log.d("deleteCustomer", "error " + error);
            // Errors with no network response, such as a timeout or no connection, and errors with
            // any other status code are only logged.
            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                ServerAuthenticationErrorHandle.getError401.get401Error(context);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequestWithAuthKey();
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }
}
