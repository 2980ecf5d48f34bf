/*
 * Runs the main screen after login: a three-page ViewPager kept in step with a bottom navigation
 * bar, a side drawer whose rows open other screens or dialogs, and callbacks from the page
 * fragments. On start it sends Volley GET requests, each with the stored auth key in its headers,
 * and caches the replies (membership id, SMS flags, UPI feature flag) in the app's private
 * SharedPreferences. It then shows either a tip-of-the-day bottom sheet or a dialog built from
 * notification extras. Most methods share that SharedPreferences object and one editor field, and
 * each writer calls edit() again before putting values. onCreate must find the views before it
 * attaches listeners, so its call order matters.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;


import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import app.dialogs.NoOpDialogClickListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.ViewPagerAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.DownloadImage;
import daldatix.khataforbusiness.custom.DownloadingInterface;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.Logger;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.PermissionUtils;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.TrueCallerHelper;
import daldatix.khataforbusiness.custom.ValidateAuthKey;
import daldatix.khataforbusiness.fragment.ConfirmPasswordFragment;
import daldatix.khataforbusiness.fragment.DashBoardFragment;
import daldatix.khataforbusiness.fragment.HomeFragment;
import daldatix.khataforbusiness.fragment.ProfileFragment;
import daldatix.khataforbusiness.fragment.TipOfTheDayBottomSheet;
import daldatix.khataforbusiness.receiver.SelfReminderAlarmReceiver;
import daldatix.khataforbusiness.utility.GetAppVersion;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;
import daldatix.khataforbusiness.youtube.YoutubePlayerActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the host for the home, dashboard, profile and confirm-password fragments through their
 * interaction interfaces, and as the DownloadingInterface that receives downloaded bitmaps
 * together with the JSON they belong to.
 */
public class HomeActivity extends CustomAppActivity implements HomeFragment.HomeInteraction, DashBoardFragment.DashBoardInteraction, ProfileFragment.ProfileInteraction, ConfirmPasswordFragment.PasswordInteraction, DownloadingInterface {
	public VolleySingleton volleySingleton;
	public ViewPager viewPager;
	public BottomNavigationView bottomNavigationView;
	public ImageView imageArrow;
	public LinearLayout moreLinearOption;
	public LinearLayout updateLinear, faqLinear, videoTutorialLinear, khataWebLinear, groupsNavLinear;
	public LinearLayout whatsNew, addUserLinear, khataPrivacyPolicyWebMenuItem, termsAndConditionLinear, tryKhataLinear, takeATourLinear, shareKhataBusinessLinear, rateUsLinear, contactUsLinear, logoutLinear, addUpiIdsDetails;
	public TextView versionCodeText, profileNameTv;
	public DrawerLayout drawerLayout;
	public NavigationView navigationView;
	public RelativeLayout profileImageRel;
	public ImageView profileImage;
	public ImageView personIcon;
	public Locale mCurrentLocale;
	/**
	 * Holds this activity so that inner listeners and the static helpers can pass it as a context
	 * or owner, for example to DownloadImage and hideKeyboardFor.
	 */
	public HomeActivity activity;
	public SharedPreferences sharedPreferences;
	/**
	 * Shared by every writer in the class; each one calls sharedPreferences.edit() again, puts its
	 * values and calls apply(), so edits are not carried from one method to the next.
	 */
	public SharedPreferences.Editor editor;
	/**
	 * True while the drawer is open, kept by the listener set in navDrawer; clickEventSlide reads
	 * it to decide whether to close or to open.
	 */
	public boolean mSlideState;
	/**
	 * The bottom-navigation item that onPageSelected last checked; it stays null until the first
	 * page change, and then item 0 is taken as the previous one.
	 */
	public MenuItem prevMenuItem;
	/**
	 * True while the extra drawer section is collapsed; each click on moreLinearOption flips it
	 * and rotates the arrow to match.
	 */
	public boolean show = true;
	public ConfirmPasswordFragment dialogFragment;
	/**
	 * Formats today's date as dd-MM-yyyy with English digits, for comparison with the "date"
	 * string of the tip-of-the-day reply.
	 */
	public SimpleDateFormat simpleDateFormat;
	/**
	 * Set by setOnBackClickListener; when set and it returns true, onBackPressed stops without the
	 * default back action.
	 */
	public OnBackClickListener onBackClickListener;
	
	/**
	 * Wires the screen in a fixed order: views, listeners, version text and drawer first, then the
	 * pager, launch-intent routing, and finally the three startup actions (tip of the day,
	 * notification dialog, membership request).
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		activity = this;
		volleySingleton = VolleySingleton.getInstance(getApplicationContext());
		// Every preference key read or written in this class lives in this one private file,
		// opened with the application context.
		sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
		simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
		navigationView = findViewById(R.id.sideNavView);
		// Header view 0 of the NavigationView holds all the drawer rows, so every lookup in
		// layoutSettings goes through it and not through the activity.
		View header = navigationView.getHeaderView(0);
		// Must run before listeners() and settingVersion(), because both use the view fields it
		// fills; if the order changes, those calls hit null fields.
		layoutSettings(header);
		listeners();
		settingVersion();
		navDrawer();
		// The default is true, so on the first run the flag is written as false and the reminder
		// broadcast goes out once; later launches skip it while the key stays false, and
		// logoutDialog does not remove this key.
		if (sharedPreferences.getBoolean("selfReminderSet", true)) {
			editor = sharedPreferences.edit();
			editor.putBoolean("selfReminderSet", false);
			editor.apply();
			startSelfReminderReceiver();
		}
		final LinearLayout showNavLayout = header.findViewById(R.id.show_nav_layout);
		// Each click toggles the hidden drawer section: on the first click the arrow turns to 180
		// degrees and the section shows, on the next it turns back to 0 and hides.
		moreLinearOption.setOnClickListener(v -> {
			if (show) {
				rotate(180f, imageArrow);
				showNavLayout.setVisibility(View.VISIBLE);
				show = false;
			} else {
				rotate(0f, imageArrow);
				showNavLayout.setVisibility(View.GONE);
				show = true;
			}
		});
		updateLinear.setOnClickListener(v -> {
			FirebaseEvent.setFirebaseEvent("ViewType", "notification", "LINEAR_NAVIGATION_UPDATE", getApplicationContext());
			NavigationHelper.gotoPlayStore(getApplicationContext());
		});
		// Swipes and setCurrentItem calls both land in onPageSelected, which moves the check mark
		// in the bottom bar; the bottom bar's own listener returns false, so this is what marks
		// the item.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
				// Before any page change no item has been recorded, so item 0 is unchecked first;
				// this matches the pager starting on page 0.
				if (prevMenuItem == null) {
					prevMenuItem = bottomNavigationView.getMenu().getItem(0);
				}
				prevMenuItem.setChecked(false);
				Log.d("page", "onPageSelected: " + i);
				// Page index i is used as the menu index, so the pages and the first three menu
				// items must share one order: 0 home, 1 dashboard, 2 notifications/profile.
				bottomNavigationView.getMenu().getItem(i).setChecked(true);
				prevMenuItem = bottomNavigationView.getMenu().getItem(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		BackgroundUtils.changeStatusBarColor(R.color.status_bar_color, HomeActivity.this);
		// The adapter must be set before the setCurrentItem calls below, or they have no pages to
		// move to.
		setupViewPager(viewPager);
		// The stored language only fills mCurrentLocale here; onStart then replaces it with the
		// configuration's locale.
		Locale locale = getLocale(getApplicationContext());
		if (!locale.equals(mCurrentLocale)) {
			mCurrentLocale = locale;
		}
		// The extras are checked in sequence and the last true one wins: with both
		// showProfileLayout and fromCustomerList set, the pager ends on page 1; with
		// fromChangeLanguage also set, it ends on page 2.
		if (getIntent().getBooleanExtra("showProfileLayout", false)) {
			viewPager.setCurrentItem(2);
		}
		if (getIntent().getBooleanExtra("fromCustomerList", false)) {
			viewPager.setCurrentItem(1);
		}
		if (getIntent().getBooleanExtra("fromChangeLanguage", false)) {
			viewPager.setCurrentItem(2);
		}
		if (getIntent().getBooleanExtra("updateAvailable", false)) {
			NavigationHelper.gotoPlayStore(getApplicationContext());
		}
		// The tip-of-the-day and membership calls are asynchronous requests; the notification
		// dialog runs now, from the launch intent's extras.
		processTipOfTheDay();
		processDialogShowViaNotification();
		getMemberShipList();
	}

	/**
	 * Checks the auth key on every start, then sets mCurrentLocale from the resources
	 * configuration, replacing the value onCreate took from preferences.
	 */
	@Override
	public void onStart() {
		super.onStart();
		ValidateAuthKey.authKeyValidation(getApplicationContext());
		mCurrentLocale = getResources().getConfiguration().locale;
	}

	/**
	 * Runs on each return to the screen, so the drawer's name and image, the cached server
	 * settings, the update row and the groups row are all refreshed after edits made on other
	 * screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		CustomAppActivity.trackScreenView("HomeActivity");
		String name = sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME, null);
		// The name is shown only when it passes the helper's check; otherwise the TextView keeps
		// whatever text it already had.
		if (StringHelper.validateWithStringNull(name)) {
			profileNameTv.setText(name);
		}
		String image = sharedPreferences.getString("shopProfileImage", null);
		loadShopImage(image, profileImageRel);
		getSettings();
		getUpiFeaturesStatus();

		// Compares the installed version with the version stored under "updateVersionCode" to
		// decide whether the update row is visible.
		checkAppVerisonCodeAndSaveInSharedPref();
		// Repeats the check made in layoutSettings, so a flag changed while away (for example by
		// getSettings writing "groupFeatureVisibility") shows on the next resume.
		if (PermissionUtils.isGroupFeatureEnabledDefaultFalse()) {
			groupsNavLinear.setVisibility(View.VISIBLE);
		} else {
			groupsNavLinear.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the shop's current membership and stores its "membershipId" under
	 * "current_membership_id"; when "data" is missing or JSON null nothing is written, and a
	 * missing membershipId throws inside the try, so the old value stays.
	 */
	private void getMemberShipList() {
		final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, ServiceApi.GET_SHOPMEMBERSHIP, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("response_current_plan", "" + response);
				// The whole reply is handed to showApiError before "data" is read, whatever its
				// content.
				showApiError(response);
				try {
					if (!response.isNull("data")) {
						editor = sharedPreferences.edit();
						JSONObject jsonObject = response.getJSONObject("data");
						String currentMembershipID = jsonObject.getString("membershipId");
						editor.putString("current_membership_id", currentMembershipID);
						editor.apply();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// Network failures go to the shared handler, which acts only on an HTTP 401 and
			// ignores other errors.
			@Override
			public void onErrorResponse(VolleyError error) {
				HomeActivity.showServerErrorFor(HomeActivity.this, error);
			}
		}) {
			// Volley calls getHeaders when it sends the request, so the auth key is read at send
			// time, not when the request is built.
			@Override
			public Map<String, String> getHeaders() {
				String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
				Map<String, String> headers = GetHeaderValue.getHeaderRequest(null, null, null, authKey);
				return headers;
			}
		};
		volleySingleton.addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Caches the server's SMS and customer settings as booleans; "shopAllCustomerPrivate" and
	 * "groupFeatureVisibility" are optional, but "globalSms" and "smsFromDevice" are required.
	 */
	private void getSettings() {
		final StringRequest stringRequest = new StringRequest(Request.Method.GET, ServiceApi.SMS_CONFIG, response -> {
			Log.d("onHomeResponse", "onResponse" + response);
			try {
				JSONObject mainObject = new JSONObject(response);
				if (!mainObject.isNull("data")) {
					JSONObject dataObject = mainObject.getJSONObject("data");
					editor = sharedPreferences.edit();
					if (dataObject.has("shopAllCustomerPrivate")) {
						editor.putBoolean("shopAllCustomerPrivate", dataObject.getBoolean("shopAllCustomerPrivate"));
					}
					// If either required key is absent, getBoolean throws, apply() is skipped, and
					// even the optional values already put in this batch are lost.
					editor.putBoolean("globalSms", dataObject.getBoolean("globalSms"));
					editor.putBoolean("smsFromDevice", dataObject.getBoolean("smsFromDevice"));
					if (dataObject.has("groupFeatureVisibility")) {
						editor.putBoolean("groupFeatureVisibility", dataObject.getBoolean("groupFeatureVisibility"));
					}
					editor.apply();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, error -> HomeActivity.this.showServerError(error)) {
			@Override
			public Map<String, String> getHeaders() {
				String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
				Map<String, String> headers = GetHeaderValue.getHeaderRequest(null, null, null, authKey);
				return headers;
			}
		};
		volleySingleton.addToRequestQueue(stringRequest);
	}

	/**
	 * Stores the reply's boolean "status" under "UpiFeaturesConstent"; apply() still runs when
	 * "status" is absent, so only unparsable JSON or a non-boolean status leaves nothing written.
	 */
	private void getUpiFeaturesStatus() {
		final StringRequest stringRequest = new StringRequest(Request.Method.GET, ServiceApi.UPI_FEATURES_CONFIG, response -> {
			editor = sharedPreferences.edit();
			Log.d("onHomeResponse_upi_f", "onResponse" + response);
			try {
				JSONObject mainObject = new JSONObject(response);
				if (mainObject.has("status")) {
					Log.d("onHomeResponse_upis", "onResponse" + mainObject.getBoolean("status"));
					editor.putBoolean("UpiFeaturesConstent", mainObject.getBoolean("status"));
				}
				editor.apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, error -> HomeActivity.this.showServerError(error)) {
			@Override
			public Map<String, String> getHeaders() {
				String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
				Map<String, String> headers = GetHeaderValue.getHeaderRequest(null, null, null, authKey);
				return headers;
			}
		};
		volleySingleton.addToRequestQueue(stringRequest);
	}

	/**
	 * Lets the anonymous listener in getMemberShipList reach the private showServerError of the
	 * given activity.
	 */
	public static void showServerErrorFor(HomeActivity homeActivity, VolleyError error) {
		homeActivity.showServerError(error);
	}

	/**
	 * Only a reply with HTTP status 401 is handled, by the shared 401 handler; timeouts and other
	 * errors carry no networkResponse, or another code, and are ignored.
	 */
	private void showServerError(VolleyError error) {
		NetworkResponse networkResponse = error.networkResponse;
		if (networkResponse != null && networkResponse.statusCode == 401) {
			ServerAuthenticationErrorHandle
					.getError401
					.get401Error(getApplicationContext());
		}
	}

	/**
	 * The ActionBarDrawerToggle is used only as a DrawerListener here, so its string ids are 0;
	 * its open and close callbacks keep mSlideState in step with the drawer.
	 */
	private void navDrawer() {
		drawerLayout = findViewById(R.id.navDrawer);
		mSlideState = false;
		drawerLayout.addDrawerListener(new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				mSlideState = false;
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				mSlideState = true;
			}
		});
	}

	/**
	 * Shows the update row only when the stored code is numeric and higher: stored "120" with
	 * installed 118 gives visible, while stored "118" with installed 118 gives gone.
	 */
	private void checkAppVerisonCodeAndSaveInSharedPref() {
		int currentVersionCode = GetAppVersion.getVersionCode();
		String updateCode = sharedPreferences.getString("updateVersionCode", null);
		Log.d("updateVersionCode", "updateVersionCode " + updateCode + " current " + currentVersionCode);
		// When nothing is stored the row keeps its current visibility; a non-numeric value makes
		// parseInt throw, and the catch logs an event instead of changing the row.
		if (StringHelper.validateWithStringNull(updateCode)) {
			try {
				int updateVersionCodeAsInt = Integer.parseInt(updateCode);
				if (currentVersionCode < updateVersionCodeAsInt) {
					Log.d("updateVersionCode", "updateVersionCode true ");
					updateLinear.setVisibility(View.VISIBLE);
				} else {
					updateLinear.setVisibility(View.GONE);
				}
			} catch (Exception exception) {
				FirebaseEvent.setFirebaseEvent("ViewType", "layout", "EXCEPTION_NOTIFICATION_PARSE_VERSION_CODE", getApplicationContext());
			}
		}
	}

	/**
	 * Finds the pager, the bottom bar and every drawer view; the drawer rows are searched in the
	 * header view, not in the activity layout.
	 */
	private void layoutSettings(View header) {
		viewPager = findViewById(R.id.viewpager_home);
		bottomNavigationView = findViewById(R.id.bottom_navigation);
		imageArrow = header.findViewById(R.id.down_arrow_img);
		groupsNavLinear = header.findViewById(R.id.add_group_linear);
		profileImage = header.findViewById(R.id.profile_actual_image_view);
		personIcon = header.findViewById(R.id.person_icon_side_drawer);
		profileImageRel = header.findViewById(R.id.relative_for_nav_profile);
		versionCodeText = header.findViewById(R.id.version_code);
		moreLinearOption = header.findViewById(R.id.more_item_option);
		profileNameTv = header.findViewById(R.id.view_account);
		TextView mobileNumberText = header.findViewById(R.id.mobile_add_home_nav);
		videoTutorialLinear = header.findViewById(R.id.video_tutorial_Linear);
		updateLinear = header.findViewById(R.id.app_update_linear);
		whatsNew = header.findViewById(R.id.whats_new_menu_item);
		addUpiIdsDetails = header.findViewById(R.id.add_upi_ids_details);
		khataPrivacyPolicyWebMenuItem = header.findViewById(R.id.khata_privacy_policy_web_menu_item);
		addUserLinear = header.findViewById(R.id.add_User_Linear);
		termsAndConditionLinear = header.findViewById(R.id.terms_menu_item);
		tryKhataLinear = header.findViewById(R.id.try_khata_menu_item);
		faqLinear = header.findViewById(R.id.faq_menu_item);
		takeATourLinear = header.findViewById(R.id.take_a_tour_menu_item);
		rateUsLinear = header.findViewById(R.id.rate_us_menu_item);
		shareKhataBusinessLinear = header.findViewById(R.id.share_khata_business_menu_item);
		khataWebLinear = header.findViewById(R.id.khata_web_menu_item);
		contactUsLinear = header.findViewById(R.id.contact_us_menu_item);
		logoutLinear = header.findViewById(R.id.logout_menu_item);
		// The stored mobile number defaults to an empty string; when it fails the check, the field
		// is cleared explicitly.
		String mobileNumber = sharedPreferences.getString("mobileNumber", "");
		if (StringHelper.validateWithStringNull(mobileNumber)) {
			mobileNumberText.setText("" + mobileNumber);
		} else {
			mobileNumberText.setText("");
		}
		mobileNumberText.setOnClickListener(v -> {
			gotoEditShopDetails();
			closeDrawer();
		});
		// Sets the groups row's visibility when the screen is built; onResume repeats this check.
		if (PermissionUtils.isGroupFeatureEnabledDefaultFalse()) {
			groupsNavLinear.setVisibility(View.VISIBLE);
		} else {
			groupsNavLinear.setVisibility(View.GONE);
		}
	}

	/**
	 * Each drawer row starts its action and then closes the drawer; a few rows (privacy policy,
	 * video) close the drawer first.
	 */
	private void listeners() {
		profileNameTv.setOnClickListener(v -> {
			gotoEditShopDetails();
			closeDrawer();
		});

		groupsNavLinear.setOnClickListener(v -> {
			gotoGroupList();
			closeDrawer();
		});

		faqLinear.setOnClickListener(v -> {
			Intent intent = new Intent(getApplicationContext(), FaqSActivity.class);
			startActivity(intent);
			closeDrawer();
		});
		// Returning false means the bar does not mark the tapped item itself; the pager change
		// fires onPageSelected, which moves the check mark.
		bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
			switch (item.getItemId()) {
				case R.id.navigation_home:
					viewPager.setCurrentItem(0);
					break;
				case R.id.navigation_dashboard:
					viewPager.setCurrentItem(1);
					break;
				case R.id.navigation_notifications:
					viewPager.setCurrentItem(2);
					break;
			}
			closeDrawer();
			return false;
		});
		whatsNew.setOnClickListener(v -> {
			FirebaseEvent.setFirebaseEvent("ViewType", "notification", "LINEAR_NAVIGATION_WHATS_NEW", getApplicationContext());
			startActivity(new Intent(getApplicationContext(), NewFeaturesActivity.class));
			closeDrawer();
		});

		// Opens the UPI dialog, which edits the keys "upi_id_address", "qr_code_status" and
		// "qr_code_logo_status".
		addUpiIdsDetails.setOnClickListener(v -> {
			openUpiAddressEnterDialog();
			closeDrawer();
		});
		khataPrivacyPolicyWebMenuItem.setOnClickListener(v -> {
			closeDrawer();
			gotoKhataPrivecyPlicy();
		});
		// Starts the video player with a fixed "videoId" extra.
		videoTutorialLinear.setOnClickListener(v -> {
			closeDrawer();
			Intent intent = new Intent(getApplicationContext(), YoutubePlayerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("videoId", "weVPX2-MCT0");
			startActivity(intent);
		});

		addUserLinear.setOnClickListener(v -> {
			FirebaseEvent.setFirebaseEvent("ViewType", "notification", "LINEAR_NAVIGATION_ADD_USER", getApplicationContext());
			addAnotherUser();
			closeDrawer();
		});

		termsAndConditionLinear.setOnClickListener(v -> {
			gotoTermsAndConditions();
			closeDrawer();
		});
		tryKhataLinear.setOnClickListener(v -> {
			gotoPromotionKhata();
			closeDrawer();
		});
		takeATourLinear.setOnClickListener(v -> {
			takeATour();
			closeDrawer();
		});
		rateUsLinear.setOnClickListener(v -> {
			launchDialogMarket();
			closeDrawer();
		});
		shareKhataBusinessLinear.setOnClickListener(v -> {
			gotoShareKhata();
			closeDrawer();
		});
		khataWebLinear.setOnClickListener(v -> {
			gotoTryKhataWebActivity();
			closeDrawer();
		});
		contactUsLinear.setOnClickListener(v -> {
			contactUs();
			closeDrawer();
		});
		logoutLinear.setOnClickListener(v -> {
			logoutDialog();
			closeDrawer();
		});
		profileImageRel.setOnClickListener(v -> {
			gotoEditShopDetails();
			closeDrawer();
		});
	}


	/**
	 * Builds the UPI entry dialog: it preloads the saved address and QR choices, saves each
	 * checkbox change at once, and stores the address only through its own positive-button
	 * handler.
	 */
	private void openUpiAddressEnterDialog() {
		openKeyboard();
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.alert_for_add_upi_id_address, null);
		// The buttons get null listeners here because the real handlers are attached in the
		// OnShowListener, once the buttons exist.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setView(dialogView)
				.setPositiveButton(getResources().getString(R.string.set), null)
				.setNegativeButton(getResources().getString(R.string.cancel1), null)
				.create();
		final TextInputLayout inputLayout = dialogView.findViewById(R.id.upi_text_input_layout);
		final EditText editText = dialogView.findViewById(R.id.upi_edit_tv);
		final CheckBox checkBox = dialogView.findViewById(R.id.qrcode_status);
		final CheckBox checkBox1 = dialogView.findViewById(R.id.qrcode_with_logo);
		// A checkbox is ticked only when its stored value is exactly "YES"; null, "NO" or "" leave
		// it unticked.
		if (sharedPreferences.getString("qr_code_logo_status", null) != null && sharedPreferences.getString("qr_code_logo_status", null).equals("YES")) {
			checkBox1.setChecked(true);
		} else {
			checkBox1.setChecked(false);
		}
		if (sharedPreferences.getString("qr_code_status", null) != null && sharedPreferences.getString("qr_code_status", null).equals("YES")) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		// Preloads the saved address and puts the cursor at its end; an empty stored string is
		// skipped, and any failure of setSelection is ignored.
		if (sharedPreferences.getString("upi_id_address", null) != null) {
			String address = sharedPreferences.getString("upi_id_address", null);
			if (StringHelper.validateWithStringNull(address) && !address.isEmpty()) {
				editText.setText("" + address);
				try {
					editText.setSelection(address.length());
				} catch (Exception e) {
				}
			}
		}
		editText.requestFocus();
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				inputLayout.setError(null);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Writes "YES" or "NO" the moment the box changes, even if the dialog is later cancelled;
		// the positive handler relies on this when it reads "qr_code_status" back.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor = sharedPreferences.edit();
				if (checkBox.isChecked()) {
					editor.putString("qr_code_status", "YES");
				} else {
					editor.putString("qr_code_status", "NO");
				}
				editor.apply();
			}
		});
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor = sharedPreferences.edit();
				if (checkBox1.isChecked()) {
					editor.putString("qr_code_logo_status", "YES");
				} else {
					editor.putString("qr_code_logo_status", "NO");
				}
				editor.apply();
			}
		});
		// A click listener set on the button after the dialog shows replaces the default, so the
		// dialog stays open until addedUpiAddress dismisses it.
		dialog.setOnShowListener(dialogInterface -> {
			AlertDialog alertDialog = (AlertDialog) dialogInterface;
			Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String qrCodeStatus;
					if (checkBox.isChecked()) {
						qrCodeStatus = "YES";
					} else {
						qrCodeStatus = "NO";
					}
					// The logo choice is kept only together with a QR code: with the logo box
					// ticked and "qr_code_status" "YES" it is "YES"; with the logo ticked but QR
					// off it is "" and a toast appears; with the logo unticked it is "NO".
					String qrCodeLogoStstus = "NO";
					if (checkBox1.isChecked()) {
						if (sharedPreferences.getString("qr_code_status", null) != null && sharedPreferences.getString("qr_code_status", null).equals("YES")) {
							qrCodeLogoStstus = "YES";
						} else {
							qrCodeLogoStstus = "";
							Toast.makeText(getApplicationContext(), "Please select QR Code!", Toast.LENGTH_SHORT).show();
						}
					}
					// The address is trimmed but not otherwise checked, so an empty field saves an
					// empty string.
					String address = editText.getText().toString().trim();
					Log.d("rest_checked_data12", "" + qrCodeStatus);
					saveUpiAddress(activity, address, dialog, qrCodeStatus, qrCodeLogoStstus);
					hideKeyboardFor(activity);
				}
			});
			Button negative = (alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE));
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogInterface.dismiss();
					hideKeyboardFor(activity);
				}
			});
		});
		// The keyboard is hidden on every dismissal, including back or an outside tap, which the
		// buttons do not cover.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				hideKeyboardFor(activity);
			}
		});
		// getButton returns the buttons only after show(), so the colours are set after it.
		dialog.show();
		Button negativeButton = (dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		negativeButton.setTextColor(getResources().getColor(R.color.logocolor));
		Button positiveButton = (dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		positiveButton.setTextColor(getResources().getColor(R.color.logocolor));
	}

	/**
	 * Forwards to the private hideKeyboard of the given activity, for the anonymous listeners in
	 * the UPI dialog.
	 */
	public static void hideKeyboardFor(HomeActivity homeActivity) {
		homeActivity.hideKeyboard();
	}

	/**
	 * Started for a result under HOME_TO_GROUP_LIST, so onActivityResult can mark the home list
	 * for refresh.
	 */
	private void gotoGroupList() {
		Intent intent = new Intent(getApplicationContext(), GroupsListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivityForResult(intent, KhataConstants.HOME_TO_GROUP_LIST);
	}

	/**
	 * Toggles the soft keyboard in forced mode using the pager's window token; nothing happens
	 * when the service is unavailable.
	 */
	private void openKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInputFromWindow(viewPager.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		}
	}

	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
		}
	}

	/**
	 * Hides the keyboard only when the window has a focused view, since that view's token is what
	 * is passed; with no focus nothing happens.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getWindow().getCurrentFocus() != null && imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Forwards to the private addedUpiAddress of the given activity, for the positive-button
	 * listener in the UPI dialog.
	 */
	public static void saveUpiAddress(HomeActivity homeActivity, String address, AlertDialog dialog, String qrCodeStatus, String qrCodeStstus) {
		homeActivity.addedUpiAddress(address, dialog, qrCodeStatus, qrCodeStstus);
	}

	/**
	 * Overwrites all three UPI keys together, including an empty address or an empty logo status,
	 * and then closes the dialog.
	 */
	private void addedUpiAddress(String address, AlertDialog dialog, String qrCodeStatus, String qrCodeStstus) {
		editor = sharedPreferences.edit();
		editor.putString("upi_id_address", address);
		editor.putString("qr_code_status", qrCodeStatus);
		editor.putString("qr_code_logo_status", qrCodeStstus);
		editor.apply();
		dialog.dismiss();
	}

	/**
	 * Opens the privacy policy page through ACTION_VIEW; when no app can handle the link, the
	 * exception is caught and a toast appears.
	 */
	private void gotoKhataPrivecyPlicy() {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ledger-app.example/privacy-policy"));
			startActivity(browserIntent);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "No application found for this operation", Toast.LENGTH_SHORT).show();
		}
	}

	private void gotoKhataWebBrowser() {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://web.ledger-app.example/"));
			startActivity(browserIntent);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "No application found for this operation", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks for confirmation; on yes it removes the session keys and restarts at a login screen in
	 * a new task.
	 */
	private void logoutDialog() {
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setMessage(getResources().getString(R.string.exit_logout));
		// The confirming "yes" action sits on the negative button slot and "no" on the positive
		// slot, so the listeners must follow the slots, not the labels.
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.yeslogout), (dialogInterface, i) -> {
			editor = sharedPreferences.edit();
			editor.remove("from_more");
			// Removes the auth key and three related keys; the other cached keys, such as the
			// mobile number and UPI settings, stay.
			editor.remove(SharedPreferencesConstant.AUTHKEY_KEY);
			editor.remove("shopProfileImage");
			editor.remove("has_user_password");
			editor.apply();
			// If the helper's check throws, the flag stays false and LoginActivity is used.
			boolean canTrueCallerBeUsed = false;
			try {
				canTrueCallerBeUsed = TrueCallerHelper.canTrueCallerBeUsed(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			if (canTrueCallerBeUsed) {
				intent = new Intent(getApplicationContext(), MobileNumberVerifyFirstStep.class);
			}
			// CLEAR_TASK with NEW_TASK ends every activity in the task, this one included, so back
			// from the login screen does not return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.out_left, R.anim.out_right);
		});
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black_87));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black_87));
	}

	/**
	 * Rotates from 0 to the given angle about the view's centre with no duration; fillAfter keeps
	 * the end angle, so 180 leaves the arrow flipped and 0 returns it.
	 */
	private void rotate(float degree, ImageView imageView) {

		final RotateAnimation rotateAnim = new RotateAnimation(0.0f, degree,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		rotateAnim.setDuration(0);
		rotateAnim.setFillAfter(true);
		imageView.startAnimation(rotateAnim);
	}

	private void takeATour() {
		Intent intent = new Intent(getApplicationContext(), TakeATour.class);
		startActivity(intent);
	}

	/**
	 * The order of adding fixes the page indexes used across the class: 0 home, 1 dashboard, 2
	 * profile.
	 */
	private void setupViewPager(ViewPager viewPager) {
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		HomeFragment fragment = new HomeFragment();
		DashBoardFragment dashBoardFragment = new DashBoardFragment();
		ProfileFragment profileFragment = new ProfileFragment();
		adapter.addFragment(fragment);
		adapter.addFragment(dashBoardFragment);
		adapter.addFragment(profileFragment);
		viewPager.setAdapter(adapter);
	}

	/**
	 * With a usable URL it hides the placeholder icon and loads the image through Volley's
	 * ImageLoader; otherwise it shows the icon on a blue background.
	 */
	private void loadShopImage(String imageUrl, RelativeLayout relativeLayout) {
		if (StringHelper.validateWithStringNull(imageUrl)) {
			personIcon.setVisibility(View.GONE);
			profileImage.setVisibility(View.VISIBLE);
			VolleySingleton instance = VolleySingleton.getInstance(getApplicationContext());
			ImageLoader imageLoader = instance.getImageLoader();
			// Only spaces are encoded: "shop logo.png" becomes "shop%20logo.png"; other characters
			// pass through unchanged.
			imageUrl = imageUrl.replace(" ", "%20");
			imageLoader.get(imageUrl, ImageLoader.getImageListener(profileImage, 0, 0));
		} else {
			personIcon.setVisibility(View.VISIBLE);
			profileImage.setVisibility(View.GONE);
			relativeLayout.setBackgroundColor(getResources().getColor(R.color.text_blue));
		}
	}

	private void contactUs() {
		Intent intent = new Intent(getApplicationContext(), ContactUsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private void gotoEditShopDetails() {
		Intent intent = new Intent(getApplicationContext(), EditShopNameActivity.class);
		startActivity(intent);
	}

	/**
	 * Action 1 opens the shop-detail editor and action 2 opens the drawer; other values do
	 * nothing.
	 */
	@Override
	public void interactionListener(int action) {
		if (action == 1) {
			gotoEditShopDetails();
		}
		if (action == 2) {
			drawerLayout.openDrawer(Gravity.START);
		}
	}

	/**
	 * Toggles the drawer based on the state that the drawer listener records.
	 */
	private void clickEventSlide() {
		if (mSlideState) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			drawerLayout.openDrawer(Gravity.START);
		}
	}

	/**
	 * true toggles the drawer; false closes this activity and every activity below it in the task,
	 * and any exception from that is ignored.
	 */
	@Override
	public void onHomeInteraction(boolean data) {
		if (data) {
			clickEventSlide();
		} else {
			try {
				finishAffinity();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The string argument is ignored; any call opens the settings screen.
	 */
	@Override
	public void onInteraction(String data) {
		gotoSettingActivity();
	}

	private void gotoSettingActivity() {
		Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Only action 62 is handled; it starts the transactions screen for a result under the same
	 * code, which onActivityResult treats like a refresh.
	 */
	@Override
	public void onInteraction(int action) {
		if (action == 62) {
			Intent intent = new Intent(getApplicationContext(), TransactionsActivityWithThreeLayouts.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivityForResult(intent, 62);
		}
	}

	@Override
	public void onNoTransactions() {
	}

	/**
	 * Only true opens the add-customer screen, for a result under HOME_TO_ADD_CUSTOMER_CONSTANT.
	 */
	@Override
	public void onPositiveInteraction(boolean data) {
		if (data) {
			gotoAddCustomer();
		}
	}

	private void gotoAddCustomer() {
		Intent intent = new Intent(getApplicationContext(), AddCustomerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivityForResult(intent, KhataConstants.HOME_TO_ADD_CUSTOMER_CONSTANT);
	}

	/**
	 * Returns the pager to the home page; the null check covers a call before the views are found.
	 */
	@Override
	public void onNegativeInteraction() {
		if (viewPager != null) {
			viewPager.setCurrentItem(0);
		}
	}

	/**
	 * Each branch needs both its request code and RESULT_OK; the refresh branches also need a
	 * "refreshList" extra that is true.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("onResultActivityHomeA", requestCode + " " + resultCode + " " + data);
		if (requestCode == KhataConstants.HOME_TO_ADD_CUSTOMER_CONSTANT && resultCode == RESULT_OK) {
			if (data != null) {
				// Moving to page 2 and then to page 1 reselects the dashboard page, and each move
				// also runs onPageSelected to update the bottom bar.
				if (data.getBooleanExtra("refreshList", false)) {
					viewPager.setCurrentItem(2);
					viewPager.setCurrentItem(1);
				}
			}
		}
		if (requestCode == KhataConstants.HOME_TO_GROUP_LIST && resultCode == RESULT_OK) {
			if (data != null) {
				if (data.getBooleanExtra("refreshList", false)) {
					Log.d("onResultActivityHomeA", "HOME_TO_GROUP_LIST true");
					// Finds the home page fragment by the pager tag "android:switcher:<pager
					// id>:0"; the cast relies on position 0 holding the HomeFragment added in
					// setupViewPager.
					Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_home
							+ ":" + 0);
					if (fragment != null) {
						((HomeFragment) fragment).setToRefreshListOrNot(true);
					}
				}
			}
		}
		// Request 62 comes from onInteraction(int) and needs no extra, only RESULT_OK.
		if (requestCode == 62 && resultCode == RESULT_OK) {
			viewPager.setCurrentItem(2);
			viewPager.setCurrentItem(1);
		}

		if (requestCode == KhataConstants.HOME_TO_NEW_FEATURE_CONSTANT && resultCode == RESULT_OK) {
			if (data != null) {
				if (data.getBooleanExtra("refreshList", false)) {
					Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_home
							+ ":" + 0);
					if (fragment != null) {
						((HomeFragment) fragment).setToRefreshListOrNot(true);
					}
				}
			}
		}
	}

	/**
	 * Any profile callback, true or false, returns the pager to page 0.
	 */
	@Override
	public void onProfileInteraction(boolean data) {
		if (viewPager != null) {
			viewPager.setCurrentItem(0);
		}
	}

	/**
	 * Closes only when the navigation view is shown, so rows tapped while the drawer is closed do
	 * not send a close request.
	 */
	private void closeDrawer() {
		if (navigationView.isShown()) {
			drawerLayout.closeDrawer(Gravity.START);
		}
	}

	private void gotoTermsAndConditions() {
		Intent intent = new Intent(getApplicationContext(), TermsAndConditionActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * A null version name leaves the text as it is; otherwise it is shown with a leading space.
	 */
	private void settingVersion() {
		String version_name = GetAppVersion.getVersionName();
		if (version_name != null) {
			versionCodeText.setText(" " + GetAppVersion.getVersionName());
		}
	}

	private void gotoTryKhataWebActivity() {
		Intent intent = new Intent(getApplicationContext(), TryKhataWebActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Opens the store entry for this app's own package; if no app handles the market scheme, the
	 * error is caught and a toast appears.
	 */
	private void launchDialogMarket() {
		Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		try {
			startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
		}
	}

	private void gotoShareKhata() {
		Intent intent = new Intent(getApplicationContext(), ShareKbActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}


	/**
	 * Shows a message with one OK button whose shared no-op listener leaves the default dismissal
	 * as its only effect.
	 */
	private void sendersIdDesc() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(getResources().getString(R.string.sender_id_dialog_text));
		builder.setPositiveButton(R.string.ok, NoOpDialogClickListener.instance);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void gotoPromotionKhata() {
		Intent intent = new Intent(getApplicationContext(), PromotionKhataHome.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private void addAnotherUser() {
		Intent intent = new Intent(getApplicationContext(), UsersListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * An explicit broadcast straight to SelfReminderAlarmReceiver; onCreate makes it once while
	 * "selfReminderSet" is still true.
	 */
	private void startSelfReminderReceiver() {
		Intent intent = new Intent(this, SelfReminderAlarmReceiver.class);
		sendBroadcast(intent);
	}

	public static Locale getLocale(Context context) {
		// The language chosen in ChangeLanguageActivity; when nothing is stored, it is "en".
		SharedPreferences sharedPreferences = context.getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
		String lang = sharedPreferences.getString("language", "en");
		Log.d("LocaleForApp", "" + lang);
		// The stored value is used as the language code only, with no country: "en" gives a Locale
		// whose language is "en".
		Locale locale = new Locale(lang);
		return locale;
	}

	/**
	 * A registered listener that returns true consumes the back press; false or no listener falls
	 * through to the default back handling.
	 */
	@Override
	public void onBackPressed() {
		if (onBackClickListener != null) {
			if (onBackClickListener.onBackClick()) {
				return;
			}
		}
		super.onBackPressed();
	}

	private void processDialogShowViaNotification() {
		// get the sent data from intent and create a json object check for null values also
		Intent intent = getIntent();
		if (intent != null) {
			String pictureUrl = intent.getStringExtra("dialogImageUrl");
			String smsTemplate = intent.getStringExtra("dialogTitle");
			String smsText = intent.getStringExtra("dialogDescription");
			String clickUrl = intent.getStringExtra("dialogImageClickUrl");
			String screenType = intent.getStringExtra("dialogScreenType");
			Log.d("dialog_data", ": " + pictureUrl);
			Log.d("dialog_data", " dialogTitle" + smsTemplate);
			Log.d("dialog_data", " dialogImageClickUrl" + clickUrl);
			Log.d("dialog_data", " dialogScreenType" + screenType);
			// JSONObject.put with a null value removes the key, so a missing title or description
			// leaves those keys out, and the later getString in
			// returnDownloadedBitmapForNotificationDialog throws into its catch.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("dialogTitle", smsTemplate);
				jsonObject.put("dialogDescription", smsText);

				if (StringHelper.isStringNotEmptyOrNotNull(clickUrl)) {
					jsonObject.put("dialogImageClickUrl", clickUrl);
				}
				if (StringHelper.isStringNotEmptyOrNotNull(screenType)) {
					jsonObject.put("dialogScreenType", screenType);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// With a picture URL the image is downloaded first; the third constructor argument
			// marks this download as the notification case, separate from the tip-of-the-day
			// download.
			if (StringHelper.isStringNotEmptyOrNotNull(pictureUrl)) {
				try {
					jsonObject.put("dialogImageUrl", pictureUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				DownloadImage downloadImage = new DownloadImage(activity, jsonObject, true);
				downloadImage.execute(pictureUrl);
				// download the pic and call show dialog
			} else {
				// show dialog without pic;
				if (StringHelper.isStringNotEmptyOrNotNull(smsTemplate)) {
					// Without a picture, the dialog needs a non-empty title and a live activity;
					// the description may be null.
					if (!isFinishing()) {
						showNotificationContentOnDialog(smsTemplate, smsText, clickUrl, screenType, null);
					}
				}
			}
		}
	}


	/**
	 * Requests the tip of the day; a reply with content passes to
	 * processDialogToShowForTipOfTheDay, and any JSON error there is caught and logged.
	 */
	private void processTipOfTheDay() {
		final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, ServiceApi.TIP_OF_THE_DAY, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("tip_of_the_day", " response " + response);
				if (response != null) {
					try {
						processDialogToShowForTipOfTheDay(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			// Failures are only logged, so a failed request shows nothing and does not go to the
			// 401 handler.
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("tip_of_the_day", " error " + error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				String auth_key = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
				Map<String, String> map = GetHeaderValue.getHeaderRequest(null, null, null, auth_key);
				return map;
			}
		};
		volleySingleton.addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Shows a tip only when "show" is true and "date" matches today in dd-MM-yyyy form, letter
	 * case ignored; otherwise nothing happens.
	 */
	private void processDialogToShowForTipOfTheDay(JSONObject response) throws
			JSONException {
		// getBoolean throws when "show" is absent or not a boolean, and the caller's catch
		// swallows it.
		boolean isToShow = response.getBoolean("show");
		if (isToShow) {
			String dateForTipOfTheDay = response.getString("date");
			Calendar calendar = Calendar.getInstance();
			String currentDate = simpleDateFormat.format(calendar.getTime());
			Log.d("currentDate_date", currentDate + "  date " + dateForTipOfTheDay);
			if (dateForTipOfTheDay != null) {
				if (dateForTipOfTheDay.equalsIgnoreCase(currentDate)) {
					try {
						// isNull is true both for a missing "image_url" and for JSON null; either
						// way the sheet opens at once without an image.
						if (response.isNull("image_url")) {
							// image url null so show bottom sheet
							tipOfTheDayBottomSheetProcess(null, response);
						} else {
							DownloadImage downloadImage = new DownloadImage(activity, response);
							downloadImage.execute(response.getString("image_url"));
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Callback for the tip-of-the-day download: the bitmap and the original reply pass to the same
	 * check used when no image exists.
	 */
	@Override
	public void returnDownloadedBitmap(Bitmap bitmap, JSONObject jsonObject) {
		tipOfTheDayBottomSheetProcess(bitmap, jsonObject);
	}

	/**
	 * Callback for the notification-picture download: it rebuilds the dialog fields from the JSON
	 * that processDialogShowViaNotification filled.
	 */
	@Override
	public void returnDownloadedBitmapForNotificationDialog(Bitmap bitmap, JSONObject jsonObject) {
		// show dialog with bitmap
		try {
			String title = jsonObject.getString("dialogTitle");
			String description = jsonObject.getString("dialogDescription");
			// Null when no screen type was put into the JSON, as in the path without a picture.
			String screenType = jsonObject.optString("dialogScreenType", null);
			String clickUrl = null;
			// The click URL key is present only when the intent carried a non-empty one, so its
			// absence leaves clickUrl null.
			if (jsonObject.has("dialogImageClickUrl")) {
				clickUrl = jsonObject.getString("dialogImageClickUrl");
			}
			if (!isFinishing()) {
				showNotificationContentOnDialog(title, description, clickUrl, screenType, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDownloadUrlForPdfComplete(String imageUrl) {

	}

	/**
	 * Builds the popup from the tip-of-the-day layout; with no bitmap the image view is hidden, so
	 * a text-only dialog has no empty space.
	 */
	private void showNotificationContentOnDialog(String pictureTitle, String description, String clickUrl, String poPupDialogScreenType, Bitmap bitmap) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View tipLayout = inflater.inflate(R.layout.dialog_layout_for_tip_of_the_day, null);
		ImageView tipImageView = tipLayout.findViewById(R.id.tip_img);
		TextView tipDescriptionTv = tipLayout.findViewById(R.id.tip_message_tv);
		TextView tipTitleTv = tipLayout.findViewById(R.id.tip_title_tv);
		TextView firstButtonTv = tipLayout.findViewById(R.id.tip_first_button_tv);
		TextView secondButtonTv = tipLayout.findViewById(R.id.tip_second_button_tv);
		FrameLayout firstButtonLayout = tipLayout.findViewById(R.id.tip_first_btn);
		FrameLayout secondButtonLayout = tipLayout.findViewById(R.id.tip_second_btn);
		tipTitleTv.setText(pictureTitle);
		tipDescriptionTv.setText(description);
		if (bitmap != null) {
			tipImageView.setImageBitmap(bitmap);
		} else {
			tipImageView.setVisibility(View.GONE);
		}
		firstButtonTv.setText(getResources().getString(R.string.cancel1));
		secondButtonTv.setText(getResources().getString(R.string.ok));
		if (StringHelper.isStringNotEmptyOrNotNull(clickUrl)) {
			tipImageView.setOnClickListener(v -> {
			});
		}
		// The OK button starts the activity whose class name came as the screen type; a null or
		// unknown name throws, the exception is caught and nothing opens.
		secondButtonLayout.setOnClickListener(v -> {
			try {
				startActivity(new Intent(getApplicationContext(), Class.forName(poPupDialogScreenType)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		AlertDialog.Builder builders = new AlertDialog.Builder(this);
		builders.setView(tipLayout);
		AlertDialog alertDialog = builders.create();
		alertDialog.setOnDismissListener(dialog -> {
		});
		// Cancel dismisses the dialog; the listener refers to alertDialog, so it is attached after
		// create().
		firstButtonLayout.setOnClickListener(v -> {
			alertDialog.dismiss();
		});
		builders.setCancelable(true);
		alertDialog.show();
	}

	private void showNotificationContentOnDialogWithImage(Bitmap bitmap, JSONObject jsonObject) {

	}

	/**
	 * Opens the sheet only when the reply's "date" differs from the date last stored as shown,
	 * which limits the sheet to once per tip date; a null reply, a missing "date" or any exception
	 * shows nothing.
	 */
	private void tipOfTheDayBottomSheetProcess(Bitmap bitmap, JSONObject response) {
		if (response == null) {
			return;
		}
		try {
			String dateForLastShownInSharedPref = sharedPreferences.getString("tip_of_the_day_last_shown_on", null);
			String dateFromApi = response.getString("date");
			Logger.log(getApplicationContext(), dateForLastShownInSharedPref + "  " + dateFromApi);
			// A stored null compares unequal, so the first tip ever is shown: stored null with
			// reply date D opens the sheet, and a second call for D after it opened does not.
			if (!dateFromApi.equals(dateForLastShownInSharedPref)) {
				openTipOfTheDayBottomSheet(response, bitmap);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing while the activity is finishing, so no fragment transaction starts on a closing
	 * screen.
	 */
	private void openTipOfTheDayBottomSheet(JSONObject response, Bitmap bitmap) {
		if (!isFinishing()) {
			try {
				// The date is stored before the sheet is shown, so an immediate second callback
				// for the same date is blocked by tipOfTheDayBottomSheetProcess.
				editor = sharedPreferences.edit();
				editor.putString("tip_of_the_day_last_shown_on", response.getString("date"));
				editor.apply();
			} catch (Exception exception) {
			}
			TipOfTheDayBottomSheet tipOfTheDayBottomSheet = new TipOfTheDayBottomSheet();
			tipOfTheDayBottomSheet.setBitmap(bitmap);
			tipOfTheDayBottomSheet.setCancelable(true);
			String jsonResponse = response.toString();
			Bundle bundle = new Bundle();
			// The sheet receives the full reply as a JSON string under "response"; the bitmap is
			// set directly and may be null.
			bundle.putString("response", jsonResponse);
			tipOfTheDayBottomSheet.setArguments(bundle);
			tipOfTheDayBottomSheet.show(getSupportFragmentManager(), "VisitingCard");
		}
	}

	/**
	 * Only page code 90 is handled: it opens the password-confirmation dialog.
	 */
	@Override
	public void actionToPerform(int fromWhichPage) {
		if (fromWhichPage == 90) {
			checkUserPasswordDialogFragment();
		}
	}

	/**
	 * Shows ConfirmPasswordFragment through the platform fragment manager and passes page code 90
	 * as "fromWhichPage".
	 */
	private void checkUserPasswordDialogFragment() {
		openKeyboard();
		dialogFragment = new ConfirmPasswordFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("fromWhichPage", 90);
		dialogFragment.setArguments(bundle);
		dialogFragment.show(getFragmentManager(), "ConfirmPasswordFragment");
		dialogFragment.setCancelable(true);
	}

	/**
	 * Stores today as "dialogDate1" on first use, then records the date through khataOnWebDialog
	 * only when that stored date is at most two days old and both "toShowOrNot" and "sameDay" are
	 * false.
	 */
	private void checkDateForDialog() {
		editor = sharedPreferences.edit();
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
		String today = dateFormat.format(new Date());
		if (sharedPreferences.getString("dialogDate1", null) == null) {
			editor.putString("dialogDate1", today);
			editor.apply();
		}
		String savedDate = sharedPreferences.getString("dialogDate1", null);
		// Parses the stored MM/dd/yyyy string through the Date(String) constructor, which reads
		// that form as local midnight.
		Date dialogDate = new Date(savedDate);
		String currentDate = dateFormat.format(new Date());
		try {
			// whole days between the stored dialog date and today
			long days = (dateFormat.parse(currentDate).getTime() - dialogDate.getTime()) / 1000L / 60L / 60L / 24L;
			// Runs before the condition below because it updates "sameDay"; apply() changes the
			// in-memory preferences at once, so the read that follows sees the new value.
			String checkedDate = dateCheckingMethod();
			// With "dialogDate1" stored today, days is 0 and passes; stored three days ago, days
			// is 3 and fails, whatever the flags say.
			if (days <= 2L && !sharedPreferences.getBoolean("toShowOrNot", false)
					&& !sharedPreferences.getBoolean("sameDay", false)) {
				khataOnWebDialog(checkedDate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets "sameDay" by comparing the stored "thatDate" with today: false when today is later,
	 * true when equal, unchanged when today is earlier; it returns today as MM/dd/yyyy.
	 */
	private String dateCheckingMethod() {
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
		editor = sharedPreferences.edit();
		String today = dateFormat.format(new Date());
		String currentDate = dateFormat.format(new Date());
		// On first use "thatDate" becomes today, so the equal branch sets "sameDay" true on that
		// first call.
		if (sharedPreferences.getString("thatDate", null) == null) {
			editor.putString("thatDate", today);
			editor.apply();
		}
		String savedDate = sharedPreferences.getString("thatDate", null);
		Date thatDate = new Date(savedDate);
		Date current = new Date(currentDate);
		if (current.after(thatDate)) {
			editor.putBoolean("sameDay", false);
			editor.apply();
			Log.d("stringDate", "after");
		}
		if (current.before(thatDate)) {
			Log.d("stringDate", "before");
		}
		if (current.equals(thatDate)) {
			editor.putBoolean("sameDay", true);
			editor.apply();
			Log.d("stringDate", "equals");
		}
		Log.d("stringDate", "1st= " + savedDate + " 2nd= " + currentDate);
		return currentDate;
	}

	/**
	 * Records the given date as "thatDate" and sets "sameDay" true, so a later check on the same
	 * day fails the "sameDay" test.
	 */
	private void khataOnWebDialog(String date) {
		editor = sharedPreferences.edit();
		editor.putString("thatDate", date);
		editor.putBoolean("sameDay", true);
		editor.apply();
	}

	/**
	 * Only one listener is held; setting a new one replaces the old, and setting null brings back
	 * the default back behaviour.
	 */
	public void setOnBackClickListener(HomeActivity.OnBackClickListener onBackClickListener) {
		this.onBackClickListener = onBackClickListener;
	}

	/**
	 * Lets an attached component claim the back press: return true to consume it, false to let the
	 * activity handle it.
	 */
	public interface OnBackClickListener {
		boolean onBackClick();
	}

}
