/*
 * Result of adding one customer: name and mobile number, plus a flag for whether the add
 * succeeded, the only field with a setter.
 */
package daldatix.khataforbusiness.response;

public class AddCustomerResponse {

    public String name;
    public String mobileNumber;
    public boolean addedOrNot;

    public String getName() {
        return name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public boolean isAddedOrNot() {
        return addedOrNot;
    }

    public void setAddedOrNot(boolean addedOrNot) {
        this.addedOrNot = addedOrNot;
    }
}
