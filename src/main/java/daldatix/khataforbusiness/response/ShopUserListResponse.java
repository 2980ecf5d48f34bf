/*
 * One user of a shop: unique id, name, mobile number, email, country code, user type and an
 * editable flag.
 */
package daldatix.khataforbusiness.response;

public class ShopUserListResponse {

    public String uniqueId;
    public String name;
    public String mobileNo;
    /**
     * email and countryCode have only setters, so they can be read only from their public fields.
     */
    public String email;
    public String countryCode;
    /**
     * The user type is held as a String, so it is compared as text.
     */
    public String userType;
    /**
     * Defaults to false until set; it is plain data, and nothing in this class enforces it.
     */
    public boolean editable;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
