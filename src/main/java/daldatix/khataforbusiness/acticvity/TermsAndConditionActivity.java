/*
 * Fetches the terms page's HTML with a Volley GET and gives the text to the WebView, so the
 * WebView does not load the top-level page itself. Failures go to QuietErrorListener.instance, and
 * the up arrow closes the screen.
 */
package daldatix.khataforbusiness.acticvity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import app.errors.QuietErrorListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

/**
 * Shows the terms-and-conditions page (ServiceApi.TERMS_COND). The page is fetched through the
 * app's Volley queue and then shown in the WebView, with links resolved against its address.
 */
public class TermsAndConditionActivity extends CustomAppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.terms_and_conditions);
        }
        WebView webView = findViewById(R.id.terms_web_view);
        StringRequest request = new StringRequest(Request.Method.GET, ServiceApi.TERMS_COND,
                page -> webView.loadDataWithBaseURL(ServiceApi.TERMS_COND, page, "text/html", "utf-8", null),
                QuietErrorListener.instance);
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is consumed; only home acts.
        return true;
    }
}
