/*
 * Holds the package names of several messaging and social apps, and checks whether a given package
 * is both installed and enabled on the device.
 */
package daldatix.khataforbusiness.utility;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static String MESSENGER_PACKAGE_NAME = "com.facebook.orca";
    public static String INSTA_PACKAGE_NAME = "com.instagram.android";
    public static String FB_PACKAGE_NAME = "com.facebook.katana";
    public static String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    public static String WHATSAPP_BUSINESS_PACKAGE_NAME = "com.whatsapp.w4b";
    //com.whatsapp.w4b whatsapp business


    public static boolean isPackageAvailableOrNot(String packageName, Context c) {
        boolean flag;
        PackageManager pm = c.getPackageManager();
        try {
            // If the package is not installed, getPackageInfo throws, and the catch turns that
            // into false. An installed but disabled app also gives false, through the enabled
            // flag.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            flag = pm.getApplicationInfo(packageName, 0).enabled;
        } catch (Exception e) {
            flag =false;
        }
        return flag;
    }
}
