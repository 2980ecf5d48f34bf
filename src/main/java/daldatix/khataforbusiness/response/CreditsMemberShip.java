/*
 * Holds credit figures as four Strings: the total, the free part, the purchased part and
 * purchageCredits. No arithmetic or parsing happens here, so the total is not derived from the
 * other fields, and callers must convert the values to numbers themselves.
 */
package daldatix.khataforbusiness.response;

public class CreditsMemberShip {
  public String creditTotal;
  public String creditsFree;
  public String creditsPurchased;
  public String purchageCredits;

  public String getCreditTotal() {
    return creditTotal;
  }

  public String getCreditsFree() {
    return creditsFree;
  }

  public String getCreditsPurchased() {
    return creditsPurchased;
  }

  public String getPurchageCredits() {
    return purchageCredits;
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

  public void setPurchageCredits(String purchageCredits) {
    this.purchageCredits = purchageCredits;
  }
}
