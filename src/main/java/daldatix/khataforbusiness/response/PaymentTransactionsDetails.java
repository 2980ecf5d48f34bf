/*
 * One payment transaction: order id, date, final price, membership and status text, all Strings
 * with getters and setters.
 */
package daldatix.khataforbusiness.response;

public class PaymentTransactionsDetails {

    public String orderId;
    /**
     * The date is kept as a String with no format applied here.
     */
    public String orderDate;
    /**
     * The final price is a String, so it must be parsed before arithmetic.
     */
    public String finalPrice;
    public String membership;
    /**
     * Status is held as text, so it is compared as a String.
     */
    public String statusString;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(String finalPrice) {
        this.finalPrice = finalPrice;
    }

    public String getMembership() {
        return membership;
    }

    public void setMembership(String membership) {
        this.membership = membership;
    }

    public String getStatusString() {
        return statusString;
    }

    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }
}
