/*
 * Robolectric tests of the shop profile screen and its related settings, each run on a shop logged
 * in as Pond Stores. The tests drive the UI and then read the results back, from the server
 * through ServerCalls.call and locally from ShopSession.prefs. openShopDetails reaches the details
 * screen from the drawer, and pickAndCropPicture feeds a generated picture through the gallery
 * pick and crop screens by delivering their activity results by hand. One test changes the details
 * on the server directly and then runs GetShopDetailsService itself to show that the prefs catch
 * up.
 */
package daldatix.khataforbusiness.acticvity;

import static daldatix.khataforbusiness.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.ShopSession;
import daldatix.khataforbusiness.services.GetShopDetailsService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The shop profile's jobs: edit details, logo, background details sync, UPI id and QR settings. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    private Activity home;

    @Before
    public void setUp() throws Exception {
        home = ShopSession.logIn("9876544444", "Pond Stores");
    }

    @After
    public void tearDown() {
        ShopSession.stop();
    }

    /**
     * Reads the shop's current details from the get-shop-details endpoint and returns its data
     * object.
     */
    private static JSONObject shopDetails() throws Exception {
        return call("GET", "/api/shop/get-shop-details", null, null).getJSONObject("data");
    }

    /** Taps the shop's name in the drawer, which opens the shop details screen. */
    private Activity openShopDetails() throws Exception {
        home.findViewById(R.id.view_account).performClick();
        return AppScreens.followNext();
    }

    @Test
    public void editShopDetailsRefusesBankThenSaves() throws Exception {
        Activity edit = openShopDetails();
        EditText name = edit.findViewById(R.id.newName_edt);
        name.setText("Pond Bank Stores");
        // The first submit has "Bank" in the name and must fail with the cannot-have-bank error on
        // the name field; only that error text is checked at this step.
        edit.findViewById(R.id.submit_shop_details).performClick();
        AppScreens.settle(500);
        assertEquals(edit.getString(R.string.cannot_have_a_word_bank),
                ((TextInputLayout) edit.findViewById(R.id.shop_name_txt_input_layout)).getError().toString());
        // After the rename without that word, email and GST are also set, so one save is checked
        // in get-shop-details, in the sign-in response and in the local prefs.
        name.setText("Pond Super Stores");
        ((EditText) edit.findViewById(R.id.emailedittv)).setText("pond@example.com");
        ((EditText) edit.findViewById(R.id.gsttv)).setText("27ABCDE1234F1Z5");
        edit.findViewById(R.id.submit_shop_details).performClick();
        AppScreens.settle(1000);
        JSONObject server = shopDetails();
        assertEquals("pond@example.com", server.getString("email"));
        assertEquals("27ABCDE1234F1Z5", server.getString("gst_number"));
        // The new name is read back from the shopName in a fresh sign-in response, using the same
        // mobile and password.
        assertEquals("Pond Super Stores", call("POST", "/api/shop/v1/shop-signin", null, new JSONObject().put("username", "9876544444")
                .put("password", ShopSession.PASSWORD)).getJSONObject("data").getString("shopName"));
        assertEquals("Pond Super Stores", ShopSession.prefs().getString("shopName", null));
        assertEquals("pond@example.com", ShopSession.prefs().getString("shopEmail", null));
    }

    /** Picks a picture from the gallery through the attachment sheet that the view opens, and crops it on the app's crop screen. */
    static void pickAndCropPicture(Activity screen, int opener) throws Exception {
        // All three permissions are granted up front, so the attachment sheet goes straight to the
        // gallery path without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 120 by 80 solid blue PNG in the cache directory is the gallery's answer, and its file
        // uri is returned as the pick result's data.
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(opener).performClick();
        AppScreens.settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_type_relative).performClick();
        // The picker never runs under Robolectric, so the ACTION_PICK intent is taken from the
        // for-result queue and answered with RESULT_OK and the file uri.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The pick result makes the screen start the crop screen for result. That screen is
        // launched directly, its crop button is tapped, and its result intent is passed back to
        // the screen under the same request intent.
        Intent cropIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity crop = AppScreens.launch(cropIntent);
        crop.findViewById(R.id.crop_tv).performClick();
        AppScreens.settle(300);
        shadowOf(screen).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        AppScreens.settle(300);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shopLogoPickedCroppedAndUploaded() throws Exception {
        Activity edit = openShopDetails();
        // card_profile opens the attachment sheet for the logo, and after the crop the upload
        // button sends the picture.
        pickAndCropPicture(edit, R.id.card_profile);
        edit.findViewById(R.id.upload_shop_profile_pic_btn).performClick();
        AppScreens.settle(1500);
        String url = shopDetails().getString("profile_image_url");
        // The server's url must end in .jpeg and must equal the shopProfileImage pref, so both the
        // server and the app hold the upload.
        assertTrue(url, url.endsWith(".jpeg"));
        assertEquals(url, ShopSession.prefs().getString("shopProfileImage", null));
    }

    @Test
    public void shopDetailsFetchedInTheBackgroundAfterLogin() throws Exception {
        Intent started = null;
        // Drains every service started since login and keeps the last one whose component is
        // GetShopDetailsService; if none was started, started stays null.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started = GetShopDetailsService.class.getName().equals(next.getComponent().getClassName()) ? next : started;
        }
        // The details are changed on the server directly, so shopEmail stays absent from the prefs
        // until the service runs, as the null assert shows.
        call("POST", "/api/shop/v1/update-shop-details", null, new JSONObject().put("name", "Pond Stores").put("email", "shop@pond.example")
                .put("gst_number", "29AAAAA0000A1Z5").put("state_code", "29").put("businessCategoryId", "").put("shopAddress", "2 Lake Road"));
        assertNull(ShopSession.prefs().getString("shopEmail", null));
        // The service is built from the captured intent and onHandleIntent is called by hand,
        // because the shadow only records started services and does not run them.
        GetShopDetailsService service = Robolectric.buildIntentService(GetShopDetailsService.class, started).create().get();
        service.onHandleIntent(started);
        AppScreens.settle(1000);
        assertEquals("shop@pond.example", ShopSession.prefs().getString("shopEmail", null));
        assertEquals("29AAAAA0000A1Z5", ShopSession.prefs().getString("shopGstNumber", null));
        assertEquals("29", ShopSession.prefs().getString("stateCode", null));
        assertEquals("2 Lake Road", ShopSession.prefs().getString("shopAddress", null));
    }

    @Test
    public void upiIdSavedAndLogoWithoutQrRefused() throws Exception {
        // First pass: the UPI id is typed with spaces and only the logo box is checked while QR
        // stays off, so the save must be refused with a toast and leave qr_code_logo_status as an
        // empty string.
        home.findViewById(R.id.add_upi_ids_details).performClick();
        AppScreens.settle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.upi_edit_tv)).setText(" pond@upi ");
        ((CheckBox) dialog.findViewById(R.id.qrcode_with_logo)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please select QR Code!", ShadowToast.getTextOfLatestToast());
        assertEquals("", ShopSession.prefs().getString("qr_code_logo_status", null));

        home.findViewById(R.id.add_upi_ids_details).performClick();
        AppScreens.settle(100);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reopened dialog must show the id already trimmed to pond@upi.
        assertEquals("pond@upi", ((EditText) dialog.findViewById(R.id.upi_edit_tv)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.qrcode_status)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.qrcode_with_logo)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("pond@upi", ShopSession.prefs().getString("upi_id_address", null));
        assertEquals("YES", ShopSession.prefs().getString("qr_code_status", null));
        assertEquals("YES", ShopSession.prefs().getString("qr_code_logo_status", null));
        // With both QR and logo on, the save stores the trimmed id and YES for both flags, and
        // then the dialog closes.
        assertNotEquals(true, dialog.isShowing());
    }
}
