/*
 * Looks up the app's own PackageInfo through MyApplication's context. It returns the version code
 * or version name, falling back to 0 or null when the lookup throws NameNotFoundException.
 */
package daldatix.khataforbusiness.utility;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version, 0 / null when it cannot be read.
 */
public class GetAppVersion {

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    /**
     * Each getter calls this anew; flags 0 ask for the basic package info only, which is enough
     * for both version fields.
     */
    private static PackageInfo getPackageInfo() {
        try {
            return MyApplication.getAppContext().getPackageManager()
                    .getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
