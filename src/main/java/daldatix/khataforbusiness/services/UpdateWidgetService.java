/*
 * Takes widget ids from the intent and the stored auth key, then queues one GET for the shop's
 * credit and debit totals with todayCount set to false. When the reply's statusCode is "200", its
 * data object goes to NewAppWidget.updateWidgetViews once for each id. Any other status, or a
 * network error, leaves the widgets as they were.
 */
package daldatix.khataforbusiness.services;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import app.errors.QuietErrorListener;
import daldatix.khataforbusiness.acticvity.NewAppWidget;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

/**
 * Redraws every home-screen widget whose id NewAppWidget passes in
 * AppWidgetManager.EXTRA_APPWIDGET_IDS, with the shop's total credit and debit.
 */
public class UpdateWidgetService extends IntentService {

    public UpdateWidgetService() {
        super("UpdateWidgetService");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // A null intent is treated the same as an intent without the id array.
        int[] appWidgetIds = intent == null ? null : intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        Context context = getApplicationContext();
        String authKey = context.getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, MODE_PRIVATE)
                .getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
        // Without a stored auth key there are no totals to fetch.
        if (appWidgetIds == null || !StringHelper.validateWithStringNull(authKey)) {
            return;
        }
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.TOTAL_CREDIT_DEBIT);
        // String.valueOf(false) sends the text "false" as the query value.
        customUrlBuilder.addParameter("todayCount", String.valueOf(false));
        JsonObjectRequest totalsRequest = new JsonObjectRequest(Request.Method.GET, customUrlBuilder.getUrlWithParams(), null,
                response -> {
                    // optString turns a numeric 200 into "200" as well, while a missing key gives
                    // "" and skips the update.
                    if ("200".equals(response.optString("statusCode"))) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        // The widget class is instantiated here only to call updateWidgetViews on
                        // it.
                        NewAppWidget widget = new NewAppWidget();
                        // appWidgetIds is captured from the enclosing method; an empty array still
                        // makes the request but redraws nothing.
                        for (int appWidgetId : appWidgetIds) {
                            // optJSONObject yields null when "data" is missing or is not an
                            // object, and that null is passed on unchanged.
                            widget.updateWidgetViews(context, appWidgetManager, appWidgetId, response.optJSONObject("data"));
                        }
                    }
                },
                QuietErrorListener.instance) {
            @Override
            public Map<String, String> getHeaders() {
                // Sends Content-Type plus the auth key read before the request was built.
                return GetHeaderValue.getHeaderRequest(null, null, null, authKey);
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(totalsRequest);
    }
}
