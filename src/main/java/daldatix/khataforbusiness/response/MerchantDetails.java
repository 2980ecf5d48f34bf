/*
 * A merchant record with uid, shop name, mobile number, balance and background colour, all Strings
 * with matching getters and setters.
 */
package daldatix.khataforbusiness.response;

public class MerchantDetails {

    public String mUid;
    public String mShopName;
    public String mMobileNumber;
    /**
     * The balance is a String, so it must be parsed before sums or comparisons.
     */
    public String mbalance;
    /**
     * The colour is stored as given, with no format check here.
     */
    public String backgroundViewColor;

    public String getmUid() {
        return mUid;
    }

    public void setmUid(String mUid) {
        this.mUid = mUid;
    }

    public String getmShopName() {
        return mShopName;
    }

    public void setmShopName(String mShopName) {
        this.mShopName = mShopName;
    }

    public String getmMobileNumber() {
        return mMobileNumber;
    }

    public void setmMobileNumber(String mMobileNumber) {
        this.mMobileNumber = mMobileNumber;
    }

    public String getMbalance() {
        return mbalance;
    }

    public void setMbalance(String mbalance) {
        this.mbalance = mbalance;
    }

    public String getBackgroundViewColor() {
        return backgroundViewColor;
    }

    public void setBackgroundViewColor(String backgroundViewColor) {
        this.backgroundViewColor = backgroundViewColor;
    }
}
