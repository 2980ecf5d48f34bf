/*
 * Promotional screen with the action bar hidden and two buttons. One shares a fixed invitation
 * text through a chooser, and the other opens the store listing of the package named in
 * khatatrylistner. Both listeners are field initialisers, so they already exist when onCreate
 * attaches them.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.CustomAppActivity;

public class PromotionKhataHome extends CustomAppActivity {

    public Button downloadkhatatext,shareKhata;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_khata_home);


        hideToolbar();
        downloadkhatatext = findViewById(R.id.downloadTxt);
        shareKhata = findViewById(R.id.shareTxt);

        shareKhata.setOnClickListener(sharelistner);
        downloadkhatatext.setOnClickListener(khatatrylistner);

    }

    private void hideToolbar(){
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    public View.OnClickListener sharelistner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra( Intent.EXTRA_SUBJECT, "Khata Home");
            shareIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.share_text_khata_home));

            // createChooser shows the app picker every time instead of reusing a default share
            // target.
            startActivity(Intent.createChooser(shareIntent, "Share Khata Home"));
        }
    };
    public View.OnClickListener khatatrylistner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String appName = "daldatix.khatahome";
            // The https listing is tried first. If no app handles it, the market scheme is tried
            // next, and the no-app toast appears only if that also finds no handler.
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+appName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "hello", Toast.LENGTH_LONG).show();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "No app found to open the link", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the store or the share sheet reports another
        // view of this screen.
        CustomAppActivity.trackScreenView("PromotionKhataHome");
    }

}
