/*
 * Runs Google sign-in for the app and sends the result to its social sign-in backend. `signIn`
 * opens the account picker, and `onActivityResult` passes the chosen account to
 * `firebaseAuthWithGoogle`. That method signs into Firebase and hands the user to `updateUI`,
 * which posts the profile and the spinner's country id through `gmailSignIn`. A 428 reply from
 * that call chains into `gmailSignUp` with a PUT. The private preferences file is the shared
 * state: the mobile button reads it to route, request headers read the stored auth key, and a 200
 * sign-in writes flags into it. `onCreate` must run first, because it creates the client, the
 * Firebase instance and the preferences that every later callback uses.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.response.CountrySelection;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-in screen with two entry points. The Google button goes through Firebase and then the app's
 * social sign-in API. The mobile button routes by login state stored in preferences. The country
 * spinner's chosen item is shown in a toast and sent as the country code.
 */
public class SignInWithGmail extends CustomAppActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Log tag for the Google and Firebase sign-in steps; the network calls log under their own
     * tags.
     */
    public static final String TAG = "SignIn_Activity";
    /**
     * Request code that `signIn` passes to `startActivityForResult`; `onActivityResult` handles
     * only results that carry this code and ignores all others.
     */
    public static final int RC_SIGN_IN = 1;

    //Initialize objects and variables...

    public GoogleSignInClient mGoogleSignInClient;

    public SignInButton googleSignInBtn;
    public Button mobileSignInBtn;
    public Spinner countrySpinner;

    /**
     * Set in `onCreate` and read again in the Firebase completion callback through
     * `getCurrentUser`.
     */
    public FirebaseAuth mAuth;

    public VolleySingleton volleySingleton;
    /**
     * Opened once in `onCreate` and shared by the mobile-button routing, both request header
     * builders and the success branch of `gmailSignIn`.
     */
    public SharedPreferences sharedPreferences;
    /**
     * Assigned only in the 200 branch of the sign-in response, so it stays null until the first
     * successful sign-in.
     */
    public SharedPreferences.Editor editor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);

        volleySingleton = VolleySingleton.getInstance(getApplicationContext());

        sharedPreferences =getApplicationContext().getSharedPreferences("khataBusiness", Context.MODE_PRIVATE);

        //Initialize all objects

        googleSignInBtn = findViewById(R.id.googleSignInBtn);
        mobileSignInBtn = findViewById(R.id.mobileSignInBtn);
        countrySpinner = findViewById(R.id.countrySpinner);


        countrySpinner.setOnItemSelectedListener(this);

        mAuth = FirebaseAuth.getInstance();
        // Requesting the ID token with the web client id is what makes `acct.getIdToken()`
        // non-null later, which the Firebase credential needs; `requestEmail` adds the email
        // address to the account.
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build());

        String user_country = getUserCountry(getApplicationContext());

        Log.d("mllfgmlb", "gg" + user_country);

        List<CountrySelection> userList = new ArrayList<>();

        // List order sets the spinner positions, so India at position 0 is the selection until the
        // user picks another entry; its id is what goes out as `country_code`.
        userList.add(new CountrySelection("IN", "India"));
        userList.add(new CountrySelection("BD", "Bangladesh"));
        userList.add(new CountrySelection("NP", "Nepal"));
        userList.add(new CountrySelection("NA", "Others"));


        // `ArrayAdapter` renders each entry through its `toString()`, so the visible label comes
        // from `CountrySelection`, not from these ids.
        ArrayAdapter<CountrySelection> dataAdapter = new ArrayAdapter<CountrySelection>(this, android.R.layout.simple_spinner_item, userList);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        countrySpinner.setAdapter(dataAdapter);

        //Set Listener to Gmail Sign In

        googleSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });


        mobileSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing depends only on whether the key exists, not on its value. With `authKey`
                // present and `memIsMemberShip` true, the user goes home. With `authKey` present
                // and the flag false or missing, the user goes to the membership list. With no
                // `authKey`, the user goes to mobile number verification.
                if(sharedPreferences.contains("authKey")){
                    if(sharedPreferences.getBoolean("memIsMemberShip",false)){
                        gotoHome();
                    }else {
                        Intent gotoMembership = new Intent(getApplicationContext(),MemberShipList.class);
                        gotoMembership.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        gotoMembership.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(gotoMembership);
                    }
                }
                else {
                    gotoLOGIN();
                }

            }
        });

    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The picker's result comes back through `onActivityResult` tagged with `RC_SIGN_IN`.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    //Called after connecting with Gmail account
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == RC_SIGN_IN) {
            // `getResult(ApiException.class)` below throws when the picker was cancelled or
            // failed; the catch only logs, so the screen simply stays as it was.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (Exception e) {
                // Google Sign In failed, update UI appropriately
                Log.w(TAG, "Google sign in failed", e);

            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        // Only the Google ID token is used to build the Firebase credential; the access-token
        // argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Toast.makeText(SignInWithGmail.this.getApplicationContext(), "Authentication Failed.", Toast.LENGTH_LONG).show();
                            // Passing null makes `updateUI` do nothing, so the toast is the only
                            // feedback on failure.
                            updateUI(null);
                        }
                    }
                });
    }

    /**
     * Reads the Firebase profile and forwards it to the backend. The country id comes from the
     * spinner at the moment Firebase completes, not when the button was clicked. A missing photo
     * URL becomes null instead of causing a `toString()` on null.
     */
    private void updateUI(FirebaseUser user) {
        if (user != null) {
            String name = user.getDisplayName();
            String email = user.getEmail();
            String uid = user.getUid();
            String prverId = user.getProviderId();
            String phoneNumber = user.getPhoneNumber();
            Uri profileurl = user.getPhotoUrl();
           gmailSignIn(name, email, uid, prverId, profileurl != null ? profileurl.toString() : null,((CountrySelection) countrySpinner.getSelectedItem()).getId(),phoneNumber);
            Log.d("Detailsupdated1", "Detailsupdated1" + name + " " + email + " " + uid + " " + prverId + " " + phoneNumber + " " + profileurl);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reports a screen view on every resume, including returns from the Google picker.
        CustomAppActivity.trackScreenView("SignInWithGmail");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The same item that sits at `position`; its id and name are shown only in a toast.
        CountrySelection country = (CountrySelection) parent.getSelectedItem();
        Toast.makeText(getApplicationContext(), "Country ID: " + country.getId() + ",  Country Name : " + country.getName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Returns a lowercase two-letter country code, or null. It tries the SIM country first. Only
     * on non-CDMA phones does it fall back to the network country. Any exception, such as a
     * missing telephony service, also yields null. Example: a SIM reporting "IN" returns "in";
     * with an empty SIM code on a CDMA phone the result is null.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // The length check rejects the empty string that is reported when no SIM code is
            // available.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                Log.d("mllfgmlb","ggsc "+simCountry.toLowerCase(Locale.US));
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    Log.d("mllfgmlb","ggnc "+networkCountry.toLowerCase(Locale.US));
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }

    /**
     * POSTs the profile as JSON to the social sign-in endpoint. Branching uses the `statusCode`
     * string inside the response body, not the HTTP status. HTTP-level failures go to
     * `showServerError` instead.
     */
    private void gmailSignIn(String name,final String email,String uid,String provider, String profileUrl,String country_code, String mobile){
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();

        customUrlBuilder.setUrl(ServiceApi.SOCIAL_SIGN_IN);

        JSONObject jsonObject = new JSONObject();

        // With `org.json`, putting a null value removes the key, so a user without a photo sends
        // no `profile_url` field at all.
        try {
            jsonObject.put("name",name);
            jsonObject.put("email",email);
            jsonObject.put("user_id",uid);
            jsonObject.put("provider",provider);
            jsonObject.put("profile_url",profileUrl);
            jsonObject.put("country_code",country_code);
            jsonObject.put("mobile","9898989898");

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("jsonObjectbffgmmf","onResponse"+jsonObject.toString());

        final JsonObjectRequest memberTransHistReq = new JsonObjectRequest(Request.Method.POST, customUrlBuilder.getUrlWithParams(),
                jsonObject,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                showApiError(response);

                Log.d("onResponsedfssdg","onResponse"+response.toString());

                try {
                    // `getString` throws if `statusCode` is missing, and the catch below then
                    // swallows it. Codes other than 200, 428 and 422 fall through with no toast
                    // and no action.
                    switch (response.getString("statusCode")){
                        case "200":
                            // On 200, the code records that sign-in came from Google rather than
                            // mobile. It uses `apply`, which writes asynchronously. This branch
                            // does not navigate anywhere; it only shows the server message.
                            editor = sharedPreferences.edit();
                            editor.putBoolean("gmailSignIn",true);
                            editor.putBoolean("mobileSignIn",false);
                            editor.apply();
                            Toast.makeText(SignInWithGmail.this.getApplicationContext(),response.getString("message"),Toast.LENGTH_LONG).show();

                            break;
                        case "428":
                            // 428 retries the same profile as a sign-up through `gmailSignUp`,
                            // which runs as its own request; the toast below appears right away,
                            // before that request returns.
                            gmailSignUp(name, email, uid, provider, profileUrl,country_code, "9898989898");
                            Toast.makeText(SignInWithGmail.this.getApplicationContext(),response.getString("message"),Toast.LENGTH_LONG).show();

                            break;
                        case "422":
                            Toast.makeText(SignInWithGmail.this.getApplicationContext(),response.getString("message"),Toast.LENGTH_LONG).show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showServerError(error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                // Sends the stored auth key, or null when none is saved yet, as on a first-ever
                // sign-in.
                return GetHeaderValue.getHeaderRequest(null,null,null,sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null));
            }
        };

        // Volley runs the request off the main thread and delivers both callbacks back on the main
        // thread, so the toasts and preference writes here run on the UI thread.
        volleySingleton.addToRequestQueue(memberTransHistReq);
    }

    /**
     * PUTs the same profile fields to the social sign-up endpoint. Unlike sign-in, it sends no
     * auth key, and it writes nothing to preferences.
     */
    private void gmailSignUp(String name,final String email,String uid,String provider, String profileUrl,String country_code, String mobile){
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();

        customUrlBuilder.setUrl(ServiceApi.SOCIAL_SIGN_UP);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("name",name);
            jsonObject.put("email",email);
            jsonObject.put("user_id",uid);
            jsonObject.put("provider",provider);
            jsonObject.put("profile_url",profileUrl);
            jsonObject.put("country_code",country_code);
            jsonObject.put("mobile",mobile);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("jsonObjectbffgmmf1","onResponse"+jsonObject.toString());

        final JsonObjectRequest memberTransHistReq = new JsonObjectRequest(Request.Method.PUT, customUrlBuilder.getUrlWithParams(),
                jsonObject,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("onResponsedfssdg1","onResponse"+response.toString());

                try {
                    // Only 200 and 422 produce a toast. 200 shows it inside the switch and
                    // returns. 422 breaks out to the shared toast after the switch. Any other code
                    // returns silently.
                    switch (response.getString("statusCode")){
                        case "200":
                           Toast.makeText(SignInWithGmail.this.getApplicationContext(),response.getString("message"),Toast.LENGTH_LONG).show();
                            return;
                        case "422":
                            break;
                        default:
                            return;
                    }
                    Toast.makeText(SignInWithGmail.this.getApplicationContext(),response.getString("message"),Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showServerError(error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null,null,null,null);
            }
        };

        volleySingleton.addToRequestQueue(memberTransHistReq);
    }
    private void gotoHome(){
        Intent gotoHome = new Intent(this.getApplicationContext(), HomeActivity.class);
        // `CLEAR_TASK` only takes effect together with `NEW_TASK`, which is added next. Together
        // they wipe the current task so Home becomes its root and Back cannot return to sign-in.
        gotoHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        gotoHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(gotoHome);
    }

    private void gotoLOGIN(){
        Intent gotoPaswordNumberAuth = new Intent(this.getApplicationContext(), MobileNumberVerifyFirstStep.class);
        // Same flag combination as `gotoHome`: the verification screen starts a fresh task with
        // nothing behind it.
        gotoPaswordNumberAuth.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        gotoPaswordNumberAuth.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(gotoPaswordNumberAuth);
    }
    /**
     * Only an HTTP 401 is acted on, through the shared authentication error handler. Errors
     * without a network response, such as timeouts, and all other status codes are dropped
     * silently.
     */
    private void showServerError(VolleyError volleyError){
        if(volleyError.networkResponse!=null){
            if(volleyError.networkResponse.statusCode == 401){
                ServerAuthenticationErrorHandle.getError401.get401Error(this.getApplicationContext());
            }
        }
    }
}
