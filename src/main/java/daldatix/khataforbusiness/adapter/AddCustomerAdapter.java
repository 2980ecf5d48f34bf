/*
 * Shows a list of contacts, each with a button that registers the contact as a customer on the
 * server. Binding fills a row from its AddCustomerResponse item and styles the button from the
 * item's added flag. A click sends a PUT request through the shared Volley queue, with the stored
 * auth key in the headers. A success reply sets the item's flag and rebinds the row. A failed
 * request also rebinds the row, and a 401 reply goes to the app's auth error handler. The item
 * list is held by reference and indexed by adapter position throughout.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.response.AddCustomerResponse;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddCustomerAdapter extends RecyclerView.Adapter<AddCustomerAdapter.ViewHolder> {

    /**
     * Backing items; addCustomer reads and updates, by position, the same item that
     * onBindViewHolder rendered.
     */
    public List<AddCustomerResponse> addCustomerList;
    public Context context;
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;

    public AddCustomerAdapter(List<AddCustomerResponse> addCustomerList, Context context, VolleySingleton volleySingleton, SharedPreferences sharedPreferences) {
        this.addCustomerList = addCustomerList;
        this.context = context;
        this.volleySingleton = volleySingleton;
        this.sharedPreferences = sharedPreferences;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.add_from_contact_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final AddCustomerResponse addCustomerResponse = addCustomerList.get(position);
        // Concatenating with "" turns a null name or number into the text "null". The click
        // handler later reads these same strings back from the views, so that text is what gets
        // sent.
        holder.customerNameTv.setText("" + addCustomerResponse.getName());
        holder.customerMobileTv.setText("" + addCustomerResponse.getMobileNumber());
        // A new listener is set on every bind, replacing the one left from the row this holder
        // showed before. The position is captured at bind time, and addCustomer later uses it to
        // find and refresh the item.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String customerName = holder.customerNameTv.getText().toString();
                String customerMob = holder.customerMobileTv.getText().toString();
                addCustomer(customerName, customerMob, position);
            }
        });

        // Both branches set the background and the label, so a recycled holder never keeps the
        // look of the row it last showed. The flag becomes true only after a successful request.
        if (addCustomerResponse.isAddedOrNot()) {
            final int sdk = Build.VERSION.SDK_INT;
            holder.addButton.setBackground(context.getResources().getDrawable(R.drawable.circular_serial_layout));
            holder.addButton.setText("Added");
        } else {
            final int sdk = Build.VERSION.SDK_INT;
            holder.addButton.setBackground(context.getResources().getDrawable(R.drawable.button_back_blue_4dp));
            holder.addButton.setText("Add");
        }
    }

    @Override
    public int getItemCount() {
        return addCustomerList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView customerNameTv, customerMobileTv;
        public Button addButton;

        public ViewHolder(View itemView) {
            super(itemView);
            //getting ids of its views
            customerNameTv = itemView.findViewById(R.id.customer_name_tv_add);
            customerMobileTv = itemView.findViewById(R.id.customer_mobile_tv_add);
            addButton = itemView.findViewById(R.id.add_customer_btn_contacts);
        }
    }

    //JSON for adding customer
    private void addCustomer(final String customerName, final String customerMob, final int pos) {
        // The item is fetched before the request is sent, so the success callback updates this
        // exact object.
        final AddCustomerResponse addCustomerResponse = addCustomerList.get(pos);
        final CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.ADD_CUSTOMER);
        // Request body built from the name and mobile text read back from the row's views.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", customerName);
            jsonObject.put("mobileNo", customerMob);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, customUrlBuilder.getUrlWithParams(), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Log.d("asdfghjjjjjkl", "" + response);

                try {
                    // Success is judged from the statusCode field in the response body, compared
                    // as a string, not from the HTTP status. Any other value leaves the row
                    // unchanged. A missing field makes getString throw JSONException, which is
                    // caught and printed.
                    switch (response.getString("statusCode")) {
                        case "200": {
                            // The model flag is set and the row rebound, as the button may by now
                            // show another contact after scrolling.
                            addCustomerResponse.setAddedOrNot(true);
                            notifyItemChanged(pos);
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The row is rebound from its item rather than through the button, which may by now
                // show another contact.
                notifyItemChanged(pos);
                showServerError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers come from GetHeaderValue with only the auth key argument filled in; if
                // no key is stored, null is passed.
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Only an error that carries an HTTP response with status 401 is acted on. Errors with no
     * networkResponse, such as those where no reply arrived, are not handled further here.
     */
    private void showServerError(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            if (networkResponse.statusCode == 401) {
                ServerAuthenticationErrorHandle.getError401.get401Error(context);
            }
        }
    }
}
