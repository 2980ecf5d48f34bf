/*
 * Manages two shop-wide toggles: making every customer private and a global SMS setting. onCreate
 * finds the views and reads the saved values from SharedPreferences into the switches. Each tap
 * then sends a POST with status and settingtype through the shared Volley queue. Only a reply
 * whose statusCode is "200" changes the switch and writes the new value back to preferences. While
 * the privacy toggle is on, the SMS row and switch are disabled, and a 401 error is passed to
 * ServerAuthenticationErrorHandle.
 */
package daldatix.khataforbusiness.acticvity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.Switch

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest

import daldatix.khataforbusiness.R
import daldatix.khataforbusiness.constants.KhataConstants
import daldatix.khataforbusiness.custom.CustomAppKotlinActivity
import daldatix.khataforbusiness.custom.NavigationHelper
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle
import daldatix.khataforbusiness.custom.SharedPreferencesConstant
import daldatix.khataforbusiness.utility.CustomUrlBuilder
import daldatix.khataforbusiness.utility.GetHeaderValue
import daldatix.khataforbusiness.utility.ServiceApi
import daldatix.khataforbusiness.utility.VolleySingleton

import org.json.JSONObject

class PrivacyActivity : CustomAppKotlinActivity() {

    lateinit var volleySingleton: VolleySingleton
    lateinit var sharedPreferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    lateinit var smsSwitch: Switch
    lateinit var smsSwitchLyt: LinearLayout
    lateinit var privacySwitch: Switch
    lateinit var privacySwitchLyt: LinearLayout
    /**
     * The order of steps matters: the preferences and the request queue must exist before any
     * listener can fire, and layoutSettings must run before listeners and getDefaultSettings,
     * because both use lateinit views and would throw UninitializedPropertyAccessException
     * otherwise.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        //transition set
        overridePendingTransition(R.anim.in_left, R.anim.in_right)
        //toolbar set
        val ab = supportActionBar
        if (ab != null) {
            ab.title = resources.getString(R.string.privacy_text)
        }
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true)

        //sharedPreference
        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE)
        //instantiate network
        volleySingleton = VolleySingleton.getInstance(applicationContext)
        //initialize UI
        layoutSettings()
        //initialize click listener
        listeners()
        //set default value
        getDefaultSettings()
    }

    override fun onBackPressed() {
        goBack()
    }

    private fun listeners() {
        // A tap on the row sends the opposite of the current state, for example false becomes
        // status=true. The switch itself does not change until the server accepts.
        privacySwitchLyt.setOnClickListener { changePrivacyStatusForAll(!privacySwitch.isChecked, 4) }
        privacySwitch.setOnClickListener { changePrivacyStatusForAll(privacySwitch.isChecked, 4) }
        smsSwitchLyt.setOnClickListener { changeGlobalStatus(!smsSwitch.isChecked, 2) }
        smsSwitch.setOnClickListener { changeGlobalStatus(smsSwitch.isChecked, 2) }
        // This must come after setOnClickListener, because setting a listener makes a view
        // clickable again. With the switches not clickable, touches go to the row listeners.
        privacySwitch.isClickable = false
        smsSwitch.isClickable = false
    }


    private fun layoutSettings() {
        smsSwitchLyt = findViewById(R.id.global_switch_lyt)
        privacySwitchLyt = findViewById(R.id.privacy_switch_lyt)
        privacySwitch = findViewById(R.id.global_switch_for_all)
        smsSwitch = findViewById(R.id.global_switch)
    }

    /**
     * Posts settingType 4 to UPDATE_SHOP_SETTING. Nothing in the UI changes before the reply
     * arrives, so a failed or rejected request leaves the switch and the stored value as they
     * were.
     */
    private fun changePrivacyStatusForAll(status: Boolean, settingType: Int) {
        val builder = CustomUrlBuilder()
        builder.setUrl(ServiceApi.UPDATE_SHOP_SETTING)
        // String concatenation turns the boolean into "true" or "false" for the query parameter.
        builder.addParameter("status", "" + status)
        builder.addParameter("settingtype", "" + settingType)

        val request = object : JsonObjectRequest(
                Request.Method.POST,
                builder.getUrlWithParams(),
                null,
                Response.Listener { response ->
                    Log.d("globalAllStatusResp", "" + response)
                    validateResponseForError(response)
                    try {
                        // If the reply has no statusCode, getString throws a JSONException. The
                        // catch below absorbs it, and no state changes.
                        if ("200" == response.getString("statusCode")) {
                            updateGlobalForAllStatus(status)
                            updateLayoutForPrivacySwitch(status)
                            Log.d("globalAllStatusValue", "$status")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    showServerError(error)
                }
        ) {
            // The headers are built each time a request is sent, so the auth key is read from
            // preferences at that moment. It is null if no key has been stored.
            override fun getHeaders(): Map<String?, String?> {
                return GetHeaderValue.getHeaderRequest(
                        null,
                        null,
                        null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null))
            }
        }
        volleySingleton.addToRequestQueue(request)
    }

    //global change notification system

    private fun changeGlobalStatus(status: Boolean, settingType: Int) {
        // Same request pattern as changePrivacyStatusForAll, but it posts to GLOBAL_SMS. Only the
        // listeners call it, always with settingType 2.
        val builder = CustomUrlBuilder()
        builder.setUrl(ServiceApi.GLOBAL_SMS)
        builder.addParameter("status", "" + status)
        builder.addParameter("settingtype", "" + settingType)

        val request = object : JsonObjectRequest(
                Request.Method.POST,
                builder.getUrlWithParams(),
                null,
                Response.Listener { response ->
                    Log.d("globalStatusResp", "$response $status")
                    validateResponseForError(response)
                    try {
                        when (response.getString("statusCode")) {
                            "200" -> {
                                // Only type 2 is mirrored locally. A 200 reply for any other type
                                // would change neither the UI nor the preferences.
                                if (settingType == 2) {
                                    updateGlobalSettings(status)
                                }
                                Log.d("statusnow", "$status  $settingType")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    showServerError(error)
                }
                ) {
            override fun getHeaders(): Map<String?, String?> {
                return GetHeaderValue.getHeaderRequest(
                        null,
                        null,
                        null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null))
            }
        }
        volleySingleton.addToRequestQueue(request)
    }

    /**
     * Stores the value under "globalSms", the key that getDefaultSettings reads the next time the
     * screen opens.
     */
    private fun updateGlobalSettings(status: Boolean) {
        smsSwitch.isChecked = status
        editor = sharedPreferences.edit()
        editor.putBoolean("globalSms", status)
        editor.commit()
        editor.apply()
    }

    /**
     * Stores the value under "shopAllCustomerPrivate", the key that getDefaultSettings reads for
     * both the privacy switch and the SMS lock.
     */
    private fun updateGlobalForAllStatus(status: Boolean) {
        privacySwitch.isChecked = status
        editor = sharedPreferences.edit()
        editor.putBoolean("shopAllCustomerPrivate", status)
        editor.commit()
        editor.apply()
    }

    /**
     * If nothing has been saved yet, SMS starts on and privacy starts off, so the SMS controls
     * start enabled.
     */
    private fun getDefaultSettings() {
        smsSwitch.isChecked = sharedPreferences.getBoolean("globalSms", true)
        privacySwitch.isChecked = sharedPreferences.getBoolean("shopAllCustomerPrivate", false)
        updateLayoutForPrivacySwitch(sharedPreferences.getBoolean("shopAllCustomerPrivate", false))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            goBack()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun goBack() {
        // When the activity was opened with the fromNotification extra set to true, it goes to the
        // home screen through NavigationHelper instead of just finishing. A missing extra counts
        // as false.
        if (intent.getBooleanExtra("fromNotification", false)) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(applicationContext)
        } else {
            finish()

        }
        // The exit animation runs in both branches.
        overridePendingTransition(R.anim.out_left, R.anim.out_right)
    }

    /**
     * Privacy on locks the SMS controls. For example, status=true disables both smsSwitch and its
     * row, so no changeGlobalStatus request can start until privacy is turned off again.
     */
    private fun updateLayoutForPrivacySwitch(status: Boolean) {
        if (status) {
            smsSwitch.isEnabled = false
            smsSwitchLyt.isEnabled = false
        } else {
            smsSwitch.isEnabled = true
            smsSwitchLyt.isEnabled = true
        }
    }

    private fun showServerError(error: VolleyError) {
        // networkResponse is null for errors that have no HTTP response, and then nothing happens.
        // Only status 401 triggers a handler, and other codes cause no action here.
        error.networkResponse?.apply {
            if (error.networkResponse.statusCode == 401 && applicationContext != null) {
                ServerAuthenticationErrorHandle.getError401.get401Error(
                        applicationContext
                )
            }
        }
    }

}
