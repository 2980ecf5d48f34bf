/*
 * Lets the shop add customers from a typed name and mobile number, or from the device's phone
 * contacts. onCreate wires the form button to addCustomer and gives contactList, the Volley queue
 * and the preferences to AddCustomerAdapter. Contacts are read only once READ_CONTACTS is granted,
 * either already or through the permission callback. addCustomer sends a PUT carrying the stored
 * auth key and sets customerAdded when the body status is "200". Back and the up arrow both end in
 * goBack, which folds each contact row's own flag into customerAdded before the result is set.
 */
package daldatix.khataforbusiness.acticvity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.AddCustomerAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.response.AddCustomerResponse;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adds customers: typed into the name and mobile form, or picked from the phone's contacts list,
 * where each row has its own Add button (AddCustomerAdapter). Both send the same PUT. On leaving,
 * the caller gets RESULT_OK with refreshList=true if any customer was added.
 */
public class AddCustomerActivity extends CustomAppActivity {

    /**
     * The adapter is given this same instance, so PUTs sent from contact rows use the same queue
     * as the form.
     */
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;
    public EditText nameEdt, mobileEdt;
    /**
     * The adapter holds this same list object, so loadContacts adds to it in place; assigning a
     * new list here would leave the recycler showing the old one.
     */
    public List<AddCustomerResponse> contactList = new ArrayList<>();
    /**
     * Set only by a successful form PUT; goBack also ORs in each contact's isAddedOrNot() before
     * deciding the result.
     */
    public boolean customerAdded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.add_customer);
        }
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        nameEdt = findViewById(R.id.add_customer_name_edt);
        mobileEdt = findViewById(R.id.add_customer_mobile_edt);
        findViewById(R.id.add_customer_btn).setOnClickListener(v -> addCustomer());
        RecyclerView contactsRecycler = findViewById(R.id.add_customer_contacts_recycler);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list; loadContacts fills that list later and notifies
        // it.
        contactsRecycler.setAdapter(new AddCustomerAdapter(contactList, this, volleySingleton, sharedPreferences));
        // Without the permission no query runs here; the dialog's answer arrives in
        // onRequestPermissionsResult, with request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts(contactsRecycler);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This screen asks for a single permission, so grantResults[0] is the READ_CONTACTS
        // answer; an empty array, as for a cancelled request, loads nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts(findViewById(R.id.add_customer_contacts_recycler));
        }
    }

    private void loadContacts(RecyclerView contactsRecycler) {
        // getString(0) and getString(1) below depend on this column order: name first, then
        // number.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // The phone-data URI gives one row per number, so a contact with two numbers appears
        // twice, sorted by name; try-with-resources closes the cursor, and a null cursor skips the
        // loop.
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                AddCustomerResponse contact = new AddCustomerResponse();
                contact.name = cursor.getString(0);
                contact.mobileNumber = cursor.getString(1);
                contactList.add(contact);
            }
        }
        // One refresh for the whole list after every row has been read.
        contactsRecycler.getAdapter().notifyDataSetChanged();
    }

    private void addCustomer() {
        // Trimmed, so input made only of spaces counts as empty and is refused with a toast.
        String name = nameEdt.getText().toString().trim();
        String mobile = mobileEdt.getText().toString().trim();
        if (name.isEmpty() || mobile.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.enter_name_and_mobile, Toast.LENGTH_SHORT).show();
            return;
        }
        // The body sends name and mobileNo exactly as typed, with no check on the number's format.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("mobileNo", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, ServiceApi.ADD_CUSTOMER, jsonObject, response -> {
            // showApiError acts on every status except 428: 401 logs out, and any other non-200
            // status with a message shows that message.
            showApiError(response);
            // The status code is read from the response body, as AddCustomerAdapter does.
            if ("200".equals(response.optString("statusCode"))) {
                // The fields are cleared only on success, so after a failure the typed values stay
                // for the user to correct and resend.
                customerAdded = true;
                Toast.makeText(getApplicationContext(), R.string.customer_added, Toast.LENGTH_SHORT).show();
                nameEdt.setText("");
                mobileEdt.setText("");
            }
        }, this::showServerError) {
            @Override
            public Map<String, String> getHeaders() {
                // The auth key saved at login is read for each request; if none is stored, null is
                // passed.
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    private void showServerError(VolleyError error) {
        // Only an HTTP 401 is acted on; other HTTP errors, network failures and timeouts produce
        // no message.
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(getApplicationContext());
        }
    }

    private void goBack() {
        for (AddCustomerResponse contact : contactList) {
            customerAdded |= contact.isAddedOrNot();
        }
        // When nothing was added no result is set, so the caller gets Android's default
        // RESULT_CANCELED.
        if (customerAdded) {
            setResult(RESULT_OK, new Intent().putExtra("refreshList", true));
        }
        // Opened from a notification there may be no screen underneath, so home is opened.
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
        }
        // Every item counts as handled, but only home leaves the screen.
        return true;
    }
}
