/*
 * Static string checks that treat the literal text "null" (any case) like a missing value.
 */
package daldatix.khataforbusiness.utility;

public class StringHelper {

    /**
     * Double.parseDouble trims surrounding whitespace and accepts forms such as "1e3", "NaN" and
     * "12d", so these also count as numeric.
     */
    public static boolean isNumeric(String string) {
        if (!isStringNotEmptyOrNotNull(string)) {
            return false;
        }
        try {
            double d = Double.parseDouble(string);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }

    }

    /**
     * Returns false for null, "", "null" or "NULL", but true for whitespace such as " ".
     */
    public static boolean isStringNotEmptyOrNotNull(String str) {
        return str == null || "null".equalsIgnoreCase(str) || str.isEmpty()
                ? false
                : true;
    }

    public static boolean areStringEqual(String str, String str2) {
        return str.equalsIgnoreCase(str2) ? true : false;
    }

    /**
     * str must not be null. For example, ("a","A") gives false and ("a","b") gives true, while a
     * null str2 always gives false.
     */
    public static boolean validateStringEqual(String str, String str2) {
        return !str.equalsIgnoreCase(str2) && str2 != null
                ? true
                : false;
    }

    /**
     * Unlike isStringNotEmptyOrNotNull, an empty string returns true.
     */
    public static boolean validateWithStringNull(String str) {
        return !"null".equalsIgnoreCase(str) && str != null
                ? true
                : false;

    }

    /**
     * For example, ("Ram","Shop") gives "Ram ( Shop )", ("Ram","") gives "Ram", and an empty
     * mainString gives null.
     */
    public static String concatinateStringWithBracketsOnSecondString(String mainString, String secondString) {
        return StringHelper.isStringNotEmptyOrNotNull(mainString)
                ? StringHelper.isStringNotEmptyOrNotNull(secondString)
                ? mainString + " ( " + secondString + " )"
                : mainString
                : null;

    }


    /**
     * Matches whole words, case-sensitively, split on single spaces. For example, "a b  a" splits
     * into "a","b","","a", so needle "a" counts 2.
     */
    public static int countOccurrences(String haystack, String needle) {

        int count = 0;
        String[] words = haystack.split(" ");
        for (String word : words) {
            if (needle.equals(word)) {
                count++;
            }

        }

        return count;
    }
}
