/*
 * Holds the Indian rupee sign as a shared display string.
 */
package daldatix.khataforbusiness.utility;

public class ViewConstant {

    public static String INDIAN_RUPEE="\u20b9";
}
