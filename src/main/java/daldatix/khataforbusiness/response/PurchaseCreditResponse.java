/*
 * Price and currency as Strings with a quantity as a double for buying credits; quantity has only
 * a setter and is read from its public field.
 */
package daldatix.khataforbusiness.response;

public class PurchaseCreditResponse {

    public String pricing;
    public String currency;
    public double quantity;

    public String getPricing() {
        return pricing;
    }

    public void setPricing(String pricing) {
        this.pricing = pricing;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }
}
