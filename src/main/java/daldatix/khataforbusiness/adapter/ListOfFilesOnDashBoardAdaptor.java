/*
 * Declares an empty class with no fields or methods.
 */
package daldatix.khataforbusiness.adapter;

public class ListOfFilesOnDashBoardAdaptor {
}
