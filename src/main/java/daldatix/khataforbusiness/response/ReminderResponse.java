/*
 * A reminder entry for one person: uid, name, mobile number, a day number and a status flag.
 */
package daldatix.khataforbusiness.response;

public class ReminderResponse {

    public String uid;
    public String name;
    public String mobileNumber;
    /**
     * An int defaulting to 0, with no range check here.
     */
    public int day;
    /**
     * Defaults to false until set.
     */
    public boolean status;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
