/*
 * Shows a list of FAQ entries fetched as a JSON array from a remote URL. onCreate prepares the
 * preferences, an empty list shared with FaqAdapter, and the request queue; layoutSettings then
 * attaches the adapter and starts the fetch. The response fills the same list object the adapter
 * holds and notifies the adapter, so entries appear once parsing finishes. The back and home
 * actions close the screen with a slide animation.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.FaqAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.response.FaqResponse;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqSActivity extends CustomAppActivity {

    public FaqAdapter faqAdapter;
    /**
     * The adapter receives this list at creation, so it sees new data only through adds to this
     * same object followed by notifyDataSetChanged.
     */
    public List<FaqResponse> faqResponseList;
    public RecyclerView recyclerView;
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_s);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        FirebaseEvent.setFirebaseEvent("ViewType", "screen", "FAQS", getApplicationContext());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("FAQs");
        }
        // The list and adapter must exist before layoutSettings, which attaches the adapter and
        // starts the request whose callback adds to the list.
        faqResponseList = new ArrayList<>();
        faqAdapter = new FaqAdapter(faqResponseList);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        layoutSettings();
    }

    private void layoutSettings() {
        recyclerView = findViewById(R.id.faq_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(FaqSActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(faqAdapter);
        getFaqResponseFromFirebase();
    }

    private void getFaqResponseFromFirebase() {
        // Without a method argument this Volley request is a GET; the stored auth key is added as
        // a header.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(ServiceApi.FAQ_URL_JSON, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("jsonFaqResp", " response " + response);
                if (response != null) {
                    try {
                        // Each element needs all eight keys, because getString and getBoolean
                        // throw on a missing key. Entries parsed before a bad one stay in the
                        // list, but the notify call after the loop is then skipped.
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject faqObject = response.getJSONObject(i);
                            FaqResponse faqResponse = new FaqResponse();
                            faqResponse.setQuestion(faqObject.getString("question"));
                            faqResponse.setAnswer(faqObject.getString("answer"));
                            faqResponse.setShowButton1(faqObject.getBoolean("showButton1"));
                            faqResponse.setShowButton2(faqObject.getBoolean("showButton2"));
                            faqResponse.setFirstButtonText(faqObject.getString("firstButtonText"));
                            faqResponse.setSecondButtonText(faqObject.getString("secondButtonText"));
                            faqResponse.setFirstButtonActivity(faqObject.getString("firstButtonActivity"));
                            faqResponse.setSecondButtonActivity(faqObject.getString("secondButtonActivity"));
                            // The serial number is the 1-based array position, so the third
                            // element gets "3".
                            faqResponse.setSerialNumber(String.valueOf(i + 1));
                            faqResponseList.add(faqResponse);
                        }

                        if (faqAdapter != null) {
                            faqAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and the list stays empty.
                Log.d("jsonDbResp", " error " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The auth key is read from preferences each time headers are built; it is null if
                // none is stored.
                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonArrayRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            // The exit animation is set right after finish so it plays as this screen closes.
            overridePendingTransition(R.anim.out_left, R.anim.out_right);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }
}
