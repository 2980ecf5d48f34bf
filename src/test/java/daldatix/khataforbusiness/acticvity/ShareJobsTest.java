/*
 * Robolectric tests of the sharing screens reached from the home drawer: the business card,
 * sharing the app, the sister app's promotion, the web version and rate us. Before each test the
 * external storage root is pointed at an ancestor of the app's Pictures files directory, and then
 * the shop logs in through ShopSession. fromDrawer clicks a drawer item and follows to the
 * activity it starts. Outgoing intents are read from AppScreens.nextStarted, and files written
 * under pictures() are decoded to prove that images were produced.
 */
package daldatix.khataforbusiness.acticvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.ShopSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/** The sharing jobs (L): the business card, the app shared, the sister app, the web version, rate us. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    private Activity home;

    @Before
    public void logIn() throws Exception {
        // As on a device, the app's external files lie in the external storage that the FileProvider shares.
        ShadowEnvironment.setExternalStorageDirectory(pictures().getParentFile().getParentFile().getParentFile().getParentFile().toPath());
        home = ShopSession.logIn("9876522001", "Share Stores");
    }

    @After
    public void tearDown() {
        ShopSession.stop();
    }

    /**
     * Clicks a drawer item on home and returns the activity that click started, as
     * AppScreens.followNext gives it.
     */
    private Activity fromDrawer(int item) throws Exception {
        home.findViewById(item).performClick();
        return AppScreens.followNext();
    }

    /**
     * Only the package name is set; this is enough for the package manager shadow to list the app,
     * so lookups by that name find it.
     */
    private static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void businessCardShowsTheShopInFourDesignsAndIsShared() throws Exception {
        Activity shop = fromDrawer(R.id.view_account);
        shop.findViewById(R.id.share_visiting_card_linear).performClick();
        // The first tap without the storage permission must request it with code 134 and start the
        // system permission activity instead of building a card.
        assertEquals(134, shadowOf(shop).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppScreens.nextStarted().getAction());
        // After write storage is granted, the second tap opens the card sheet, found below as the
        // fragment tagged VisitingCard.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shop.findViewById(R.id.share_visiting_card_linear).performClick();
        AppScreens.settle(1000);
        Dialog sheet = ((DialogFragment) ((FragmentActivity) shop).getSupportFragmentManager().findFragmentByTag("VisitingCard")).getDialog();
        ViewPager designs = sheet.findViewById(R.id.view_pager_business_card);
        // The pager must hold four pages, one per design, and every page must show exactly the
        // shop name and then the mobile used in logIn.
        assertEquals(4, designs.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(List.of("Share Stores", "9876522001"), AppScreens.texts(designs.getChildAt(i)));
        }
        sheet.findViewById(R.id.card_for_visiting_card).performClick();
        AppScreens.settle(1500);
        // The chooser intent wraps the real send intent in EXTRA_INTENT; the last path segment of
        // its EXTRA_STREAM uri is the file name under pictures(), so the saved card can be decoded
        // and its width compared with the pager's width.
        Uri card = AppScreens.nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap image = BitmapFactory.decodeStream(new FileInputStream(new File(pictures(), card.getLastPathSegment())));
        assertEquals(designs.getWidth(), image.getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appIsSharedBySmsWhatsAppAndOtherApps() throws Exception {
        // The com.whatsapp package is installed before the share screen opens, so the direct share
        // row has a target.
        install("com.whatsapp");
        Activity share = fromDrawer(R.id.share_khata_business_menu_item);
        String invite = share.getString(R.string.download_txt);
        share.findViewById(R.id.share_via_message_linear).performClick();
        Intent sms = AppScreens.nextStarted();
        // The SMS intent uses the bare smsto scheme with the invite text in sms_body, so no
        // recipient is preset.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(invite, sms.getStringExtra("sms_body"));
        share.findViewById(R.id.share_via_whatsapp_linear).performClick();
        Intent whatsApp = AppScreens.nextStarted();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(invite, whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        // The attached stream is opened through the content resolver, so it must be a readable
        // uri, and a positive width shows that an image was written.
        assertTrue(BitmapFactory.decodeStream(share.getContentResolver().openInputStream(
                whatsApp.getParcelableExtra(Intent.EXTRA_STREAM))).getWidth() > 0);
        share.findViewById(R.id.share_via_other_linear).performClick();
        AppScreens.settle(1000);
        Intent other = AppScreens.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(invite, other.getStringExtra(Intent.EXTRA_TEXT));
        // The other-apps path goes through a chooser, and the shared picture must exist as
        // share_kb_image.jpg in pictures() and be non-empty.
        assertTrue(new File(pictures(), "share_kb_image.jpg").length() > 0);
    }

    @Test
    public void sisterAppOpensItsStorePageOrIsShared() throws Exception {
        Activity promotion = fromDrawer(R.id.try_khata_menu_item);
        promotion.findViewById(R.id.downloadTxt).performClick();
        // Download opens the sister app's store page by its package id, and Share wraps the app's
        // share text in a chooser.
        assertEquals("https://play.google.com/store/apps/details?id=daldatix.khatahome", AppScreens.nextStarted().getDataString());
        promotion.findViewById(R.id.shareTxt).performClick();
        Intent text = AppScreens.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(promotion.getString(R.string.share_text_khata_home), text.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webVersionOpensTheWebsite() throws Exception {
        fromDrawer(R.id.khata_web_menu_item).findViewById(R.id.try_khata_web_linear).performClick();
        Intent browser = AppScreens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.shop.example", browser.getDataString());
    }

    @Test
    public void rateUsOpensTheAppsStorePage() throws Exception {
        home.findViewById(R.id.rate_us_menu_item).performClick();
        // Rate us uses the market scheme with this app's own package id.
        assertEquals("market://details?id=daldatix.khataforbusiness", AppScreens.nextStarted().getDataString());
    }

    /**
     * The app's external Pictures files directory; both the storage root set before login and the
     * checks on shared files are derived from it.
     */
    private static File pictures() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures");
    }
}
