/*
 * Shows a fixed "What's new" list of nine features. When closed, it either returns a refreshList
 * result to its caller or goes home if it was opened from a notification. The list is built in
 * code in onCreate and handed to NewFeatureAdapter in the order the entries are added. Back and
 * the toolbar up button both leave through finishWithIntent, so the same result and exit animation
 * apply either way.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.annotation.Nullable;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.NewFeatureAdapter;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.response.NewFeatureResponse;

import java.util.ArrayList;
import java.util.List;

public class NewFeaturesActivity extends CustomAppActivity {
    public ListView newFeatureListView;
    public List<NewFeatureResponse> newFeatureResponseList;
    /**
     * Set by onActivityResult and sent back as the refreshList extra; it stays false unless a
     * matching child result arrives.
     */
    public boolean toRefreshHomeList = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 398 or 94 marks the home list for refresh. Any other code,
        // or a cancelled result, leaves the flag unchanged.
        if (requestCode == 398 && resultCode == RESULT_OK) {
            toRefreshHomeList = true;
        }
        if (requestCode == 94 && resultCode == RESULT_OK) {
            toRefreshHomeList = true;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_features);
        // Slide-in animation on entry; finishWithIntent plays the matching out animation.
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.whats_new_text));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pink_toolbar)));
        }
        // Must run before setValuesInListview, which sets the adapter on the list view found here.
        layoutSettings();
        NewFeatureResponse newFeatureResponse1 = new NewFeatureResponse();
        newFeatureResponse1.setFeatureTitle("Calculator");
        newFeatureResponse1.setFeatureDescrition("Now you can use the inbuilt calculator for ease of transaction.");

        NewFeatureResponse newFeatureResponse2 = new NewFeatureResponse();
        newFeatureResponse2.setFeatureTitle("Reminder for Selected Customers");
        newFeatureResponse2.setFeatureDescrition("Now you can select your customer's from auto reminder and send them reminders.");

        NewFeatureResponse newFeatureResponse3 = new NewFeatureResponse();
        newFeatureResponse3.setFeatureTitle("Multilingual Report");
        newFeatureResponse3.setFeatureDescrition("Reports in multiple languages...");

        NewFeatureResponse newFeatureResponse4 = new NewFeatureResponse();
        newFeatureResponse4.setFeatureTitle("Add Multiple Users");
        newFeatureResponse4.setFeatureDescrition("Add Multiple Users to your Khata account according to your plan.");

        NewFeatureResponse newFeatureResponse5 = new NewFeatureResponse();
        newFeatureResponse5.setFeatureTitle("Payment Reminders");
        newFeatureResponse5.setFeatureDescrition("Payment Reminder for your Khata account on daily basis.");

        NewFeatureResponse newFeatureResponse6 = new NewFeatureResponse();
        newFeatureResponse6.setFeatureTitle("Multiple Bill Uploads");
        newFeatureResponse6.setFeatureDescrition("Now upload Multiple Bills for a particular transaction.");

        NewFeatureResponse newFeatureResponse7 = new NewFeatureResponse();
        newFeatureResponse7.setFeatureTitle("Introducing Business Category");
        newFeatureResponse7.setFeatureDescrition("Add Business Category to your business card.");

        NewFeatureResponse newFeatureResponse8 = new NewFeatureResponse();
        newFeatureResponse8.setFeatureTitle("Protection on Delete Transaction");
        newFeatureResponse8.setFeatureDescrition("Password required for deletion of transaction.");

        NewFeatureResponse newFeatureResponse9 = new NewFeatureResponse();
        newFeatureResponse9.setFeatureTitle("SMS Language");
        newFeatureResponse9.setFeatureDescrition("Now you can set language of SMS.");

           // The order of the add calls below is the order handed to the adapter: Calculator first
           // and SMS Language last.
           newFeatureResponseList = new ArrayList<>();
        newFeatureResponseList.add(newFeatureResponse1);
        newFeatureResponseList.add(newFeatureResponse2);
        newFeatureResponseList.add(newFeatureResponse3);
        newFeatureResponseList.add(newFeatureResponse4);
        newFeatureResponseList.add(newFeatureResponse5);
        newFeatureResponseList.add(newFeatureResponse6);
        newFeatureResponseList.add(newFeatureResponse7);
        newFeatureResponseList.add(newFeatureResponse8);
        newFeatureResponseList.add(newFeatureResponse9);
        setValuesInListview();
        BackgroundUtils.changeStatusBarColor(R.color.pink, this);

        newFeatureListView.setOnItemClickListener((parent, view, position, id) -> {

        });

    }

    @Override
    public void onBackPressed() {
        finishWithIntent();
    }

    private void layoutSettings() {
        newFeatureListView=findViewById(R.id.new_feature_list_view);
    }

    private void setValuesInListview(){
        NewFeatureAdapter newFeatureAdapter=new NewFeatureAdapter(newFeatureResponseList,getApplicationContext());
        newFeatureListView.setAdapter(newFeatureAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithIntent();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    private void finishWithIntent() {
        // With the fromNotification extra true, it navigates home through NavigationHelper and
        // sets no result. Otherwise it returns RESULT_OK carrying refreshList and finishes. The
        // out animation is applied on both paths.
        boolean fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        if (fromNotification) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("refreshList", toRefreshHomeList);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }
}
