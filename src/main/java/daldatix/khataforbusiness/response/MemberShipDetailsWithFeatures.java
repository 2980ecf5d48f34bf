/*
 * Describes one feature of a plan: its name, its type, its active and credit-based flags, three
 * credit counts, and the owning membership as an int. Credit data is attached both as a raw
 * JSONObject and as two typed objects. Every field has a setter, and each value changes only
 * through that setter or the public field; no field is computed from another.
 */
package daldatix.khataforbusiness.response;

import org.json.JSONObject;

/**
 * Holds one feature of a plan with its credit details. The credit values are Strings and must be
 * parsed before any math.
 */
public class MemberShipDetailsWithFeatures {
  public boolean active;
  /**
   * Stored as given, not computed from creditsFree and creditsPurchased; "5" and "3" do not make
   * this "8" unless the caller sets it so.
   */
  public String creditTotal;
  public String creditsFree;
  public String creditsPurchased;
  public String featureName;
  public int featureType;
  public boolean creditBased;
  /**
   * A display flag held beside the data; it defaults to false until set.
   */
  public boolean downArrowShown;
  public int memberShip;
  /**
   * Kept alongside creditsMemberShip; setting either leaves the other unchanged.
   */
  public JSONObject jsonCredits;
  public CreditsMemberShip creditsMemberShip;
  /**
   * Holds pricing, currency and quantity for buying credits; it is null until set.
   */
  public PurchaseCreditResponse purchaseCreditResponse;

  /**
   * The getter is named getActive, not isActive, so callers must use that name.
   */
  public boolean getActive() {
    return active;
  }

  public String getCreditTotal() {
    return creditTotal;
  }

  public String getCreditsFree() {
    return creditsFree;
  }

  public String getCreditsPurchased() {
    return creditsPurchased;
  }

  public String getFeatureName() {
    return featureName;
  }

  public int getFeatureType() {
    return featureType;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setCreditTotal(String creditTotal) {
    this.creditTotal = creditTotal;
  }

  public void setCreditsFree(String creditsFree) {
    this.creditsFree = creditsFree;
  }

  public void setCreditsPurchased(String creditsPurchased) {
    this.creditsPurchased = creditsPurchased;
  }

  public void setFeatureName(String featureName) {
    this.featureName = featureName;
  }

  public void setFeatureType(int featureType) {
    this.featureType = featureType;
  }

  public boolean isCreditBased() {
    return creditBased;
  }

  public void setCreditBased(boolean creditBased) {
    this.creditBased = creditBased;
  }

  public boolean isDownArrowShown() {
    return downArrowShown;
  }

  public void setDownArrowShown(boolean downArrowShown) {
    this.downArrowShown = downArrowShown;
  }

  public int getMemberShip() {
    return memberShip;
  }

  public void setMemberShip(int memberShip) {
    this.memberShip = memberShip;
  }

  public JSONObject getJsonCredits() {
    return jsonCredits;
  }

  public void setJsonCredits(JSONObject jsonCredits) {
    this.jsonCredits = jsonCredits;
  }

  public CreditsMemberShip getCreditsMemberShip() {
    return creditsMemberShip;
  }

  public void setCreditsMemberShip(CreditsMemberShip creditsMemberShip) {
    this.creditsMemberShip = creditsMemberShip;
  }

  public PurchaseCreditResponse getPurchaseCreditResponse() {
    return purchaseCreditResponse;
  }

  public void setPurchaseCreditResponse(PurchaseCreditResponse purchaseCreditResponse) {
    this.purchaseCreditResponse = purchaseCreditResponse;
  }
}
