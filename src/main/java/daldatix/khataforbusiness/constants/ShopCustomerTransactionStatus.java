/*
 * Transaction statuses, each with a fixed integer code from 1 (SUCCESS) to 5 (DELETED).
 */
package daldatix.khataforbusiness.constants;

public enum ShopCustomerTransactionStatus {
    SUCCESS(1), PENDING(2), FAILED(3),
    EXPIRED(4), DELETED(5);

    public int value;
    private ShopCustomerTransactionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
