/*
 * Shows a retry screen while the device is offline. onCreateView inflates the layout, finds the
 * retry button and attaches noInternetConnection to it. Each tap runs haveNetworkConnection. If a
 * Wi-Fi or mobile network is connected, the activity's fragment back stack is popped to leave this
 * screen; otherwise a short no-internet toast is shown and the user stays here.
 */
package daldatix.khataforbusiness.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.utility.VolleySingleton;

/**
 * <h>NoInternetFragment</h>
 * <p>
 * fragment to show how to display no internet fragment
 */

public class NoInternetFragment extends Fragment {
    public Button noInterNetButton;
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;
    public interface NoInternetResult {

        void onPositiveResult(int result);

        void onNegativeResult();
    }

    /**
     * The listener is kept as a field so listeners() can attach this one instance. A failed check
     * leaves the screen in place, so the user can keep tapping until a network comes up.
     */
    public final View.OnClickListener noInternetConnection = view -> {
        if(haveNetworkConnection()){
            restartApplication();
        }else{
            Toast.makeText(getActivity(),R.string.no_internet_text,Toast.LENGTH_SHORT).show();
        }

    };
    /**
     * Returns true when any network that ConnectivityManager reports with the type name WIFI or
     * MOBILE (case-insensitive) is connected. Other type names are ignored. A detached fragment
     * returns false, because both flags keep their initial false.
     */
    private boolean haveNetworkConnection()
    {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        if(getActivity()!=null) {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();

            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected())
                        haveConnectedWifi = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected())
                        haveConnectedMobile = true;
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    private void layoutSettings(View view) {
        noInterNetButton = view.findViewById(R.id.try_agin_btn);
    }

    private void listeners() {
        // This must run after layoutSettings, because noInterNetButton is only set once the view
        // lookup has run.
        noInterNetButton.setOnClickListener(noInternetConnection);
    }

    /**
     * Pops the topmost entry of the hosting activity's fragment back stack. Nothing happens when
     * the fragment is not attached to an activity.
     */
    private void restartApplication(){
        if(getActivity()!=null){
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_no_internet_new, container, false);
        volleySingleton = VolleySingleton.getInstance(getActivity());
        if(getActivity()!=null){
            sharedPreferences = getActivity().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        }
        setHasOptionsMenu(true);
        layoutSettings(view);
        listeners();
        return view;
    }
}
