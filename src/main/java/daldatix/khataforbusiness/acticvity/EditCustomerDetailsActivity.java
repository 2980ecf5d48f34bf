/*
 * Lets the user edit one customer's name, mobile number, email, address and business category, and
 * pick, crop and upload a new profile photo for that customer. Starting values arrive as intent
 * extras. Submitting sends a PATCH request and, on a 200 status, finishes with a result intent
 * that carries the saved values back to the caller. Photos come from the camera (request 102) or
 * the gallery (787). On API 23 and above they pass through ImageCropActivity (465), and they land
 * in bitmapPhoto, which the upload button later posts as a multipart request. The isImageUploaded
 * and isProfileUploaded flags tie these flows together: they drive the upload button's visibility
 * and whether leaving asks for confirmation, while categories fetched in onCreate feed the spinner
 * whose selection writes categoryId.
 */
package daldatix.khataforbusiness.acticvity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.CategoryAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.PermissionUtils;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.VolleyMultipartRequest;
import daldatix.khataforbusiness.fragment.BusinessCardFragment;
import daldatix.khataforbusiness.fragment.SelectAttatchmentBottomSheet;
import daldatix.khataforbusiness.fragment.TokenNumberFragment;
import daldatix.khataforbusiness.response.CategoryResponse;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.PackageUtils;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;
import daldatix.khataforbusiness.utility.compressImage.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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
 * Receives the camera-or-gallery choice from SelectAttatchmentBottomSheet through
 * positiveInteraction, and hands results back to its caller through setResult before finishing.
 */
public class EditCustomerDetailsActivity extends CustomAppActivity implements TokenNumberFragment.onSomeEventListener, SelectAttatchmentBottomSheet.AttachmentInteraction {


    public CircleImageView imageView;
    public Button uploadProfilePicBtn;
    /**
     * True once a picked or cropped photo has been decoded into bitmapPhoto and shown but not yet
     * sent, and cleared after a successful upload. While it is true, the upload button is shown
     * and back or home asks before leaving.
     */
    public boolean isImageUploaded = false;
    /**
     * Set after the server accepts a photo upload. It decides whether leaving through the warning
     * dialog still returns a result intent, and it is passed back to the caller as
     * isProfileUploaded.
     */
    public boolean isProfileUploaded = false;
    /**
     * Set only when the PATCH update returns statusCode 200, and returned under
     * KhataConstants.CUSTOMER_DETAILS_UPDATED.
     */
    public boolean isCustomerDetailsUpdated = false;
    /**
     * Kept current by the AppBarLayout offset listener, and false only when the bar is fully
     * collapsed. It starts false, so a tap on the photo before any offset callback opens nothing.
     */
    public boolean isAppbarExpanded;
    public static final int REQUEST_CODE_PICK_CONTACTS = 154;
    /**
     * Absolute path the camera is told to write to. It is kept in a field because onActivityResult
     * reads the camera picture back from this path, not from the returned intent.
     */
    public String pictureImagePath = "";
    public AppBarLayout appBarLayout;
    /**
     * These fields hold the values returned to the caller. They start from the intent extras,
     * staying null when an address, email or mobile extra fails
     * StringHelper.validateWithStringNull. They change only on a successful update or upload, so
     * unsaved edits in the text fields are never returned.
     */
    public String profileImage = null;
    public String mobileNumber = null;
    public String emailAddress = null;
    public String customerAddress = null;
    public String customerName = null;
    /**
     * Starts from the customerCategoryId extra, then is replaced by the id of whatever spinner
     * item gets selected. It is sent as customerBusinessCategory and returned to the caller.
     */
    public String categoryId;
    public EditText userEmail;
    public EditText userAddress;
    public List<CategoryResponse> categoryList;
    public Activity activity;
    public TextInputLayout customerMobileTIP, customerNameTIP;
    public Spinner customerCategorySpinner;
    public CategoryAdapter categoryAdapter;
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;

    public EditText userName;
    public EditText userMobile;

    /**
     * Shared by the camera, gallery and crop flows, which replace it, and by the multipart upload.
     * The upload compresses whatever bitmap is here at the moment the request body is built.
     */
    public Bitmap bitmapPhoto;

    @Override
    public void someEvent(String s) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_customer);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.editcustomer);
        }
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE,
                Context.MODE_PRIVATE);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        /**
         * Initialize default layout related fields
         **/
        getDefaultLayoutSettings();
        // Runs after getDefaultLayoutSettings, which has to come first because it assigns the
        // spinner and text fields used from here on; earlier use would hit null views.
        categoryId = getIntent().getStringExtra("customerCategoryId");
        categoryList = new ArrayList<>();
        activity = EditCustomerDetailsActivity.this;

        // The adapter is built on the still empty categoryList. getShopCategory later adds to that
        // same list and calls notifyDataSetChanged once the server replies.
        categoryAdapter = new CategoryAdapter(categoryList, getApplicationContext());
        customerCategorySpinner.setAdapter(categoryAdapter);

        String customerAddressString = getIntent().getStringExtra("cust_address");
        String customerEmailString = getIntent().getStringExtra("cust_email");
        String customerProfileImage = getIntent().getStringExtra("customerProfileImage");
        // A usable image URL is kept as profileImage, so it is returned even if no new photo is
        // uploaded, and it is loaded into the circle view.
        if (StringHelper.validateWithStringNull(customerProfileImage)) {
            profileImage = customerProfileImage;
            loadImage(customerProfileImage, imageView);
        }
        /**
         *Set Toolbar with name and text color
         *setSupportActionBar
         *set the title of actionbar
         **/
        Toolbar toolbar = BackgroundUtils.setToolbar(EditCustomerDetailsActivity.this, R.color.logocolor, R.color.white,
                R.id.toolbar_edit_customer, getResources().getString(R.string.editcustomer));
        // Replaces the action bar configured at the top of onCreate with the toolbar returned by
        // BackgroundUtils, so the up button is enabled again on the new bar.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // An empty or invalid extra leaves customerAddress null and shows an empty field; email
        // follows the same pattern below.
        if (StringHelper.validateWithStringNull(customerAddressString)) {
            customerAddress = customerAddressString;
            userAddress.setText(customerAddressString);
        } else {
            userAddress.setText("");
        }
        if (StringHelper.validateWithStringNull(customerEmailString)) {
            emailAddress = customerEmailString;
            userEmail.setText(customerEmailString);
        } else {
            userEmail.setText("");
        }

        /**
         *Expand or close condition of actionbar
         **/
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when fully expanded down to minus the total scroll
                // range when fully collapsed. With a range of 300, an offset of -300 gives 0 and
                // marks the bar collapsed, while -120 gives 180 and counts as expanded.
                int total_scroll_range = appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset);
                if (total_scroll_range == 0) {
                    isAppbarExpanded = false;
                } else {
                    isAppbarExpanded = true;
                }
            }
        });


        customerCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position is used as an index into categoryList, the list given to the spinner's
                // adapter. Any selection, including one made by setSelection in getShopCategory,
                // overwrites the id taken from the intent.
                CategoryResponse cr = categoryList.get(position);
                categoryId = cr.getCategoryId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        BackgroundUtils.changeStatusBarColor(R.color.status_bar_color, EditCustomerDetailsActivity.this);
        /**
         * Load customer categories from server
         **/
        getShopCategory();

    }

    /**
     * Binds the views and wires every click and text listener. The name field and, when valid, the
     * mobile field are filled from the intent extras before their watchers are attached, so the
     * prefill triggers neither watcher.
     */
    private void getDefaultLayoutSettings() {

        customerCategorySpinner = findViewById(R.id.customer_category_spinner);
        RelativeLayout share_visiting_card_linear_to_customer = findViewById(R.id.share_visiting_card_linear_to_customer);
        customerMobileTIP = findViewById(R.id.cust_mobile_txt_input_layout);
        customerNameTIP = findViewById(R.id.cust_name_txt_input_layout);
        appBarLayout = findViewById(R.id.app_bar_edit_customer);
        imageView = findViewById(R.id.customer_profile_image_view);
        uploadProfilePicBtn = findViewById(R.id.upload_customer_profile_pic_btn);
        userAddress = findViewById(R.id.address_cutomer_edit_area);
        userEmail = findViewById(R.id.email_address_cutomer_edit);

        ImageView phone_book = findViewById(R.id.phone_book);
        phone_book.setOnClickListener(phone_bookClickListner);
        CardView card_profile_customer = findViewById(R.id.card_profile_customer);
        userName = findViewById(R.id.customer_name_edt);
        userMobile = findViewById(R.id.mobile_Number_edt);
        userName.setText(getIntent().getStringExtra("customerName"));
        // Unlike the address, email and mobile extras, the name is taken without the StringHelper
        // check, so customerName may be null.
        customerName = getIntent().getStringExtra("customerName");
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing clears the error set by the submit validation for a short name.
                customerNameTIP.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Places the cursor after the prefilled name.
        userName.setSelection(userName.getText().length());
        String customerMobileNumber = getIntent().getStringExtra("customerMobile");
        if (StringHelper.validateWithStringNull(customerMobileNumber)) {
            mobileNumber = customerMobileNumber;
            userMobile.setText(customerMobileNumber);
        } else {
            userMobile.setText("");
        }
        // Attached after the prefill, so textChange filters only later typing, pasted text and
        // contact picks, and a stored number starting with 0 to 5 is not wiped on open.
        userMobile.addTextChangedListener(textChange);
        userMobile.setSelection(userMobile.getText().length());

        Button submitCustomerDetails = findViewById(R.id.submit_customer_details_btn);

        submitCustomerDetails.setOnClickListener(submitClickListner);


        imageView.setOnClickListener((View view) -> {
            // Camera and storage write permission are both needed before the chooser opens, and
            // even then only while the app bar is expanded. Otherwise both are requested with code
            // 105, whose grant opens the chooser directly in onRequestPermissionsResult without
            // checking the bar.
            if (PermissionUtils.isCameraPermissionGranted(getApplicationContext()) && PermissionUtils.isStorageWritePermissionGranted(getApplicationContext())) {
                if (isAppbarExpanded)
                    openSelectTypeBottomSheet();
            } else {
                requestPermissionsForStorageAndCamera();
            }
        });
        card_profile_customer.setOnClickListener((View view) -> {
            if (PermissionUtils.isCameraPermissionGranted(getApplicationContext()) && PermissionUtils.isStorageWritePermissionGranted(getApplicationContext())) {
                if (isAppbarExpanded)
                    openSelectTypeBottomSheet();
            } else {
                requestPermissionsForStorageAndCamera();
            }
        });

        // The button is visible only while isImageUploaded is true, but the flag is checked again
        // here before the analytics event and the upload.
        uploadProfilePicBtn.setOnClickListener((View view) -> {   // save image to server here
            if (isImageUploaded) {
                FirebaseEvent.setFirebaseEvent("ViewType", "sheet", "PROFILE_PICTURE_CUSTOMER", getApplicationContext());
                uploadProfilePicture();
            } else {
                Toast.makeText(getApplicationContext(), "Please upload image first", Toast.LENGTH_SHORT).show();
            }
        });
        // Only storage write permission is checked. A denial requests the storage pair with code
        // 134, and a grant on that code opens the card.
        share_visiting_card_linear_to_customer.setOnClickListener((View view) -> {
            if (PermissionUtils.isStorageWritePermissionGranted(getApplicationContext())) {
                shareBusinessCard();
            } else {
                requestPermissionsForStorage();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // On return from the camera, gallery or crop screen, onActivityResult runs before
        // onResume, so the upload button's visibility reflects the flag just set there.
        checkIsProfileUploadedOrNot();
        CustomAppActivity.trackScreenView("EditCustomerDetailsActivity");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultEdit", "" + requestCode + " " + resultCode + " " + data);
        // Errors while reading the picked contact are logged, and the fields keep their current
        // text.
        if (requestCode == REQUEST_CODE_PICK_CONTACTS && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    getContactsDetails(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The request-code blocks are separate ifs, but the codes differ, so at most one runs. On
        // API 23 and above the picked image goes to the crop screen and the flag is settled by its
        // 465 result; on older versions the image is decoded and shown here.
        if (requestCode == 787) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    try {
                        Uri imageUri = data.getData();
                        if (imageUri != null) {
                            if (Build.VERSION.SDK_INT > 22) {
                                gotoImageCropActivity(imageUri);
                            } else {
                                bitmapPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                                if (bitmapPhoto != null) {
                                    // Every path that accepts a bitmap passes it through
                                    // CommonUtils.getResizedBitmap with 2000 before showing it and
                                    // setting the flag.
                                    bitmapPhoto = CommonUtils.getResizedBitmap(bitmapPhoto, 2000);
                                    isImageUploaded = true;
                                    imageView.setImageBitmap(bitmapPhoto);
                                }
                            }

                        } else {
                            isImageUploaded = false;
                        }
                    } catch (Exception e) {
                        isImageUploaded = false;
                        e.printStackTrace();

                    }
                } else {
                    isImageUploaded = false;
                }
            }
        }
        // The camera was given EXTRA_OUTPUT, so its picture is read from pictureImagePath. Nothing
        // happens when that file does not exist, for example when the camera app wrote nothing.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                File pictureFile = new File(pictureImagePath);
                if (pictureFile.exists()) {
                    bitmapPhoto = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
                    // This is cleared before cropping starts. The crop result sets it only when
                    // it returns RESULT_OK.
                    isImageUploaded = false;

                    try {
                        if (bitmapPhoto != null) {
                            // The decoded photo is written again as a quality 30 JPEG into a new
                            // IMG_ file. That file's URI is what the crop screen or the legacy
                            // decode receives.
                            Uri imageUri = saveBitmap(bitmapPhoto);
                            if (imageUri != null) {
                                if (Build.VERSION.SDK_INT > 22) {
                                    gotoImageCropActivity(imageUri);
                                } else {
                                    bitmapPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                                    if (bitmapPhoto != null) {
                                        bitmapPhoto = CommonUtils.getResizedBitmap(bitmapPhoto, 2000);
                                        isImageUploaded = true;
                                        imageView.setImageBitmap(bitmapPhoto);
                                    }
                                }

                            }

                        } else {
                            isImageUploaded = false;
                        }
                    } catch (Exception e) {
                        isImageUploaded = false;
                        e.printStackTrace();
                    }
                }
            }
        }

        // The crop screen returns the cropped image as a URI string under
        // KhataConstants.CROPPED_INTENT. A decode failure is caught silently, leaving bitmapPhoto
        // and the flag as they were before this block.
        if (requestCode == 465) {

            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String imageUriString = data.getStringExtra(KhataConstants.CROPPED_INTENT);
                    if (StringHelper.validateWithStringNull(imageUriString)) {
                        Uri imageUri = Uri.parse(imageUriString);
                        if (imageUri != null) {
                            try {
                                // ImageDecoder exists from API 28. Older versions fall back to
                                // MediaStore.Images.Media.getBitmap.
                                if (Build.VERSION.SDK_INT >= 28) {
                                    ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), imageUri);
                                    bitmapPhoto = ImageDecoder.decodeBitmap(source);
                                } else {
                                    bitmapPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                                }

                                if (bitmapPhoto != null) {
                                    bitmapPhoto = CommonUtils.getResizedBitmap(bitmapPhoto, 2000);
                                    isImageUploaded = true;
                                    imageView.setImageBitmap(bitmapPhoto);
                                }
                            } catch (Exception e) {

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
    }

    /**
     * Prepares a timestamped file in a Customer Profile Picture folder under the public Pictures
     * directory, and asks a camera app to write the photo there. The name is the yyyyMMdd_HHmmss
     * timestamp plus .jpg, fifteen characters before the extension, so two captures within the
     * same second target the same path.
     */
    private void grabImage() {
        Log.d("stepCrop", "camera1");
        File imagesFolder = null;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = timeStamp + ".jpg";
        File file = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        imagesFolder = new File(file, "Customer Profile Picture");
        if (!imagesFolder.exists()) {
            imagesFolder.mkdirs();
        }
        pictureImagePath = imagesFolder.getAbsolutePath() + "/" + imageFileName;
        Uri imageUri = Uri.fromFile(new File(pictureImagePath));

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 102);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button behaves like back: with a pending photo it asks first, otherwise
        // it returns the current values. Every item returns true, so none reaches the default menu
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isImageUploaded) {
                    openImageUploadWaringAlert();
                } else {
                    gotoCustomerDetailsWithIntent();
                }
                break;
        }

        return true;
    }

    @Override
    public void positiveInteraction(int attachmentType) {
        // Called by the attachment bottom sheet with the chosen source; any other type value does
        // nothing.
        switch (attachmentType) {
            case KhataConstants.CAMERA_TYPE_CONSTANT:
                grabImage();
                break;
            case KhataConstants.GALLERY_TYPE_CONSTANT:
                selectPictureFromGallery();

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 is the contacts request and opens the contact picker on grant. Code 105 is the
        // camera-and-storage request and opens the photo source chooser only when its first two
        // results are both granted.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("contact", "contactClicked");
                    try {
                        pickContactMethod();
                    } catch (Exception e) {
                    }
                }
                break;
            case 105:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openSelectTypeBottomSheet();
                }
                break;
        }
        // Runs for every request code after the switch. A granted first result with code 134 opens
        // the business card, while an empty result array or a denied first permission shows the
        // permission toast for any code. With code 105, a granted first and denied second result
        // opens nothing and shows no toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the storage request is made for sharing the business card
            if (requestCode == 134) {
                shareBusinessCard();
            }
        } else {
            Toast.makeText(EditCustomerDetailsActivity.this, getResources().getString(R.string.permission_required_toast), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Visibility follows isImageUploaded alone; this is called from onResume and after a
     * successful upload.
     */
    private void checkIsProfileUploadedOrNot() {
        if (isImageUploaded) {
            uploadProfilePicBtn.setVisibility(View.VISIBLE);
        } else {
            uploadProfilePicBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // A pending photo that has not been uploaded triggers a confirmation. Otherwise the
        // activity finishes with RESULT_OK and the current values.
        if (isImageUploaded) {
            openImageUploadWaringAlert();
        } else {
            gotoCustomerDetailsWithIntent();
        }
    }

    private void openSelectTypeBottomSheet() {
        SelectAttatchmentBottomSheet bottomSheetDialogFragment = new SelectAttatchmentBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromEdit", true);
        bottomSheetDialogFragment.setArguments(bundle);
        bottomSheetDialogFragment.setCancelable(true);
        bottomSheetDialogFragment.show(getSupportFragmentManager(), "selectAttatchmentBottomSheet");
    }

    /**
     * Posts bitmapPhoto as a multipart request to the customer profile image endpoint, with the
     * UiD extra as the cust_unique_id query parameter. A non-cancelable progress dialog stays up
     * until the response or error listener dismisses it.
     */
    private void uploadProfilePicture() {

        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Uploading..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        CustomUrlBuilder cub = new CustomUrlBuilder();
        cub.addParameter("cust_unique_id", getIntent().getStringExtra("UiD"));
        cub.setUrl(ServiceApi.CUSTOMER_PROFILE_IMAGE);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, cub.getUrlWithParams(), new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                Log.d("uploadProfilePicture", "" + response);
                if (response != null) {
                    try {
                        // The body is parsed as JSON and passed to showApiError first. A missing
                        // data or message key throws, which only dismisses the dialog and leaves
                        // both flags unchanged, so the upload button stays visible for another
                        // try.
                        JSONObject obj = new JSONObject(new String(response.data));
                        showApiError(obj);
                        Log.d("uploadProfilePicture", "" + obj);
                        // The data field is taken as the new image location and is returned to the
                        // caller as profileImage.
                        String image = obj.getString("data");
                        profileImage = image;
                        progressDialog.dismiss();
                        isImageUploaded = false;
                        isProfileUploaded = true;
                        Toast.makeText(activity, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        checkIsProfileUploadedOrNot();
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.d("uploadProfilePicture", "error");
                // Errors without a network response, such as connection failures or timeouts, just
                // close the dialog. Otherwise the body is decoded as UTF-8 and its message field
                // is shown.
                if (error == null || error.networkResponse == null) {
                    return;
                }

                String body;
                //get response body and parse with appropriate encoding
                try {
                    body = new String(error.networkResponse.data, "utf-8");
                    Log.d("uploadProfilePicture", "error" + body);
                    JSONObject json = new JSONObject(body);
                    String errorMessage = json.optString("message");
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {
            /*
             * Image part sent with the upload request
             * */
            @Override
            public Map<String, VolleyMultipartRequest.DataPart> getDataParts() {
                // The single part is named image_file, with a file name made of the current time
                // in milliseconds plus .jpeg. Its bytes are bitmapPhoto encoded as a quality 30
                // JPEG.
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                long imagename = System.currentTimeMillis();
                params.put("image_file", new VolleyMultipartRequest.DataPart(imagename + ".jpeg", getFileDataFromDrawable(bitmapPhoto)));
                return params;
            }

            /*
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only the auth key from the app's shared preferences is supplied, and it is null
                // when none has been stored.
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        // Uses an initial timeout of 0 ms with Volley's default retry count and backoff multiplier
        // in place of the request's default policy.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleySingleton.addToRequestQueue(multipartRequest);
    }

    public View.OnClickListener phone_bookClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (PermissionUtils.isContactPermissionGranted(getApplicationContext())) {
                pickContactMethod();
            } else {
                requestContactPermission();
            }
        }
    };
    public View.OnClickListener submitClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order: a trimmed name under 2 characters fails, an empty mobile saves
            // with no number, and a trimmed mobile under 10 characters fails. For example, name
            // 'Al' with mobile '98765' stops at the third check, while 'Al' with an empty mobile
            // is sent at once.
            if (userName.getText().toString().trim().length() < 2) {
                customerNameTIP.setError(getResources().getString(R.string.enter_customer));
                userName.requestFocus();
            } else if (userMobile.getText().toString().trim().length() == 0) {
                // On this branch the name is sent untrimmed, and after a successful save the
                // returned mobileNumber becomes null.
                updateCustomerDetails(userName.getText().toString(), null, getIntent().getStringExtra("UiD"));
            } else if (userMobile.getText().toString().trim().length() < 10) {
                customerMobileTIP.setError(getResources().getString(R.string.enter_user_name1));
                userMobile.requestFocus();
            } else {
                updateCustomerDetails(userName.getText().toString().trim(), userMobile.getText().toString().trim(), getIntent().getStringExtra("UiD"));
            }
        }
    };

    /**
     * Builds a JSON body from the given name, mobile and UID, plus the current email and address
     * text and categoryId, and sends it as PATCH to the update endpoint. On statusCode 200 the
     * saved values are copied into the return fields and the activity finishes with them; any
     * other status only closes the dialog.
     */
    private void updateCustomerDetails(String customerNamevalue, String customerMobileValue, String customerUid) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        String emailIdValue = userEmail.getText().toString();
        String customerAddressValue = userAddress.getText().toString();
        JSONObject jsonobj = new JSONObject();
        try {
            if (customerNamevalue != null) {
                jsonobj.put("customerName", customerNamevalue);
            }
            if (customerMobileValue != null) {
                jsonobj.put("mobileNo", customerMobileValue);
            }
            // org.json's put removes the key when the value is null, so tokenNo never appears in
            // the body. The same applies to customerBusinessCategory while categoryId is null.
            jsonobj.put("tokenNo", null);
            if (customerUid != null) {
                jsonobj.put("uid", customerUid);
            }
            jsonobj.put("address", customerAddressValue);
            jsonobj.put("email", emailIdValue);
            jsonobj.put("customerBusinessCategory", categoryId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("userName3url", "" + jsonobj);
        JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(
                Request.Method.PATCH, ServiceApi.UPDATE_CUSTOMER_DATA, jsonobj,
                (JSONObject response) -> {
                    showApiError(response);
                    try {

                        Log.d("EditCustoemrResponse", "" + response);
                        progressDialog.dismiss();
                        String resposneVal = response.getString("statusCode");
                        // getString converts a numeric statusCode to text, so both 200 and "200"
                        // in the body match.
                        if ("200".equals(resposneVal)) {
                            mobileNumber = customerMobileValue;
                            emailAddress = emailIdValue;
                            customerAddress = customerAddressValue;
                            customerName = customerNamevalue;

                            isCustomerDetailsUpdated = true;
                            gotoCustomerDetailsWithIntent();
                            Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }, (VolleyError error) -> {
            // showServerError acts only on a 401 response; other failures just close the dialog.
            progressDialog.dismiss();
            showServerError(error);
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };

        volleySingleton.addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Packs every return field plus isProfileUploaded and isCustomerDetailsUpdated into a
     * RESULT_OK intent, then finishes with the exit animation. It is reached after a successful
     * update, from back or home with no pending photo, and from the warning dialog when a photo
     * was uploaded earlier.
     */
    private void gotoCustomerDetailsWithIntent() {

        Intent intent = new Intent();
        intent.putExtra("isProfileUploaded", isProfileUploaded);
        intent.putExtra("profileImage", profileImage);
        intent.putExtra(KhataConstants.CUSTOMER_DETAILS_UPDATED, isCustomerDetailsUpdated);
        intent.putExtra("mobileNumber", mobileNumber);
        intent.putExtra("customerAddress", customerAddress);
        intent.putExtra("customerName", customerName);
        intent.putExtra("customerCategoryId", categoryId);
        intent.putExtra("customerEmail", emailAddress);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.out_left, R.anim.out_right);

    }

    /**
     * "Yes, exit" discards the pending image. A result intent is built only when an earlier
     * upload already succeeded.
     */
    private void openImageUploadWaringAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditCustomerDetailsActivity.this);
        builder.setMessage(getResources().getString(R.string.are_your_sure_dialog_text));
        // Finishing without setResult gives the caller RESULT_CANCELED and no data.
        builder.setPositiveButton(getResources().getString(R.string.yesexit), (DialogInterface dialog, int which) -> {
            if (isProfileUploaded) {
                gotoCustomerDetailsWithIntent();
                return;
            }
            finish();
            overridePendingTransition(R.anim.out_left, R.anim.out_right);
        });
        builder.setNegativeButton(getResources().getString(R.string.stay_text), (DialogInterface dialog, int which) -> {

        });
        builder.show();
    }

    /**
     * Reads the picked contact's row and, if HAS_PHONE_NUMBER is 1, queries its phone rows by
     * CONTACT_ID and fills the name and mobile fields from the first one. A missing column or a
     * contact with no phone rows throws before either field is set, and the outer handler logs it.
     */
    private void getContactsDetails(Intent data) {
        Uri uri = data.getData();
        if (uri != null) {
            Cursor c = null;
            try {
                c = getContentResolver().query(uri, null,
                        null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        String id = c.getString(c
                                .getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = c
                                .getString(c
                                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getContentResolver()
                                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                    + " = " + id, null, null);
                            if (phones != null) {
                                try {
                                // The first phone row is used even when the contact has several
                                // numbers; data1 is the column that holds the number itself.
                                phones.moveToFirst();
                                String cNumber = phones.getString(phones.getColumnIndex("data1"));
                                String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                if(StringHelper.validateWithStringNull(name)){
                                    userName.setText(""+name);
                                }
                                if(StringHelper.isStringNotEmptyOrNotNull(cNumber)){
                                    // Removes the literal +91, dashes and spaces, so '+91
                                    // 98765-43210' becomes '9876543210'. Setting the mobile field
                                    // runs textChange, which wipes the value if it starts with 0
                                    // through 5.
                                    String replaceCountryCOde=cNumber.replace("+91","").replace("-","").replace(" ","");
                                    userMobile.setText(""+replaceCountryCOde);
                                }
                                } finally {
                                    phones.close();
                                }
                            }
                        }
                    }
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }



    /*
     * Call methods to load image into image view
     * */
    private void loadImage(String storeLogoFromServer, ImageView targetImageView) {
        // Spaces in the URL are encoded as %20 before the request, so 'a b.png' is fetched as
        // 'a%20b.png'. The two zero resource ids mean no placeholder or error image is set.
        if (StringHelper.validateWithStringNull(storeLogoFromServer)) {
            VolleySingleton.getInstance(getApplicationContext()).getImageLoader().get(storeLogoFromServer.replace(" ", "%20"),
                    ImageLoader.getImageListener(targetImageView,
                            0,
                            0));
        }
    }

    /**
     * Opens a picker on the external images collection, whose result returns under code 787. If no
     * activity can be started, the gallery toast is shown instead.
     */
    private void selectPictureFromGallery() {
        try {

            Intent selectImageFromGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(selectImageFromGallery, 787);
        } catch (Exception e) {
            Toast.makeText(EditCustomerDetailsActivity.this, getResources().getString(R.string.please_ensure_gallery_toast), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the business card sheet with the saved mobileNumber, or null when none is saved; the
     * number currently typed in the field is not used.
     */
    private void shareBusinessCard() {

        BusinessCardFragment cardFragment = new BusinessCardFragment();
        Bundle bundle = new Bundle();
        String customerMobileNumber = StringHelper.validateWithStringNull(mobileNumber) ? mobileNumber : null;
        bundle.putString("mobileNumber", customerMobileNumber);
        bundle.putBoolean("fromCustomerDetails", true);

        cardFragment.setArguments(bundle);
        cardFragment.setCancelable(true);
        cardFragment.show(getSupportFragmentManager(), "visitingCard");
    }


    /**
     * The picked contact returns under REQUEST_CODE_PICK_CONTACTS.
     */
    private void pickContactMethod() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_PICK_CONTACTS);
    }

    /**
     * Sends an image file to the app named by PackageUtils.WHATSAPP_PACKAGE_NAME, addressed
     * through a jid extra built from the number. Any failure to start it is caught silently.
     */
    private void methodShareContact(File imageFile, String customerMobileNumber1) {
        try {
            // The literal +91 is prefixed, then the plus sign and spaces are removed: '98765
            // 43210' becomes '919876543210' before the jid suffix is appended.
            String contact = "+91" + customerMobileNumber1;
            String toNumber = contact.replace("+", "").replace(" ", "");
            Intent sendIntent = new Intent(Intent.ACTION_MAIN);
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            sendIntent.putExtra("jid", toNumber + "@s.whatsapp.net");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "");
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setPackage(PackageUtils.WHATSAPP_PACKAGE_NAME);
            sendIntent.setType("image/png");
            getApplicationContext().startActivity(sendIntent);
        } catch (Exception e) {

        }
    }

    private void requestPermissionsForStorage() {
        // Code 134 is the only code whose grant opens the business card.
        ActivityCompat.requestPermissions(EditCustomerDetailsActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                134);
    }

    private void requestContactPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }

    private void requestPermissionsForStorageAndCamera() {
        // The permission list comes from PermissionUtils. onRequestPermissionsResult checks the
        // first two results for code 105.
        ActivityCompat.requestPermissions(activity, PermissionUtils.permissions(), 105);
    }

    /**
     * Encodes the bitmap in memory as a quality 30 JPEG for the multipart body.
     */
    private byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        //Compression quality set to 30 (0 - 100);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Returns a File for a new IMG_ timestamped name in the folder grabImage also uses, creating
     * the folder if needed but not the file itself.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imagesFolder = new File(mediaStorageDir, "Customer Profile Picture");
        if (!imagesFolder.exists()) {
            if (!imagesFolder.exists()) {
                imagesFolder.mkdirs();
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        // Two calls within the same second produce the same name, so the later write replaces the
        // earlier file.
        File mediaFile = new File(imagesFolder.getPath() + File.separator + "IMG_" + timeStamp + ".jpeg");
        return mediaFile;
    }

    /**
     * A null bitmap or a failed write gives null.
     */
    private Uri saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Writes a quality 30 JPEG, the same quality the upload uses. The try-with-resources also
        // closes the stream when compress or flush throws.
        File pictureFile = getOutputMediaFile();
        if (pictureFile != null) {
            try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return Uri.fromFile(pictureFile);
    }

    /**
     * Passes the source URI as a string under imageUriCrop; the cropped result comes back under
     * request code 465.
     */
    private void gotoImageCropActivity(Uri pictureImageString) {
        Intent i = new Intent(getApplicationContext(), ImageCropActivity.class);
        i.putExtra("imageUriCrop", "" + pictureImageString.toString());
        startActivityForResult(i, 465);

    }


    /**
     * Only a 401 response is acted on, through ServerAuthenticationErrorHandle. Other statuses,
     * and errors without a response, are ignored.
     */
    private void showServerError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            if (response.statusCode == 401) {
                ServerAuthenticationErrorHandle.getError401.get401Error(getApplicationContext());
            }
        }
    }

    /**
     * Fetches the categories with the stored auth key and appends each entry's name and categoryId
     * to categoryList. It then preselects the category from the intent and refreshes the spinner.
     * A parse failure stops adding entries, but the selection and refresh below still run.
     */
    private void getShopCategory() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, ServiceApi.GET_CATEGORY, null, (JSONObject response) -> {
            showApiError(response);
            Log.d("responseCustCategory", "" + response);
            try {
                String resposneVal = response.getString("statusCode");
                // Entries are appended without clearing; this is called only from onCreate, on a
                // freshly created list.
                if (resposneVal.equalsIgnoreCase("200")) {
                    JSONArray array = response.getJSONArray("data");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            CategoryResponse cr = new CategoryResponse();
                            cr.setCategoryName(object.getString("name"));
                            cr.setCategoryId(object.getString("categoryId"));
                            categoryList.add(cr);
                        }
                    }
                }
            } catch (Exception e) {
            }
            String shopCategoryId = getIntent().getStringExtra("customerCategoryId");
            if (StringHelper.validateWithStringNull(shopCategoryId)) {
                if (categoryList != null) {
                    for (CategoryResponse cg : categoryList) {
                        if (cg != null) {
                            // The comparison ignores case, and if several entries match, the last
                            // match's position is selected. The spinner listener then copies that
                            // entry's id into categoryId.
                            if (cg.getCategoryId().equalsIgnoreCase(shopCategoryId)) {
                                customerCategorySpinner.setSelection(categoryList.indexOf(cg));
                            }
                        }
                    }
                }
            }
            if (categoryAdapter != null) {
                categoryAdapter.notifyDataSetChanged();
            }

        }, (VolleyError error) -> {
            showServerError(error);
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Attached only to the mobile field after its prefill, and also runs when a picked contact's
     * number is set.
     */
    public TextWatcher textChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String amountValue = userMobile.getText().toString().trim();
            // A trimmed value starting with 0, 1, 2, 3, 4 or 5 is wiped, so only values beginning
            // with 6 to 9 or a non-digit remain. Typing '5' empties the field, while '98' stays.
            if(amountValue.startsWith("0")||
                            amountValue.startsWith("1")||
                            amountValue.startsWith("2")||
                    amountValue.startsWith("3")||
                    amountValue.startsWith("4")||
                    amountValue.startsWith("5")){
                // setText inside onTextChanged calls this watcher again with an empty value, which
                // matches no prefix, so the nested call stops there.
                userMobile.setText("");
            }
            customerMobileTIP.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
