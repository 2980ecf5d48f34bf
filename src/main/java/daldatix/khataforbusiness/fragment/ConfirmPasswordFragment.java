/*
 * Shows a dialog that asks the user to re-enter their password and checks it with the server
 * before a protected action goes ahead. The heading comes from the "fromWhichPage" argument.
 * Submitting posts the password to the authentication endpoint with the stored auth key as a
 * header. A body status of "200" hands the transaction id back to the host activity through
 * PasswordInteraction and closes the dialog. onAttach must run first so the callback is set, and
 * onCreateDialog sets the preferences and Volley queue that the request code reads later.
 */
package daldatix.khataforbusiness.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputLayout;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

import org.json.JSONObject;

/**
 * A framework DialogFragment whose host activity must implement PasswordInteraction.
 */
public class ConfirmPasswordFragment extends DialogFragment {

    /**
     * Set in onAttach; after a successful check it receives the transaction id, or null on the
     * settings path.
     */
    public PasswordInteraction interaction;
    public VolleySingleton volleySingleton;
    /**
     * Read when each request is sent, so the auth key current at that moment goes into the header.
     */
    public SharedPreferences sharedPreferences;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time, and the rethrown
            // message names the activity.
            interaction = (PasswordInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PasswordInteraction");
        }

    }

    public ConfirmPasswordFragment() {

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog provides the container once setView is
        // called.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.confirm_password_fragment,null);
        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(getActivity()).setView(view);
        // Kept final so the cancel listener can dismiss the same dialog instance.
        final AlertDialog dialog = alertbuilder.create();
        LinearLayout mainDialogLayout = view.findViewById(R.id.main_linear_password_dialog);


        // Both fields are assigned only here, and checkUserPasswordProcess relies on them, so
        // requests can only start once the dialog has been built.
        sharedPreferences = view.getContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE,Context.MODE_PRIVATE);
        volleySingleton = VolleySingleton.getInstance(view.getContext());


        TextView heading_tv = view.findViewById(R.id.txt_heading_tv);
        // Without arguments the heading keeps the layout's text, and checkPassword does nothing on
        // submit.
        if (getArguments() != null) {
            int fromWhichPage = getArguments().getInt("fromWhichPage");
            // Each value picks one heading; for example 62 shows the delete-transaction text, and
            // any value other than 14, 62 or 90 leaves the layout default.
            if (fromWhichPage == 14)
                heading_tv.setText(getString(R.string.delete_customer_password_heading));
            if (fromWhichPage == 62)
                heading_tv.setText(getString(R.string.delete_transaction_password_heading));
            if (fromWhichPage == 90)
                heading_tv.setText(getString(R.string.change_settings_password_rqd));
        }

        final ProgressBar savePrgb = view.findViewById(R.id.progress_submit_password);
        final TextInputLayout dialog_password_text_input_layout =
                view.findViewById(R.id.dialog_password_text_input_layout);
        EditText passwordCnfEt = view.findViewById(R.id.password_confirm_edit_text);
        passwordCnfEt.requestFocus();

        passwordCnfEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears any earlier error, including a server message, as soon as the user edits
                // the field.
                dialog_password_text_input_layout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ImageView show_pass_img = view.findViewById(R.id.show_pass_img);
        ImageView hide_pass_img = view.findViewById(R.id.hide_pass_img);


        TextView submit_tv = view.findViewById(R.id.submit_password_tv);
        TextView cancel_tv = view.findViewById(R.id.cancel_password_tv);

        // The password is read at click time, so it matches what is in the field when submit is
        // pressed.
        submit_tv.setOnClickListener(view1 -> {
            String password = passwordCnfEt.getText().toString();
            checkPassword(password,dialog_password_text_input_layout,savePrgb,submit_tv);
        });

        cancel_tv.setOnClickListener(view2 -> {
            dialog.dismiss();
        });

        // Both icons call the same toggle, and the direction depends on which icon is currently
        // visible.
        show_pass_img.setOnClickListener(view3 -> changeEditTextContent(passwordCnfEt,show_pass_img,hide_pass_img));
        hide_pass_img.setOnClickListener(view3 -> changeEditTextContent(passwordCnfEt,show_pass_img,hide_pass_img));


        return dialog;
    }

    private void changeEditTextContent(EditText password_confirm_edit_text,ImageView show_pass_img,ImageView hide_pass_img){
        int startPosition = password_confirm_edit_text.getSelectionStart();
        // isShown is false while the hide icon is gone, which means the text is masked, so this
        // branch reveals it.
        if (!hide_pass_img.isShown()) {
            password_confirm_edit_text.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Puts the caret back at the position captured before the transformation changed.
            password_confirm_edit_text.setSelection(startPosition);
            show_pass_img.setVisibility(View.GONE);
            hide_pass_img.setVisibility(View.VISIBLE);
        } else {
            password_confirm_edit_text.setTransformationMethod(PasswordTransformationMethod.getInstance());
            password_confirm_edit_text.setSelection(startPosition);
            hide_pass_img.setVisibility(View.GONE);
            show_pass_img.setVisibility(View.VISIBLE);
        }
    }


   private void checkPassword(String password,TextInputLayout dialog_password_text_input_layout,ProgressBar savePrgb,TextView submit_tv){
        // Only the length is logged, never the text itself.
        Log.d("deleteTransaction_pass","length: "+password.length());
       // Every path below needs arguments, so without them submit has no effect.
       if (getArguments() != null) {
           String transactionId = getArguments().getString("transactionId");
           // Transaction path: the id is passed through so it can be returned to the host on
           // success.
           if (StringHelper.validateWithStringNull(transactionId)) {
               // An empty password never reaches the server and only sets the "required" error.
               if (!password.isEmpty()) {
                   checkUserPasswordProcess(password, transactionId,dialog_password_text_input_layout,savePrgb,submit_tv);
               } else {
                   dialog_password_text_input_layout.setError(getResources().getString(R.string.password_required));
               }
           }
       // Settings path: the check runs with a null transaction id, so the host's onInteraction
       // receives null.
       if (getArguments().getInt("fromWhichPage") == 90) {
           if (!password.isEmpty()) {
               checkUserPasswordProcess(password, null,dialog_password_text_input_layout,savePrgb,submit_tv);
           } else {
               dialog_password_text_input_layout.setError(getResources().getString(R.string.password_required));
           }
       }
       }

   }

   private void checkUserPasswordProcess(String pass,String transactionId,TextInputLayout dialog_password_text_input_layout,ProgressBar
           savePrgb,TextView submit_tv){

        // Hides and disables submit while the request is in flight, so a second tap cannot queue
        // another check.
        savePrgb.setVisibility(View.VISIBLE);
        submit_tv.setVisibility(View.GONE);
        submit_tv.setEnabled(false);

        JSONObject jsonObject = new JSONObject();
        try {
            // The request body is {"password": pass}.
            jsonObject.put("password", pass);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                ServiceApi.AUTHENTICATE_USER_PASSWORD, jsonObject,
                response -> {
                    // The button is restored before parsing, so the dialog stays usable whatever
                    // the response holds.
                    savePrgb.setVisibility(View.GONE);
                    submit_tv.setVisibility(View.VISIBLE);
                    submit_tv.setEnabled(true);
                    Log.d("checkUserPassword",""+response);
                    if(response != null){
                        try{
                            String statusCode = response.getString("statusCode");
                            // Success is decided by the "statusCode" string in the JSON body, not
                            // by the HTTP status.
                            if("200".equalsIgnoreCase(statusCode)){
                                // The host is called before dismiss, while the fragment is still
                                // attached.
                                interaction.onInteraction(transactionId);
                                dismiss();
                            }else{
                               // A non-200 reply shows the server's own "message" text under the
                               // field.
                               String message = response.getString("message");
                               dialog_password_text_input_layout.setError(message);
                            }
                        }catch (Exception e){

                        }
                    }
                }, error -> {
            submit_tv.setEnabled(true);
            savePrgb.setVisibility(View.GONE);
            submit_tv.setVisibility(View.VISIBLE);
            showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The header is built from the saved auth key, which is null if none has been
                // stored.
                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        // Volley delivers both callbacks on the main thread, so they can update the views
        // directly.
        volleySingleton.addToRequestQueue(jsonObjectRequest);

   }

    /**
     * Only an HTTP 401 is acted on, and it is passed to ServerAuthenticationErrorHandle with the
     * activity. Other failures only restore the submit button, which the caller has already done.
     */
    private void showServerError(VolleyError error) {
        if (error != null) {
            if (error.networkResponse != null) {
                if (error.networkResponse.statusCode == 401) {
                    ServerAuthenticationErrorHandle.getError401.get401Error(getActivity());
                    return;
                }
            }
        }
    }

    /**
     * Implemented by the host activity; the argument is the "transactionId" argument, or null on
     * the settings path.
     */
    public interface PasswordInteraction{
        void onInteraction(String transactionId);
    }
}
