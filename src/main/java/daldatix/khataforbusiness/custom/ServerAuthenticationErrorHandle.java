package daldatix.khataforbusiness.custom;

import android.content.Context;

import daldatix.khataforbusiness.constants.KhataConstants;

/**
 * The server answered 401: the stored auth key is no longer valid.
 */
public class ServerAuthenticationErrorHandle {

    public static final ServerAuthenticationErrorHandle getError401 = new ServerAuthenticationErrorHandle();

    /**
     * Logs out as the drawer's logout does (the same keys are removed) and opens mobile
     * verification.
     */
    public void get401Error(Context context) {
        context.getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE).edit()
                .remove("from_more")
                .remove(SharedPreferencesConstant.AUTHKEY_KEY)
                .remove(KhataConstants.SHOP_PROFILE_IMAGE)
                .remove(KhataConstants.HAS_USER_PASSWORD)
                .apply();
        NavigationHelper.gotoMobileVerificationActivity(context);
    }
}
