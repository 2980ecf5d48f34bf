package daldatix.khataforbusiness.custom;

import android.content.Context;

import daldatix.khataforbusiness.acticvity.ChangeLanguageActivity;
import daldatix.khataforbusiness.constants.KhataConstants;

public class LocaleHelper {

    /**
     * Applies the language chosen in ChangeLanguageActivity (defaultLanguage when none is stored)
     * to the context's resources and returns that context.
     */
    public static Context onAttach(Context context, String defaultLanguage) {
        String language = context.getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE)
                .getString(KhataConstants.LANGUAGE, defaultLanguage);
        return ChangeLanguageActivity.updateResourcesLegacy(context, language);
    }
}
