package daldatix.khataforbusiness.response;

/**
 * Holds credit details for one feature. active is a String rather than a boolean, so it is checked
 * by its text. The credit values are Strings and must be parsed before any math.
 */
public class FeatureCreditsDetails {
  public String active;
  public String creditTotal;
  public String creditsFree;
  public String creditsPurchased;
  public String featureName;
  public String featureType;

  public String getActive() {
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

  public String getFeatureType() {
    return featureType;
  }

  public void setActive(String active) {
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

  public void setFeatureType(String featureType) {
    this.featureType = featureType;
  }
}
