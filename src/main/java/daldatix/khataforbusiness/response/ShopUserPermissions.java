/*
 * Holds a type string and a boolean status, set through two setters and read through the public
 * fields.
 */
package daldatix.khataforbusiness.response;

public class ShopUserPermissions {

    public String type;
    public boolean status;

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
