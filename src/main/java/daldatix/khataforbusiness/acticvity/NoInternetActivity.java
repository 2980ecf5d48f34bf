/*
 * Shows a no-connection screen that closes itself once the device is online again. The try-again
 * button checks every network for a connected Wi-Fi or mobile link and either finishes the screen
 * or shows a toast. onResume finishes it when there is any connected active network. A second back
 * press within TIME_INTERVAL closes the whole task. Otherwise a back press finishes the screen
 * when online, or shows a toast while offline.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.CustomAppActivity;

public class NoInternetActivity extends CustomAppActivity {
    /**
     * Time of the previous back press in epoch milliseconds. It starts at 0, so the first press
     * can never count as the second of a pair.
     */
    public long mBackPressed;
    public static final int TIME_INTERVAL = 2000; // milliseconds allowed between two back presses.
    public View.OnClickListener noInternetConnection=view->{
        if(haveNetworkConnection()){
            restartApplication();
        }else {
            Toast.makeText(getBaseContext(), R.string.no_internet_text, Toast.LENGTH_SHORT).show();
        }
    };
    public Button noInterNetButton;
    /**
     * Checks every network, not just the active one, and counts only types named WIFI or MOBILE. A
     * connected network of any other type leaves the result false.
     */
    private boolean haveNetworkConnection() {
        Boolean haveConnectedWifi = false;
        Boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")){
                if (ni.isConnected()){
                    haveConnectedWifi = true;
                }
            }

            if (ni.getTypeName().equalsIgnoreCase("MOBILE")){
                if (ni.isConnected()){
                    haveConnectedMobile = true;
                }
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Unlike haveNetworkConnection, this looks only at the active network, so a connected network
     * of any type counts.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Only finishes this activity, which returns the user to the screen beneath it.
     */
    private void restartApplication(){
        finish();
    }



    private void setActionBarTITLE(String title) {
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // Example: an offline press at 10000 ms stores 10000. A press at 11500 gives 12000 >
        // 11500, so finishAffinity runs. A press at 12500 fails the test and shows the toast
        // again.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            finishAffinity();
            return;
        } else {
            if(haveNetworkConnection()){
                finish();
            } else {
                Toast.makeText(getBaseContext(), R.string.press_back_again, Toast.LENGTH_SHORT).show();
            }
        }
        // Reached only when the app did not exit, including after finish(), so each later press is
        // timed from this one.
        mBackPressed = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet_new);
        noInterNetButton = findViewById(R.id.try_agin_btn);
        noInterNetButton.setOnClickListener(noInternetConnection);
        setActionBarTITLE(getResources().getString(R.string.no_internet_connection));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from system settings with a connection closes the
        // screen at once.
        if (isNetworkAvailable()) {
            restartApplication();
        }
        trackScreenView("NoInternetActivity");
    }
}
