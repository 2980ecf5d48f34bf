package daldatix.khataforbusiness.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Checks whether Wi-Fi or mobile networking is available. onReceive only writes logs.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Static, so the last listener passed to bindListener stays reachable until another one
     * replaces it.
     */
    public static NetworkReceiver mListener;

    //While binding we can use this static function to bind the class
    //with a listener
    public static void bindListener(NetworkReceiver listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A device may lack Wi-Fi or mobile hardware, in which case the info is null
        if ((wifiInfo != null && wifiInfo.isAvailable()) || (activeNetwork != null && activeNetwork.isAvailable())) {
            Log.d("Network_Available ", "Flag No 1");
        }
        // Logged on every broadcast, whether or not a network was found.
        Log.d("Network_AvailableOr" + " ", "Flag No 1");
    }
}
