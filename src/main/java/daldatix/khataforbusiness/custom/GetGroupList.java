/*
 * Declares a class with no members, so it holds no state and offers no behaviour.
 */
package daldatix.khataforbusiness.custom;

public class GetGroupList {
}
