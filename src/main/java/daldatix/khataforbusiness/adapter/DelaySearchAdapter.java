/*
 * Gives customer suggestions to an autocomplete field by running the customer search inside
 * Filter.performFiltering. searchCustomers posts a name query for at most 10 rows, then blocks the
 * filter's worker thread on a RequestFuture for up to 30 seconds. It parses the rows into
 * CustomerDetails. publishResults replaces resultList on the UI thread, and getCount, getItem and
 * getView then read the new list. When keyword is set, it is searched in place of the typed text.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.response.CustomerDetails;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Suggests customers whose name matches the keyword, for a DelayAutoCompleteTextView. The search
 * request is the one AutoReminderActivity.SearchAdapter sends; here it is waited for on the
 * filter's worker thread, so its rows become the suggestions.
 */
public class DelaySearchAdapter extends BaseAdapter implements Filterable {

    /**
     * Replaced, never filled in place, by publishResults on the UI thread.
     */
    public List<CustomerDetails> resultList = new ArrayList<>();
    public Context mContext;
    /**
     * When not null it is searched in place of the filter's constraint; null falls back to the
     * typed text.
     */
    public String keyword;

    public DelaySearchAdapter(Context context) {
        mContext = context;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public CustomerDetails getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no recycled row to reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_for_search, parent, false);
        }
        TextView txtName = convertView.findViewById(R.id.text_name_tv);
        TextView txtMobile = convertView.findViewById(R.id.text_mobile_tv);
        CustomerDetails customerDetails = getItem(position);
        if (StringHelper.validateWithStringNull(customerDetails.getCustomerName())) {
            txtName.setText(customerDetails.getCustomerName());
        }
        if (StringHelper.validateWithStringNull(customerDetails.getCustomerMobile())) {
            txtMobile.setText(customerDetails.getCustomerMobile());
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A new Filter on every call; Filter runs performFiltering on a worker thread and
        // publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint returns zero results without any request.
                if (constraint != null) {
                    List<CustomerDetails> customerDetails = searchCustomers(keyword != null ? keyword : constraint.toString());
                    filterResults.values = customerDetails;
                    filterResults.count = customerDetails.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no rows the old resultList stays in place, but observers are told the data
                // is invalid.
                if (results != null && results.count > 0) {
                    resultList = (List<CustomerDetails>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private List<CustomerDetails> searchCustomers(String name) {
        List<CustomerDetails> customerList = new ArrayList<>();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        try {
            JSONObject jsonObject = new JSONObject();
            // Body: query_type 0, at most 10 rows, matched against the given name.
            jsonObject.put("query_type", 0);
            jsonObject.put("limit", 10);
            jsonObject.put("name", name);
            // The future serves as both success and error listener, so get() either returns the
            // body or throws with the Volley error wrapped inside.
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ServiceApi.GET_CUSTOMER_API, jsonObject, future, future) {
                @Override
                public Map<String, String> getHeaders() {
                    return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
                }
            };
            VolleySingleton.getInstance(mContext).addToRequestQueue(request);
            // Blocks the calling thread, so it must not run on the main thread, where Volley
            // delivers the response that completes the future. A timeout, interruption or error
            // throws and is caught below.
            JSONObject response = future.get(30, TimeUnit.SECONDS);
            // If data is missing or null, the list stays empty.
            if (!response.isNull("data")) {
                JSONArray dataJSONArray = response.getJSONArray("data");
                for (int i = 0; i < dataJSONArray.length(); i++) {
                    JSONObject customerObj = dataJSONArray.getJSONObject(i);
                    CustomerDetails customerDetails = new CustomerDetails();
                    // getString throws if a row lacks name, mobile_no or unique_id; parsing stops
                    // at that row, and rows already added are still returned.
                    customerDetails.setCustomerName(customerObj.getString("name"));
                    customerDetails.setCustomerMobile(customerObj.getString("mobile_no"));
                    customerDetails.setuId(customerObj.getString("unique_id"));
                    customerList.add(customerDetails);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customerList;
    }
}
