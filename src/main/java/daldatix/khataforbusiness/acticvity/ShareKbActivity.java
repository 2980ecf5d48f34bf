/*
 * Shows a screen of share options, each of which sends a promo text and, for most options, a
 * bundled image to another app. layoutSettings binds the option rows and must run before listeners
 * attaches their click handlers. The image options decode the share_kb_image drawable, write it
 * through ShareUtils to get a Uri, and pass that Uri to one of the intent builders. The last
 * option runs the generic chooser flow inside an AsyncTask so the progress bar shows around it.
 * Back presses, the toolbar Up button and the home item all go through goBack.
 */
package daldatix.khataforbusiness.acticvity;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.PermissionUtils;
import daldatix.khataforbusiness.custom.ShareUtils;
import daldatix.khataforbusiness.utility.PackageUtils;

import java.io.File;

/**
 * Screen is used to provide option to share khata business application with
 * other users.
 */
public class ShareKbActivity extends CustomAppActivity {


    public SharedPreferences sharedPreferences;
    public ProgressBar progressBar;

    /**
     * Option rows filled by layoutSettings; each one gets its click handler in listeners.
     */
    public LinearLayout whatsappBusinessLinear;
    public LinearLayout messageLinear;
    public LinearLayout fbLinear;
    public LinearLayout whatsappLinear;
    public LinearLayout otherLinear;

    /**
     * Runs the share flow of the given activity.
     */
    public static void runShareKhataBusiness(ShareKbActivity activity) {
        // Static entry point used by ShareKhataBusiness.doShare, so the task can start the chooser
        // flow on the activity it belongs to.
        activity.shareKhataBusinessMethod();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_kb);
        // Applies the enter animation pair; goBack applies the matching out_left/out_right pair on
        // exit.
        overridePendingTransition(R.anim.in_left, R.anim.in_right);

        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, MODE_PRIVATE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.share_kb);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.share_kb_title_col)));
        }
        // layoutSettings must run before listeners, since listeners calls setOnClickListener on
        // the fields it assigns.
        layoutSettings();
        listeners();

        // A VmPolicy built with no detect options enables no checks, and it replaces whatever VM
        // policy was active before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        BackgroundUtils.changeStatusBarColor(R.color.share_kb_action_col, this);

        // Only logs whether two other packages are installed; the result does not change the
        // screen.
        Log.d("AppAvailableOrNot", "okcredit " + PackageUtils.isPackageAvailableOrNot("in.okcredit.merchant", getApplicationContext()));
        Log.d("AppAvailableOrNot", "khatabook " + PackageUtils.isPackageAvailableOrNot("com.vaibhavkalpe.android.khatabook", getApplicationContext()));

    }

    /**
     * Binds the share option views and the progress bar.
     */
    private void layoutSettings() {
        whatsappBusinessLinear = findViewById(R.id.share_via_whatsapp_business_linear);
        messageLinear = findViewById(R.id.share_via_message_linear);
        fbLinear = findViewById(R.id.share_via_fb_linear);
        whatsappLinear = findViewById(R.id.share_via_whatsapp_linear);
        otherLinear = findViewById(R.id.share_via_other_linear);
        progressBar = findViewById(R.id.progress_share_kb);

    }

    /**
     * Provide different options relate to share khata business application
     * below methods provide to share application via message.
     * below methods provide to share application via facebook.
     * below methods provide to share application via whatsapp.
     * below methods provide to share application via whatsapp business.
     * below methods provide to share application via other options.
     */
    private void listeners() {
        messageLinear.setOnClickListener(view -> {
            FirebaseEvent.setFirebaseEvent("ViewType", "layout", "SHARE_FROM_SHARE_ACTIVITY_MESSAGE", getApplicationContext());

            try {
                // ACTION_SENDTO with an "smsto:" Uri that has no number opens an SMS composer with
                // no recipient filled in. The text goes under several keys, including "sms_body",
                // because different composers read different keys.
                Uri uri = Uri.parse("smsto:");
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.download_txt));
                it.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.download_txt));
                it.putExtra("android.intent.extra.TITLE", getString(R.string.download_txt));
                it.putExtra("sms_body", "" + getString(R.string.download_txt));
                startActivity(it);
            } catch (Exception e) {
                // Reached when startActivity throws, for example with ActivityNotFoundException
                // when no app handles smsto:.
                Toast.makeText(getApplicationContext(), getString(R.string.ensure_app_is_available), Toast.LENGTH_SHORT).show();
            }

        });


        fbLinear.setOnClickListener(view -> {
            FirebaseEvent.setFirebaseEvent("ViewType", "layout", "SHARE_FROM_SHARE_ACTIVITY_FB", getApplicationContext());

            // decodeResource can return null, which is why the branch below checks fbIcon before
            // saving it.
            Bitmap fbIcon = BitmapFactory.decodeResource(getResources(), R.drawable.share_kb_image);
            if (PackageUtils.isPackageAvailableOrNot(PackageUtils.FB_PACKAGE_NAME, getApplicationContext())) {
                if (fbIcon != null) {
                    // This option saves through saveImageExternal, while both messaging options
                    // use saveImageExternalAndroid11; a null Uri ends the tap with no message.
                    Uri fbUri = ShareUtils.saveImageExternal((Bitmap) fbIcon, getApplicationContext());
                    if (fbUri != null) {
                        shareMethod(fbUri);
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.ensure_app_is_available), Toast.LENGTH_SHORT).show();
            }
        });

        whatsappLinear.setOnClickListener(view -> {
            FirebaseEvent.setFirebaseEvent("ViewType", "layout", "SHARE_FROM_SHARE_ACTIVITY_WHATSAPP", getApplicationContext());

            Bitmap whatsIcon = BitmapFactory.decodeResource(getResources(), R.drawable.share_kb_image);
            // Unlike the business option, this path checks no storage permission before saving the
            // image.
            if (PackageUtils.isPackageAvailableOrNot(PackageUtils.WHATSAPP_PACKAGE_NAME, getApplicationContext())) {
                Uri whatsUri = ShareUtils.saveImageExternalAndroid11(whatsIcon, getApplicationContext());
                if (whatsUri != null) {
                    shareOnWhatsappMethod(whatsUri, PackageUtils.WHATSAPP_PACKAGE_NAME);
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.ensure_app_is_available), Toast.LENGTH_SHORT).show();
            }

        });


        whatsappBusinessLinear.setOnClickListener(view -> {
            FirebaseEvent.setFirebaseEvent("ViewType", "layout", "SHARE_FROM_SHARE_ACTIVITY_WHATSAPP_BUSINESS", getApplicationContext());
            Bitmap whatsIcon = BitmapFactory.decodeResource(getResources(), R.drawable.share_kb_image);
            // check whatsapp business is installed or not
            if (PackageUtils.isPackageAvailableOrNot(PackageUtils.WHATSAPP_BUSINESS_PACKAGE_NAME, getApplicationContext())) {
                // Both storage permissions must already be granted. Otherwise the image is not
                // saved on this tap and only the permission request is made.
                if (PermissionUtils.isStorageWritePermissionGranted(getApplicationContext()) && PermissionUtils.isStorageReadPermissionGranted(getApplicationContext())) {
                    Uri whatsUri = ShareUtils.saveImageExternalAndroid11(whatsIcon, getApplicationContext());
                    if (whatsUri != null) {
                        // Targets a fixed package string here, while the install check above uses
                        // PackageUtils.WHATSAPP_BUSINESS_PACKAGE_NAME.
                        shareOnWhatsappMethod(whatsUri, "com.whatsapp.w4b");
                    }
                } else {
                    // Asks for camera, read storage and write storage together under request code
                    // 999.
                    requestPermissionsForStorageAndCamera(999);
                }

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.ensure_app_is_available), Toast.LENGTH_SHORT).show();
            }


        });


        // Runs the generic share flow through the AsyncTask below so the progress bar is shown
        // before it and hidden after it.
        otherLinear.setOnClickListener(view -> new ShareKhataBusiness(progressBar).execute(new String[0]));
    }

    /**
     * provides required permissions.
     */
    private void requestPermissionsForStorageAndCamera(int requestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestCode);
    }

    /**
     * provides share image based on targeted app.
     */
    private void shareImageUri(Uri uri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Builds a File for the app-specific external Pictures directory; the intent itself
        // carries only the passed-in uri.
        File file = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/share_kb_image.jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the content Uri in EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_kb));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.download_txt));
        // createChooser makes the system show the app picker each time, with the share_kb string
        // as its title.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_kb)));
    }

    /**
     * share khata business method.
     * provides image location
     * provides image bitmap.
     */
    private void shareKhataBusinessMethod() {
        // Logs the analytics event first, then decodes, saves and shares. Any exception in the try
        // block ends the flow with no message to the user.
        FirebaseEvent.setFirebaseEvent("ViewType", "layout", "SHARE_FROM_SHARE_ACTIVITY", getApplicationContext());
        try {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.share_kb_image);
            Uri uri = ShareUtils.saveImageExternal(icon, getApplicationContext());
            if (uri != null) {
                shareImageUri(uri);
            }
        } catch (Exception e) {

        }

    }

    /**
     * used to share the application via Facebook.
     */
    private void shareMethod(Uri saveUri) {
        try {
            if (saveUri != null) {

                // The intent starts as ACTION_MAIN, but the setAction call below replaces it, so
                // it is sent as ACTION_SEND.
                Intent shareIntent = new Intent(Intent.ACTION_MAIN);
                shareIntent.putExtra(Intent.EXTRA_STREAM, saveUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.download_txt));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.download_txt));
                shareIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.download_txt));
                shareIntent.setAction(Intent.ACTION_SEND);
                // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
                // application context rather than from this activity.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setPackage sends the intent straight to that one app with no chooser. If it
                // cannot handle the intent, the exception is caught and nothing is shown.
                shareIntent.setPackage("com.facebook.katana");
                shareIntent.setType("image/png");
                getApplicationContext().startActivity(shareIntent);
            } else {
                Toast.makeText(this, getString(R.string.unable_to_share), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception s) {

        }

    }

    /**
     * used to share application via whatsapp or whatsapp business.
     */
    private void shareOnWhatsappMethod(Uri saveUri, String packageName) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, saveUri);
        File file = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/share_kb_image.jpg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.download_txt));
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.download_txt));
        shareIntent.setPackage(packageName);
        shareIntent.setType("image/*");
        // Started with setPackage set to the caller's packageName, so no chooser is shown; both
        // messaging options reuse this builder with different packages.
        startActivity(shareIntent);
    }

    /**
     * navigates back, to the home screen when opened from a notification
     */
    private void goBack() {

        // The "fromNotification" extra defaults to false, so a normal launch just finishes. A
        // launch from a notification or shortcut is routed to the home screen by NavigationHelper
        // instead.
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        } else {
            finish();
        }

        // Runs on both branches, so the exit animation is applied whether the screen finishes or
        // opens home.
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    public File getFilePath(String path) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The file name is fixed: khatabusiness12.jpg inside the app-specific external Pictures
        // directory.
        File mypath = new File(directory, "khatabusiness12.jpg");
        return mypath;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The switch has one case and no break. The method returns true for every item, so no item
        // reaches the superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
        }
        return true;
    }

    /**
     * Raw AsyncTask: onPreExecute and onPostExecute run on the main thread, while doInBackground
     * runs the share flow on a worker thread.
     */
    public class ShareKhataBusiness extends AsyncTask {

        /**
         * The progress bar handed in by the activity, shown before the share flow and hidden after
         * it.
         */
        public ProgressBar progressBar;

        public ShareKhataBusiness(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public String doShare() {
            runShareKhataBusiness(ShareKbActivity.this);
            // The empty string becomes the task result; onPostExecute does not read it.
            return "";
        }

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        public Object doInBackground(Object[] objects) {

            return doShare();

        }


        @Override
        public void onPostExecute(Object o) {
            this.hideProgress();
        }


        public void hideProgress() {
            progressBar.setVisibility(View.GONE);

        }

    }
}
