/*
 * A phone number with a selected flag; the flag is set by the constructor and read only from its
 * public field.
 */
package daldatix.khataforbusiness.response;

public class NumberResponse {

    public boolean selected;
    public String number;

    public NumberResponse(boolean selected, String number) {
        this.selected = selected;
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
