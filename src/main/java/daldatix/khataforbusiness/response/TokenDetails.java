/*
 * Holds one token number, kept as a string rather than a numeric type.
 */
package daldatix.khataforbusiness.response;

public class TokenDetails {

    public String tokenNumber;

    public String getTokenNumber() {
        return tokenNumber;
    }

    public void setTokenNumber(String tokenNumber) {
        this.tokenNumber = tokenNumber;
    }
}
