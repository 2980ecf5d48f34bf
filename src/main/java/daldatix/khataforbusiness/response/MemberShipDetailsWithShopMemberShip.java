/*
 * Empty type with no fields or methods, serving as the element type of MemberShipDetails'
 * shop-membership list.
 */
package daldatix.khataforbusiness.response;

public class MemberShipDetailsWithShopMemberShip {
}
