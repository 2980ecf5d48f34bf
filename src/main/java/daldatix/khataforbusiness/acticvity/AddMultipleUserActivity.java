/*
 * Screen for adding a shop user: it checks the name, mobile number and password, then sends them
 * in a PUT request to ServiceApi.CREATE_SHOP_USER with the stored auth key in the headers. The
 * name and mobile fields can be filled from the phone book, and the contacts permission is
 * requested first when it is missing. A reply whose statusCode is "200" clears the form, sets
 * toRefreshList and shows a success dialog. That flag goes back to the caller in the result intent
 * when the screen closes through the dialog button, the back key or the up arrow. Errors with
 * status 401 or 404 get their own handling, and other errors show nothing.
 */
package daldatix.khataforbusiness.acticvity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.GifAnimationDrawable;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.PermissionUtils;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

import org.json.JSONObject;

public class AddMultipleUserActivity extends CustomAppActivity {

    /**
     * Request code for the contact picker; onActivityResult reads a picked contact only when the
     * result carries this code.
     */
    public static final int REQUEST_CODE_PICK_CONTACTS = 513;
    public TextInputEditText newUserNameEdt, mobileNumberTedt, passwordTEdt;
    public TextInputLayout userNameTip, passwordUserTip, mobileNumberTip;
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;
    /**
     * Becomes true after any successful add and never goes back to false, so leaving the screen
     * asks for a refresh even after the form has been cleared for another entry.
     */
    public boolean toRefreshList = false;
    public LinearLayout multiUserAddLinear;
    /**
     * True while the password is masked; showButtonListner flips it on each click and swaps which
     * eye icon is visible.
     */
    public boolean flag = true;
    public ImageView showPassword;
    public ImageView hidePassword;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_multiple_user_activity_new);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
            getSupportActionBar().setTitle(getResources().getString(R.string.addUser)); // set Title
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.green_toolbar)));
        }
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        ImageView contactPickImage = findViewById(R.id.contact_pick_user_img);
        userNameTip = findViewById(R.id.user_name_tip);
        // Turning errors on up front lets the messages set in addUserListener appear under each
        // field.
        userNameTip.setErrorEnabled(true);
        passwordUserTip = findViewById(R.id.password_user_tip);
        passwordUserTip.setErrorEnabled(true);
        mobileNumberTip = findViewById(R.id.mobile_number_tip);
        mobileNumberTip.setErrorEnabled(true);
        newUserNameEdt = findViewById(R.id.new_user_name_ti_edt);
        mobileNumberTedt = findViewById(R.id.mobile_Number_ti_edt);
        passwordTEdt = findViewById(R.id.password_user_ti_edt);
        showPassword = findViewById(R.id.show_password_img);
        hidePassword = findViewById(R.id.hide_password_img);
        multiUserAddLinear = findViewById(R.id.linear_multi_user_add);
        // Both eye icons share one listener, and only one is visible at a time, so a click on
        // either one toggles the mask.
        showPassword.setOnClickListener(showButtonListner);
        hidePassword.setOnClickListener(showButtonListner);
        Button addUserBtn = findViewById(R.id.submit_new_user);
        addUserBtn.setOnClickListener(addUserListener);
        contactPickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker at once when READ_CONTACTS is already granted; otherwise it
                // requests the permission, and onRequestPermissionsResult opens the picker after
                // the user grants it.
                if (PermissionUtils.isContactPermissionGranted(getApplicationContext())) {
                    launchContactPicker(AddMultipleUserActivity.this);
                } else {
                    requestContactAccess(AddMultipleUserActivity.this);
                }
            }
        });
        // Each of the three watchers clears only its own field's error on any edit, so a message
        // from a failed submit goes away as soon as the user starts fixing that field.
        newUserNameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                userNameTip.setError(null);
                multiUserAddLinear.invalidate();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //do nothing
            }
        });
        mobileNumberTedt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                mobileNumberTip.setError(null);
                multiUserAddLinear.invalidate();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //do nothing
            }
        });
        passwordTEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                passwordUserTip.setError(null);
                multiUserAddLinear.invalidate();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //do nothing
            }
        });
        BackgroundUtils.changeStatusBarColor(R.color.green_add_user, AddMultipleUserActivity.this);
    }

    public View.OnClickListener showButtonListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cursor position is saved first because changing the transformation method can
            // move it; it is restored at the end so the cursor stays where the user left it.
            int isSelectionVisible = passwordTEdt.getSelectionStart();
            if (flag) {
                showPassword.setVisibility(View.GONE);
                hidePassword.setVisibility(View.VISIBLE);
                flag = false;
                // HideReturnsTransformationMethod shows the characters as typed, while
                // PasswordTransformationMethod masks them.
                passwordTEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                showPassword.setVisibility(View.VISIBLE);
                hidePassword.setVisibility(View.GONE);
                flag = true;
                passwordTEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());

            }
            passwordTEdt.setSelection(isSelectionVisible);
        }
    };

    public View.OnClickListener addUserListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The checks run in order (name, mobile, password), and only the first field that
            // fails gets an error. Lengths are counted after trimming, so " a " counts as 1 and
            // fails the 2-character minimum.
            if (newUserNameEdt.getText().toString().trim().length() >= 2) {
                // Needs at least 10 characters after trimming, and every character counts. For
                // example, "+91 98765" has 9 characters and fails, while the content is not
                // checked for digits.
                if (mobileNumberTedt.getText().toString().trim().length() >= 10) {
                    if (passwordTEdt.getText().toString().trim().length() >= 6) {
                        // The keyboard is hidden before the progress dialog opens over the form.
                        dismissKeyboard(AddMultipleUserActivity.this);
                        submitNewUser(AddMultipleUserActivity.this);
                    } else {
                        passwordUserTip.setError(getResources().getString(R.string.enter_password_min_6_ch));
                    }
                } else {
                    mobileNumberTip.setError(getResources().getString(R.string.error_mobile));
                }
            } else {
                userNameTip.setError(getResources().getString(R.string.name_to_be_2_char_long));
            }
        }
    };

    /**
     * These static helpers only forward to the private instance methods, so the anonymous
     * listeners and other callers can reach them by passing the activity explicitly.
     */
    public static void launchContactPicker(AddMultipleUserActivity activity) {
        activity.pickContactMethod();
    }

    public static void requestContactAccess(AddMultipleUserActivity activity) {
        activity.requestContactPermission();
    }

    public static void dismissKeyboard(AddMultipleUserActivity activity) {
        activity.hideKeyboard();
    }

    public static void submitNewUser(AddMultipleUserActivity activity) {
        activity.addAnotherUser();
    }

    public static void handleServerError(AddMultipleUserActivity activity, VolleyError error) {
        activity.showServerError(error);
    }

    public static void closeWithRefresh(AddMultipleUserActivity activity, boolean toRefreshList) {
        activity.finishWithIntent(toRefreshList);
    }

    private void pickContactMethod() {
        // ACTION_PICK on the contacts URI lets the user choose one contact, and the chosen
        // contact's URI comes back in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_PICK_CONTACTS);
    }

    private void requestContactPermission() {
        String[] permissionRequestArray = new String[]{Manifest.permission.READ_CONTACTS};
        // Request code 19 has to match the check in onRequestPermissionsResult, or the picker will
        // not open after the permission is granted.
        ActivityCompat.requestPermissions(AddMultipleUserActivity.this, permissionRequestArray, 19);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // callback code for contact permission
        if (requestCode == 19) {
            // Only the first result is checked because exactly one permission was requested. A
            // denial, or an empty array from a cancelled request, leaves the screen unchanged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Any exception from starting the picker is swallowed, so the permission callback
                // cannot crash the screen.
                try {
                    pickContactMethod();
                } catch (Exception exception) {
                    // do nothing just dismiss
                }
            }
        }
    }

    private void addAnotherUser() {
        ProgressDialog progressDialog;
        // An indeterminate progress dialog that the success and error callbacks both dismiss; it
        // is assigned once, so the anonymous listeners can capture it.
        progressDialog = ProgressDialog.show(AddMultipleUserActivity.this, null,
                (new StringBuilder()).append("").append(
                        getResources().getString(R.string.adding_customer)).toString(), true);
        // Name, mobile and password are sent exactly as typed, without trimming; the country code
        // is fixed to "IN" and the email to a single space.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", newUserNameEdt.getText().toString());
            jsonObject.put("mobileNo", mobileNumberTedt.getText().toString());
            jsonObject.put("country_code", "IN");
            jsonObject.put("password", passwordTEdt.getText().toString());
            jsonObject.put("email", " ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Volley calls onResponse and onErrorResponse on the main thread, so both callbacks can
        // update views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT,
                ServiceApi.CREATE_SHOP_USER, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("jsonobjectsentresp_",""+ response);
                progressDialog.dismiss();
                // showApiError runs on every reply, before the status check and no matter what
                // that check finds.
                showApiError(response);
                try {
                    // statusCode is read as a string and compared with "200". If the key is
                    // missing, getString throws JSONException, which the catch below logs; the
                    // form is then kept and no dialog appears.
                    if ("200".equals(response.getString("statusCode"))) {
                        // The flag is set before the fields are cleared, so the success is
                        // remembered even though the input is gone.
                        toRefreshList = true;
                        newUserNameEdt.setText(null);
                        mobileNumberTedt.setText(null);
                        passwordTEdt.setText(null);
                        dialogForMultiUser();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The error goes to showServerError, which acts only on 401 and 404 responses.
                handleServerError(AddMultipleUserActivity.this, error);
            }
        }) {
            // Headers are built for each request from the auth key saved in shared preferences; if
            // no key is stored, null is passed to GetHeaderValue.
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    private void dialogForMultiUser() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AddMultipleUserActivity.this);
        LayoutInflater inflater = (LayoutInflater) AddMultipleUserActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.multi_user_dialog, null);
        dialogBuilder.setView(dialogView);
        ImageView gifImageView = dialogView.findViewById(R.id.gif_image);
        Button viewAllUsersBtn = dialogView.findViewById(R.id.view_user_list_btn);
        final AlertDialog alertDialog = dialogBuilder.create();
        viewAllUsersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's only button returns to the caller with toRefreshList, which is
                // always true here because the dialog is shown only after a successful add.
                closeWithRefresh(AddMultipleUserActivity.this, toRefreshList);
                alertDialog.dismiss();
            }
        });
        methodAnimation(gifImageView);
        alertDialog.show();
        // Cancelling the dialog closes only the dialog, leaving the cleared form open for another
        // entry.
        alertDialog.setCancelable(true);
    }

    private void methodAnimation(ImageView gifImageView) {
        try {
            Resources resources = getResources();
            // The GIF is decoded from a raw resource and set to repeat rather than play once. Any
            // failure is only logged, so the dialog then shows without the animation.
            GifAnimationDrawable animationDrawable = new GifAnimationDrawable(resources
                    .openRawResource(+R.raw.tick_gif2));
            animationDrawable.setOneShot(false);
            animationDrawable.start();
            gifImageView.setImageDrawable(animationDrawable);
            animationDrawable.setVisible(true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void finishWithIntent(boolean toRefreshList) {
        // When the screen was launched with fromNotification set to true, it goes home through
        // NavigationHelper and sets no result. Otherwise it returns RESULT_OK with refreshList and
        // finishes.
        boolean fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        if (fromNotification) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        } else {
            Intent valueIntent = new Intent();
            // This is false unless at least one add succeeded during this visit to the screen.
            valueIntent.putExtra("refreshList", toRefreshList);
            setResult(Activity.RESULT_OK, valueIntent);
            finish();
            overridePendingTransition(R.anim.out_left, R.anim.out_right);
        }
    }

    @Override
    public void onBackPressed() {
        // Back skips the default handling, so the screen always closes through finishWithIntent,
        // which sets the result first.
        finishWithIntent(toRefreshList);
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    // phone book contact fetching

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick gives a result other than OK and is ignored. Any failure while reading
        // the contact shows a retry toast instead of crashing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_CONTACTS && data != null) {
                try {
                    getContactsDetails(data);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().
                            getString(R.string.try_again_text), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void showServerError(VolleyError error) {
        // A 401 goes to the shared authentication handler and a 404 shows a generic toast. Any
        // other status, or an error with no network response such as a timeout, shows nothing.
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(getApplicationContext());
        } else if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
            Toast.makeText(getApplicationContext(), "Something went wrong, Please try again later",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void getContactsDetails(Intent data) {
        Uri uri = data.getData();
        if (uri != null) {
            // Queries the picked contact's row with all columns; both cursors are closed in
            // finally blocks even if reading throws.
            Cursor c = getContentResolver().query(uri, null, null, null, null);
            if (c != null) {
                try {
                if (c.moveToFirst()) {
                    String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String name = "";
                    String number = "";
                    // HAS_PHONE_NUMBER holds "1" or "0". A contact without a number leaves both
                    // fields untouched, including the name, because the name is filled only inside
                    // this branch.
                    if (c.getString(c.getColumnIndex(ContactsContract.Contacts.
                            HAS_PHONE_NUMBER)).equalsIgnoreCase("1")) {
                        // Only the first phone row is used, so for a contact with several numbers
                        // the field gets whichever one the provider returns first.
                        Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.
                                        Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.
                                Phone.CONTACT_ID + " = " + id, null, null);
                        if (phoneCursor != null) {
                            try {
                            // With no phone rows, moveToFirst returns false and the next getString
                            // throws; the exception reaches onActivityResult, which shows the
                            // retry toast.
                            phoneCursor.moveToFirst();
                            number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.
                                    CommonDataKinds.Phone.NUMBER));
                            name = c.getString(c.getColumnIndex(ContactsContract.Contacts.
                                    DISPLAY_NAME));
                            if (StringHelper.validateWithStringNull(name)) {
                                newUserNameEdt.setText("" + name);
                            }
                            if (StringHelper.isStringNotEmptyOrNotNull(number)) {
                                // Removes "+91" and every space; for example, "+91 98765 43210"
                                // becomes "9876543210", which passes the 10-character check. Other
                                // separators, such as dashes, are kept.
                                if (number.contains("+91")) {
                                    number = number.replace("+91", "");
                                }
                                if (number.contains(" ")) {
                                    number = number.replace(" ", "");
                                }
                                mobileNumberTedt.setText("" + number);
                            }
                            } finally {
                                phoneCursor.close();
                            }
                        }
                    }
                }
                } finally {
                    c.close();
                }
            }
        }
    }

    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getApplicationContext
                    ().getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus is null when no view has focus, and in that case the keyboard is
            // left as it is.
            if (getWindow().getCurrentFocus() != null && inputManager != null) {
                inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().
                        getWindowToken(), 0);
            }
        } catch (Exception exception) {
            //do nothing
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen by its class name each time it comes to the foreground.
        trackScreenView(AddMultipleUserActivity.class.getSimpleName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen the same way as back, and true is returned for every
        // item, so every menu selection counts as handled.
        if (item.getItemId() == android.R.id.home) {
            finishWithIntent(toRefreshList);
        }
        return true;
    }
}
