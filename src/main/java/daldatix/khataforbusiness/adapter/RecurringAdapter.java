/*
 * Lists recurring transaction entries in recurring_list_item rows and lets the user delete one.
 * getView fills each row from a RecurringResponse, reads the customer name and mobile from a
 * nested JSON object, and ties the delete icon to a confirmation dialog. Confirming sends an
 * authenticated Volley DELETE request carrying the entry's uid while a non-cancelable progress
 * dialog is shown. On a "200" status code the entry is removed from the backing list and the
 * adapter refreshes. The constructor keeps a reference to the caller's list, so the caller sees
 * that removal.
 */
package daldatix.khataforbusiness.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import app.dialogs.NoOpDialogClickListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.response.RecurringResponse;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.ViewConstant;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecurringAdapter extends BaseAdapter {

    public List<RecurringResponse> recurringList;
    public Activity activity;
    /**
     * Supplies the auth key sent as a request header on delete.
     */
    public SharedPreferences sharedPreferences;
    /**
     * The queue the delete request is added to.
     */
    public VolleySingleton volleySingleton;
    public Context context;

    public RecurringAdapter(List<RecurringResponse> arrayList, Activity activity,
                            SharedPreferences sharedPreferences, VolleySingleton volleySingleton,
                            Context context) {
        this.recurringList = arrayList;
        this.activity = activity;
        this.volleySingleton = volleySingleton;
        this.sharedPreferences = sharedPreferences;
        this.context = context;
    }

    /**
     * Sends the delete to DELETE_RECURRING_EVENT, with a uid parameter added through
     * CustomUrlBuilder. The progress dialog is dismissed in every outcome: success, a non-200
     * status, a JSON exception, or a Volley error. Only a "200" statusCode removes the row; any
     * other code keeps it and shows nothing.
     */
    private void deleteReferral(String uid,
                                final Activity activity, final Context context, final List<RecurringResponse> list,
                                final int position) {

        final ProgressDialog progressDialog = new ProgressDialog(activity);
        String pro_mess = activity.getResources().getString(R.string.process_pb);
        progressDialog.setMessage(pro_mess);
        progressDialog.setCancelable(false);
        // Non-cancelable, so the back key cannot dismiss it while the request is pending; only the
        // response and error listeners below dismiss it.
        progressDialog.show();

        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.addParameter("uid", uid);
        customUrlBuilder.setUrl(ServiceApi.DELETE_RECURRING_EVENT);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE,
                customUrlBuilder.getUrlWithParams(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("RecurringDeleteResp=", "" + response);
                        try {
                            String statusCode = response.getString("statusCode");
                            // A missing statusCode or message key throws a JSONException, which is
                            // caught below, so the row stays and only the dialog is dismissed.
                            if ("200".equalsIgnoreCase(statusCode)) {
                                /*Referral deleted successfully*/
                                String message = response.getString("message");
                                Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();

                                // remove(int) drops the item at the index captured when the row
                                // was bound, and the adapter then redraws from the updated list.
                                list.remove(position);
                                RecurringAdapter.this.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Only the auth key is supplied, and it is null when that preference has never
                // been stored.
                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(request);
    }

    /**
     * Asks for confirmation before any request is sent; only the positive button calls
     * deleteReferral, with the same uid, list and position.
     */
    private void deleteReferralDialog(
            final String uid,
            final Activity activity, final Context context, final List<RecurringResponse> list,
            final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String message = "Would you like to delete this recurring ?";
        builder.setMessage(message);

        String yes_delete = context.getResources().getString(R.string.yes_delete);
        String cancel_text = context.getResources().getString(R.string.cancel_text);
        builder.setPositiveButton(
                yes_delete,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteReferral(uid, activity, context, list, position);
                    }
                });

        // Cancel never reaches deleteReferral.
        builder.setNegativeButton(cancel_text,
                NoOpDialogClickListener.instance);
        AlertDialog alertDialog = builder.create();
        builder.setCancelable(true);
        alertDialog.show();
    }

    @Override
    public int getCount() {
        return recurringList.size();
    }

    @Override
    public Object getItem(int position) {
        return recurringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // This is the first index of an equal element, so equal entries share the earlier id.
        return recurringList.indexOf(recurringList.get(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recurring_list_item, parent, false);
        }

        final RecurringResponse recurringResponse = recurringList.get(position);

        String startDate = recurringResponse.getStartDate();
        String endDate = recurringResponse.getEndDate();

        TextView startDateTV = convertView.findViewById(R.id.recurring_start_date_tv);
        TextView endDateTV = convertView.findViewById(R.id.recurring_end_date_tv);
        TextView periodCountTV = convertView.findViewById(R.id.recurring_peroid_count_tv);
        TextView nameTV = convertView.findViewById(R.id.name_recurring_tv);
        TextView mobileTV = convertView.findViewById(R.id.mobile_recurring_tv);
        TextView amountTV = convertView.findViewById(R.id.recurring_transaction_amount_tv);
        TextView transactionTypeTV = convertView.findViewById(R.id.recurring_transaction_type_tv);
        TextView remarkTV = convertView.findViewById(R.id.recurring_remark_tv);
        TextView firstLetterTV = convertView.findViewById(R.id.first_letter_tv_recurring);
        ImageView deleteImageView = convertView.findViewById(R.id.delete_referral_img);

        // Name and mobile come from a nested JSON object. A missing key throws, and the customer
        // views are then cleared.
        try {
            String name = recurringResponse.getCustomerDetailsJsonObject().getString("name");
            String mobile = recurringResponse.getCustomerDetailsJsonObject().getString("mobile");

            // The letter badge is taken only from a name that passes validateWithStringNull. If
            // substring still throws, the catch below clears all three views.
            if (StringHelper.validateWithStringNull(name)) {
                nameTV.setText(name + "");
                firstLetterTV.setText(name.substring(0, 1).toUpperCase());
            } else {
                nameTV.setText("");
                firstLetterTV.setText("");
            }

            if (StringHelper.validateWithStringNull(mobile)) {
                mobileTV.setText(mobile + "");
            } else
                mobileTV.setText("");

        } catch (Exception e) {
            // Clears all three customer views so a recycled row shows no earlier customer.
            e.printStackTrace();
            nameTV.setText("");
            mobileTV.setText("");
            firstLetterTV.setText("");
        }

        // Each field below is set in both branches, so a recycled row never keeps text from a
        // previous entry.
        if (StringHelper.validateWithStringNull(startDate)) {
            String startDte = recurringResponse.getStartDate();
            startDateTV.setText(startDte + "");
        } else
            startDateTV.setText("");

        if (StringHelper.validateWithStringNull(endDate)) {
            String endDte = recurringResponse.getEndDate();
            endDateTV.setText(endDte + "");
        } else {
            endDateTV.setText("");
        }

        // Joining the string turns the count into text, whatever its type.
        String periodCount = recurringResponse.getRecurringPeriodCount() + "";
        periodCountTV.setText(periodCount + "");

        if (StringHelper.validateWithStringNull(recurringResponse.getTransactionAmount())) {
            String transactionAmount = recurringResponse.getTransactionAmount();
            // The amount is shown as given after the INDIAN_RUPEE prefix, with no sign or color
            // handling.
            amountTV.setText(ViewConstant.INDIAN_RUPEE + " " + transactionAmount);
        } else {
            amountTV.setText("");
        }

        if (StringHelper.validateWithStringNull(recurringResponse.getTransactionType())) {
            transactionTypeTV.setText(recurringResponse.getTransactionType());
        } else
            transactionTypeTV.setText("");

        if (StringHelper.validateWithStringNull(recurringResponse.getRemark())) {
            // Visibility is restored here because a recycled view may come from a row whose remark
            // was hidden.
            remarkTV.setVisibility(View.VISIBLE);
            String remark = recurringResponse.getRemark();
            remarkTV.setText(remark + "");

        } else {
            remarkTV.setText("");
            remarkTV.setVisibility(View.GONE);
        }

        // The listener captures this row's response and position; binding the recycled view again
        // replaces it.
        deleteImageView.setOnClickListener(v -> {
            String uid = recurringResponse.getUid();
            // Passes the adapter's own list, which deleteReferral changes on success.
            deleteReferralDialog(uid, activity, context, recurringList, position);

        });
        return convertView;
    }
}
