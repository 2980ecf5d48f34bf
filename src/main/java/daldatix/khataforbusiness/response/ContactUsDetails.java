/*
 * A mobile number and an email address; the email has no getter and can only be read from its
 * public field.
 */
package daldatix.khataforbusiness.response;

public class ContactUsDetails {

    public String mobileNumber;
    public String emailAddress;

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
