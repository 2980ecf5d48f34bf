/*
 * A plain holder pairing a mobile number with a count, both kept as strings and reachable through
 * the public fields or the getters and setters.
 */
package daldatix.khataforbusiness.database;

public class LoginModel {

    public String count;
    public String mobileNumber;

    public String getCount() {
        return count;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
