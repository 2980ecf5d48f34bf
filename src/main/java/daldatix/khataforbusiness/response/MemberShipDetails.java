/*
 * Carries one membership plan: name, type codes, price, currency, validity, dates, state flags and
 * a message, plus lists of the plan's features and shop-membership records. Every field is public
 * and mutable. Some fields have only a setter and can be read only from the field itself, such as
 * membershipTypeCustom, memberShipUid, memberShipEndDate, validUpto, validityLeft, state,
 * stateType and fixedPeriods. The features list starts empty, while the shop-membership list stays
 * null until its setter is called.
 */
package daldatix.khataforbusiness.response;

import java.util.ArrayList;

public class MemberShipDetails {

    public String memberShipName;
    /**
     * memberShipType and membershipTypeCustom are separate ints; nothing here derives one from the
     * other.
     */
    public int memberShipType;
    public int membershipTypeCustom;
    /**
     * The price is a String, so it must be parsed before any arithmetic or comparison.
     */
    public String memberShipPricing;
    public String currency;
    /**
     * The period count is an int, while its unit-like companion memberShipValidityType is a
     * String; the two are set independently.
     */
    public int memberShipValidtiyPeriod;
    public String memberShipValidityType;
    public String memberShipUid;
    /**
     * Start and end dates are kept as Strings with no parsing or ordering check here.
     */
    public String memberShipStartDate;
    public String memberShipEndDate;
    public String membershipId;
    public boolean assignable;
    public boolean active;
    public boolean activeOnShop;
    public boolean renewState;
    public String validUpto;
    /**
     * A long with only a setter; nothing here ties it to validUpto or the end date.
     */
    public long validityLeft;
    /**
     * state and stateType are both setter-only and are set independently of each other.
     */
    public String state;
    public int stateType;
    /**
     * expired and stateExpired are separate flags; nothing here keeps them consistent with each
     * other or with the dates.
     */
    public boolean expired;
    public boolean stateExpired;
    /**
     * Not derived from any other field; it changes only through its setter.
     */
    public boolean expandedOrNot;
    public boolean fixedPeriods;
    public String message;
    /**
     * Starts as an empty list, so the getter returns non-null unless the setter is given null.
     */
    public ArrayList<MemberShipDetailsWithFeatures> memberShipDetailsWithFeatures = new ArrayList<>();
    /**
     * Null until its setter is called, and it has no getter.
     */
    public ArrayList<MemberShipDetailsWithShopMemberShip> memberShipDetailsWithShopMemberShips;

    public String getMemberShipName() {
        return memberShipName;
    }

    public void setMemberShipName(String memberShipName) {
        this.memberShipName = memberShipName;
    }

    public int getMemberShipType() {
        return memberShipType;
    }

    public void setMemberShipType(int memberShipType) {
        this.memberShipType = memberShipType;
    }

    public void setMembershipTypeCustom(int membershipTypeCustom) {
        this.membershipTypeCustom = membershipTypeCustom;
    }

    public String getMemberShipPricing() {
        return memberShipPricing;
    }

    public void setMemberShipPricing(String memberShipPricing) {
        this.memberShipPricing = memberShipPricing;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getMemberShipValidtiyPeriod() {
        return memberShipValidtiyPeriod;
    }

    public void setMemberShipValidtiyPeriod(int memberShipValidtiyPeriod) {
        this.memberShipValidtiyPeriod = memberShipValidtiyPeriod;
    }

    public String getMemberShipValidityType() {
        return memberShipValidityType;
    }

    public void setMemberShipValidityType(String memberShipValidityType) {
        this.memberShipValidityType = memberShipValidityType;
    }

    public void setMemberShipUid(String memberShipUid) {
        this.memberShipUid = memberShipUid;
    }

    public String getMemberShipStartDate() {
        return memberShipStartDate;
    }

    public void setMemberShipStartDate(String memberShipStartDate) {
        this.memberShipStartDate = memberShipStartDate;
    }

    public void setMemberShipEndDate(String memberShipEndDate) {
        this.memberShipEndDate = memberShipEndDate;
    }

    public String getMembershipId() {
        return membershipId;
    }

    public void setMembershipId(String membershipId) {
        this.membershipId = membershipId;
    }

    public boolean isAssignable() {
        return assignable;
    }

    public void setAssignable(boolean assignable) {
        this.assignable = assignable;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActiveOnShop() {
        return activeOnShop;
    }

    public void setActiveOnShop(boolean activeOnShop) {
        this.activeOnShop = activeOnShop;
    }

    public boolean isRenewState() {
        return renewState;
    }

    public void setRenewState(boolean renewState) {
        this.renewState = renewState;
    }

    public void setValidUpto(String validUpto) {
        this.validUpto = validUpto;
    }

    public void setValidityLeft(long validityLeft) {
        this.validityLeft = validityLeft;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStateType(int stateType) {
        this.stateType = stateType;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isStateExpired() {
        return stateExpired;
    }

    public void setStateExpired(boolean stateExpired) {
        this.stateExpired = stateExpired;
    }

    public boolean isExpandedOrNot() {
        return expandedOrNot;
    }

    public void setExpandedOrNot(boolean expandedOrNot) {
        this.expandedOrNot = expandedOrNot;
    }

    public void setFixedPeriods(boolean fixedPeriods) {
        this.fixedPeriods = fixedPeriods;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<MemberShipDetailsWithFeatures> getMemberShipDetailsWithFeatures() {
        return memberShipDetailsWithFeatures;
    }

    /**
     * The list reference is stored, not copied, so later changes to the passed list show through
     * this object.
     */
    public void setMemberShipDetailsWithFeatures(ArrayList<MemberShipDetailsWithFeatures> memberShipDetailsWithFeatures) {
        this.memberShipDetailsWithFeatures = memberShipDetailsWithFeatures;
    }

    public void setMemberShipDetailsWithShopMemberShips(ArrayList<MemberShipDetailsWithShopMemberShip> memberShipDetailsWithShopMemberShips) {
        this.memberShipDetailsWithShopMemberShips = memberShipDetailsWithShopMemberShips;
    }
}
