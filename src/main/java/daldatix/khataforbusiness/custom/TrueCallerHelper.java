package daldatix.khataforbusiness.custom;

import android.content.Context;

import daldatix.khataforbusiness.utility.PackageUtils;

public class TrueCallerHelper {

    /**
     * TrueCaller sign-in needs the TrueCaller app on the device.
     */
    public static boolean canTrueCallerBeUsed(Context context) {
        return PackageUtils.isPackageAvailableOrNot("com.truecaller", context);
    }
}
