/*
 * A three-step picker screen: the user chooses an SMS language, then a template type for that
 * language, then one template. Each step fetches its list from the server with a Volley GET that
 * carries the stored auth key, and fills a ListView through its own BaseAdapter. Tapping a list
 * item records the pick in fields and in the "khataBusiness" preferences, then arms the proceed
 * button. The proceed listener reads the step marker buttonSrc to decide what to fetch next, which
 * list to show and, at the end, to PUT the chosen template uid and show a summary rebuilt from
 * preferences.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.response.AvailableSmsLang;
import daldatix.khataforbusiness.response.AvailableSmsTemp;
import daldatix.khataforbusiness.response.AvailableSmsTempType;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity holds all state for the three steps; the adapters and listeners below are inner
 * members that read and write these fields directly.
 */
public class SmsLangTemplSelectActivity extends CustomAppActivity {
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    /**
     * Backing lists for the three adapters; the response handlers only append to them, so a second
     * fetch for the same step would add to the entries already shown.
     */
    public ArrayList<AvailableSmsLang> langDetails;
    public ArrayList<AvailableSmsTempType> typeDetails;
    public ArrayList<AvailableSmsTemp> tempDetails;
    public ListView lang_list,type_list,template_list;
    public Button proceedBut, editBut;
    /**
     * UID is the chosen language uid and is reused at the template step. buttonSrc is "lang",
     * "type", "temp" or "def" and decides what the next proceed tap does. It stays null until a
     * list item is tapped, and proceed has no listener before that tap.
     */
    public String UID, buttonSrc,smsType,smsTempUid;
    public ProgressBar progress_central;
    public LanguageAdapter languageAdapter;
    public TypeAdapter typeAdapter;
    public TempAdapter tempAdapter;
    /**
     * Summary rows for the three template kinds shown on the last step; suffixes Cr, Dr and Ac
     * match the preference keys that smsDefaults reads.
     */
    public TextView titleTxt,selectedTypeCr,selectedTempCr,selectedTypeDr,selectedTempDr,selectedTypeAc,selectedTempAc;
    public LinearLayout finalSelection,finalSelectionCr,finalSelectionDr,finalSelectionAc;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_lang_temp);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(getResources().getString(R.string.selectSmsAttr));
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        // Same preference file the item click listeners write the picks into and smsDefaults reads
        // back.
        sharedPreferences = getApplicationContext().getSharedPreferences("khataBusiness", Context.MODE_PRIVATE);
        langDetails = new ArrayList<>();
        typeDetails = new ArrayList<>();
        tempDetails = new ArrayList<>();
        lang_list = findViewById(R.id.lang_list);
        type_list = findViewById(R.id.type_list);
        template_list = findViewById(R.id.template_list);
        // Only the item listeners are attached here; proceedBut gets its listener on the first
        // item tap, so pressing it before any pick does nothing.
        lang_list.setOnItemClickListener(itemClickListener);
        type_list.setOnItemClickListener(typeClickListener);
        template_list.setOnItemClickListener(tempClickListener);
        proceedBut = findViewById(R.id.proceedBut);
        editBut = findViewById(R.id.editBut);
        progress_central = findViewById(R.id.progress_central);
        editBut.setOnClickListener(editClickListener);
        titleTxt = findViewById(R.id.titleTxt);
        selectedTypeCr = findViewById(R.id.selectedTypeCr);
        selectedTempCr = findViewById(R.id.selectedTempCr);
        selectedTypeDr = findViewById(R.id.selectedTypeDr);
        selectedTempDr = findViewById(R.id.selectedTempDr);
        selectedTypeAc = findViewById(R.id.selectedTypeAc);
        selectedTempAc = findViewById(R.id.selectedTempAc);
        finalSelection = findViewById(R.id.finalSelection);
        finalSelectionCr = findViewById(R.id.finalSelectionCr);
        finalSelectionDr = findViewById(R.id.finalSelectionDr);
        finalSelectionAc = findViewById(R.id.finalSelectionAc);
        // Only the language list is fetched at start; the type and template lists are fetched from
        // the proceed listener once a pick exists.
        getSmsLang();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
            overridePendingTransition(R.anim.out_left, R.anim.out_right);
        }
        // Every menu item is reported as handled, not only Up.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomAppActivity.trackScreenView("SmsLangTemplSelectActivity");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on stop means any time the screen is covered or sent to the background, the
        // picks held in fields are lost and the next visit starts again at the language step.
        finish();

    }
    /**
     * Fetches every available language; on a "200" status each element of "data" becomes an
     * AvailableSmsLang, and the language list adapter is then built over langDetails.
     */
    private void getSmsLang(){
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.GET_ALL_LANGUAGE);
        String URL = customUrlBuilder.getUrlWithParams();
        JsonObjectRequest getLanguageResponse = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("onLanguageResponse","onLanguageResponse" + response.toString());
                // The spinner is hidden when a reply is received. The error listener hides it
                // as well.
                validateResponseForError(response);
                if (progress_central!=null)progress_central.setVisibility(View.GONE);
                try {
                    // Only "200" fills the list; "401" and any other status leave it as it was,
                    // and the adapter below is still set, so an empty list shows the no-languages
                    // text.
                    switch (response.getString("statusCode")){
                        case "200":
                            JSONArray dataArray = response.getJSONArray("data");
                            // A JSONException on an element stops the loop but keeps the earlier
                            // ones: if the third element lacks "uid", the first two are shown.
                            for(int i=0;i<dataArray.length();i++){
                                JSONObject object = dataArray.getJSONObject(i);
                                AvailableSmsLang detailsObj = new AvailableSmsLang();
                                detailsObj.setName(object.getString("name"));
                                detailsObj.setUid(object.getString("uid"));
                                detailsObj.setLanguage_code(object.getString("language_code"));
                                detailsObj.setStatus(object.getBoolean("status"));
                                langDetails.add(detailsObj);
                            }
                            break;
                        case "401":
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block whether parsing succeeded or not, so the list always
                // gets an adapter once a reply arrives.
                languageAdapter = new LanguageAdapter(getApplicationContext(), langDetails);
                lang_list.setAdapter(languageAdapter);
                if(langDetails.size() < 1){
                    titleTxt.setText("There are no languages available for now.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP error statuses land here instead of in onResponse.
                showServerError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Only the auth key from preferences is passed; it is null if none was stored.
                return GetHeaderValue.getHeaderRequest(null,null,null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null));
            }
        };
        volleySingleton.addToRequestQueue(getLanguageResponse);
    }
    /**
     * Fetches the template types for the language uid LID, passed as the "uid" query parameter;
     * parsing and error handling follow the same shape as getSmsLang, filling typeDetails and the
     * type list.
     */
    private void getSmsTempType(String LID){
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.GET_SMS_TEMP_TYPE);
        customUrlBuilder.addParameter("uid",LID);
        String URL = customUrlBuilder.getUrlWithParams();
        JsonObjectRequest getSmsTempResponse = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("onSMSTEMPTYPE","onSMSTEMPTYPE" + response.toString());
                validateResponseForError(response);
                if (progress_central!=null)progress_central.setVisibility(View.GONE);
                try {
                    switch (response.getString("statusCode")){
                        case "200":
                            JSONArray dataArray = response.getJSONArray("data");
                            for(int i=0;i<dataArray.length();i++){
                                JSONObject object = dataArray.getJSONObject(i);
                                AvailableSmsTempType detailsObj = new AvailableSmsTempType();
                                detailsObj.setSmsTemplate_type(object.getString("smsTemplate_type"));
                                // The keys here are "uId" and "smstemplate" with that exact case,
                                // unlike "uid" in the language reply.
                                detailsObj.setuId(object.getString("uId"));
                                detailsObj.setSmstemplate(object.getString("smstemplate"));
                                typeDetails.add(detailsObj);
                            }
                            break;
                        case "401":
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // No empty-list message is set at this step; an empty reply leaves a blank type
                // list under the type title.
                typeAdapter = new TypeAdapter(getApplicationContext(), typeDetails);
                type_list.setAdapter(typeAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showServerError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null,null,null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null));
            }
        };
        volleySingleton.addToRequestQueue(getSmsTempResponse);
    }
    /**
     * Fetches templates filtered by both the language uid and the type string picked at the
     * previous step, filling tempDetails and the template list.
     */
    private void getSmsTemplate(String languageUid, String smsType ){
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.GET_SMS_TEMP);
        customUrlBuilder.addParameter("languageUid",languageUid);
        customUrlBuilder.addParameter("smsType",smsType);
        String URL = customUrlBuilder.getUrlWithParams();
        // The JSON fields read match getSmsTempType's, but each element is stored as an
        // AvailableSmsTemp so the template click listener can read its type, uid and text.
        JsonObjectRequest getSmsTempResponse = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("onSMSTEMP","onSMSTEMP" + response.toString());
                validateResponseForError(response);
                if (progress_central!=null)progress_central.setVisibility(View.GONE);
                try {
                    switch (response.getString("statusCode")){
                        case "200":
                            JSONArray dataArray = response.getJSONArray("data");
                            for(int i=0;i<dataArray.length();i++){
                                JSONObject object = dataArray.getJSONObject(i);
                                AvailableSmsTemp detailsObj = new AvailableSmsTemp();
                                detailsObj.setSmsTemplate_type(object.getString("smsTemplate_type"));
                                detailsObj.setuId(object.getString("uId"));
                                detailsObj.setSmstemplate(object.getString("smstemplate"));
                                tempDetails.add(detailsObj);
                            }
                            break;
                        case "401":
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tempAdapter = new TempAdapter(getApplicationContext(), tempDetails);
                template_list.setAdapter(tempAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showServerError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null,null,null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null));
            }
        };
        volleySingleton.addToRequestQueue(getSmsTempResponse);
    }
    /**
     * Submits the chosen template uid with a PUT that has no body; the uid travels only as a query
     * parameter.
     */
    private void getSubmitFinalTemplate(String uid ){
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.SUBMIT_SHOP_TEMP);
        customUrlBuilder.addParameter("uid",uid);
        String URL = customUrlBuilder.getUrlWithParams();
        JsonObjectRequest getSubmitRequest = new JsonObjectRequest(Request.Method.PUT, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("onSubmitRes","onSubmitRes" + response.toString());
                validateResponseForError(response);
                if (progress_central!=null)progress_central.setVisibility(View.GONE);
                try {
                    switch (response.getString("statusCode")) {
                        case "200":
                            Log.d("onSubmitRes","onSubmitRes" + response.toString());
                            // On success the proceed button is relabelled; its listener was left
                            // armed with buttonSrc set to "def", so the next tap opens settings.
                            proceedBut.setText(getResources().getString(R.string.done));
                            Toast.makeText(getApplicationContext(),response.getString("message"),Toast.LENGTH_LONG).show();
                            // The toast is already shown before "data" is read, so a reply without
                            // a "data" array still shows the server message and only the stack
                            // trace is logged.
                            response.getJSONArray("data");
                            break;
                        case "401":
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showServerError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null,null,null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null));
            }
        };
        volleySingleton.addToRequestQueue(getSubmitRequest);
    }

    /**
     * One holder type serves all three adapters; languageTxt holds whatever text the row shows,
     * not only language names.
     */
    public static class ViewHolder {
        public TextView languageTxt;
    }
    /**
     * Wraps the activity's langDetails list, not a copy, so items appended later show once the
     * adapter is notified or replaced.
     */
    public class LanguageAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<AvailableSmsLang> languageList;

        public LanguageAdapter(Context context, ArrayList<AvailableSmsLang> languageList) {
            this.context = context;
            this.languageList = languageList;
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
            // Returns the index of the first element equal to the one at position, which is
            // position itself unless an earlier element compares equal.
            return languageList.indexOf(languageList.get(position));
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            View v;
            // A recycled row already carries its holder as its tag; a new row is inflated from the
            // shared single-text layout and tagged.
            if (view == null) {
                viewHolder = new ViewHolder();
                LayoutInflater myInflator = LayoutInflater.from(parent.getContext());
                v = myInflator.inflate(R.layout.dialog_for_sms_template, parent, false);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
                v = view;
            }
            // The TextView is looked up on every call, recycled or new, so the holder only spares
            // creating a new holder object.
            viewHolder.languageTxt = v.findViewById(R.id.languageTxt);
            viewHolder.languageTxt.setText(languageList.get(position).getName());
            if(languageList.size() < 1){
                titleTxt.setText("There are no languages available for now.");
            }
            return v;
        }
    }
    /**
     * Same pattern as LanguageAdapter over typeDetails, showing each entry's template type string.
     */
    public class TypeAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<AvailableSmsTempType> typeList;

        public TypeAdapter(Context context, ArrayList<AvailableSmsTempType> typeList) {
            this.context = context;
            this.typeList = typeList;
        }

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return typeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return typeList.indexOf(typeList.get(position));
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            View v;
            if (view == null) {
                viewHolder = new ViewHolder();
                LayoutInflater myInflator = LayoutInflater.from(parent.getContext());
                v = myInflator.inflate(R.layout.dialog_for_sms_template, parent, false);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
                v = view;
            }
            viewHolder.languageTxt = v.findViewById(R.id.languageTxt);
            viewHolder.languageTxt.setText(typeList.get(position).getSmsTemplate_type());
            return v;
        }
    }
    /**
     * Same pattern over tempDetails, showing each template's text rather than its type.
     */
    public class TempAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<AvailableSmsTemp> tempList;

        public TempAdapter(Context context, ArrayList<AvailableSmsTemp> tempList) {
            this.context = context;
            this.tempList = tempList;
        }

        @Override
        public int getCount() {
            return tempList.size();
        }

        @Override
        public Object getItem(int position) {
            return tempList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return tempList.indexOf(tempList.get(position));
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            View v;
            if (view == null) {
                viewHolder = new ViewHolder();
                LayoutInflater myInflator = LayoutInflater.from(parent.getContext());
                v = myInflator.inflate(R.layout.dialog_for_sms_template, parent, false);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
                v = view;
            }
            viewHolder.languageTxt = v.findViewById(R.id.languageTxt);
            viewHolder.languageTxt.setText(tempList.get(position).getSmstemplate());
            return v;
        }
    }
    /**
     * Advances one step per tap, driven by buttonSrc, which the last item tap set. Each branch
     * shows the spinner, starts the fetch, then swaps which list is visible and changes the title.
     */
    public View.OnClickListener proceedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            progress_central.setVisibility(View.VISIBLE);
            // Language step: loads the types for the chosen language uid and shows the type list.
            if(buttonSrc.equals("lang")){
                getSmsTempType(UID);
                lang_list.setVisibility(View.GONE);
                template_list.setVisibility(View.GONE);
                type_list.setVisibility(View.VISIBLE);
                finalSelection.setVisibility(View.GONE);
                titleTxt.setText(getResources().getString(R.string.selectSmsType));
            }else if(buttonSrc.equals("type")){
                // Type step: UID still holds the language uid from the first step and is sent
                // along with the chosen type string.
                getSmsTemplate(UID,smsType);
                type_list.setVisibility(View.GONE);
                lang_list.setVisibility(View.GONE);
                template_list.setVisibility(View.VISIBLE);
                finalSelection.setVisibility(View.GONE);
                titleTxt.setText(getResources().getString(R.string.selectSmsTemp));
            }else if(buttonSrc.equals("temp")){
                // Template step: the summary is built from preferences right after the PUT is
                // queued, not after its reply, because the picks were already written when the
                // template was tapped.
                getSubmitFinalTemplate(smsTempUid);
                type_list.setVisibility(View.GONE);
                lang_list.setVisibility(View.GONE);
                template_list.setVisibility(View.GONE);
                finalSelection.setVisibility(View.VISIBLE);
                smsDefaults();
                titleTxt.setText(getResources().getString(R.string.selectSmsFinal));
                editBut.setVisibility(View.VISIBLE);
                // Returning here skips the listener reset below, so the button stays live; with
                // "def" the next tap falls to the else branch.
                buttonSrc = "def";
                return;
            }else{
                // Any other marker, in practice "def" after the submit, leaves this screen for
                // SettingsActivity.
                if (progress_central!=null)progress_central.setVisibility(View.GONE);
                Intent intent = new Intent(SmsLangTemplSelectActivity.this, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            }
            // Disarms proceed after a fetch, so a second tap cannot send the same request again;
            // tapping an item in the newly shown list arms it again.
            proceedBut.setOnClickListener(null);
        }
    };
    /**
     * Restarts this screen as a fresh instance with empty lists at the language step; the current
     * one finishes in onStop once covered.
     */
    public View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SmsLangTemplSelectActivity.this, SmsLangTemplSelectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    };
    /**
     * Hides the spinner for every error; only an HTTP 401 gets further handling, passed to the
     * shared handler with this activity. Other failures show nothing to the user.
     */
    private void showServerError(VolleyError error) {
        if (progress_central!=null)progress_central.setVisibility(View.GONE);
        NetworkResponse response = error.networkResponse;
        if (response != null && response.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(SmsLangTemplSelectActivity.this);
        }
    }
    /**
     * Shows one summary row per template kind whose type key exists in preferences, filling it
     * with the stored type and text, and hides the rows with no stored type. Keys from earlier
     * visits count too, so picking a DEBIT template after an earlier CREDIT pick shows both rows.
     */
    private void smsDefaults(){
        try {
            if((sharedPreferences.getString("smsTempTypeCr",null) != null)){
                finalSelectionCr.setVisibility(View.VISIBLE);
                selectedTypeCr.setText(sharedPreferences.getString("smsTempTypeCr",null));selectedTempCr.setText(sharedPreferences.getString("smsTempTemplateCr",null));
            }else{finalSelectionCr.setVisibility(View.GONE);}
            if((sharedPreferences.getString("smsTempTypeDr",null) != null)){
                finalSelectionDr.setVisibility(View.VISIBLE);
                selectedTypeDr.setText(sharedPreferences.getString("smsTempTypeDr",null));selectedTempDr.setText(sharedPreferences.getString("smsTempTemplateDr",null));
            }else{finalSelectionDr.setVisibility(View.GONE);}
            if((sharedPreferences.getString("smsTempTypeAc",null) != null)){
                finalSelectionAc.setVisibility(View.VISIBLE);
                selectedTypeAc.setText(sharedPreferences.getString("smsTempTypeAc",null));selectedTempAc.setText(sharedPreferences.getString("smsTempTemplateAc",null));
            }else{finalSelectionAc.setVisibility(View.GONE);}
        }catch (Exception e){}
    }
    /**
     * Language tap: stores the language uid for both later fetches and saves the display name to
     * preferences at once, before proceed is pressed.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.setSelected(true);
            UID = langDetails.get(position).getUid();
            proceedBut.setOnClickListener(proceedClickListener);
            // Tapping another item before proceed only overwrites UID and the marker; the last tap
            // wins.
            buttonSrc = "lang";
            editor = sharedPreferences.edit();
            editor.putString("smsTempLang", langDetails.get(position).getName());
            editor.apply();
        }
    };
    /**
     * Type tap: the type string is kept for the template query and also saved to preferences.
     */
    public AdapterView.OnItemClickListener typeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.setSelected(true);
            smsType = typeDetails.get(position).getSmsTemplate_type();
            proceedBut.setOnClickListener(proceedClickListener);
            buttonSrc = "type";
            editor = sharedPreferences.edit();
            editor.putString("smsTempType", typeDetails.get(position).getSmsTemplate_type());
            editor.apply();
        }
    };
    /**
     * Template tap: keeps the template uid for the PUT and saves the type and text under keys
     * chosen by the template's type.
     */
    public AdapterView.OnItemClickListener tempClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.setSelected(true);
            smsTempUid = tempDetails.get(position).getuId();
            proceedBut.setOnClickListener(proceedClickListener);
            buttonSrc = "temp";
            editor = sharedPreferences.edit();
            // CREDIT also writes the text under the CREDIT_SMS constant key. A type other than
            // CREDIT, DEBIT or ADD_CUSTOMER writes nothing, though smsTempUid and the marker are
            // still set and the submit still runs.
            if(tempDetails.get(position).getSmsTemplate_type().equals("CREDIT")) {
                editor.putString("smsTempTypeCr", tempDetails.get(position).getSmsTemplate_type());
                editor.putString("smsTempTemplateCr", tempDetails.get(position).getSmstemplate());
                editor.putString(SharedPreferencesConstant.CREDIT_SMS, tempDetails.get(position).getSmstemplate());
            }
            else  if(tempDetails.get(position).getSmsTemplate_type().equals("DEBIT")){
                editor.putString("smsTempTypeDr", tempDetails.get(position).getSmsTemplate_type());
                editor.putString("smsTempTemplateDr", tempDetails.get(position).getSmstemplate());
            }
            else  if(tempDetails.get(position).getSmsTemplate_type().equals("ADD_CUSTOMER")){
                editor.putString("smsTempTypeAc", tempDetails.get(position).getSmsTemplate_type());
                editor.putString("smsTempTemplateAc", tempDetails.get(position).getSmstemplate());
            }
            // Saves the type-specific keys written above; keys for the other two kinds keep their
            // earlier values, which is why the summary can show several rows.
            editor.apply();
        }
    };
}
