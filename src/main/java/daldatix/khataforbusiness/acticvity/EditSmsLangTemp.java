/*
 * Shows the stored SMS type and template choices for three groups, suffixed Cr, Dr and Ac, each in
 * its own container. These are read from the app's shared preferences when the screen is created.
 * A group's row is filled only when its type key holds a value. The edit button goes back to
 * SmsLangTemplSelectActivity to change the choices.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.utility.VolleySingleton;

public class EditSmsLangTemp extends CustomAppActivity {

    public Button proceedBut, editBut;
    public TextView titleTxt, selectedTypeCr, selectedTempCr, selectedTypeDr,
            selectedTempDr, selectedTypeAc, selectedTempAc;
    public LinearLayout finalSelection, finalSelectionCr, finalSelectionDr, finalSelectionAc;
    public SharedPreferences sharedPreferences;
    public VolleySingleton volleySingleton;

    public View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(EditSmsLangTemp.this, SmsLangTemplSelectActivity.class);
            // setFlags replaces any existing flags with CLEAR_TOP, and addFlags then adds
            // CLEAR_TASK to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }
    };
    public View.OnClickListener proceedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_sms_lang_temp);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.selectSmsAttr));
        }
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        // Uses the preference file named by KhataConstants.KHATA_SHARED_INSTANCE, which holds the
        // smsTemp keys that smsDefaults reads.
        sharedPreferences = getApplicationContext().getSharedPreferences(
                KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        proceedBut = findViewById(R.id.proceedBut);
        editBut = findViewById(R.id.editBut);
        editBut.setOnClickListener(editClickListener);
        proceedBut.setOnClickListener(proceedClickListener);
        // title Text view
        titleTxt = findViewById(R.id.titleTxt);
        selectedTypeCr = findViewById(R.id.selectedTypeCr);
        selectedTempCr = findViewById(R.id.selectedTempCr);
        selectedTypeDr = findViewById(R.id.selectedTypeDr);
        selectedTempDr = findViewById(R.id.selectedTempDr);
        selectedTypeAc = findViewById(R.id.selectedTypeAc);
        selectedTempAc = findViewById(R.id.selectedTempAc);
        // containers
        finalSelection = findViewById(R.id.finalSelection);
        finalSelectionCr = findViewById(R.id.finalSelectionCr);
        finalSelectionDr = findViewById(R.id.finalSelectionDr);
        finalSelectionAc = findViewById(R.id.finalSelectionAc);
        // Runs after every view has been looked up, since it writes to the text views and
        // containers.
        smsDefaults();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen with the exit animation. Every item returns true.
        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
                overridePendingTransition(R.anim.out_left, R.anim.out_right);
                return true;
        }
        return true;
    }

    private void smsDefaults() {
        // Each group depends only on its smsTempType key. For example, a non-null smsTempTypeDr
        // makes the Dr row visible and fills in its type and its smsTempTemplateDr text, and a
        // null template shows as empty text. Only the Ac row is hidden when its key is missing; Cr
        // and Dr keep the visibility set in the layout. Any exception ends the update, leaving the
        // later groups unchanged.
        try {
            if (sharedPreferences.getString("smsTempTypeCr", null) != null) {
                finalSelectionCr.setVisibility(View.VISIBLE);
                selectedTypeCr.setText(sharedPreferences.getString("smsTempTypeCr", null));
                selectedTempCr.setText(sharedPreferences.getString("smsTempTemplateCr", null));
            }
            if (sharedPreferences.getString("smsTempTypeDr", null) != null) {
                finalSelectionDr.setVisibility(View.VISIBLE);
                selectedTypeDr.setText(sharedPreferences.getString("smsTempTypeDr", null));
                selectedTempDr.setText(sharedPreferences.getString("smsTempTemplateDr", null));
            }
            if (sharedPreferences.getString("smsTempTypeAc", null) != null) {
                finalSelectionAc.setVisibility(View.VISIBLE);
                selectedTypeAc.setText(sharedPreferences.getString("smsTempTypeAc", null));
                selectedTempAc.setText(sharedPreferences.getString("smsTempTemplateAc", null));
            } else {
                finalSelectionAc.setVisibility(View.GONE);
            }


        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name on every resume, so returning here from another screen counts
        // again.
        CustomAppActivity.trackScreenView("EditSmsLangTemp");
    }
}
