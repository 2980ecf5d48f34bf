/*
 * Displays one transaction loaded from the server by the number in the "txnId" intent extra, and
 * lets the user add a remark, attach and upload bill images, delete the transaction, send an SMS
 * about it, or share the app. onCreate queues the details request, and settingValues turns the
 * response into a TransactionDetails object that setValuesInElements renders. The flag
 * isOperationsPerformableForDeletedTransaction is set from the returned status and decides whether
 * the remark, upload, SMS and delete actions run or only show a toast. Picked or captured images
 * wait in bitmapBillImagesList until uploadBillImageFile sends them; their returned URLs join
 * billList. Leaving the screen goes through goBackAndRefreshList, which returns the refresh
 * status, the new remark and the bill URLs to the caller.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputLayout;

import app.dialogs.NoOpDialogClickListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.BillAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.PermissionUtils;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.ShareUtils;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.ToastHelper;
import daldatix.khataforbusiness.custom.VolleyMultipartRequest;
import daldatix.khataforbusiness.fragment.ConfirmPasswordFragment;
import daldatix.khataforbusiness.fragment.SelectAttatchmentBottomSheet;
import daldatix.khataforbusiness.fragment.ShareBottomSheet;
import daldatix.khataforbusiness.response.TransactionDetails;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.PackageUtils;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.ViewConstant;
import daldatix.khataforbusiness.utility.VolleySingleton;
import daldatix.khataforbusiness.utility.compressImage.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides the lifecycle callbacks, the activity takes three callbacks from its sheets and dialogs:
 * positiveInteraction for the attachment choice, onInteraction after the password is confirmed,
 * and onPositiveInteraction for the share choice.
 */
public class TransactionListExplainationActivity extends CustomAppActivity implements SelectAttatchmentBottomSheet.AttachmentInteraction, ConfirmPasswordFragment.PasswordInteraction, ShareBottomSheet.InteractionShare {
    /**
     * Wraps billList, the URLs of bills already on the server, and feeds the grid in
     * openBillDialog.
     */
    public BillAdapter billAdapter;
    /**
     * Shows the pending bitmaps in a three-column grid; it holds the same list object as
     * bitmapBillImagesList.
     */
    public BillImageAdapter billImageAdapter;
    /**
     * Holds images that are picked, captured or passed in but not yet uploaded. The upload button,
     * getFileParts and the adapter's remove handler all read this one list, and a successful
     * upload clears it.
     */
    public List<Bitmap> bitmapBillImagesList;
    //View Element
    public TextView remark_tv, money_stat, moneyTv, date, transaction_id, userNameTv, userMobileTv, deletedTransactionTv;
    public LinearLayout billUploadLinear, addRemarkLinear, userNameLinear, deletedOnLinear, userMobileLinear;
    public Button uploadImageBtn;
    public ProgressBar progressBar;
    public LinearLayout transactionDetailsLinear;
    /**
     * Stays null until a details response parses without error, so each handler that reads it
     * checks for null first.
     */
    public TransactionDetails transactionDetails;
    //Utility
    public String currentPhotoPath = "";
    //Option Menu
    public Menu menu;
    /**
     * Both activity and context are set to this activity in onCreate; the request, dialog and
     * toast code uses them as its context.
     */
    public Activity activity;
    public SharedPreferences sharedPreferences;
    public Context context;
    /**
     * BillAdapter is built on this exact list instance, so bill URLs are appended to it and the
     * list is never replaced. A non-empty list goes back to the caller under "billList".
     */
    public List<String> billList;
    /**
     * Returned as the "refreshTransactionList" extra. It starts at 1, goes back to 1 after a
     * remark or bill upload succeeds, and becomes 3 only after a delete succeeds.
     */
    public int statusOfRemarkToRefresh = 1;// 3 => delete
    /**
     * Null until a remark is saved, then holds the remark text the server sent back. It is
     * returned as "updatedRemarkForTransaction".
     */
    public String remarkStringAfter = null;
    public LinearLayout sendSmsLinear;
    /**
     * setValuesInElements sets this to false when the status equals "DELETED" in any letter case,
     * and to true for any other valid status. The remark, upload, SMS and delete actions all check
     * it.
     */
    public boolean isOperationsPerformableForDeletedTransaction = true;//This status from backend to detect operations on transaction


    /**
     * The camera request code, matched in onActivityResult against the file saved at
     * currentPhotoPath.
     */
    public static final int REQUEST_CODE_CLICK_IMAGE = 1003;
    /**
     * Used both as the gallery pick request code in onActivityResult and as a permission request
     * code in onRequestPermissionsResult.
     */
    public static final int PICK_FROM_GALLERY = 3;
    public VolleySingleton volleySingleton;
    /**
     * Attached to billUploadLinear; it starts the permission-checked attachment flow.
     */
    public View.OnClickListener billUpload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            billUploadProcess();
        }
    };
    /**
     * Attached to showBillLinear; it opens the grid of bills already uploaded.
     */
    public View.OnClickListener showBillLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openBillDialog();
        }
    };
    /**
     * Attached to addRemarkLinear. A tap edits the remark while the transaction is not deleted; a
     * long press on the same row copies the remark instead.
     */
    public View.OnClickListener remark = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isOperationsPerformableForDeletedTransaction) {
                openRemarkDialog();
            } else {
                showOperationNotAvailableToast();
            }
        }
    };

    /**
     * Plain yes/no confirmation, used when the "deleteTransactionStatus" preference is false. Yes
     * calls deleteTransaction straight away and No does nothing.
     */
    private void alertDeleteTransaction(final String transactionId) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(getResources().getString(R.string.dele_txn));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), NoOpDialogClickListener.instance);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteTransaction(transactionId, false);
            }
        });
        alertDialog.show();
        // The colours are set after show(), because an AlertDialog built with create() only makes
        // its buttons when it is first shown.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black_with_opacity));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black_with_opacity));
    }


    /**
     * Confirms before the SMS request. The request goes out only if
     * StringHelper.validateWithStringNull accepts the transaction number.
     */
    private void alertSendSms(final String transactionNo) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(getResources().getString(R.string.smsWillBeSent));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), NoOpDialogClickListener.instance);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.send_bs_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Code for sending sms
                if (StringHelper.validateWithStringNull(transactionNo)) {
                    sendSmsForTransaction(transactionNo);
                }
            }
        });
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black_with_opacity));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black_with_opacity));
    }

    //    Bill Upload Processs
    private void billUploadProcess() {
        // A deleted transaction only gets a toast. Otherwise the attachment sheet needs both
        // camera and storage-write permission; if either is missing, both are requested under code
        // 187, and onRequestPermissionsResult opens the sheet once both are granted.
        if (isOperationsPerformableForDeletedTransaction) {
            if (PermissionUtils.isCameraPermissionGranted(getApplicationContext())) {
                if (PermissionUtils.isStorageWritePermissionGranted(getApplicationContext())) {
                    openSelectTypeBottomSheet();
                } else {
                    requestPermissionsForStorageAndCamera();
                }
            } else {
                requestPermissionsForStorageAndCamera();
            }
        } else {
            showOperationNotAvailableToast();
        }

    }

    //    Check For Bill Upload
    private void checkBillUploadButton() {
        // Always shows the upload row here; operationForDelatedTransaction is what hides it for a
        // deleted transaction.
        billUploadLinear.setVisibility(View.VISIBLE);

    }

    //    FOr Copying The Remark
    private boolean copyRemark(String remarkString) {
        // Returns true only when the clipboard service exists and the copy happened. That value
        // reaches the long-click listener, where true marks the event as handled.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("remark", remarkString);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
            ToastHelper.showToastSmallLengthInCenter(getApplicationContext(), "Remark copied");
            return true;
        }
        return false;
    }

    //    Copy Remark if Any
    private boolean copyRemarkIfAny() {
        // Returns false before the details have loaded or when the remark is empty, so the long
        // click stays unhandled and nothing is copied.
        if (transactionDetails != null) {
            if (!transactionDetails.getRemark().isEmpty()) {
                return copyRemark(transactionDetails.getRemark());
            }
        }
        return false;
    }

    //    Create Image File
    private File createImageFile() throws IOException {
        // The temp file is named "IMG_<yyyyMMdd_HHmmss>_" plus the random part that createTempFile
        // adds, then ".jpg", in the app's own Pictures directory. Its absolute path is saved in
        // currentPhotoPath.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    //    Delete Transaction
    private void deleteTransaction(String transactionId, boolean isPaassAvailable) {
        // Sends a DELETE request with the transaction number as the "transactionNo" query
        // parameter, showing a progress dialog until a response or error arrives.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.process));
        progressDialog.show();
        CustomUrlBuilder builder = new CustomUrlBuilder();
        builder.addParameter("transactionNo", transactionId);
        builder.setUrl(ServiceApi.DELETETRANSACTION);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, builder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed only while the activity is not finishing, so a late
                // response does not touch a window that is being torn down.
                if (!isFinishing()) {
                    progressDialog.dismiss();
                }
                showApiError(response);
                Log.d("responseDelete", "transactionRespo" + response);
                try {
                    String statusCode = response.getString("statusCode");
                    if ("200".equals(statusCode)) {
                        // On a "200" status this order runs: the fragment back stack is popped,
                        // the status becomes 3, goBackAndRefreshList returns it and finishes the
                        // activity, and last the server's "message" is shown as a toast.
                        getFragmentManager().popBackStack();// Back to previous page
                        statusOfRemarkToRefresh = 3;// 3 Represents deleted status
                        goBackAndRefreshList(statusOfRemarkToRefresh);
                        Toast.makeText(TransactionListExplainationActivity.this.getApplicationContext(), response.getString("message") +
                                "", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    progressDialog.dismiss();
                }
                showServerError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Every request in this activity builds its headers from the auth key stored under
                // AUTHKEY_KEY; the key is null if none has been saved.
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);

    }

    //    Delete Transaction Password Requirement
    private void deleteTrasactionPasswordDialog(String transactionId) {
        // The password fragment gets the transaction number and the page value 62. The confirmed
        // result comes back through onInteraction, which passes its string to deleteTransaction as
        // the transaction number.
        ConfirmPasswordFragment confirmPasswordFragment = new ConfirmPasswordFragment();
        Bundle argument = new Bundle();
        argument.putString("transactionId", transactionId);
        argument.putInt("fromWhichPage", 62);
        confirmPasswordFragment.setArguments(argument);
        confirmPasswordFragment.show(getFragmentManager(), "ConfirmPasswordFragment");
        confirmPasswordFragment.setCancelable(true);
    }

    //    Open Camera
    private void fromCameraBillUpload() {
        // The photo path is set before the camera starts, as "<yyyyMMdd_HHmmss>.jpg" inside a
        // "Khata Bills" folder under the public Pictures directory. Locale.ENGLISH keeps the
        // digits ASCII. onSaveInstanceState keeps the path so onActivityResult can still find the
        // file if the activity is recreated while the camera is open.
        currentPhotoPath = "";
        final String imageName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".jpg";
        File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File direct = new File(f, "Khata Bills");
        if (!direct.exists()) {
            direct.mkdirs();
        }
        currentPhotoPath = direct.getAbsolutePath() + "/" + imageName;
        Log.d("currentPhotoPath", currentPhotoPath + "");
        Uri imageUri = Uri.fromFile(new File(currentPhotoPath));
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, REQUEST_CODE_CLICK_IMAGE);
    }

    //    Pick Image From Gallery
    private void fromGalleryBillUpload() {
        // If the picker cannot be started, for example when no app handles ACTION_PICK for images,
        // the exception is caught and a toast tells the user to check the gallery.
        try {
            pickFromGallery();
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.please_ensure_gallery_toast), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Compresses each bitmap to JPEG at quality 30 into its own byte array and keeps the input
     * order. A null list gives an empty list; three bitmaps give three arrays.
     */
    private List<byte[]> getFileDataFromDrawable(List<Bitmap> bitmapList) {
        List<byte[]> byteList = new ArrayList<>();
        if (bitmapList != null) {
            for (Bitmap bitmapLevel : bitmapList) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmapLevel.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteList.add(byteArray);
            }
        }

        return byteList;
    }

    //    Get Transaction Details From Backend
    private void getTransactionDetails(String transactionNo) {
        // Shows the spinner and hides the content while the request runs. settingValues reverses
        // this on success, and the error listener hides both.
        progressBar.setVisibility(View.VISIBLE);
        transactionDetailsLinear.setVisibility(View.GONE);
        CustomUrlBuilder builder = new CustomUrlBuilder();
        // The transaction number is appended straight onto the path, with no query parameter.
        builder.setUrl(ServiceApi.GET_TRANSACION_DETAILS + transactionNo);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, builder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showApiError(response);
                Log.d("GET_TRANSACION_DETAILS", "" + response);
                try {
                    String statusCode = response.getString("statusCode");
                    if ("200".equals(statusCode)) {
                        // Only a "200" status gets parsed; any other status leaves the screen as
                        // it is.
                        settingValues(response.getJSONObject("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("GET_TRANSACION_DETAILS", "error");
                transactionDetailsLinear.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                showServerError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    //      Hiding Keyboard
    private void hideKeyboard() {
        // Hiding the keyboard needs the window token of the focused view, so nothing happens when
        // no view has focus.
        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getWindow().getCurrentFocus() != null) {
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }


    //    Method For Uploading Bill
    private void methodForUploadingBill(ArrayList<Uri> multipleImage, Uri billImageSingle) {
        //        For Multiple Image
        Log.d("billUploadGallery", "singleBillUri" + billImageSingle);
        // Decodes the images the launching screen passed in, a list and a single Uri, into the
        // pending list so they appear in the grid and can be uploaded with the button. Android 9
        // and later use ImageDecoder and older versions use MediaStore.getBitmap. A failed decode
        // skips only that image, and unlike the camera and gallery results these bitmaps are not
        // resized.
        if (multipleImage != null) {
            for (Uri path : multipleImage) {
                Log.d("billUploadGallery", "multipleBillUri" + path);
                try {
                    // In the list branch the adapter is refreshed after each decoded image; in the
                    // single-image branch it is refreshed once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        Bitmap bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.getContentResolver(), path));
                        bitmapBillImagesList.add(bitmap);
                        billImageAdapter.notifyDataSetChanged();
                    } else {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), path);
                        bitmapBillImagesList.add(bitmap);
                        billImageAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
//        For Single Image
        if (billImageSingle != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Bitmap bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.getContentResolver(), billImageSingle));
                    bitmapBillImagesList.add(bitmap);
                } else {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), billImageSingle);
                    bitmapBillImagesList.add(bitmap);
                }
                billImageAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    //    Open Bill Dialog
    private void openBillDialog() {
        // Shows the uploaded bills in a grid through billAdapter, with the stub view when there
        // are none. Tapping a cell opens ImageViewActivity with all URLs and the tapped index. The
        // negative button always starts billUploadProcess and only changes its label.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        final View view = (getLayoutInflater().inflate(R.layout.transaction_bill_dialog, null));
        alertDialog.setView(view);
        alertDialog.setCancelable(true);
        GridView gridView = view.findViewById(R.id.grid_view_bills);
        if (billAdapter != null) gridView.setAdapter(billAdapter);
        gridView.setEmptyView(view.findViewById(R.id.view_stub_bills));
        gridView.setOnItemClickListener((parent, view2, position, id) -> {
            // Guards the cast below; billList is set in onCreate, so this only matters if the
            // dialog opened before that.
            if (billList == null) {
                return;
            }
            Intent intent = new Intent(getApplicationContext(), ImageViewActivity.class);
            intent.putStringArrayListExtra("billUrls", (ArrayList<String>) billList);
            intent.putExtra("position", position);
            startActivity(intent);
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), NoOpDialogClickListener.instance);
        String uploadButton = getResources().getString(R.string.upload_more_bill);
        // An empty list gets the "upload bill" label; one or more URLs get "upload more".
        if (billList != null && billList.size() == 0) {
            uploadButton = getResources().getString(R.string.upload_bill_text);
        }

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, uploadButton, (dialog, which) -> billUploadProcess());
        alertDialog.show();
    }

    //     Open Keyboard
    private void openKeyboard() {
        // Uses SHOW_FORCED with the window token of the details layout so the keyboard is up when
        // the remark dialog opens.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInputFromWindow(transactionDetailsLinear.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);
    }


    //    Open Remark Dialog
    private void openRemarkDialog() {
        // Prefills the existing remark with the cursor at its end. Set validates and sends the
        // text, Cancel dismisses, and every way of closing hides the keyboard.
        openKeyboard();
        View dialogView = getLayoutInflater().inflate(R.layout.alert_for_remark_later, null);
        // Both buttons start with null listeners and get real ones in the OnShowListener, because
        // the default button handling closes the dialog on any click, and Set must keep it open
        // when the text is empty.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setView(dialogView)
                .setPositiveButton(getResources().getString(R.string.set), null)
                .setNegativeButton(getResources().getString(R.string.cancel1), null).create();
        final EditText remarkForm = dialogView.findViewById(R.id.remark_edit_tv);
        final TextInputLayout remarkLayout = dialogView.findViewById(R.id.remark_text_input_layout);
        if (transactionDetails != null) {
            String remarkString = transactionDetails.getRemark();
            if (StringHelper.validateWithStringNull(remarkString) && !remarkString.isEmpty()) {
                remarkForm.setText("" + remarkString);
                try {
                    // Puts the cursor after the last character; for "paid" the selection is 4.
                    int length = remarkString.length();
                    remarkForm.setSelection(length);
                } catch (Exception e) {

                }
            }
        }
        remarkForm.requestFocus();
        remarkForm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the empty-remark error as soon as the user types anything.
                remarkLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        alertDialog.setOnShowListener(dialog -> {
            Button b = ((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read again from the "txnId" extra rather than from
                    // transactionDetails. A remark that is empty after trimming shows an error and
                    // keeps the dialog open; a valid one is sent, and addRemarkLater closes the
                    // dialog when a response arrives.
                    String txnNo = getIntent().getStringExtra("txnId");
                    if (StringHelper.validateWithStringNull(txnNo)) {
                        String remarkString = remarkForm.getText().toString().trim();
                        if (!remarkString.isEmpty()) {
                            remarkForm.clearFocus();
                            addRemarkLater(remarkString, txnNo, alertDialog);
                        } else {
                            remarkLayout.setError(getResources().getString(R.string.remark_error));
                        }
                    }
                    hideKeyboard();
                }
            });
            Button cButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
            cButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    hideKeyboard();
                }
            });
        });
        // Covers closing by back press or a tap outside, which skip the button handlers.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideKeyboard();
            }
        });
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.logocolor));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.logocolor));
    }

    //    Open Bottom Sheet
    private void openSelectTypeBottomSheet() {
        // The "fromEdit" flag goes to the sheet, and the camera or gallery choice comes back
        // through positiveInteraction.
        SelectAttatchmentBottomSheet attatchmentBottomSheet = new SelectAttatchmentBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromEdit", true);
        attatchmentBottomSheet.setArguments(bundle);
        attatchmentBottomSheet.setCancelable(true);
        attatchmentBottomSheet.show(getSupportFragmentManager(), "selectAttatchmentBottomSheet");
    }

    //    Operation For Deleted Transactions
    private void operationForDelatedTransaction() {
        // Hides the SMS and upload rows when operations are off for this transaction.
        if (!isOperationsPerformableForDeletedTransaction) {
            sendSmsLinear.setVisibility(View.GONE);
            billUploadLinear.setVisibility(View.GONE);
        }
    }

    //    Pick Image From Gallery
    private void pickFromGallery() {
        // The picked image comes back to onActivityResult under PICK_FROM_GALLERY.
        Intent intentPickImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentPickImage, PICK_FROM_GALLERY);
    }

    private void requestPermissionsForStorageAndCamera() {
        // Request code 187 is matched in onRequestPermissionsResult, which reads the first two
        // grant results.
        final String[] permissionsForStorageAndCamera = PermissionUtils.permissions();
        ActivityCompat.requestPermissions(activity, permissionsForStorageAndCamera, 187);
    }

    //    Send Sms for Transaction Details
    private void sendSmsForTransaction(String transactionNo) {
        // Sends a POST with "transactionNo" as a query parameter, and on a "200" status shows the
        // server's "message" as a toast.
        CustomUrlBuilder builder = new CustomUrlBuilder();
        builder.setUrl(ServiceApi.SEND_SMS_FOR_TRANS);
        builder.addParameter("transactionNo", transactionNo);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, builder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showApiError(response);
                Log.d("respomnsefortheapiis: ", "" + response);
                try {
                    String statusCode = response.getString("statusCode");
                    if ("200".equals(statusCode)) {
                        Toast.makeText(TransactionListExplainationActivity.this.getApplicationContext(), response.getString("message") +
                                "", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, parseVolleyError may toast the first server error message, then
                // showServerError handles a 401.
                parseVolleyError(error);
                showServerError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    //    Setting Values In Element
    private void setValuesInElements(TransactionDetails transactionDetails1) {
        // Copies the parsed fields into the views. The deleted-on row appears only when that value
        // is valid, and the delete menu item is turned on only for a deletable transaction whose
        // menu already exists.
        String moneyPart = transactionDetails1.getMoney();
        String txnNo = transactionDetails1.getTxnNumber();
        String time = transactionDetails1.getTime();
        ArrayList<String> billUrlList = transactionDetails1.getBillUrls();
        String remarkpart = transactionDetails1.getRemark();
        String customerName = transactionDetails1.getCustomerName();
        boolean isTransactionDeletable = transactionDetails1.isDeletable();
        String txnStatus = transactionDetails1.getStatus();
        String deleteDateTime = transactionDetails1.getDeletedOn();
        if (StringHelper.validateWithStringNull(deleteDateTime)) {
            deletedTransactionTv.setText("" + deleteDateTime);
            deletedOnLinear.setVisibility(View.VISIBLE);
        } else {
            deletedTransactionTv.setText("");
            deletedOnLinear.setVisibility(View.GONE);
        }
        if (isTransactionDeletable) {
            if (menu != null) menu.getItem(0).setVisible(true);
        }
//            Checking Status
        if (StringHelper.validateWithStringNull(txnStatus)) {
            // The flag is set from the status before the amount is coloured, so the grey override
            // further down sees the current value. If the status fails validation, the flag keeps
            // its previous value.
            if (txnStatus.equalsIgnoreCase("DELETED")) {
                isOperationsPerformableForDeletedTransaction = false;
            } else {
                isOperationsPerformableForDeletedTransaction = true;
            }
        }
        // The sign in the amount text picks the label and colour: "-250" shows as debited in the
        // logout colour, and "250" as credited in green.
        if (moneyPart.contains("-")) {
            money_stat.setText(getResources().getString(R.string.money_debited));
            moneyTv.setText(ViewConstant.INDIAN_RUPEE + " " + moneyPart);
            moneyTv.setTextColor(getResources().getColor(R.color.logout));
        } else {
            money_stat.setText(getResources().getString(R.string.money_credited));
            moneyTv.setText(ViewConstant.INDIAN_RUPEE + " " + moneyPart);
            moneyTv.setTextColor(getResources().getColor(R.color.green_500));
        }
        // A deleted transaction's amount is always greyed, whatever its sign.
        if (!isOperationsPerformableForDeletedTransaction) {
            moneyTv.setTextColor(getResources().getColor(R.color.black_60));
        }
        if (StringHelper.validateWithStringNull(txnNo)) {
            transaction_id.setText(getResources().getString(R.string.transactionId) + txnNo);
        }
        if (StringHelper.validateWithStringNull(time)) {
            date.setText("" + time);
        }
        // The URLs are appended to the shared list rather than assigned, because billAdapter holds
        // this same list.
        if (billUrlList != null && billList != null) {
            billList.addAll(billUrlList);
        }
        JSONObject shopUserTransactionDetails;
        try {
            // The name and mobile come from the nested "shopUserTransactionDetails" object. If
            // either key is missing, getString throws, the catch swallows it, and both rows keep
            // their current state.
            shopUserTransactionDetails = transactionDetails1.getShopUserTransactionDetails();
            String userName = shopUserTransactionDetails.getString("name");
            String mobile = shopUserTransactionDetails.getString("mobile_number");
            Log.d("jsonObjectUser", "" + shopUserTransactionDetails);
            if (StringHelper.validateWithStringNull(userName)) {
                userNameTv.setText(userName);
                userNameLinear.setVisibility(View.VISIBLE);
            } else {
                userNameLinear.setVisibility(View.GONE);
            }
            if (StringHelper.validateWithStringNull(mobile)) {
                userMobileTv.setText(mobile);
                userMobileLinear.setVisibility(View.VISIBLE);
            } else {
                userMobileLinear.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        // A non-empty remark fills remark_tv; an empty one only makes the add-remark row visible.
        if (!remarkpart.equals("")) {
            remark_tv.setText(remarkpart);
        } else {
            addRemarkLinear.setVisibility(View.VISIBLE);
        }
        // The action bar title was set to "" in onCreate and becomes the customer name here when
        // that name is valid.
        if (StringHelper.validateWithStringNull(customerName)) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(customerName);
            }
        }
    }

    /**
     * Maps the response keys onto a new TransactionDetails object. Any missing required key makes
     * getString, getBoolean or getJSONObject throw, and the catch then skips everything after it,
     * including hiding the spinner and filling the views.
     */
    private void settingValues(JSONObject jsonObject) {
        try {
            JSONArray billArray;
            transactionDetails = new TransactionDetails();
            transactionDetails.setMoney(jsonObject.getString("amount"));
            transactionDetails.setCustomerName(jsonObject.getString("name"));
            transactionDetails.setMobile(jsonObject.getString("mobileNo"));
            transactionDetails.setRemark(jsonObject.getString("remark"));
            transactionDetails.setTxnNumber(jsonObject.getString("transactionNo"));
            transactionDetails.setDeletedOn(jsonObject.getString("deleted_on"));
            transactionDetails.setTime(jsonObject.getString("time"));
            // isNull is true for both an absent key and a JSON null, so "billUrls" is optional and
            // its absence leaves the bill URLs unset.
            if (!jsonObject.isNull("billUrls")) {
                billArray = jsonObject.getJSONArray("billUrls");
                if (billArray != null) {
                    ArrayList<String> urls = new ArrayList<>();
                    for (int i = 0; i < billArray.length(); i++) {
                        urls.add(billArray.getString(i));
                    }
                    transactionDetails.setBillUrls(urls);
                }
            }
            transactionDetails.setDeletable(jsonObject.getBoolean("deletable"));
            transactionDetails.setShopUserTransactionDetails(jsonObject.getJSONObject("shopUserTransactionDetails"));
            transactionDetails.setStatus(jsonObject.getString("status"));
            // The content is shown and the spinner hidden only once every field has parsed, just
            // before the views are filled.
            transactionDetailsLinear.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            setValuesInElements(transactionDetails);
        } catch (Exception e) {
        }
    }

    private void shareDirectlyOnWhatsapp(String mobileNumber) {
        // When WhatsApp is installed, the bundled share image is saved through ShareUtils and sent
        // as a FileProvider content URI built for "share_kb_image.jpg" in the app's Pictures
        // directory. The Uri that saveImageExternal returns is only checked for null. When
        // WhatsApp is missing, the text-only path runs.
        Bitmap imagee = BitmapFactory.decodeResource(getResources(), R.drawable.share_kb_image);
        if (PackageUtils.isPackageAvailableOrNot(PackageUtils.WHATSAPP_PACKAGE_NAME, getApplicationContext())) {
            Uri imgUri = ShareUtils.saveImageExternal(imagee, getApplicationContext());
            File input = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/share_kb_image.jpg");

            if (imgUri != null) {

                String mobile = "+91" + mobileNumber;
                String formattedNumber = mobile.replace("+", "").replace(" ", "");
                Intent whatsappIntent = new Intent(Intent.ACTION_MAIN);
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "daldatix.khataforbusiness.fileprovider", input));
                whatsappIntent.putExtra("jid", formattedNumber + "@s.whatsapp.net");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download_txt));
                // The ACTION_MAIN passed to the constructor is replaced by ACTION_SEND. setPackage
                // limits the intent to WhatsApp, and the jid extra names the chat.
                whatsappIntent.setAction(Intent.ACTION_SEND);
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                whatsappIntent.setType("image/*");
                startActivity(Intent.createChooser(whatsappIntent, "Share Via..."));
            }
        } else {
            shareWithoutImageOnWhatsapp(mobileNumber);
        }
    }

    //    Share Image
    private void shareImageUri(Uri uri) {
        // Grants read access to the shared Uri so the receiving app can open the image, and adds
        // the download text beside it.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_TEXT, (getResources().getString(R.string.download_txt)));
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_kb)));
    }

    //    Share Process
    private void shareProcess() {
        // Needs both storage write and read permission to save the share image first; without
        // either, only the text is shared.
        FirebaseEvent.setFirebaseEvent("ViewType", "dialog", "SHARE_FROM_TRANSACTION_DETAILS", this.activity);
        Bitmap bitmapOfDefault = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_kb_image);
        if (PermissionUtils.isStorageWritePermissionGranted(this.getApplicationContext())) {
            if (PermissionUtils.isStorageReadPermissionGranted(this.getApplicationContext())) {
                Uri uri = ShareUtils.saveImageExternal(bitmapOfDefault, this.getApplicationContext());
                if (uri != null) {
                    shareImageUri(uri);
                } else {
                    // This runs on the share task's background thread; a toast needs the main one.
                    runOnUiThread(() -> Toast.makeText(this.getApplicationContext(), (this.getResources().getString(R.string.try_again_text)), Toast.LENGTH_SHORT).show());
                }
            } else {
                shareWithoutImage();
            }
        } else {
            shareWithoutImage();
        }
    }

    //    Share Without Image
    private void shareWithoutImage() {
        // Text-only share with a fixed subject, offered to any app that accepts text/plain.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = getResources().getString(R.string.download_txt);
        String shareSub = "Khata Business";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_kb)));
    }

    //    Share On Whatsapp Without Image
    private void shareWithoutImageOnWhatsapp(String mobileNumber) {
        // Formats the number the same way as shareDirectlyOnWhatsapp and adds the jid only when
        // the result is valid and not empty; only the download text is sent.
        String mobile = "+91" + mobileNumber;
        String formattedNumber = mobile.replace("+", "").replace(" ", "");

        Intent sendIntent = new Intent(Intent.ACTION_MAIN);
        if (StringHelper.validateWithStringNull(formattedNumber) && !formattedNumber.isEmpty()) {
            sendIntent.putExtra("jid", formattedNumber + "@s.whatsapp.net");
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, (getResources().getString(R.string.download_txt)));
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setPackage("com.whatsapp");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setType("image/png");
        startActivity(Intent.createChooser(sendIntent, "Share Via..."));
    }

    /**
     * Shared by every action that is refused because the transaction is deleted.
     */
    private void showOperationNotAvailableToast() {
        Toast.makeText(context, getResources().getString(R.string.operations_not_available), Toast.LENGTH_SHORT).show();
    }

    //    Show Server Error
    private void showServerError(VolleyError error) {
        // Handles only HTTP 401, passing it to ServerAuthenticationErrorHandle. Other failures, or
        // an error with no network response, do nothing here.
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                ServerAuthenticationErrorHandle.getError401.get401Error(context);
            }
        }
    }

    //    Upload Bill List Item
    private void uploadBillImageFile(String transactionNo) {
        // Posts all pending bitmaps in one multipart request under the "files" part, with
        // "transactionNo" as a query parameter. The progress dialog cannot be cancelled. The
        // upload button, disabled by its click handler, is enabled again by either callback.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Uploading..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        CustomUrlBuilder builder = new CustomUrlBuilder();
        builder.addParameter("transactionNo", transactionNo);
        builder.setUrl(ServiceApi.UPLOAD_MULTIPLE_BILL);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, builder.getUrlWithParams(), new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(response.data));
                        Log.d("uploadBillPicture", "" + jsonObject);
                        showApiError(jsonObject);
                        uploadImageBtn.setEnabled(true);
                        // On a "200" status the upload button is hidden, each returned URL is
                        // added to billList, the pending list is cleared, and both adapters are
                        // refreshed so the grids move the images from pending to uploaded.
                        if ("200".equalsIgnoreCase(jsonObject.getString("statusCode"))) {
                            statusOfRemarkToRefresh = 1;
                            uploadImageBtn.setVisibility(View.GONE);
                            if (!jsonObject.isNull("data")) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                if (!dataObject.isNull("billUrls")) {
                                    if (dataObject.getJSONArray("billUrls").length() > 0) {
                                        JSONArray urlArray = dataObject.getJSONArray("billUrls");
                                        for (int i = 0; i < urlArray.length(); i++) {
                                            String url = urlArray.getString(i);
                                            billList.add(url);
                                            if (bitmapBillImagesList != null) {
                                                bitmapBillImagesList.clear();
                                            }
                                        }
                                        //                                Refresh the bill adapters
                                        if (billAdapter != null) {
                                            billAdapter.notifyDataSetChanged();
                                        }
                                        if (billImageAdapter != null) {
                                            billImageAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                            Toast.makeText(context, getResources().getString(R.string.bill_uploaded_success_toast), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Dismissed whether or not the body parsed.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                uploadImageBtn.setEnabled(true);
                progressDialog.dismiss();
                Log.d("uploadBillPicture", "error");
                // The error body is read as UTF-8 JSON and its "message" is shown; optString
                // returns an empty string when that key is missing.
                if (error.networkResponse != null) {
                    String errorString;
                    try {
                        errorString = new String(error.networkResponse.data, "utf-8");
                        Log.d("uploadBillPicture", "error" + errorString);
                        JSONObject errorJsonObject = new JSONObject(errorString);
                        String errorMessage = errorJsonObject.optString("message");
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {

            @Override
            public Map<String, DataParts> getFileParts() {
                // One part named "files" holds one byte array per pending bitmap, all under one
                // file name of "<current millis>.jpeg".
                Map<String, DataParts> params = new HashMap<>();
                long imagename = System.currentTimeMillis();
                Log.d("imageFileBill", "" + imagename);
                if (bitmapBillImagesList != null) {
                    params.put("files", new DataParts(imagename + ".jpeg", getFileDataFromDrawable(bitmapBillImagesList)));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,
                        null));
            }
        };
        // Raises the timeout for each attempt to 40000 ms and keeps Volley's default retry count
        // and backoff multiplier.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        volleySingleton.addToRequestQueue(multipartRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultCode", requestCode + " " + resultCode + " " + data);
        if (requestCode == REQUEST_CODE_CLICK_IMAGE && resultCode == RESULT_OK) {
            File f = new File(currentPhotoPath);
            if (f.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                if (bitmap != null) {
                    Bitmap newBitmap = CommonUtils.getResizedBitmap(bitmap, 2000);
                    if (newBitmap != null) {
                        if (bitmapBillImagesList != null) {
                            bitmapBillImagesList.add(newBitmap);
                        }
                    }
                }
                if (billImageAdapter != null) {
                    billImageAdapter.notifyDataSetChanged();
                }
            }
        }
        if (resultCode == RESULT_OK && requestCode == PICK_FROM_GALLERY) {
            // The picked item's content Uri; the lookup below turns it into a file path through
            // the content resolver.
            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            if (uri != null) {
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        final String path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        try {
                            // A null or empty path means the file could not be found, and the user
                            // is asked to try again.
                            if (path != null && path.length() > 0) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                                if (bitmapBillImagesList != null) {
                                    Bitmap bitmapResize = CommonUtils.getResizedBitmap(bitmap, 2000);
                                    if (bitmapResize != null) {
                                        bitmapBillImagesList.add(bitmapResize);
                                    }
                                }
                                if (billImageAdapter != null) {
                                    billImageAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again_text), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {

                        }

                        cursor.close();
                    }
                    cursor.close();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back goes through goBackAndRefreshList instead of the default behaviour, so the caller
        // always gets RESULT_OK with the extras.
        goBackAndRefreshList(statusOfRemarkToRefresh);
    }

    private void goBackAndRefreshList(int status){
        // Sends back the caller's "position" extra (0 if it was absent), the refresh status and
        // the updated remark, which is null when no remark was saved. Bill URLs are added only
        // when there is at least one. The activity then finishes with the exit animation.
        Intent intent = new Intent();
        intent.putExtra("position", getIntent().getIntExtra("position", 0));
        intent.putExtra("refreshTransactionList", status);
        intent.putExtra("updatedRemarkForTransaction",remarkStringAfter); // For updating the remark
        if (billList != null && !billList.isEmpty()) intent.putStringArrayListExtra("billList", (ArrayList<String>) billList);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared preferences and the Volley queue are set up before any request. billList and
        // billAdapter exist before the details request, so its response can append to them, and
        // Volley delivers that response on the main thread only after onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_list_explaination_new);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        final String transactionNo = getIntent().getStringExtra("txnId");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        activity = this;
        context = this;
        // This one list object is shared with BillAdapter for the whole life of the activity.
        billList = new ArrayList<>();
        billAdapter = new BillAdapter(billList);
        LinearLayout shareKhataBusiness = findViewById(R.id.share_khata_business_card);
        // Opens the share sheet with a null mobile number; the chosen option comes back through
        // onPositiveInteraction.
        shareKhataBusiness.setOnClickListener(v -> {
            ShareBottomSheet shareBottomSheet = new ShareBottomSheet();
            Bundle bundle = new Bundle();
            bundle.putString("mobileNumber", null);
            shareBottomSheet.setArguments(bundle);
            shareBottomSheet.setCancelable(true);
            shareBottomSheet.show(getSupportFragmentManager(), "visitingCard");
        });
        // The pending list and its adapter are created before methodForUploadingBill fills them
        // further down.
        bitmapBillImagesList = new ArrayList<>();
        LinearLayout shareLinear = findViewById(R.id.share_transaction_linear);
        RecyclerView billRecyclerView = findViewById(R.id.bill_recycler_view);
        deletedTransactionTv = findViewById(R.id.deleted_transction_date_tv);
        progressBar = findViewById(R.id.progress_transaction_details);
        transactionDetailsLinear = findViewById(R.id.linear_transaction_details);
        deletedOnLinear = findViewById(R.id.deleted_on_linear);
        billRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        billImageAdapter = new BillImageAdapter(bitmapBillImagesList);
        billRecyclerView.setAdapter(billImageAdapter);
        shareLinear.setOnClickListener(v -> {
                }
        );
        uploadImageBtn = findViewById(R.id.upload_bill_image_btn);
        // The button is disabled for the whole request so repeated taps cannot send duplicate
        // uploads. With no pending images it shows a toast instead.
        uploadImageBtn.setOnClickListener(v -> {
            if (isOperationsPerformableForDeletedTransaction) {
                if (bitmapBillImagesList.size() != 0) {
                    FirebaseEvent.setFirebaseEvent("ViewType", "sheet", "BILL_UPLOAD_FROM_TRANSACTION_EXPLAIN", context);
                    uploadImageBtn.setEnabled(false);
                    uploadBillImageFile(transactionNo);
                } else {
                    Toast.makeText(context, "Bill image not uploaded correctly", Toast.LENGTH_SHORT).show();
                }
            } else {
                showOperationNotAvailableToast();
            }

        });
        moneyTv = findViewById(R.id.money_amount_tv);
        transaction_id = findViewById(R.id.transaction_id);
        LinearLayout showBillLinear = findViewById(R.id.show_bill_linear);
        showBillLinear.setOnClickListener(showBillLis);
        billUploadLinear = findViewById(R.id.bill_upload_linear);
        date = findViewById(R.id.date_tv);
        remark_tv = findViewById(R.id.remark_after_tv);
        money_stat = findViewById(R.id.money_stat);
        billUploadLinear.setOnClickListener(billUpload);
        addRemarkLinear = findViewById(R.id.add_remark_linear);
        userNameTv = findViewById(R.id.multi_user_name_tv);
        userMobileTv = findViewById(R.id.multi_user_mobile_tv);
        userNameLinear = findViewById(R.id.linear_user_name);
        userMobileLinear = findViewById(R.id.linear_user_mobile);
        addRemarkLinear.setOnClickListener(remark);
        // The long-click result comes from copyRemarkIfAny, so a press with no remark to copy
        // stays unhandled.
        addRemarkLinear.setOnLongClickListener(v -> copyRemarkIfAny());
        checkBillUploadButton();
        if (StringHelper.validateWithStringNull(transactionNo)) {
            getTransactionDetails(transactionNo);
        }
        checkBillUploadButton();
        // Images that the launching screen picked are loaded into the pending grid.
        methodForUploadingBill(getIntent().getParcelableArrayListExtra("billImageMultiple"), getIntent().getParcelableExtra("billImageSingle"));
        sendSmsLinear = findViewById(R.id.send_SMS_card);
        // Does nothing until the details have loaded. After that it needs a valid customer mobile
        // before it offers to send the SMS.
        sendSmsLinear.setOnClickListener(v -> {
            if (isOperationsPerformableForDeletedTransaction) {
                if (transactionDetails != null) {
                    String mobile = transactionDetails.getMobile();
                    if (StringHelper.validateWithStringNull(mobile)) {
                        alertSendSms(transactionNo);
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.nophonenumberexists), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                showOperationNotAvailableToast();
            }
        });
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        operationForDelatedTransaction();
    }

    //    Add Remark Later
    private void addRemarkLater(String remarkString, String transactionNo, AlertDialog alertDialog) {
        // Sends a PATCH with "transactionNo" and "remarks" as query parameters while a
        // non-cancellable progress dialog is shown.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(R.string.just_a_min_text_pb));
        progressDialog.setCancelable(false);
        progressDialog.show();
        CustomUrlBuilder builder = new CustomUrlBuilder();
        builder.setUrl(ServiceApi.ADD_REMARK_LATER);
        builder.addParameter("transactionNo", transactionNo);
        builder.addParameter("remarks", remarkString);
        Log.d("transactionNoSending", transactionNo + "");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PATCH, builder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("respforremark", response + "");
                showApiError(response);
                // The remark dialog closes on any parsed response, whatever its status, but stays
                // open on a network error so the text is not lost.
                alertDialog.dismiss();
                try {
                    String statusCode = response.getString("statusCode");
                    if ("200".equals(statusCode)) {
                        progressDialog.dismiss();
                        if (!response.isNull("data")) {
                            // The server's text, not the typed text, is shown and stored in
                            // remarkStringAfter and in transactionDetails, so reopening the dialog
                            // prefills it.
                            remark_tv.setText(response.getString("data"));
                            remarkStringAfter = response.getString("data");// update the remark
                            statusOfRemarkToRefresh = 1;
                            if (transactionDetails != null) {
                                transactionDetails.setRemark(response.getString("data"));
                            }
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.remark_added_success_toast), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Covers non-200 responses and parse failures; dismissing a dialog that is already
                // closed does nothing.
                progressDialog.dismiss();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                showServerError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onInteraction(String whichAction) {
        // The PasswordInteraction callback treats its string as the transaction number and deletes
        // it.
        deleteTransaction(whichAction, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes through goBackAndRefreshList and then still falls through to the
            // checks below and the superclass call.
            goBackAndRefreshList(statusOfRemarkToRefresh);
        }
        if (item.getItemId() == R.id.delete_transaction_option_item) {
            final String transactionNo = getIntent().getStringExtra("txnId");
//            Method For Deletion
            if (StringHelper.validateWithStringNull(transactionNo)) {
                if (isOperationsPerformableForDeletedTransaction) {
                    Log.d("deltePassword", "" + sharedPreferences.getBoolean("deleteTransactionStatus", true));
                    // The "deleteTransactionStatus" preference defaults to true, which asks for
                    // the password. Only an explicit false uses the plain confirmation.
                    if (sharedPreferences.getBoolean("deleteTransactionStatus", true)) {
                        deleteTrasactionPasswordDialog(transactionNo);
                    } else {
                        alertDeleteTransaction(transactionNo);
                    }
                } else {
                    showOperationNotAvailableToast();
                }

            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the option chosen in the share bottom sheet.
     *
     * @param whichAction == 1 => Send Message
     *                    == 2 => Share On Whatsapp
     *                    == 3 => Share Via Other Apps
     */
    @Override
    public void onPositiveInteraction(int whichAction) {
        // Options 1 and 2 need the details to be loaded first. Option 1 passes null to ShareUtils
        // when the mobile fails validation. Option 3 runs shareProcess through the
        // ShareKhataBusiness task.
        switch (whichAction) {
            case 1:
                FirebaseEvent.setFirebaseEvent("ViewType", "sheet", "SHARE_FROM_CUSTOM_MENU_TRANS_MESSAGE", context);
                Log.d("onPositiveInteraction", "1");
                if (transactionDetails != null) {
                    Log.d("onPositiveInteraction", "2");
                    String mobileNumberCustomer = transactionDetails.getMobile();
                    if (StringHelper.validateWithStringNull(mobileNumberCustomer)) {
                        Log.d("onPositiveInteraction", "3");
                        ShareUtils.shareKhataBusinessViaMessageWithMobileNumber(mobileNumberCustomer, getApplicationContext());
                    } else {
                        Log.d("onPositiveInteraction", "4");
                        ShareUtils.shareKhataBusinessViaMessageWithMobileNumber(null, getApplicationContext());
                    }
                }
                break;
            case 2:
                FirebaseEvent.setFirebaseEvent("ViewType", "sheet", "SHARE_FROM_CUSTOM_MENU_TRANS_WHATSAPP", context);
                if (transactionDetails != null) {
                    shareDirectlyOnWhatsapp(transactionDetails.getMobile());
                }
                break;
            case 3:
                FirebaseEvent.setFirebaseEvent("ViewType", "sheet", "SHARE_FROM_CUSTOM_MENU_TRANS_OTHER", context);
                new ShareKhataBusiness().execute();
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 187: {
                // Code 187 opens the attachment sheet only when both of the first two permissions
                // are granted; any denial shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openSelectTypeBottomSheet();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.permission_required_toast), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case PICK_FROM_GALLERY:
                // The PICK_FROM_GALLERY code starts the picker again once the first permission is
                // granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        pickFromGallery();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, getResources().getString(R.string.please_ensure_gallery_toast), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {

        // Restores the camera photo path before the superclass call, so a camera result that
        // arrives after recreation still finds its file.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("imagePath")) {
                currentPhotoPath = savedInstanceState.getString("imagePath");
                Log.d("currentPhotoPath", currentPhotoPath + "");
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so images that were just captured or picked, or
        // passed in the intent, make the upload button visible here.
        if (bitmapBillImagesList != null) {
            if (bitmapBillImagesList.size() != 0) {
                uploadImageBtn.setVisibility(View.VISIBLE);
            }
        }
        trackScreenView("TransactionListExplainationActivity");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Keeps the camera path so the activity can find the photo if it is destroyed while the
        // camera app is in front.
        if (currentPhotoPath != null) {
            outState.putString("imagePath", currentPhotoPath);
        }
        super.onSaveInstanceState(outState);
    }

    //    For Volley Error Parsing
    public void parseVolleyError(VolleyError error) {
        // Reads a body shaped like {"errors":[{"message":...}]} and shows the first message. A
        // missing network response or any other shape throws, the exception is caught, and no
        // toast appears.
        try {
            String responseBody = new String(error.networkResponse.data, "utf-8");
            JSONObject data = new JSONObject(responseBody);
            Log.d("datadata_data", data + "");
            JSONArray errors = data.getJSONArray("errors");
            JSONObject jsonMessage = errors.getJSONObject(0);
            String message = jsonMessage.getString("message");
            Toast.makeText(TransactionListExplainationActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu so setValuesInElements can reveal item 0 later for a deletable
        // transaction; here that item is hidden while operations are turned off.
        getMenuInflater().inflate(R.menu.transaction_option_menu, menu);
        this.menu = menu;
        if (!isOperationsPerformableForDeletedTransaction) {
            menu.getItem(0).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * @param whichAttatchment : = 1 Camera Option
     *                         = 2 from gallery = 2
     */
    @Override
    public void positiveInteraction(int whichAttatchment) {
        // Camera and gallery choices start their flows; any other value is ignored.
        switch (whichAttatchment) {
            case KhataConstants.CAMERA_TYPE_CONSTANT:
                fromCameraBillUpload();
                break;
            case KhataConstants.GALLERY_TYPE_CONSTANT:
                fromGalleryBillUpload();
                break;
            default:
                break;
        }

    }

    /**
     * An inner class, so each row's remove handler can edit the outer pending list and hide the
     * upload button.
     */
    public class BillImageAdapter extends RecyclerView.Adapter<BillImageAdapter.MyViewHolder> {
        public List<Bitmap> billImageList;

        public BillImageAdapter(List<Bitmap> billImageList) {
            this.billImageList = billImageList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View bottomSheetView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_image_layout, parent, false);
            return new MyViewHolder(bottomSheetView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            Log.d("billImageAdapter", "");
            // A null bitmap leaves the recycled view showing whatever image it held before.
            final Bitmap bitmap = billImageList.get(position);
            if (bitmap != null) {
                holder.billImageView.setImageBitmap(bitmap);
            }
//            Remove The Image View
            holder.removeImageView.setOnClickListener(v -> {
                // Removes by the position captured at bind time. The size check guards against a
                // stale index, notifyDataSetChanged rebinds the rows with fresh positions, and
                // removing the last image hides the upload button.
                if (bitmapBillImagesList != null) {
                    if (bitmapBillImagesList.size() > position) {
                        bitmapBillImagesList.remove(position);
                    }
                    if (bitmapBillImagesList.size() == 0) {
                        uploadImageBtn.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the same list the remove handler edits, so the grid and the pending uploads
            // stay in step.
            return billImageList.size();
        }

        /**
         * View Holder
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * Holds the bill thumbnail and the remove icon from bill_image_layout.
             */
            public ImageView removeImageView, billImageView;

            public MyViewHolder(final View view) {
                super(view);
                removeImageView = view.findViewById(R.id.remove_image_img);
                billImageView = view.findViewById(R.id.bill_image_view);
            }
        }
    }

    /**
     * Share Khata Business Asyntask
     */
    public class ShareKhataBusiness extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {
            // Runs shareProcess on the task's worker thread; the pre and post steps are empty.
            shareProcess();
            return "";
        }

        @Override
        public void onPostExecute(String s) {
        }
    }

}
