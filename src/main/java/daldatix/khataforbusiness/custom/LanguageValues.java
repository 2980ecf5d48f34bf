package daldatix.khataforbusiness.custom;

import java.util.Arrays;
import java.util.List;

/**
 * The app's languages: the name is the language code, value the name shown in the list.
 */
public enum LanguageValues {
    en("English"), hi("हिन्दी"), gu("ગુજરાતી"), mr("मराठी"), bn("বাংলা"), te("తెలుగు");

    public final String value;

    LanguageValues(String value) {
        this.value = value;
    }

    public static List<LanguageValues> getAllLanguageList() {
        return Arrays.asList(values());
    }
}
