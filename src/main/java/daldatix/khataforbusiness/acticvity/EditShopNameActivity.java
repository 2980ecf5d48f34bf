/*
 * Lets a signed-in shop owner edit the shop's name, email, GST number, state, business category
 * and address, and change the shop's profile picture. onCreate fills the form from the shared
 * preferences file, starts a category download and loads the state list from a raw JSON resource
 * into a spinner that runs parallel to arrayListStateCode. A new picture comes from the gallery or
 * the camera. It goes through the crop screen on API levels above 22 and then lands in bitmapPhoto
 * with isImageUploaded set to true. While that flag holds, the upload button is visible and
 * leaving the screen asks for confirmation. Submitting posts the text fields as JSON, and only a
 * 200 reply writes the server's values back into the same preferences.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import app.dialogs.NoOpDialogClickListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.CategoryAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.PermissionUtils;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.ToastHelper;
import daldatix.khataforbusiness.custom.VolleyMultipartRequest;
import daldatix.khataforbusiness.fragment.BusinessCardFragment;
import daldatix.khataforbusiness.fragment.SelectAttatchmentBottomSheet;
import daldatix.khataforbusiness.response.CategoryResponse;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;
import daldatix.khataforbusiness.utility.compressImage.CommonUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes the gallery-or-camera choice back from SelectAttatchmentBottomSheet through
 * positiveInteraction.
 */
public class EditShopNameActivity extends CustomAppActivity implements SelectAttatchmentBottomSheet.AttachmentInteraction {
    public ProgressDialog progressDialog;
    public TextInputLayout shopNameTIP;
    public Spinner spin;
    /**
     * Together with line, this is the read buffer for addItems. Both are fields, so the text they
     * hold stays on the instance after the read.
     */
    public String data = "";
    public String line = "";
    public Bitmap bitmapPhoto;

    /**
     * Holds state codes at the same index as the state names shown in spin, so a spinner position
     * maps straight to a code in submitDetailsMethod and setState.
     */
    public List<String> arrayListStateCode;
    public CircleImageView imageView;
    /**
     * The camera writes its output to this absolute path, and the request-130 branch of
     * onActivityResult reads it back.
     */
    public String pictureImagePath = "";
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;
    public EditText addressEdt, newName, gstIn, emailedittv;
    public SharedPreferences.Editor editor;
    /**
     * True while a newly picked picture is shown but not yet sent. It drives the upload button's
     * visibility, the exit warning and whether the upload click does anything.
     */
    public boolean isImageUploaded = false;
    public Button submitBtn, uploadShopPicBtn;
    public NestedScrollView nestedScrollView;
    /**
     * Kept current by the app bar offset listener in onCreate. It is false only when the bar is
     * fully collapsed.
     */
    public boolean isAppbarExpanded = false;
    public Spinner categorySpinner;
    public List<CategoryResponse> categoryList;
    /**
     * Set from the category spinner's selection. It is sent as businessCategoryId and stays null
     * until an item is selected.
     */
    public String categoryId;
    public CategoryAdapter categoryAdapter;

    /**
     * Opens the business card sheet only once storage write permission is held. Otherwise it asks
     * for storage permissions under request code 134, and onRequestPermissionsResult finishes the
     * job.
     */
    class ShareVisitingCardClickListener implements View.OnClickListener {
        ShareVisitingCardClickListener() {
        }

        @Override
        public void onClick(View view) {
            if (PermissionUtils.isStorageWritePermissionGranted(getApplicationContext())) {
                openVisitingCardBottomSheet();
            } else {
                requestPermissionsForStorage();
            }
        }
    }

    /**
     * Does nothing unless a new picture is pending, so a stray click after a successful upload
     * sends nothing.
     */
    class UploadPictureClickListener implements View.OnClickListener {
        UploadPictureClickListener() {
        }

        @Override
        public void onClick(View view) {
            if (isImageUploaded) {
                uploadShopProfilePicture();
            }
        }
    }

    /**
     * Encodes at JPEG quality 30. The same low quality is used in saveBitmap, so the camera path
     * compresses twice before upload.
     */
    private byte[] getFileDataFromDrawable(Bitmap drawable) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        drawable.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Reads the raw states resource line by line into data until readLine returns null. It then
     * parses the "states" array and fills the code and name lists in step at matching indices. Any
     * read or parse failure is swallowed, which leaves the spinner with an empty adapter.
     */
    private void addItems() {
        InputStream json;
        arrayListStateCode = new ArrayList<>();
        List<String> arrayList = new ArrayList<>();
        try {
            json = getResources().openRawResource(R.raw.states);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(json));
            while (line != null) {
                line = bufferedReader.readLine();
                data = data + line;
            }
            bufferedReader.close();
            JSONArray statearray = new JSONObject(data).getJSONArray("states");
            Log.d("JsonArrayState", "" + statearray);
            for (int i = 0; i < statearray.length(); i++) {
                JSONObject stategetobject = statearray.getJSONObject(i);
                String statecode = stategetobject.getString("state_code");
                String statename = stategetobject.getString("state_name");
                arrayListStateCode.add(statecode);
                arrayList.add(statename);
            }
        } catch (Exception e) {

        }

        // The adapter is built even after a failure, so the spinner always gets an adapter,
        // possibly an empty one.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, arrayList);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_custom);
        // attaching data adapter to spinner
        spin.setAdapter(dataAdapter);
    }

    /**
     * Both camera and storage permissions must be held before the sheet can open. If either is
     * missing, all three permissions are requested under code 105.
     */
    private void bottomsheetOpenProcess() {
        if (PermissionUtils.isCameraPermissionGranted(getApplicationContext())
                && PermissionUtils.isStorageWritePermissionGranted(getApplicationContext())) {
            // the attachment sheet opens only while the app bar is not fully collapsed
            if (isAppbarExpanded) {
                openSelectTypeBottomSheet();
            }
        } else {
            requestPermissionsForStorageAndCamera();
        }
    }

    /**
     * Called from onResume, which runs after onActivityResult, so a picture chosen while this
     * screen was in the background shows the button on return.
     */
    private void checkIsProfileUploadedOrNot() {
        Log.d("isImageUploaded", "" + isImageUploaded);
        if (isImageUploaded) {
            uploadShopPicBtn.setVisibility(View.VISIBLE);
        } else {
            uploadShopPicBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a path under the public Pictures directory in a "Shop Profile Picture" folder,
     * creating it if needed, named IMG_ plus a yyyyMMdd_HHmmss timestamp. Two calls within the
     * same second get the same name.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Shop Profile Picture");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpeg");
    }

    /**
     * Fetches categories with the stored auth key in the headers. Only a reply whose statusCode is
     * "200" is parsed.
     */
    private void getShopCategory() {
        JsonObjectRequest shopCategoryRequest = new JsonObjectRequest(Request.Method.GET, ServiceApi.GET_CATEGORY, null, response -> {
            Log.d("response_category", "" + response);
            showApiError(response);
            try {
                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                    JSONArray dataArray = response.getJSONArray("data");
                    // Entries are appended to the list that the spinner adapter already wraps, so
                    // the adapter sees them after the notify call at the end.
                    if (dataArray.length() > 0) {
                        for (int index = 0; index < dataArray.length(); index++) {
                            JSONObject categoryObject = dataArray.getJSONObject(index);
                            CategoryResponse categoryResponse = new CategoryResponse();
                            categoryResponse.setCategoryName(categoryObject.getString("name"));
                            categoryResponse.setCategoryId(categoryObject.getString("categoryId"));
                            if (categoryList != null) {
                                categoryList.add(categoryResponse);
                            }
                        }
                    }
                    // Restores the saved category by matching ids case-insensitively and selecting
                    // its index. This local shadows the categoryId field, which the spinner
                    // listener updates.
                    String categoryId = sharedPreferences.getString("categoryId", null);
                    if (StringHelper.validateWithStringNull(categoryId) && categoryList != null) {
                        for (CategoryResponse category : categoryList) {
                            if (category == null || !category.getCategoryId().equalsIgnoreCase(categoryId)) {
                                continue;
                            }
                            categorySpinner.setSelection(categoryList.indexOf(category));
                        }
                    }
                }
            } catch (Exception exception) {
            }
            // Runs even when parsing threw, so any entries added before the failure still appear.
            if (categoryAdapter != null) {
                categoryAdapter.notifyDataSetChanged();
            }

        }, error -> {
            // Only a 401 reply has handling here, through showServerError. Other failures leave
            // the spinner as it was.
            showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
                return GetHeaderValue.getHeaderRequest(null, null, null, authKey);
            }
        };
        volleySingleton.addToRequestQueue(shopCategoryRequest);
    }

    /**
     * Opened from a notification, the screen routes to the home activity instead of finishing, so
     * the user does not exit to nothing. Both routes play the same exit animation.
     */
    private void goBack() {
        boolean fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        if (fromNotification) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        } else {
            finish();
        }
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    /**
     * The URI travels as a string extra, and the result comes back under request code 465.
     */
    private void gotoImageCropActivity(Uri imageUri) {
        Intent imageCropIntent = new Intent(getApplicationContext(), ImageCropActivity.class);
        imageCropIntent.putExtra("imageUriCrop", imageUri.toString());
        startActivityForResult(imageCropIntent, 465);
    }

    private void grabImageFromCamera() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String postImageName = timeStamp + ".jpg";
        File dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File mediaStorageDir = new File(dir, "Shop Profile Picture");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        pictureImagePath = mediaStorageDir.getAbsolutePath() + "/" + postImageName;
        Uri file = Uri.fromFile(new File(pictureImagePath));
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, file);
        startActivityForResult(cameraIntent, 130);
    }

    /**
     * Asks for the soft keyboard to be shown when the window gets focus.
     */
    private void keyBoard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Blank or null paths are ignored. Spaces are percent-encoded before the Volley image loader
     * fetches the URL, and 0 for both placeholder ids means no default or error image is set.
     */
    private void loadImage(String status_image_path, ImageView statusImageURL) {
        if (!StringHelper.validateWithStringNull(status_image_path)) {
            return;
        }
        ImageLoader mImageLoader;
        mImageLoader = VolleySingleton.getInstance(getApplicationContext()).getImageLoader();
        mImageLoader.get(status_image_path.replace(" ", "%20"), ImageLoader.getImageListener(statusImageURL,
                0, 0));
    }

    /**
     * Shown only while a picked picture has not been uploaded. Confirming leaves through goBack,
     * and the other button just closes the dialog.
     */
    private void openImageUploadWaringAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getResources().getString(R.string.are_your_sure_dialog_text));
        alertDialog.setPositiveButton(getResources().getString(R.string.yesexit), (dialog, which) -> goBack());
        alertDialog.setNegativeButton(getResources().getString(R.string.stay_text), NoOpDialogClickListener.instance);
        alertDialog.show();
    }

    private void openSelectTypeBottomSheet() {
        SelectAttatchmentBottomSheet selectAttatchment = new SelectAttatchmentBottomSheet();
        Bundle extraData = new Bundle();
        // The fromEdit flag tells the sheet it was opened from this screen.
        extraData.putBoolean("fromEdit", true);
        selectAttatchment.setArguments(extraData);
        selectAttatchment.setCancelable(true);
        selectAttatchment.show(getSupportFragmentManager(), "selectAttatchmentBottomSheet");
    }

    /**
     * Passes a null mobileNumber argument to the business card sheet.
     */
    private void openVisitingCardBottomSheet() {
        BusinessCardFragment businessCardFragment = new BusinessCardFragment();
        businessCardFragment.setCancelable(true);
        Bundle bundle = new Bundle();
        bundle.putString("mobileNumber", null);
        businessCardFragment.setArguments(bundle);
        businessCardFragment.show(getSupportFragmentManager(), "VisitingCard");
    }

    /**
     * Request code 134 is matched in onRequestPermissionsResult to reopen the business card sheet.
     */
    private void requestPermissionsForStorage() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                134);
    }

    /**
     * Request code 105 is matched in onRequestPermissionsResult. There, indices 0 and 1 are camera
     * and read storage, in the order of this array.
     */
    private void requestPermissionsForStorageAndCamera() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                105);
    }

    /**
     * Writes at JPEG quality 30 to a new timestamped file. If writing fails, the exception is
     * logged and null is returned.
     */
    private Uri saveBitmap(Bitmap bitmap) {
        File pictureFile = getOutputMediaFile();
        // Try-with-resources closes the stream even if compress throws. Any failure makes the
        // method return null, which makes the camera branch of onActivityResult skip cropping.
        try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(pictureFile);
    }

    /**
     * If no app can handle the pick intent, startActivityForResult throws, and the user sees a
     * toast instead of a crash.
     */
    private void selectPictureFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 813);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_ensure_gallery_toast), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Selects the spinner row whose code matches. It returns early when the state list was never
     * built.
     */
    private void setState(String stateCode) {
        if (stateCode == null || arrayListStateCode == null) {
            return;
        }
        for (String getStatecode : arrayListStateCode) {
            if (getStatecode.equalsIgnoreCase(stateCode)) {
                spin.setSelection(arrayListStateCode.indexOf(stateCode));
            }
        }
    }

    /**
     * Only HTTP 401 is acted on, and it is handed to the shared authentication handler. Other
     * errors and timeouts produce no message here.
     */
    private void showServerError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null && response.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(EditShopNameActivity.this);
        }
    }

    /**
     * The trimmed name must be at least 2 characters, and the lower-cased name must contain
     * neither of the two bank spellings. If either check fails, the field shows an error and takes
     * focus.
     */
    private void submitDetailsMethod() {
        if (newName.getText().toString().trim().length() >= 2) {
            String shopName=newName.getText().toString().toLowerCase();
            if (StringHelper.countOccurrences(shopName,"bank")==0 && StringHelper.countOccurrences(shopName,"बैंक")==0){
                // Uses the parallel code list. Picking the third state name sends the code at
                // index 2.
                int position = spin.getSelectedItemPosition();
                String stateCodeString = arrayListStateCode.get(position);
                updateShopDetails(stateCodeString, position);
            } else {
                shopNameTIP.setError(getResources().getString(R.string.cannot_have_a_word_bank));
                newName.requestFocus();
            }

        } else {
            shopNameTIP.setError(getResources().getString(R.string.enter_shop_name));
            newName.requestFocus();
        }

    }

    /**
     * The dialog here is a local, so the onStop and onDestroy handlers, which use the field, do
     * not dismiss it. Both callbacks below dismiss it themselves.
     */
    private void updateShopDetails(String stateCodeString, int position) {

        ProgressDialog progressDialog = new ProgressDialog(EditShopNameActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
        JSONObject jsonParameter = new JSONObject();
        try {
            jsonParameter.put("name", newName.getText().toString());
            jsonParameter.put("email", emailedittv.getText().toString());
            jsonParameter.put("gst_number", "" + gstIn.getText().toString());
            jsonParameter.put("state_code", stateCodeString);
            // categoryId may be null if no category was ever selected.
            jsonParameter.put("businessCategoryId", categoryId);
            jsonParameter.put("shopAddress", addressEdt.getText().toString());
            Log.d("jsonJSON=", "jsonJSON=" + jsonParameter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest editshoprequest = new JsonObjectRequest(Request.Method.POST, ServiceApi.UPDATE_SHOP_DETAILS, jsonParameter, response -> {
            showApiError(response);
            Log.d("response_editshop", "" + response);
            progressDialog.dismiss();
            try {
                // The statusCode comes from the JSON body, not the HTTP status. A 422 shows the
                // server's message, and any other code is silently ignored.
                switch (response.getString("statusCode")) {
                    case "200":
                        if (!response.isNull("data")) {
                            JSONObject dataObject = response.getJSONObject("data");
                            String updatedName = dataObject.getString("name");
                            String updatEmail = dataObject.getString("email");
                            String updateGstNumber = dataObject.getString("gst_number");
                            String updateStateCode = dataObject.getString("state_code");
                            // The address is taken from the request that was sent, not the reply,
                            // because the reply fields read here do not include it.
                            String shopAddress = jsonParameter.getString("shopAddress");
                            editor = sharedPreferences.edit();
                            // The category is saved only when the reply includes both its id and
                            // its name.
                            if (dataObject.has("businessCategoryId") && dataObject.has("businessCategoryName")) {
                                String categoryId = dataObject.getString("businessCategoryId");
                                String categoryName = dataObject.getString("businessCategoryName");
                                editor.putString("categoryId", categoryId);
                                editor.putString("categoryName", categoryName);
                            }
                            Log.d("gstnumber_in200", "" + updateGstNumber);
                            editor.putString("shopAddress", shopAddress);
                            editor.putString(SharedPreferencesConstant.SHOPNAME, updatedName);
                            editor.putString("shopEmail", updatEmail);
                            editor.putString("shopGstNumber", updateGstNumber);
                            editor.putString("stateCode", updateStateCode);
                            // Keeps the spinner index next to the code so other screens can
                            // restore the selection without a lookup.
                            editor.putInt("position_of_spinner", position);
                            editor.apply();
                            ToastHelper.showToastSmallLengthInCenter(getApplicationContext(), R.string.nameChanged);
                        }
                        break;
                    case "422":
                        Toast.makeText(getApplicationContext(), "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // The dialog is dismissed before error handling so that a 401 redirect does not leave
            // it on screen.
            progressDialog.dismiss();
           showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
                return GetHeaderValue.getHeaderRequest(null, null, null, authKey);
            }
        };
        volleySingleton.addToRequestQueue(editshoprequest);

    }

    /**
     * Uploads bitmapPhoto as a multipart "file" part named with the current milliseconds plus
     * ".jpeg". The non-cancelable dialog is dismissed as soon as any reply or error arrives.
     */
    private void uploadShopProfilePicture() {
        // Non-cancelable so the user cannot back out mid-upload. It is dismissed in both
        // callbacks.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.process));
        progressDialog.setCancelable(false);
        progressDialog.show();
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, ServiceApi.UPLOAD_PROFILE_IMAGE, response -> {
            progressDialog.dismiss();
            FirebaseEvent.setFirebaseEvent("ViewType", "sheet", "PROFILE_PICTURE_SHOP", getApplicationContext());
            try {
                if (response != null) {
                    JSONObject jSONObject = new JSONObject(new String(response.data));
                    if (!jSONObject.isNull("data")) {
                        editor = sharedPreferences.edit();
                        // The "data" value of the reply is saved as the profile image path, which
                        // onCreate later loads with loadImage.
                        editor.putString("shopProfileImage", jSONObject.getString("data"));
                        editor.apply();
                        // Clearing the flag before checkIsProfileUploadedOrNot hides the upload
                        // button and stops the exit warning.
                        isImageUploaded = false;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.profile_pic_success), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs even when the reply has no data, so the button reflects the current flag
                // either way.
                checkIsProfileUploadedOrNot();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }, error -> {
            progressDialog.dismiss();
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                try {
                    // On failure the server's JSON message is decoded as UTF-8 and shown. Any body
                    // that is not JSON only prints a stack trace.
                    Toast.makeText(getApplicationContext(), new JSONObject(new String(networkResponse.data, "utf-8")).optString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }) {
            @Override // daldatix.khataforbusiness.custom.VolleyMultipartRequest
            public Map<String, VolleyMultipartRequest.DataPart> getFileParts() {
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                // The part is named with the current millisecond time, so each upload sends a new
                // file name.
                long imagename = System.currentTimeMillis();
                byte[] file = getFileDataFromDrawable(bitmapPhoto);
                if (file != null) {
                    params.put("file", new VolleyMultipartRequest.DataPart(imagename + ".jpeg", file));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        // Arguments are an initial timeout of 0 ms, one retry and a backoff multiplier of 1.0.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        volleySingleton.addToRequestQueue(multipartRequest);
    }

    /**
     * Decodes the file at path as ARGB_8888. It returns null when the file is missing or when
     * decoding throws.
     */
    public Bitmap getBitmap(String path) {

        Bitmap bitmap = null;
        try {
            File f = new File(path);
            if (f.exists()) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, options);
                return bitmap;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult", "editshop " + requestCode + "  " + resultCode + " " + data);

        // Gallery result. Above API level 22 the picked image goes to the crop screen. On older
        // levels it is decoded, resized with 2000 as the size argument and shown at once.
        if (requestCode == 813 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    Uri selectImageUri = data.getData();
                    if (selectImageUri != null){
                        if(Build.VERSION.SDK_INT > 22){
                            gotoImageCropActivity(selectImageUri);
                        }else {
                            bitmapPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), selectImageUri);
                            if (bitmapPhoto != null) {
                                bitmapPhoto = CommonUtils.getResizedBitmap(bitmapPhoto, 2000);
                                isImageUploaded = true;
                                imageView.setImageBitmap(bitmapPhoto);
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Please try with other options", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A cancelled or empty pick clears the pending flag.
                isImageUploaded = false;
            }
        }
        // Camera result. The full-size file is decoded and saved again at quality 30 through
        // saveBitmap, and that copy's Uri is what gets cropped or, on older levels, decoded
        // directly.
        if (requestCode == 130 && resultCode == Activity.RESULT_OK) {
            File imgFile = new File(pictureImagePath);
            if (imgFile.exists()) {
                bitmapPhoto = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                // Cleared before cropping starts. The crop result sets it only when it returns
                // RESULT_OK.
                isImageUploaded = false;
                try {
                    if (bitmapPhoto != null) {
                        Uri imageUri = saveBitmap(bitmapPhoto);
                        if (imageUri != null) {
                            if(Build.VERSION.SDK_INT > 22){
                                gotoImageCropActivity(imageUri);
                            }else {
                                // Set before decoding, then reset if decoding returns null, so the
                                // flag matches what is shown.
                                isImageUploaded = true;
                                bitmapPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                                if (bitmapPhoto != null) {
                                    bitmapPhoto = CommonUtils.getResizedBitmap(bitmapPhoto, 2000);
                                    checkIsProfileUploadedOrNot();
                                    imageView.setImageBitmap(bitmapPhoto);
                                } else {
                                    isImageUploaded = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again_txt),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        // Crop result. The cropped Uri comes back as a string extra. A picture counts as pending
        // only after it decodes with a positive width and height.
        if(requestCode == 465 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String cropImageUri = data.getStringExtra(KhataConstants.CROPPED_INTENT);
                if (StringHelper.validateWithStringNull(cropImageUri)) {
                    Uri imageUri = Uri.parse(cropImageUri);
                    if (imageUri != null) {
                        try {
                            // ImageDecoder exists from API 28. Older levels fall back to the
                            // MediaStore decoder.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                bitmapPhoto = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getContentResolver(), imageUri));
                            } else {
                                bitmapPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                            }
                            if (bitmapPhoto != null && bitmapPhoto.getHeight() > 0 && bitmapPhoto.getWidth() > 0) {
                                bitmapPhoto = CommonUtils.getResizedBitmap(bitmapPhoto, 2000);
                                isImageUploaded = true;
                                imageView.setImageBitmap(bitmapPhoto);
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Please try with other options", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    isImageUploaded = false;
                }
            } else {
                isImageUploaded = false;
            }
        }
    }

    /**
     * With a picture still pending, the user must confirm before leaving. Otherwise goBack runs
     * directly.
     */
    @Override
    public void onBackPressed() {
        if (isImageUploaded) {
            openImageUploadWaringAlert();
        } else {
            goBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_shop_name_new);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        // Every preference read and written by this screen comes from this one private file.
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        imageView = findViewById(R.id.shop_profile_image_view);
        categorySpinner = findViewById(R.id.category_spinner);
        shopNameTIP = findViewById(R.id.shop_name_txt_input_layout);
        nestedScrollView = findViewById(R.id.nested_scroll_edit_shop);
        addressEdt = findViewById(R.id.address_shop_edt);
        FrameLayout cardView = findViewById(R.id.card_profile);
        // The list is created before the adapter and the request, because getShopCategory fills
        // this same list in place when its reply arrives.
        categoryList = new ArrayList<>();
        categoryAdapter = new CategoryAdapter(categoryList, getApplicationContext());
        categorySpinner.setAdapter(categoryAdapter);
        cardView.setOnClickListener(view -> bottomsheetOpenProcess());
        imageView.setOnClickListener(view -> bottomsheetOpenProcess());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME, null));
        }
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        // Asynchronous. The reply uses sharedPreferences and categorySpinner, both assigned above.
        getShopCategory();
        String shopAddress = sharedPreferences.getString("shopAddress", null);
        if (StringHelper.validateWithStringNull(shopAddress)) {
            addressEdt.setText(shopAddress);
        }
        uploadShopPicBtn = findViewById(R.id.upload_shop_profile_pic_btn);
        final RelativeLayout shareVisitingCard = findViewById(R.id.share_visiting_card_linear);
        shareVisitingCard.setOnClickListener(new ShareVisitingCardClickListener());
        uploadShopPicBtn.setOnClickListener(new UploadPictureClickListener());
        newName = findViewById(R.id.newName_edt);
        newName.addTextChangedListener(shopNameWatcher);
        emailedittv = findViewById(R.id.emailedittv);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_edit_shop);
        // Keeps the categoryId field matched to the row the spinner shows, including when
        // getShopCategory calls setSelection programmatically.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (categoryList != null) {
                    CategoryResponse categoryResponse = categoryList.get(i);
                    if (categoryResponse != null) {
                        categoryId = categoryResponse.getCategoryId();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Assigned before newName.setText below, because that call fires shopNameWatcher, which
        // enables submitBtn.
        submitBtn = findViewById(R.id.submit_shop_details);
        submitBtn.setOnClickListener(updateShopDetailsButton);
        spin = findViewById(R.id.statespinner);
        gstIn = findViewById(R.id.gsttv);

        keyBoard();
        // Must run after spin is assigned on the line above it, and before setState further down,
        // which needs the code list that this call builds.
        addItems();
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout1, int verticalOffset) {
                // Example: with a scroll range of 300, an offset of -300 gives 0 and marks the bar
                // collapsed, while -120 gives -180 and counts as expanded.
                isAppbarExpanded = Math.abs(verticalOffset) - appBarLayout1.getTotalScrollRange() != 0;
            }
        });
        String shopProfileImage = sharedPreferences.getString("shopProfileImage", null);
        if (StringHelper.validateWithStringNull(shopProfileImage)) {
            loadImage(shopProfileImage, imageView);
        }
        BackgroundUtils.changeStatusBarColor(R.color.status_bar_color, this);
        // Home-as-up is enabled again after this call because setSupportActionBar installs a new
        // action bar.
        setSupportActionBar(BackgroundUtils.setToolbar(this,
                R.color.logocolor, R.color.white, R.id.toolbar_edit_shop, getResources().getString(R.string.edit_shop_details_title)));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final String gstNumber = sharedPreferences.getString("shopGstNumber", null);
        String useremailid = sharedPreferences.getString("shopEmail", null);
        String stateCode = sharedPreferences.getString("stateCode", null);
        String profileimage = sharedPreferences.getString("shopProfileImage", null);
        loadImage(profileimage, imageView);
        if (StringHelper.validateWithStringNull(gstNumber)) {
            gstIn.setText("" + gstNumber);
        }
        if (StringHelper.validateWithStringNull(useremailid)) {
            emailedittv.setText("" + useremailid);
        }
        // Only a non-blank saved code selects a state. Otherwise the spinner keeps its first row.
        if (StringHelper.validateWithStringNull(stateCode)) {
            setState(stateCode);
        }
        String shopName = sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME, null);
        if (shopName != null) {
            // Setting the text fires shopNameWatcher, which enables submitBtn. The caret is then
            // moved to the end of the name.
            newName.setText("" + shopName);
            newName.setSelection(shopName.length());
        }

    }

    /**
     * Runs only the validation step. The network request starts only if submitDetailsMethod
     * accepts the name.
     */
    public View.OnClickListener updateShopDetailsButton = v -> {
        submitDetailsMethod();
    };

    /**
     * Dismisses the dialog held in the field, if any, so it cannot outlive the window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled. Only the up button has an effect, and it follows
        // the same exit rule as the back key.
        if (item.getItemId() == android.R.id.home) {
            if (isImageUploaded) {
                openImageUploadWaringAlert();
            } else {
                goBack();
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the attachment sheet only if camera and read storage were both granted, and skips
        // the app bar check that bottomsheetOpenProcess applies. A result array shorter than two
        // throws and is swallowed.
        if (requestCode == 105) {
            try {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openSelectTypeBottomSheet();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_required_toast), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
        }
        // Only the first result, read storage, is checked before the business card sheet opens.
        if (requestCode == 134) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openVisitingCardBottomSheet();
            } else {
                Toast.makeText(this, getResources().getString(R.string.permission_required_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkIsProfileUploadedOrNot();
    }

    /**
     * Also dismisses the field dialog when the screen stops, so it is cleared before destruction
     * too.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Called by the attachment sheet with the chosen source. Any value other than the gallery or
     * camera constants is ignored.
     */
    @Override
    public void positiveInteraction(int attachmentType) {
        if (attachmentType == KhataConstants.GALLERY_TYPE_CONSTANT) {
            selectPictureFromGallery();
        } else if (attachmentType == KhataConstants.CAMERA_TYPE_CONSTANT) {
            grabImageFromCamera();
        }
    }

    /**
     * Created when the instance is built, before onCreate. submitBtn is read only inside the
     * callbacks, so it must be assigned before the name text first changes.
     */
    public TextWatcher shopNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Each edit clears the old error, and afterTextChanged sets it again while the trimmed
            // name has fewer than 2 characters.
            shopNameTIP.setError(null);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (newName.getText().toString().trim().length() < 2) {
                shopNameTIP.setError(getResources().getString(R.string.entershopname));
                newName.requestFocus();
            }
            // The button is enabled after any edit, even a short name. The length rule is enforced
            // again in submitDetailsMethod.
            submitBtn.setEnabled(true);

        }
    };

}
