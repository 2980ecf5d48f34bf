/*
 * Lets the user pick the app language from a list, then moves on to the tour or the home screen.
 * onCreate loads the saved "language" preference into selectedLanguageCode and fills the list
 * through LanguageListAdapter. Tapping a row saves the new code, restarts this screen so the
 * filled circle moves, and starts LanguageService when an auth key is stored. The confirm button
 * logs an analytics event and routes on the launching intent's "freshPage" extra. The static
 * updateResources helpers apply a language code to a Context's configuration.
 */
package daldatix.khataforbusiness.acticvity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.LanguageValues;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.services.LanguageService;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.List;
import java.util.Locale;

public class ChangeLanguageActivity extends CustomAppActivity {
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    /**
     * Current choice, shared by the click listeners and the adapter's getView; it starts from the
     * stored preference, with "en" as the default.
     */
    public String selectedLanguageCode;
    public View.OnClickListener confirmLangListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("changeLanguageNew", " " + selectedLanguageCode);
            // Only a code that passes StringHelper.validateWithStringNull leads on to the next
            // screen; otherwise a toast asks the user to pick a language.
            if (StringHelper.validateWithStringNull(selectedLanguageCode)) {
                runValidations(ChangeLanguageActivity.this);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_lang_first), Toast.LENGTH_SHORT).show();
            }
            // The event switch runs whether or not navigation happened. Codes other than hi, en,
            // gu, mr, bn and te fall through with no event.
            if (!selectedLanguageCode.isEmpty() && !selectedLanguageCode.equalsIgnoreCase("null")) {
                switch (selectedLanguageCode) {
                    case "hi":
                        FirebaseEvent.setFirebaseEvent("clickType", "layout", "SELECTED_HINDI", getApplicationContext());
                        break;

                    case "en":
                        FirebaseEvent.setFirebaseEvent("clickType", "layout", "SELECTED_ENGLISH", getApplicationContext());
                        break;

                    case "gu":
                        FirebaseEvent.setFirebaseEvent("clickType", "layout", "SELECTED_GUJARATI", getApplicationContext());
                        break;

                    case "mr":
                        FirebaseEvent.setFirebaseEvent("clickType", "layout", "SELECTED_MARATHI", getApplicationContext());
                        break;

                    case "bn":
                        FirebaseEvent.setFirebaseEvent("clickType", "layout", "SELECTED_BENGALI", getApplicationContext());
                        break;

                    case "te":
                        FirebaseEvent.setFirebaseEvent("clickType", "layout", "SELECTED_TELUGU", getApplicationContext());
                        break;
                }
            }
        }
    };

    /**
     * Static entry point that the anonymous listener uses to reach the outer activity's private
     * routing method.
     */
    public static void runValidations(ChangeLanguageActivity object) {
        object.checkValidationsForSignUpAndLogin();
    }

    private void checkValidationsForSignUpAndLogin() {
        // English is written to the preference again here; other codes were already stored under
        // the same key when their row was tapped.
        if ("en".equalsIgnoreCase(selectedLanguageCode)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("language", "en");
            editor.apply();
        }
        Intent intent;
        // With freshPage=true the user goes to TakeATour; otherwise HomeActivity opens. Each
        // branch finishes this screen with its own transition.
        if (getIntent().getBooleanExtra("freshPage", false)) {
            intent = new Intent(getApplicationContext(), TakeATour.class);
            // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so
            // Back cannot return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.in_left, R.anim.in_right);
        } else {
            gotoHomeActivity();
            finish();
            overridePendingTransition(R.anim.out_left, R.anim.out_right);
        }
    }

    private void gotoHomeActivity() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        // Tells HomeActivity that it was opened from the language screen.
        intent.putExtra("fromChangeLanguage", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // When launched with freshPage, Back sends the task to the background and finishes all
        // activities of this affinity. Otherwise it opens HomeActivity in a cleared task.
        if (getIntent().getBooleanExtra("freshPage", false)) {
            moveTaskToBack(true);
            finishAffinity();
        } else {
            gotoHomeActivity();
            overridePendingTransition(R.anim.out_left, R.anim.out_right);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_redesign);
        // Zero animations here match the zero animations used when a row tap restarts this screen,
        // so the restart looks like an in-place refresh.
        overridePendingTransition(0, 0);
        sharedPreferences = getApplicationContext().getSharedPreferences(
                KhataConstants.KHATA_SHARED_INSTANCE,
                Context.MODE_PRIVATE);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        ListView listContainer = findViewById(R.id.langauge_list);
        List list = LanguageValues.getAllLanguageList();
        setValuesInAdapter(list, listContainer);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        // Read once per onCreate and captured by the row listener. Because every tap restarts the
        // activity, each new instance reads the key again.
        final String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
        Button confirmLangButton = findViewById(R.id.confirm_language_list_btn);
        confirmLangButton.setOnClickListener(confirmLangListener);
        selectedLanguageCode = sharedPreferences.getString("language", "en");
        // Row tap: store the code, redraw via a restart, and sync the language to the server side
        // through LanguageService when logged in.
        listContainer.setOnItemClickListener((parent, view, position, id) -> {
            // The code is the enum constant's name, so a row whose constant is hi yields "hi",
            // which is the form the switch and the preference use.
            selectedLanguageCode = ((LanguageValues) list.get(position)).name();
            Log.d("changeLanguageNew", " " + selectedLanguageCode);

            // Restart this screen without animation so the new selection is shown
            finish();
            overridePendingTransition(0, 0);
            // The new instance's onCreate runs after this lambda returns, and by then apply()
            // below has updated the in-memory preferences, so it reads the new code.
            startActivity(getIntent());
            overridePendingTransition(0, 0);

            editor = sharedPreferences.edit();
            if (sharedPreferences.contains("language")) {
                editor.remove("language");
            }
            editor.putString("language", selectedLanguageCode);
            editor.apply();

            // The service starts only when the auth key read in onCreate passes
            // validateWithStringNull.
            if (StringHelper.validateWithStringNull(authKey)) {
                Intent languageIntent = new Intent(this, LanguageService.class);
                startService(languageIntent);
            }
        });
        setLanguage();
    }

    private void setLanguage() {
        selectedLanguageCode = sharedPreferences.getString("language", "en");
    }

    private void setValuesInAdapter(List<LanguageValues> languageList, ListView listContainer) {
        LanguageListAdapter adapter = new LanguageListAdapter(languageList);
        listContainer.setAdapter(adapter);
    }

    /**
     * Changes the process-wide default Locale, then returns a new Context carrying the locale and
     * its layout direction. Callers must use the returned Context to get localized resources.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Context updateResources(final Context context, final String language) {
        final Locale locale = new Locale(language);
        Locale.setDefault(locale);

        final Configuration res = context.getResources().getConfiguration();
        res.setLocale(locale);
        res.setLayoutDirection(locale);
        return context.createConfigurationContext(res);
    }

    /**
     * Older-API path: updates the existing Resources in place through updateConfiguration and
     * returns the same Context. Layout direction is set only on API 17 and above.
     */
    public static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On the home button, freshPage moves the task to the background without finishing;
        // otherwise the activity finishes. Returning true consumes every menu item.
        if (item.getItemId() == android.R.id.home) {
            if (getIntent().getBooleanExtra("freshPage", false)) {
                moveTaskToBack(true);
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomAppActivity.trackScreenView("ChangeLanguageActivity");
    }

    /**
     * Draws one row per LanguageValues entry from the list it was given, marking the row whose
     * name matches selectedLanguageCode.
     */
    public class LanguageListAdapter extends BaseAdapter {
        public List<LanguageValues> languageList;

        public LanguageListAdapter(List<LanguageValues> languageValues) {
            this.languageList = languageValues;
        }

        @Override
        public int getCount() {
            return languageList.size();
        }

        @Override
        public Object getItem(int position) {
            return languageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // indexOf returns the first equal element, so the id equals position unless an equal
            // entry appears earlier in the list.
            return languageList.indexOf(languageList.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates language_item only when no recycled view is supplied; a reused row must
            // have both circles reset, which the if/else below does.
            convertView = convertView == null ? LayoutInflater.from(parent.getContext()).inflate(R.layout.language_item, parent, false) : convertView;
            LanguageValues languageValues = languageList.get(position);
            ImageView empty = convertView.findViewById(R.id.empty_circle_item);
            ImageView fillCircle = convertView.findViewById(R.id.filled_circle_item);
            TextView languageName = convertView.findViewById(R.id.lang_name);
            String value = languageValues.value;
            String name = languageValues.name();
            // Case-insensitive, so a stored "EN" still marks the en row. Exactly one circle is
            // visible for each row.
            if (name.equalsIgnoreCase(selectedLanguageCode)) {
                empty.setVisibility(View.GONE);
                fillCircle.setVisibility(View.VISIBLE);
            } else {
                empty.setVisibility(View.VISIBLE);
                fillCircle.setVisibility(View.GONE);
            }
            languageName.setText(value);
            return convertView;
        }
    }
}
