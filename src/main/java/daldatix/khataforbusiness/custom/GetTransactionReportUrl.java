/*
 * Requests the download URL of one customer's transaction report from the server and hands it to a
 * DownloadingInterface. getReportUrl refreshes the static preferences and Volley singleton from
 * the given context. It builds a GET URL from the customer id, file type, app language and
 * optional date range, then queues a JsonObjectRequest that carries auth headers. The response
 * listener maps statusCode to callbacks: a non-null data field yields onDownloadUrlForPdfComplete,
 * and every other parsed outcome yields onNoTransactions.
 */
package daldatix.khataforbusiness.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHTTP200ERROR;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

import org.json.JSONObject;

public class GetTransactionReportUrl {

     public static SharedPreferences sharedPreferences;
     public static VolleySingleton volleySingleton;
     /**
      * These are static, so each call replaces the listener. Each response is still delivered to
      * the listener passed with its own call.
      */
     public static DownloadingInterface downloadingInt;


    public static void getReportUrl(Context context,String customerId,int type,String startDate,String endDate,DownloadingInterface downloadingInterface) {

         downloadingInt = downloadingInterface;

        volleySingleton = VolleySingleton.getInstance(context);

        sharedPreferences = context.getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);

        CustomUrlBuilder customUrlBuilder=new CustomUrlBuilder();

        customUrlBuilder.setUrl(ServiceApi.GET_ALL_TRANSACTIONS_REPORT);

        // report_type is fixed to the particular-customer value; the type argument only feeds
        // fileType.
        customUrlBuilder.addParameter("report_type", "" + TransactionReportType.FOR_PARTICULAR_CUSTOMER.intValue);

        customUrlBuilder.addParameter("cust_unique_id", customerId);

        customUrlBuilder.addParameter("fileType", "" + type);

        // Falls back to "en" when no language is stored, and is sent only if StringHelper accepts
        // it.
        String appLanguage = sharedPreferences.getString("language", "en");

        if(StringHelper.validateWithStringNull(appLanguage)) {
            customUrlBuilder.addParameter("language_type", appLanguage);
        }

        // Each date bound is added only when non-null, so a call may send neither, one or both.
        if(startDate!=null)
            customUrlBuilder.addParameter("startDate", startDate);

        if(endDate!=null)
            customUrlBuilder.addParameter("endDate", endDate);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, customUrlBuilder.getUrlWithParams(),
                null, new Response.Listener<JSONObject>() {

            private final DownloadingInterface downloadingInt = downloadingInterface;

            @Override
            public void onResponse(JSONObject response) {

                // Called on every response before the status switch, whatever the statusCode.
                GetHTTP200ERROR.validateResponseWithContext(context, response);

                try {
                    // A missing statusCode or message throws JSONException, which the catch below
                    // absorbs, and the listener then gets no callback.
                    switch (response.getString("statusCode")) {

                        case "200":

                            if(!response.isNull("data")) {

                                // Spaces in the returned URL are encoded, e.g. "a b.pdf" becomes
                                // "a%20b.pdf".
                                String mReportUrl = response.get("data").toString().replaceAll(" ", "%20");

                                downloadingInt.onDownloadUrlForPdfComplete(mReportUrl);

                            }
                            else
                            {
                                downloadingInt.onNoTransactions();
                                ToastHelper.showToastLongLengthInCenter(context, R.string.nodata);
                            }

                            break;

                        // Statuses 422 and 403 both report no transactions and show the server's
                        // message; other codes reach default, which notifies without a toast.
                        case "422":
                            downloadingInt.onNoTransactions();
                            Toast.makeText(context,response.getString("message"),Toast.LENGTH_LONG).show();
                            break;

                        case "403":
                            downloadingInt.onNoTransactions();
                            Toast.makeText(context,response.getString("message"),Toast.LENGTH_LONG).show();
                            break;

                        default:
                            downloadingInt.onNoTransactions();

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            // Network or server errors show a generic toast only; the DownloadingInterface
            // receives no callback on this path.
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.showToastLongLengthInCenter(context, R.string.something_went_wrong_text_toast);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {

                return GetHeaderValue.getHeaderRequestWithAuthKey();
            }

        };

        // Waits up to 300000 ms (five minutes) with zero retries, so the request is sent once and
        // the backoff multiplier has no effect.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleySingleton.addToRequestQueue(jsonObjectRequest);

    }
}
