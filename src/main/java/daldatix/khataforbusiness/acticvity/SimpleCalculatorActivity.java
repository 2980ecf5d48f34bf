/*
 * Calculator screen that builds an arithmetic expression as text and evaluates it with exp4j.
 * Digit, bracket, operator and dot keys append their text to the expression view. One key clears
 * both views, and another trims the last character. The equals key and the done button both call
 * `onEqual`, which parses the text and writes the result. Done then returns the value to the
 * caller as `calculatedAmount` with `RESULT_OK`, or `RESULT_CANCELED` if evaluation failed. A
 * starting expression can arrive through the `amountToBeCalculated` extra.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.utility.StringHelper;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class SimpleCalculatorActivity extends CustomAppActivity {

    /**
     * Every key listed here shares one listener that appends the key's label, so brackets behave
     * like digits and the array order does not matter.
     */
    public int[] numericButtons = {R.id.key_nine, R.id.key_eight, R.id.key_seven, R.id.key_six, R.id.key_five,
            R.id.key_four, R.id.key_three, R.id.key_two, R.id.key_one, R.id.key_zero,R.id.key_open_bracket,R.id.key_close_bracket};

    /**
     * The visible label of each operator key is appended as-is, so the labels must be symbols
     * exp4j can parse.
     */
    public int[] operatorButtons = {R.id.key_addition_operation, R.id.key_subtract_operation, R.id.key_multiply_operation, R.id.key_divide_operation};

    public TextView  txtScreenTv, resultTv,keyTextClear;
    public LinearLayout doneBtn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_calculator);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.khata_calculator_titlte_text));
        }

        doneBtn = findViewById(R.id.calculator_done_btn);


        txtScreenTv = findViewById(R.id.keys_pressed_tv);

        String amountCalculated = getIntent().getStringExtra("amountToBeCalculated");

        if(StringHelper.validateWithStringNull(amountCalculated)){
            txtScreenTv.setText(""+amountCalculated);
        }

        keyTextClear = findViewById(R.id.key_text_clear);

        txtScreenTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                int intLen = s.toString().length();

                Log.d("textSizeTv", "count  s.tostringLength " + intLen);

                // Shrinks the font as the expression grows. For example, 12 characters give 30, 25
                // give 20, and 30 or more give 16. Changing the size does not change the text, so
                // this listener does not re-trigger itself.
                if (intLen < 10) {
                    txtScreenTv.setTextSize(40);
                } else if (intLen < 20) {
                    txtScreenTv.setTextSize(30);
                } else if (intLen < 30) {
                    txtScreenTv.setTextSize(20);
                } else {
                    txtScreenTv.setTextSize(16);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        resultTv = findViewById(R.id.result_tv);

        resultTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Any non-empty result, including the text "Error", shows the done button;
                // clearing the result hides it.
                if(s.toString().length()>0){
                    doneBtn.setVisibility(View.VISIBLE);
                }else{
                    doneBtn.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        // Lets a long result, such as one in E-notation, scroll inside the view instead of being
        // cut off.
        resultTv.setMovementMethod(new ScrollingMovementMethod());

        setNumericOnClickListener();
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Evaluates again on done. On failure the result is null, and the activity
                // finishes as cancelled.
                String result = onEqual();
                if (result == null) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return;
                }
                goBack(result);
            }
        });

        setOperatorOnClickListener();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the result as text, or null. A parse failure in `build`, such as empty text or
     * unbalanced brackets, hits the outer catch and leaves the result view unchanged. A failure in
     * `evaluate`, such as division by zero, shows "Error". Example: "12+3*2" gives 18.0 and
     * returns "18.0".
     */
    private String onEqual() {

        try {

            String txt = txtScreenTv.getText().toString();

            Expression expression = new ExpressionBuilder(txt).build();

            try {
                double result = expression.evaluate();

                Log.d("resultCalculator", "" + result);

                // `Double.toString` always includes a decimal part and switches to E-notation for
                // large values; for example, 1e10 prints as "1.0E10", and that string is what goes
                // back to the caller.
                resultTv.setText(Double.toString(result));

                return Double.toString(result);
            }catch (Exception e){

                resultTv.setText("Error");

                return null;
            }

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }

    private void setNumericOnClickListener() {
        // Create a common OnClickListener

        keyTextClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears both views; the now-empty result text hides the done button through its
                // watcher.
                txtScreenTv.setText("");
                resultTv.setText("");

            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Just append/set the text of clicked button
                TextView button = (TextView) v;

                if (txtScreenTv.getText().toString().isEmpty()) {
                    txtScreenTv.setText(button.getText());
                } else {
                    txtScreenTv.append(button.getText());

                }
            }
        };



        for (int id : numericButtons) {
            findViewById(id).setOnClickListener(listener);
        }


    }


    private void goBack(String result){
        // Logs an analytics event before handing the result back.
        FirebaseEvent.setFirebaseEvent("ViewType", "button","CALCULATOR_USAGE_DONE", this.getApplicationContext());
        Intent intent = new Intent();
        // The caller reads the value under this key, together with `RESULT_OK`.
        intent.putExtra("calculatedAmount",result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void setOperatorOnClickListener(){
        View.OnClickListener listener = v -> {
            TextView button = (TextView) v;
            txtScreenTv.append(button.getText());
        };

        for (int id : operatorButtons) {
            findViewById(id).setOnClickListener(listener);
        }

        findViewById(R.id.key_dot).setOnClickListener(v -> txtScreenTv.append("."));

        findViewById(R.id.clear_tv).setOnClickListener(v -> {
            String oldTxt = txtScreenTv.getText().toString();
            // Removes one trailing character; an empty expression is left as is, so repeated
            // presses are harmless.
            if (!oldTxt.isEmpty()) {
                txtScreenTv.setText(oldTxt.substring(0, oldTxt.length() - 1));
            }
        });

        findViewById(R.id.key_submission_operation).setOnClickListener(v -> {
            // Shows done right away, even if evaluation then fails. In that case, pressing done
            // evaluates again, gets null and finishes with `RESULT_CANCELED`.
            doneBtn.setVisibility(View.VISIBLE);
            onEqual();
        });
    }
}
