/*
 * Gathers what is shown about one customer: identity and contact strings, a profile image as both
 * a String and a decoded Bitmap, and a card colour as both a String and an int. It also holds the
 * balance amount, join date, token number, labels as a JSONArray, and UI state such as whether the
 * customer is selected. The nested parameters enum lists JSON keys for some of these values. All
 * fields are public and set independently, so no setter keeps any two of them in step.
 */
package daldatix.khataforbusiness.response;

import android.graphics.Bitmap;

import org.json.JSONArray;

public class CustomerDetails {
  public int relationState;
  public String customerName;
  public String customerMobile;
  public String customerBusinessCategory;
  public String customerEmailAddress;
  public String customerAddess;
  public String customerProfileImage;

  /**
   * Set separately from customerProfileImage; assigning one does not update the other.
   */
  public Bitmap customerProfileImageBitmap;

  public int getDay() {
    return day;
  }

  public void setDay(int day) {
    this.day = day;
  }

  /**
   * The String and int colour fields are independent; setCardBackColor does not change
   * cardColorValue.
   */
  public String cardBackColor;
  public int cardColorValue;
  public String amount;
  public String joinDate;
  public String tokenNumber;
  public String uId;
  public boolean status;
  /**
   * Primitive int and boolean fields read 0 and false until set, so an unset day reads as 0, not
   * as missing. Java allows this field to be declared after getDay and setDay.
   */
  public int day;

  public JSONArray jsonArrayCustomerLabel;

  public boolean isCustomerSelected;

  public Bitmap getCustomerProfileImageBitmap() {
    return customerProfileImageBitmap;
  }

  public void setCustomerProfileImageBitmap(Bitmap customerProfileImageBitmap) {
    this.customerProfileImageBitmap = customerProfileImageBitmap;
  }

  /**
   * Each constant carries its key string in param; for example, AMT gives "amount" and REL_STATE
   * gives "relationState". parameters.valueOf needs the constant name, such as "AMT", not the key.
   */
  public enum parameters {
    NAME("name"),
    MOB_NO("mobileNo"),
    JOINING_DATE("joiningDate"),
    UID("uid"),
    AMT("amount"),
    TOKEN_NO("tokenNo"),
    REL_STATE("relationState");

    public String param;

    parameters(String param) {
      this.param = param;
    }

    public String getParam() {
      return param;
    }
  }

  public String getAmount() {
    return amount;
  }

  public String getCardBackColor() {
    return cardBackColor;
  }

  public String getCustomerName() {
    return customerName;
  }

  public String getCustomerMobile() {
    return customerMobile;
  }

  public String getJoinDate() {
    return joinDate;
  }

  /**
   * Boxes the primitive field, so the result is never null and is 0 for an unset state.
   */
  public Integer getRelationState() {
    return relationState;
  }

  public String getTokenNumber() {
    return tokenNumber;
  }

  public String getuId() {
    return uId;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public void setCardBackColor(String cardBackColor) {
    this.cardBackColor = cardBackColor;
  }

  public void setCustomerName(String customerName) {
    this.customerName = customerName;
  }

  public void setCustomerMobile(String customerMobile) {
    this.customerMobile = customerMobile;
  }

  public void setJoinDate(String joinDate) {
    this.joinDate = joinDate;
  }

  public void setRelationState(int relationState) {
    this.relationState = relationState;
  }

  public void setTokenNumber(String tokenNumber) {
    this.tokenNumber = tokenNumber;
  }

  public void setuId(String uId) {
    this.uId = uId;
  }

  public boolean isStatus() {
    return status;
  }

  public void setStatus(boolean status) {
    this.status = status;
  }

  public JSONArray getJsonArrayCustomerLabel() {
    return jsonArrayCustomerLabel;
  }

  /**
   * Stores the given JSONArray reference itself, so later changes to that array are visible
   * through this object.
   */
  public void setJsonArrayCustomerLabel(JSONArray jsonArrayCustomerLabel) {
    this.jsonArrayCustomerLabel = jsonArrayCustomerLabel;
  }

  public boolean isCustomerSelected() {
    return isCustomerSelected;
  }

  public void setCustomerSelected(boolean customerSelected) {
    // The backing field isCustomerSelected is a plain flag that stays false until set.
    isCustomerSelected = customerSelected;
  }

  public String getCustomerProfileImage() {
    return customerProfileImage;
  }

  public void setCustomerProfileImage(String customerProfileImage) {
    this.customerProfileImage = customerProfileImage;
  }

  public int getCardColorValue() {
    return cardColorValue;
  }

  public void setCardColorValue(int cardColorValue) {
    this.cardColorValue = cardColorValue;
  }

  public String getCustomerBusinessCategory() {
    return customerBusinessCategory;
  }

  public void setCustomerBusinessCategory(String customerBusinessCategory) {
    this.customerBusinessCategory = customerBusinessCategory;
  }

  public String getCustomerEmailAddress() {
    return customerEmailAddress;
  }

  public void setCustomerEmailAddress(String customerEmailAddress) {
    this.customerEmailAddress = customerEmailAddress;
  }

  public String getCustomerAddess() {
    return customerAddess;
  }

  public void setCustomerAddess(String customerAddess) {
    this.customerAddess = customerAddess;
  }
}
