/*
 * Lets the user pick the words shown on a left and a right button, stored as "leftButton" and
 * "rightButton" in the app's shared preferences. A preset option or the Save button writes its
 * pair at once. alertDialogBox then reads the pair back into a confirmation message, so the stored
 * labels already hold the new choice while the dialog is open. Confirming opens the home screen
 * and ends this one. Declining writes back the labels read in onCreate.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;

public class CustomizeButtonsActivity extends CustomAppActivity {

    public TextView plus_minus_sign, credit_debit, positive_negitive, add_substract, give_taken, push_pulls;
    public CardView plus_minus_signcard, credit_debitcard, positive_negitivecard;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public EditText editTv1,editTv2;
    public Button submitButton;
    public AlertDialog.Builder builder;
    /**
     * Labels stored when onCreate ran, or null if none were stored yet. The dialog's No button
     * writes them back. Passing null to putString removes the key, so declining on a first visit
     * leaves no labels stored.
     */
    public String savedLeftButton, savedRightButton;

    /**
     * Each option listener writes its pair before opening the confirmation dialog. No puts back
     * the pair that was saved when the screen opened.
     */
    public View.OnClickListener plus_minus_signLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editor = sharedPreferences.edit();
            editor.putString("leftButton", "-");
            editor.putString("rightButton", "+");
            editor.apply();
            alertDialogBox();
        }
    };

    /**
     * Stores resource strings, so the saved labels are in the language of the resources in use at
     * the moment of the click. They do not change if the language changes later.
     */
    public View.OnClickListener credit_debit_Lis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editor = sharedPreferences.edit();
            editor.putString("leftButton", getResources().getString(R.string.debit));
            editor.putString("rightButton", getResources().getString(R.string.credit));
            editor.apply();
            alertDialogBox();
        }
    };

    public View.OnClickListener positive_negitive_Lis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editor = sharedPreferences.edit();
            editor.putString("leftButton", getResources().getString(R.string.negative_txt));
            editor.putString("rightButton", getResources().getString(R.string.positive));
            editor.apply();
            alertDialogBox();
        }
    };

    public View.OnClickListener add_substract_Lis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editor = sharedPreferences.edit();
            editor.putString("leftButton", getResources().getString(R.string.substract));
            editor.putString("rightButton", getResources().getString(R.string.add_txt));
            editor.apply();
            alertDialogBox();
        }
    };

    /**
     * Unlike the resource-based options, this pair and the Push/Pull pair are fixed English text
     * and do not follow the app language.
     */
    public View.OnClickListener give_taken_Lis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editor = sharedPreferences.edit();
            editor.putString("leftButton", "Given");
            editor.putString("rightButton", "Taken");
            editor.apply();
            alertDialogBox();
        }
    };

    public View.OnClickListener push_pulls_Lis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editor = sharedPreferences.edit();
            editor.putString("leftButton", "Push");
            editor.putString("rightButton", "Pull");
            editor.apply();
            alertDialogBox();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_buttons);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.customize_Buttons);
        }
        // Same preference file that alertDialogBox reads. The values read here are taken once per
        // creation of the screen, before any option can change them.
        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        savedLeftButton = sharedPreferences.getString("leftButton", null);
        savedRightButton = sharedPreferences.getString("rightButton", null);

        plus_minus_sign = findViewById(R.id.plus_minus_sign);
        credit_debit = findViewById(R.id.credit_debit);
        positive_negitive = findViewById(R.id.positive_negitive);

        plus_minus_signcard = findViewById(R.id.plus_minus_signcard);
        // Each of the first three options responds to a tap on its card and on its text view. The
        // last three respond only on the text view.
        plus_minus_signcard.setOnClickListener(plus_minus_signLis);
        credit_debitcard = findViewById(R.id.credit_debitcard);
        credit_debitcard.setOnClickListener(credit_debit_Lis);
        positive_negitivecard = findViewById(R.id.positive_negitivecard);
        positive_negitivecard.setOnClickListener(positive_negitive_Lis);

        add_substract = findViewById(R.id.add_substract);
        give_taken = findViewById(R.id.give_taken);
        push_pulls = findViewById(R.id.push_pulls);

        editTv1=findViewById(R.id.editTv1);
        editTv2=findViewById(R.id.editTv2);
        submitButton=findViewById(R.id.submitButton);

        plus_minus_sign.setOnClickListener(plus_minus_signLis);
        credit_debit.setOnClickListener(credit_debit_Lis);
        positive_negitive.setOnClickListener(positive_negitive_Lis);
        add_substract.setOnClickListener(add_substract_Lis);
        give_taken.setOnClickListener(give_taken_Lis);
        push_pulls.setOnClickListener(push_pulls_Lis);
        // Save stores the two typed labels, as each option above stores its pair.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty. If either is empty, nothing is stored and no
                // dialog or message appears. Text made only of spaces passes this check and is
                // stored as typed.
                if (editTv1.getText().toString().isEmpty() || editTv2.getText().toString().isEmpty()) {
                    return;
                }
                editor = sharedPreferences.edit();
                editor.putString("leftButton", editTv1.getText().toString());
                editor.putString("rightButton", editTv2.getText().toString());
                editor.apply();
                alertDialogBox();
            }
        });

    }

    private void alertDialogBox() {
        // A fresh builder for each dialog, kept in the field so the No handler can reach it.
        builder = new AlertDialog.Builder(this);
        // Back presses and outside taps do not close the dialog, so the user has to answer Yes or
        // No.
        builder.setCancelable(false);
        // The message reads the pair back from preferences rather than from the listener. apply
        // updates the in-memory values at once, so the pair just written is what appears here even
        // before it reaches disk.
        builder.setMessage(getResources().getString(R.string.would)+ " "+
                sharedPreferences.getString("leftButton", null)+ " "+
                getResources().getString(R.string.use1) + " " +
                sharedPreferences.getString("rightButton", null)+ " "+
                getResources().getString(R.string.use2));


        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restores both keys in one edit. If the screen had no stored labels, this removes
                // them.
                sharedPreferences.edit().putString("leftButton", savedLeftButton)
                        .putString("rightButton", savedRightButton).apply();
                builder.setCancelable(true);
            }
        });
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts HomeActivity and finishes this screen. The toast uses the application
                // context, so it still shows after this activity is gone.
                homeIntent();
                Toast.makeText(getApplicationContext(), R.string.buttonchange, Toast.LENGTH_LONG).show();
            }
        });
        builder.show();
    }

    private void homeIntent() {
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen with the exit animation. Any other item also returns
        // true, which marks it handled without doing anything.
        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
                overridePendingTransition(R.anim.out_left, R.anim.out_right);
                return true;
            default:
                return true;
        }
    }

}
