/*
 * Builds the profile screen. It inflates a layout, wires each row to start another activity, and
 * reports to the host through the ProfileInteraction callback that onAttach takes from the
 * context. The SMS language row opens a dialog that loads the language list and then the user's
 * current language from the server, checks the matching row, and posts the chosen code back.
 * onResume can show a one-time showcase for that option, refreshes the password label, and sends
 * the back key either to closing the showcase or to the host. Shared preferences supply the auth
 * key for every request header, and the membership methods turn the remaining validity into a
 * stored day count for expiry alerts.
 */
package daldatix.khataforbusiness.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.florent37.tutoshowcase.TutoShowcase;

import app.errors.QuietErrorListener;
import app.dialogs.NoOpDialogClickListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.acticvity.AutoReminderActivity;
import daldatix.khataforbusiness.acticvity.ChangeLanguageActivity;
import daldatix.khataforbusiness.acticvity.CurrentPlanDetailsActivity;
import daldatix.khataforbusiness.acticvity.MemberShipList;
import daldatix.khataforbusiness.acticvity.OTPVerifyActivity;
import daldatix.khataforbusiness.acticvity.PaymentHistoryActivity;
import daldatix.khataforbusiness.acticvity.PrivacyActivity;
import daldatix.khataforbusiness.acticvity.PurchaseSMSActivity;
import daldatix.khataforbusiness.acticvity.RecurringListActivity;
import daldatix.khataforbusiness.acticvity.SettingsActivity;
import daldatix.khataforbusiness.adapter.SmsLanguageAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.PermissionUtils;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.response.SmsResponse;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHTTP200ERROR;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;
import daldatix.khataforbusiness.youtube.YoutubeDialogActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The host activity must implement ProfileInteraction. The public view fields are filled only in
 * layoutSettings, so they stay null until onCreateView has run.
 */
public class ProfileFragment extends Fragment {
    public ImageView profileVideoOptionImg;
    public LinearLayout smsLinear, securityLinear, privacyLinear, recurringLinear, membershipLinear, autoReminderLinear, changePasswordLinear, changeLanLinear, payHistoryLinear;
    public Button buySmsBtn;
    public TextView passwordChangeTv;
    public ProfileInteraction profileInteraction;
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;

    public RelativeLayout currentPlanRelative;
    /**
     * Remaining membership validity, read from shopMembership.validityLeft and treated as
     * milliseconds by getAllTxn. It keeps its last value across calls, and it stays 0 until a
     * response sets it.
     */
    public long difference;
    /**
     * Non-null only while the showcase is on screen. Both the back key and the showcase click
     * dismiss it and set it back to null, which is how the back handler decides between closing
     * the showcase and notifying the host.
     */
    public TutoShowcase tutoShowcase;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast is done at attach time, so a host that does not implement
            // ProfileInteraction fails at once rather than on the first click. The
            // ClassCastException is rethrown with the context's description in its message.
            profileInteraction = (ProfileInteraction) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCompleteListener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both fields are set before inflation because the listeners and every later request read
        // them.
        volleySingleton = VolleySingleton.getInstance(getActivity());
        sharedPreferences = inflater.getContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        View rootView = inflater.inflate(R.layout.profile_lyt, container, false);
        // layoutSettings must come first, since listeners() calls methods on the view fields it
        // assigns.
        layoutSettings(rootView);
        listeners();
        return rootView;
    }

    /**
     * initialisation
     *
     * @param rootView view
     */
    private void layoutSettings(View rootView) {
        // Each id must exist in profile_lyt. findViewById returns null for a missing id, and
        // listeners() would then throw when it sets a click listener on that field.
        passwordChangeTv = rootView.findViewById(R.id.password_change_tv);
        smsLinear = rootView.findViewById(R.id.sms_linear);
        privacyLinear = rootView.findViewById(R.id.privacy_linear);
        securityLinear = rootView.findViewById(R.id.security_linear);
        recurringLinear = rootView.findViewById(R.id.recurring_linear);
        profileVideoOptionImg = rootView.findViewById(R.id.profile_video_option_img);
        currentPlanRelative = rootView.findViewById(R.id.current_plan_relative);
        buySmsBtn = rootView.findViewById(R.id.buy_sms_btn_profile);
        membershipLinear = rootView.findViewById(R.id.membership_linear);
        payHistoryLinear = rootView.findViewById(R.id.pay_history_linear);
        autoReminderLinear = rootView.findViewById(R.id.auto_reminder_linear);
        changePasswordLinear = rootView.findViewById(R.id.change_pass_linear);
        changeLanLinear = rootView.findViewById(R.id.change_language_linear);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * on click listener for the more button
     */
    public final View.OnClickListener onClickListenerMoreButtonActivity = view -> profileInteraction.actionToPerform(90);

    /**
     * on click listener for the change language
     */
    public final View.OnClickListener changeLanguageListener = view -> changeLanguage();

    /**
     * Opens the language screen with the boolean extra freshPage set to false.
     */
    private void changeLanguage() {
        Intent changePasswordIntent = new Intent(getActivity(), ChangeLanguageActivity.class);
        changePasswordIntent.putExtra("freshPage", false);
        startActivity(changePasswordIntent);
    }

    public final View.OnClickListener changepassListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The number stored under mobileNumber is used only when
            // StringHelper.validateWithStringNull accepts it. Otherwise a short toast is shown and
            // nothing is launched.
            String mobileNumber = sharedPreferences.getString("mobileNumber", null);
            if (StringHelper.validateWithStringNull(mobileNumber)) {
                changePassword(mobileNumber);
            } else {
                Toast.makeText(getContext(), "" + "Unable to fetch mobile number", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void changePassword(String mobileNumber) {
        // Password change goes through the OTP screen. The origin extra is set to FROM_INSIDE and
        // the stored mobile number is passed along.
        Intent changePasswordIntent = new Intent(getActivity(), OTPVerifyActivity.class);
        changePasswordIntent.putExtra(KhataConstants.OTP_VERFICATION_FROM, KhataConstants.FROM_INSIDE);
        changePasswordIntent.putExtra("mobileNumber", mobileNumber);
        changePasswordIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(changePasswordIntent);
    }

    public final View.OnClickListener autoReminderListener = view -> {
        Intent autoReminderIntent = new Intent(getActivity(), AutoReminderActivity.class);
        autoReminderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(autoReminderIntent);
    };

    public final View.OnClickListener paymentHistoryListener = view -> {
        // setFlags followed by addFlags leaves both CLEAR_TOP and CLEAR_TASK set, the same result
        // as OR-ing them in one setFlags call.
        Intent autoReminderIntent = new Intent(getActivity(), PaymentHistoryActivity.class);
        autoReminderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        autoReminderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(autoReminderIntent);
    };

    public final View.OnClickListener memberShipListListener = view -> {
        Intent intent = new Intent(getActivity(), MemberShipList.class);
        intent.putExtra("fromSignUp", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // getActivity returns null once the fragment is detached, so the slide transition is
        // applied only while it is still attached.
        if (getActivity() != null)
            getActivity().overridePendingTransition(R.anim.in_left, R.anim.in_right);
    };

    public final View.OnClickListener planListener = view -> {
        Intent intent = new Intent(getActivity(), CurrentPlanDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    };

    /**
     * listeners for click
     */
    private void listeners() {
        // Tapping the SMS row builds a new language dialog each time, with its own list and
        // adapter.
        smsLinear.setOnClickListener(v -> {
            smsLanguageDialog();
        });
        privacyLinear.setOnClickListener(v -> {
            Intent privacyIntent = new Intent(getActivity(), PrivacyActivity.class);
            startActivity(privacyIntent);
        });

        // The security row does not open an activity itself; it hands the code 90 to the host
        // through actionToPerform.
        securityLinear.setOnClickListener(onClickListenerMoreButtonActivity);
        buySmsBtn.setOnClickListener(v -> {
            // The bounce animation starts and the purchase screen is launched right away, without
            // waiting for the animation to end.
            Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_animation);
            buySmsBtn.startAnimation(myAnim);
            Intent buySmsIntent = new Intent(getActivity(), PurchaseSMSActivity.class);
            buySmsIntent.putExtra(KhataConstants.FEATURE_TYPE, 1);
            // The price is passed on as the stored string. When no smsPrice is stored, it falls
            // back to String.valueOf(0.15), which is "0.15".
            buySmsIntent.putExtra("smsPrice", sharedPreferences.getString("smsPrice", String.valueOf(0.15)));
            startActivity(buySmsIntent);
        });
        recurringLinear.setOnClickListener(v -> {
            Intent recurringIntent = new Intent(getActivity(), RecurringListActivity.class);
            startActivity(recurringIntent);
        });

        currentPlanRelative.setOnClickListener(planListener);
        membershipLinear.setOnClickListener(memberShipListListener);
        payHistoryLinear.setOnClickListener(paymentHistoryListener);
        autoReminderLinear.setOnClickListener(autoReminderListener);
        changePasswordLinear.setOnClickListener(changepassListner);
        changeLanLinear.setOnClickListener(changeLanguageListener);

        profileVideoOptionImg.setOnClickListener(view -> {
            Intent youtubeDialogIntent = new Intent(getActivity(), YoutubeDialogActivity.class);
            // A single fixed video id is passed, and the videoIdList extra is explicitly null.
            youtubeDialogIntent.putExtra("videoId", "gwDzQkPz8DM");
            youtubeDialogIntent.putStringArrayListExtra("videoIdList", null);
            startActivity(youtubeDialogIntent);
        });

        // Owners always see the auto reminder row. A non-owner loses it only when
        // isGroupFeatureEnabledDefaultFalse returns true, and sees it in every other case.
        // showSkinForSmsLanguages uses the same three-way split to pick its layout.
        if (PermissionUtils.isOwner()) {
            autoReminderLinear.setVisibility(View.VISIBLE);
        } else if (PermissionUtils.isGroupFeatureEnabledDefaultFalse()) {
            autoReminderLinear.setVisibility(View.GONE);
        } else {
            autoReminderLinear.setVisibility(View.VISIBLE);
        }

    }

    private void smsLanguageDialog() {
        // This one list is shared by the adapter, the item click handler, the Set button and both
        // loaders. Entries appended by the loader therefore appear once notifyDataSetChanged is
        // called.
        final List<SmsResponse> smsListRespons = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_layout_sms_language, null);
        final LinearLayout linear_sms_dialog = view.findViewById(R.id.linear_sms_dialog);
        final ProgressBar progress_sms = view.findViewById(R.id.progress_sms);
        ListView apkListSMS = view.findViewById(R.id.sms_list_view);
        final SmsLanguageAdapter smsLanguageAdapter = new SmsLanguageAdapter(getActivity(), smsListRespons);
        apkListSMS.setAdapter(smsLanguageAdapter);
        // A tap checks only the language code of the tapped row and unchecks the rest, which gives
        // single selection like a radio group.
        apkListSMS.setOnItemClickListener((parent, view1, position, id) -> {
            SmsResponse smsResponse = smsListRespons.get(position);
            Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_animation);
            view1.startAnimation(myAnim);
            if (smsResponse != null) {
                setCheckTrueOnSelectedLanguageForSms(smsListRespons, smsResponse.getLanguageCode(), smsLanguageAdapter);
            }
        });


        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setView(view);
        final AlertDialog dialog = builder1.create();
        // Set starts from "EN" and keeps the code of the last checked row. For example, with rows
        // EN and HI and HI checked, "HI" is sent; with nothing checked, "EN" is sent.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.set), (dialog1, which) -> {
            String selectedCodeForSmsLang = "EN";
            for (SmsResponse sms : smsListRespons) {
                if (sms.isChecked()) {
                    selectedCodeForSmsLang = sms.getLanguageCode();
                }
            }
            Log.d("selectedCodeForSmsLang", "" + selectedCodeForSmsLang);
            if (StringHelper.validateWithStringNull(selectedCodeForSmsLang)) {
                setSmsLanguage(selectedCodeForSmsLang);
            }
        });
        // The shared no-op listener is enough here, because AlertDialog dismisses itself after a
        // button click.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel1), NoOpDialogClickListener.instance);

        builder1.setCancelable(true);

        // AlertDialog creates its buttons only when shown, so show() must come before the
        // getButton calls below and before the loader disables Set.
        dialog.show();
        //user theme colour
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.logocolor));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.logocolor));

        // Loading starts last, once the dialog is visible and its positive button exists.
        getAllSmsLanguagesFromFirebase(smsLanguageAdapter, smsListRespons, progress_sms, linear_sms_dialog, dialog);
    }


    /**
     * Step one of the dialog's loading. It hides the list, shows the spinner and disables Set
     * until the current selection is known. On a network error it only logs, so the spinner keeps
     * running and Set stays disabled until the user cancels.
     */
    private void getAllSmsLanguagesFromFirebase(SmsLanguageAdapter smsLanguageAdapter, List<SmsResponse> smsListResponse, ProgressBar progress_sms, LinearLayout linear_sms_dialog, AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        linear_sms_dialog.setVisibility(View.GONE);
        progress_sms.setVisibility(View.VISIBLE);
        smsLanguageAdapter.notifyDataSetChanged();

        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(ServiceApi.SMS_LANGUAGES_LIST, response -> {
            Log.d("jsonSmsLang", " response " + response);
            if (response != null) {
                JSONObject jsonObject;

                try {
                    // Each element needs sms_lang, sms_lang_name and description. A missing key
                    // throws inside the loop, which stops parsing and keeps the rows added so far.
                    for (int i = 0; i < response.length(); i++) {
                        jsonObject = response.getJSONObject(i);
                        Log.d("jsonSmsLang", " loop " + jsonObject);
                        SmsResponse smsResponse = new SmsResponse();
                        smsResponse.setLanguageCode(jsonObject.getString("sms_lang"));
                        smsResponse.setLanguageName(jsonObject.getString("sms_lang_name"));
                        smsResponse.setMessage(jsonObject.getString("description"));
                        smsListResponse.add(smsResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The selected-language request is chained here so the list is filled before it is
                // marked. If it ran earlier, setCheckTrueOnSelectedLanguageForSms would loop over
                // an empty list.
                getSelectedSmsLanguage(smsLanguageAdapter, smsListResponse, progress_sms, linear_sms_dialog, dialog);
            }
        }, error -> {
            Log.d("jsonDbResp", " error " + error);
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // Only the stored auth key goes into the headers; the other three arguments are
                // null. The three other requests in this class build their headers the same way.
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }

        };
        volleySingleton.addToRequestQueue(jsonArrayReq);

    }

    /**
     * Step two of the dialog's loading. It fetches the language already set on the server and
     * marks it in the list. Set is re-enabled only on a "200" statusCode.
     */
    private void getSelectedSmsLanguage(SmsLanguageAdapter smsLanguageAdapter, List<SmsResponse> smsListResponse, ProgressBar progress_sms, LinearLayout linear_sms_dialog, AlertDialog dialog) {
        Button btnPosition = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPosition.setEnabled(false);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, ServiceApi.GET_SMS, null, response -> {
            // getActivity is null once the fragment is detached, so the shared status handler runs
            // only while it is attached. The parsing below runs either way.
            if (isAdded()) {
                GetHTTP200ERROR.JSONOBJECT.getJSONOBJECT(getActivity(), response);
            }
            try {
                // For any other statusCode, or if data.language_code is missing, the list stays
                // hidden, the spinner keeps running and Set stays disabled.
                if ("200".equalsIgnoreCase(response.getString("statusCode"))) {
                    btnPosition.setEnabled(true);
                    linear_sms_dialog.setVisibility(View.VISIBLE);
                    progress_sms.setVisibility(View.GONE);
                    JSONObject dataObj = response.getJSONObject("data");
                    String langCode = dataObj.getString("language_code");
                    setCheckTrueOnSelectedLanguageForSms(smsListResponse, langCode, smsLanguageAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            // After a failed request the list is shown again and the spinner hidden, but Set stays
            // disabled, so the user can only cancel.
            linear_sms_dialog.setVisibility(View.VISIBLE);
            progress_sms.setVisibility(View.GONE);
            showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };

        volleySingleton.addToRequestQueue(request);
    }


    /**
     * Marks every row whose code equals langCode, ignoring case, and unmarks all others. For
     * example, "hi" checks "HI". If nothing matches, every row is unchecked and Set falls back to
     * "EN". Every entry must have a non-null code, since equalsIgnoreCase is called on it.
     */
    private void setCheckTrueOnSelectedLanguageForSms(List<SmsResponse> smsListResponse, String langCode, SmsLanguageAdapter smsLanguageAdapter) {
        for (SmsResponse sms : smsListResponse) {
            sms.setChecked(sms.getLanguageCode().equalsIgnoreCase(langCode));
        }
        smsLanguageAdapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Returns before any view work when the view does not exist yet or has been destroyed.
        if (getView() == null) {
            return;
        }

        // The showcase is offered only while the fragment is the visible page and the showcase
        // flag is still false. showSkinForSmsLanguages sets that flag, so it appears at most once
        // while the preference is kept.
        if (getUserVisibleHint()) {
            if (!sharedPreferences.getBoolean("showSkinForMessageLanguage", false)) {
                showSkinForSmsLanguages();
            }
        }

        setTextToPasswordText();

        /**
         * For handling back button
         */
        getView().setFocusableInTouchMode(true);
        // The root view must be focusable in touch mode and hold focus to receive key events. The
        // listener is replaced on each resume.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up is handled, so one back press acts once. Key-down and every other
                // key return false, so normal handling continues.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // The first back press closes an open showcase. When none is open, the
                        // host receives onProfileInteraction(true).
                        if (tutoShowcase != null) {
                            tutoShowcase.dismiss();
                            tutoShowcase = null;
                        } else {
                            profileInteraction.onProfileInteraction(true);
                        }
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
    }

    private void setTextToPasswordText() {
        // The label reads "set password" until has_user_password is stored as true.
        if (sharedPreferences.getBoolean("has_user_password", false)) {
            passwordChangeTv.setText(getResources().getString(R.string.change_pwd));
        } else {
            passwordChangeTv.setText(getResources().getString(R.string.set_password));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isResumed())
                onResume();
        }
    }

    /**
     * Callback the host provides. The back key calls onProfileInteraction(true), and the security
     * row calls actionToPerform(90).
     */
    public interface ProfileInteraction {
        /**
         * interaction that performed in activity
         */
        void onProfileInteraction(boolean actionFromBackPressed);

        void actionToPerform(int actionName);
    }

    private void showSkinForSmsLanguages() {
        if (getActivity() != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The flag is saved before the showcase is shown, so it counts as seen even if the
            // user leaves without dismissing it.
            editor.putBoolean("showSkinForMessageLanguage", true);
            editor.apply();
            tutoShowcase = TutoShowcase.from(getActivity());
            tutoShowcase.setListener(new TutoShowcase.Listener() {
                @Override
                public void onDismissed() {
                }
            });

            if (PermissionUtils.isOwner()) {
                tutoShowcase.setContentView(R.layout.profile_sms_skin_layout);
            } else if (PermissionUtils.isGroupFeatureEnabledDefaultFalse()) {
                tutoShowcase.setContentView(R.layout.profile_sms_skin_layout_for_groups_hidden);
            } else {
                tutoShowcase.setContentView(R.layout.profile_sms_skin_layout);
            }

            tutoShowcase.setFitsSystemWindows(true);
            // The null check is needed because the back key may already have dismissed the
            // showcase and cleared the field. The SMS dialog opens either way.
            tutoShowcase.onClickContentView(R.id.sms_language_linear_showcase, v -> {
                if (tutoShowcase != null) {
                    tutoShowcase.dismiss();
                    tutoShowcase = null;
                }
                smsLanguageDialog();
            });
            tutoShowcase.show();
        }
    }

    private void gotoSettingActivity(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void showServerError(VolleyError error) {
        // Only a 401 is handled, by the shared authentication handler. networkResponse is null
        // when no HTTP response arrived, such as on a timeout, and then nothing happens.
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(getActivity());
        }
        return;
    }

    /**
     * Sends a PUT to the trial-membership URL with the membership id as the mId query parameter.
     * The response goes only to the shared status handler, and errors are dropped by
     * QuietErrorListener. getAllTxn calls it when the membership type is 1 and has expired.
     */
    private void activeTrialMemberShipRequest(int membershipId) {

        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.ASSIGN_TRIAL_MEMBERSHIP);
        customUrlBuilder.addParameter("mId", String.valueOf(membershipId));
        String url = customUrlBuilder.getUrlWithParams();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url, null, response -> {
            GetHTTP200ERROR.JSONOBJECT.getJSONOBJECT(getActivity(), response);
        }, QuietErrorListener.instance) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }

        };

        volleySingleton.addToRequestQueue(request);
    }

    private void getMemberShipList() {
        // Fetches the shop's membership and passes its data object to getAllTxn. A missing data
        // key throws, is caught and is logged, and nothing else happens.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, ServiceApi.GET_SHOPMEMBERSHIP, null, response -> {
            GetHTTP200ERROR.JSONOBJECT.getJSONOBJECT(getActivity(), response);
            Log.d("reponseTxnssssss", "" + response);
            try {
                JSONObject dataObj = response.getJSONObject("data");
                getAllTxn(dataObj);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }, error -> {
            showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };

        volleySingleton.addToRequestQueue(request);
    }

    private void getAllTxn(JSONObject dataObj) {
        try {
            // type and membershipId are required; if either is missing, the exception is caught
            // below and no further step runs.
            int type = dataObj.getInt("type");
            int membershipId = dataObj.getInt("membershipId");
            if (!dataObj.isNull("shopMembership")) {
                JSONObject shopMemObj = dataObj.getJSONObject("shopMembership");
                // validityLeft replaces the field only when present and non-null. Otherwise the
                // previous value of difference is used below.
                if (!shopMemObj.isNull("validityLeft")) {
                    difference = shopMemObj.getLong("validityLeft");
                }
                boolean expired = shopMemObj.getBoolean("expired");
                if (type == 1 && expired) {
                    activeTrialMemberShipRequest(membershipId);
                }
            }
            // Applies to types other than 1, with zero validity allowed. toDays truncates, so
            // 509760000 ms (5.9 days) becomes 5.
            if (type != 1 && difference > -1) {
                long difference = this.difference;
                long diffDays = TimeUnit.MILLISECONDS.toDays(difference);
                // Alerts fire at 10, 5, 2 and 1 days, once for each new count. For example, with 5
                // stored, a later count of 5 is skipped and a count of 2 is stored and handled. A
                // stored value of 0 or less always passes.
                if (diffDays == 10 || diffDays == 5 || diffDays == 2 || diffDays == 1) {
                    // only when the stored day count is unset or differs from the current one
                    if (sharedPreferences.getLong("differenceInDays", 0) <= 0 || diffDays != sharedPreferences.getLong("differenceInDays", 0)) {
                        checkDateForDialogExpiry(diffDays);
                    }
                } else if (diffDays == 0) {
                    // At zero days, the stored-count check is skipped, so the step runs on every
                    // call.
                    checkDateForDialogExpiry(diffDays);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkDateForDialogExpiry(long diffDays) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The count is stored before any UI work, which lets the comparison in getAllTxn suppress
        // a repeat alert for the same count.
        editor.putLong("differenceInDays", diffDays);
        editor.apply();
        // The UI step runs only while an activity is attached and not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            setVisibilityToLinearExpiryLayout(diffDays);
        }

    }

    private void dialogServiceExpiry(long diffDays) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();

        View convertView = inflater.inflate(R.layout.dialog_sms_permission, null);

        alertDialog.setTitle(getString(R.string.membership_exp_alert));

        // The message depends on the stored day count, not on the argument. A stored 0 gives the
        // "fini" text; any other value builds the "exprett" text around diffDays.
        long diffDaysSaved = sharedPreferences.getLong("differenceInDays",0);

        alertDialog.setMessage(diffDaysSaved==0 ? getResources().getString(R.string.fini) : getString(R.string.exprett) +" "+ diffDays + " "+getString(R.string.days) + getString(R.string.please_renew_to_extend));

        alertDialog.setView(convertView);

        // Renew opens the membership list in a new task with the same slide transition as the
        // membership row. The transition is applied only while an activity is attached.
        alertDialog.setPositiveButton(getResources().getString(R.string.renew), (dialog, which) -> {
            Intent intent = new Intent(getActivity(), MemberShipList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            if (getActivity() != null)
                getActivity().overridePendingTransition(R.anim.in_left, R.anim.in_right);
            dialog.dismiss();
        });
        alertDialog.setNegativeButton(getString(R.string.later), (dialog, which) -> dialog.dismiss());

        AlertDialog alert = alertDialog.create();
        alert.show();
        // Dialog.setCancelable after show() still takes effect on the dialog that is already
        // showing.
        alert.setCancelable(true);
    }

    private void setVisibilityToLinearExpiryLayout(long diffDays) {
    }

    private void setSmsLanguage(String selectedCodeForSmsLang) {
        // The progress dialog is dismissed in both the success and error callbacks, so it never
        // outlives the request.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.process));
        progressDialog.show();
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.SET_SMS);
        // The chosen code is sent as the language_code query parameter of the POST; the body is
        // null.
        customUrlBuilder.addParameter("language_code", selectedCodeForSmsLang);
        String url = customUrlBuilder.getUrlWithParams();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("setSmsLanguageDef", "" + response);
                progressDialog.dismiss();
                // The analytics event is logged for any response, whatever its content.
                FirebaseEvent.setFirebaseEvent("ViewType", "dialog", "SET_LANGUAGE_FOR_SMS", getContext());
                try {
                    if (isAdded()) {
                        GetHTTP200ERROR.JSONOBJECT.getJSONOBJECT(getActivity(), response);
                    }
                    // The server's message is shown as a toast. A missing message key throws, and
                    // the empty catch swallows it, so no toast appears.
                    String errorMessage = response.getString("message");
                    Toast.makeText(getContext(), "" + errorMessage, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // On failure only the progress dialog is closed and the 401 check runs. The dialog
                // has already closed, and no message is shown for other errors.
                showServerError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(request);
    }

}
