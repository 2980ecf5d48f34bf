/*
 * Tells the user how to reach the web version of Khata Business and opens that site in a browser
 * when the card is tapped. onCreate styles the action bar and status bar, attaches the tap
 * listener, and builds the two instruction lines with text spans. The back key and the up arrow
 * both go through goBack.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.NavigationHelper;

public class TryKhataWebActivity extends CustomAppActivity{
    public View.OnClickListener webLinkListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoKhataWebBrowser();
        }
    };
    /**
     * Goes to the home screen when opened with fromNotification set to true, otherwise finishes;
     * the exit animation plays either way.
     */
    private void goBack() {
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        }
        else {
            finish();
        }
        overridePendingTransition(R.anim.out_left,R.anim.out_right);
    }
    @Override
    public void onBackPressed() {
         goBack();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_try_khataweb);
        overridePendingTransition(R.anim.in_left,R.anim.in_right);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.tryKhataWeb));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.trykhataweb_title_col)));
        }
        BackgroundUtils.changeStatusBarColor(R.color.trykhataweb_action_bar_col,this);
        LinearLayout tryKhataWebLinear=findViewById(R.id.try_khata_web_linear);
        tryKhataWebLinear.setOnClickListener(webLinkListener);
        TextView clickHereWebTxt=findViewById(R.id.click_here_web_txt);
        TextView easyKhataTxt=findViewById(R.id.easy_khata_txt);
        SpannableString spannableStringClickHere=new SpannableString("Click here");
        // The red colour and the underline both cover the whole "Click here" run, from index 0 to
        // its length of 10.
        spannableStringClickHere.setSpan(new ForegroundColorSpan(Color.RED),0,spannableStringClickHere.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringClickHere.setSpan(new UnderlineSpan(),0,spannableStringClickHere.length(),0);
        SpannableString spannableStringEasykhata=new SpannableString("Enter shop.example in your browser.");
        spannableStringEasykhata.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_87)),0,spannableStringEasykhata.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Indexes 6 to 18 underline just the 12 characters of the site name that follows "Enter "
        // (five letters and a space); changing this text means recomputing both indexes.
        spannableStringEasykhata.setSpan(new UnderlineSpan(),6,18,0);
        // concat keeps the spans of the first piece and appends the rest as plain text.
        CharSequence charSequence=TextUtils.concat(spannableStringClickHere," & start using Khata Business to create your Digital Udhar Khata.");
        clickHereWebTxt.setText(charSequence);
        easyKhataTxt.setText(TextUtils.concat(spannableStringEasykhata));
    }
    /**
     * Opens the site through an ACTION_VIEW intent; if no app can handle it, startActivity throws
     * and a short toast is shown instead.
     */
    private void gotoKhataWebBrowser(){
        try {
            Intent websiteIntent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example"));
            startActivity(websiteIntent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "No application found for this operation", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, and true is returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                break;
        }
        return true;
    }
}
