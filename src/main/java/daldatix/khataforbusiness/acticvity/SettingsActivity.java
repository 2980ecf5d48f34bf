/*
 * A settings screen that toggles security and self-reminder preferences stored in the app's
 * private shared preferences. onCreate looks up the "SelfReminder" notification channel on API 26
 * and later, finds the views, attaches click handlers, loads saved values into the switches, and
 * opens the set-password bottom sheet when no user password is recorded. The auto-logout,
 * customer-delete-password and delete-transaction toggles change only when "has_user_password" is
 * true; otherwise each tap opens that sheet. The self-reminder toggle needs no password, and on
 * API 26+ it creates or deletes the notification channel. When the sheet reports a non-cancelled
 * result, setPasswordPositive closes this screen.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.volley.VolleyError;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.fragment.SetPasswordBottomSheet;

public class SettingsActivity extends CustomAppActivity implements SetPasswordBottomSheet.SetPasswordInteraction {
    public Switch selfReminderSwitch, recordAudioSwitch, deleteTransactionSwitch, autoLogoutSwitch,
            customerDeletePswrdSwitch;
    public LinearLayout selfReminderLinear, recordAudioLinear, deleteCustomerSwitchLinear,
            deleteTransSwitchLinear, logoutAutoSwitchLinear;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public NotificationChannel selfReminderChannel;
    public NotificationManager notificationManager;

    /**
     * Importance is raised to high on the local channel object before the channel is registered
     * with the system.
     */
    private void createChannel(NotificationChannel channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

        }
    }

    /**
     * The channel is deleted rather than lowered, because an app can never raise a channel's
     * importance again. createChannel later restores it with the settings it had.
     */
    private void deleteChannel(NotificationChannel channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel.setImportance(NotificationManager.IMPORTANCE_NONE);
            if (notificationManager != null) {
                notificationManager.deleteNotificationChannel(channel.getId());
            }

        }
    }

    /**
     * These four switches read as on when their key was never saved; the record-audio switch is
     * loaded in listeners with a default of off. setChecked does not fire the click listeners, so
     * loading writes nothing back.
     */
    private void getDefaultSettings() {
        deleteTransactionSwitch.setChecked(sharedPreferences.getBoolean("deleteTransactionStatus", true));
        if (sharedPreferences.getBoolean(KhataConstants.AUTO_LOGOUT_NEW, true)) {
            autoLogoutSwitch.setChecked(true);
        } else {
            autoLogoutSwitch.setChecked(false);
        }
        customerDeletePswrdSwitch.setChecked(sharedPreferences.getBoolean("transPass", true));
        selfReminderSwitch.setChecked(sharedPreferences.getBoolean("showSelfReminder",true));
    }

    /**
     * Opened from a notification, it goes to the home screen; otherwise it just finishes. Either
     * way the exit animation is applied.
     */
    private void goBack() {
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        } else {
            finish();
        }
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    /**
     * Must run before listeners and getDefaultSettings, which dereference every field assigned
     * here.
     */
    private void layoutSettings() {
        selfReminderSwitch = findViewById(R.id.self_reminder_switch);
        recordAudioSwitch = findViewById(R.id.record_audio_switch);
        selfReminderLinear = findViewById(R.id.self_reminder_linear);
        recordAudioLinear = findViewById(R.id.record_audio_linear);
        deleteTransSwitchLinear = findViewById(R.id.delete_transaction_switch_linear);
        deleteCustomerSwitchLinear = findViewById(R.id.delete_customer_switch_linear);
        logoutAutoSwitchLinear = findViewById(R.id.logout_auto_switch_linear);
        deleteTransactionSwitch = findViewById(R.id.delete_transaction_switch);
        autoLogoutSwitch = findViewById(R.id.autoLogout_switch);
        customerDeletePswrdSwitch = findViewById(R.id.transPasswd_switch);
    }

    private void listeners() {
        Log.d("useAudioAMount", "" + sharedPreferences.getBoolean("use_audio_amount", false));
        recordAudioSwitch.setChecked(sharedPreferences.getBoolean("use_audio_amount", false));
        // The new value is computed from the switch, not from the stored preference. It writes the
        // inverse and then flips the switch, so the two stay in step as long as only this handler
        // changes them.
        recordAudioLinear.setOnClickListener(view -> {
            Log.d("useAudioAMount", "inside click shared " + sharedPreferences.getBoolean("use_audio_amount", false));
            Log.d("useAudioAMount", "inside click checked " + recordAudioSwitch.isChecked());
            boolean checked = recordAudioSwitch.isChecked();
            editor = sharedPreferences.edit();
            editor.putBoolean("use_audio_amount", !checked);
            editor.apply();
            recordAudioSwitch.setChecked(!checked);
        });
        // A tap on the row passes the inverse of the switch state, because the row tap does not
        // toggle the switch itself.
        logoutAutoSwitchLinear.setOnClickListener(view -> {
            boolean checkForUserPassword = sharedPreferences.getBoolean("has_user_password", false);
            if (checkForUserPassword) {
                updateAutoLogoutStatus(!autoLogoutSwitch.isChecked());
            } else {
                openPasswordSetBottomSheet();
            }
        });
        // The switch handler passes isChecked unchanged, because a switch click has already
        // toggled its state before the listener runs.
        autoLogoutSwitch.setOnClickListener(view -> {
            boolean checkForUserPassword = sharedPreferences.getBoolean("has_user_password", false);
            if (checkForUserPassword) {
                updateAutoLogoutStatus(autoLogoutSwitch.isChecked());
            } else {
                openPasswordSetBottomSheet();
            }
        });
        deleteCustomerSwitchLinear.setOnClickListener(view -> {
            boolean checkForUserPassword = sharedPreferences.getBoolean("has_user_password", false);
            if (checkForUserPassword) {
                updateDeleteCustomerSwitch(!customerDeletePswrdSwitch.isChecked());
            } else {
                openPasswordSetBottomSheet();
            }
        });
        customerDeletePswrdSwitch.setOnClickListener(view -> {
            boolean checkForUserPassword = sharedPreferences.getBoolean("has_user_password", false);
            if (checkForUserPassword) {
                updateDeleteCustomerSwitch(customerDeletePswrdSwitch.isChecked());
            } else {
                openPasswordSetBottomSheet();
            }
        });
        deleteTransSwitchLinear.setOnClickListener(view -> {
            boolean checkForUserPassword = sharedPreferences.getBoolean("has_user_password", false);
            if (checkForUserPassword) {
                updateDeleteTransSwitch(!deleteTransactionSwitch.isChecked());
            } else {
                openPasswordSetBottomSheet();
            }
        });
        deleteTransactionSwitch.setOnClickListener(view -> {
            boolean checkForUserPassword = sharedPreferences.getBoolean("has_user_password", false);
            if (checkForUserPassword) {
                updateDeleteTransSwitch(deleteTransactionSwitch.isChecked());
            } else {
                openPasswordSetBottomSheet();
            }
        });

        // The preference is saved before the channel is touched, so it changes even when the
        // channel is missing and the handler returns early.
        selfReminderLinear.setOnClickListener(view -> {
            FirebaseEvent.setFirebaseEvent("ViewType", "layout", "SELF_REMINDER_", getApplicationContext());
            selfReminderSwitch.setChecked(!selfReminderSwitch.isChecked());
            editor=sharedPreferences.edit();
            editor.putBoolean("showSelfReminder",selfReminderSwitch.isChecked());
            editor.apply();


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // selfReminderChannel stays null if the system had no "SelfReminder" channel when
                // onCreate ran, and then nothing is created or deleted.
                if (selfReminderChannel == null) {
                    return;
                }
                try {
                    if (selfReminderSwitch.isChecked()) {
                        createChannel(selfReminderChannel);
                    } else {
                        deleteChannel(selfReminderChannel);
                    }
                } catch (Exception e) {
                    // failures while updating the channel are ignored
                }
                // Logs the importance of the local object, which createChannel or deleteChannel
                // just set to high or none.
                Log.d("isNotificationChannelEn", "" + selfReminderChannel.getImportance());
            }
        });
        // These calls must come after setOnClickListener, because setting a click listener makes a
        // view clickable again. With the switches not clickable, taps are handled by the
        // surrounding rows.
        selfReminderSwitch.setClickable(false);
        recordAudioSwitch.setClickable(false);
        autoLogoutSwitch.setClickable(false);
        customerDeletePswrdSwitch.setClickable(false);
        deleteTransactionSwitch.setClickable(false);
    }

    /**
     * Cancelable, so the user can dismiss it without setting a password; dismissing it leaves
     * every switch as it was.
     */
    private void openPasswordSetBottomSheet() {
        DialogFragment bottomSheet = new SetPasswordBottomSheet();
        bottomSheet.setCancelable(true);
        bottomSheet.show(getSupportFragmentManager(), "SetPasswordBottomSheet");
    }

    /**
     * Runs on every onCreate, so the sheet reappears each time the screen is created while no
     * password is recorded.
     */
    private void setVisibilityToMainSwitchLayout() {
        boolean checkForUserPassword = sharedPreferences.getBoolean("has_user_password", false);
        if (!checkForUserPassword) {
            openPasswordSetBottomSheet();
        }
    }

    /**
     * Only a 401 that carries a network response goes to the authentication handler; every other
     * failure is logged with an empty message and otherwise ignored.
     */
    private void showServerError(VolleyError error) {
        Log.d("statusLogout=", "");
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 401 && getApplicationContext() != null) {
                ServerAuthenticationErrorHandle.getError401.get401Error(getApplicationContext());
            }
        }
    }

    /**
     * Shows the new state on the switch first and then writes it under
     * KhataConstants.AUTO_LOGOUT_NEW, the same key getDefaultSettings reads.
     */
    private void updateAutoLogoutStatus(boolean autoLogoutStatus) {
        autoLogoutSwitch.setChecked(autoLogoutStatus);
        editor = sharedPreferences.edit();
        editor.putBoolean(KhataConstants.AUTO_LOGOUT_NEW, autoLogoutStatus);
        editor.apply();
    }

    /**
     * The customer-delete-password switch is stored under "transPass", the key getDefaultSettings
     * reads for it.
     */
    private void updateDeleteCustomerSwitch(boolean deleteCustomer) {
        customerDeletePswrdSwitch.setChecked(deleteCustomer);
        editor = sharedPreferences.edit();
        editor.putBoolean("transPass", deleteCustomer);
        editor.apply();
    }

    /**
     * Stored under "deleteTransactionStatus", which getDefaultSettings reads with a default of
     * true.
     */
    private void updateDeleteTransSwitch(boolean deleteTrans) {
        deleteTransactionSwitch.setChecked(deleteTrans);
        editor = sharedPreferences.edit();
        editor.putBoolean("deleteTransactionStatus", deleteTrans);
        editor.apply();
    }

    /**
     * Writes only the "shopAllCustomerPrivate" preference and changes no switch on this screen.
     */
    private void updateGlobalForAllStatus(boolean globalStatus) {
        editor = sharedPreferences.edit();
        editor.putBoolean("shopAllCustomerPrivate", globalStatus);
        editor.apply();
    }

    /**
     * Goes through goBack, so the fromNotification extra is honored here as well.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.security_text);
        }
        notificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(notificationManager!=null) {
                selfReminderChannel = notificationManager.getNotificationChannel("SelfReminder");
                if (selfReminderChannel != null) {
                    Log.d("isNotificationChannelEn", "" + selfReminderChannel.getImportance());
                }
            }
        }
        layoutSettings();
        listeners();
        getDefaultSettings();
        setVisibilityToMainSwitchLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
        }
        // Always returns true, so every menu item counts as handled, not just home.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomAppActivity.trackScreenView("SettingsActivity");
    }


    @Override
    public void setPasswordPositive(boolean isCancel) {
        if (!isCancel) {
            finish();
            overridePendingTransition(R.anim.out_left, R.anim.out_right);
        }
    }

}
