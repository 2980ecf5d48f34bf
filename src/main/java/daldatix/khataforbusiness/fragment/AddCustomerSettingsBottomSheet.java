/*
 * Declares an empty class with no fields or methods.
 */
package daldatix.khataforbusiness.fragment;

public class AddCustomerSettingsBottomSheet  {
}
