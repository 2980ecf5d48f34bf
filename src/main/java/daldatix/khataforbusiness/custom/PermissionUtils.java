/*
 * Answers questions the screens ask before acting. It checks whether a runtime permission is
 * currently granted, through ContextCompat. It also reads what the stored shop settings say, from
 * the app-wide preference file reached through MyApplication's context, so the setting checks need
 * no context argument.
 */
package daldatix.khataforbusiness.custom;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.constants.UserTypeEnum;
import daldatix.khataforbusiness.utility.MyApplication;

public class PermissionUtils {

    public static boolean isStorageWritePermissionGranted(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isStorageReadPermissionGranted(Context context) {
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean isCameraPermissionGranted(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    public static boolean isContactPermissionGranted(Context context) {
        return isGranted(context, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Storage write and read first (the callers read the first two results), then camera.
     */
    public static String[] permissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
    }

    /**
     * The user type stored at login; a shop signed up on this device stores none and is its owner.
     */
    public static boolean isOwner() {
        // The comparison ignores case, so a stored type that differs from the owner type only in
        // letter case still counts as owner.
        return UserTypeEnum.OWNER.type.equalsIgnoreCase(preferences().getString(KhataConstants.SHOP_USER_TYPE, UserTypeEnum.OWNER.type));
    }

    public static boolean isGroupFeatureEnabledDefaultFalse() {
        // An unset value means the feature is hidden, and only a stored true turns it on.
        return preferences().getBoolean(KhataConstants.GROUP_FEATURE_VISIBILITY, false);
    }

    private static boolean isGranted(Context context, String permission) {
        // Reports only the current grant state and never asks the user.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static SharedPreferences preferences() {
        // This is the same KHATA_SHARED_INSTANCE file that LocaleHelper and the 401 logout read
        // and edit.
        return MyApplication.getAppContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
    }
}
