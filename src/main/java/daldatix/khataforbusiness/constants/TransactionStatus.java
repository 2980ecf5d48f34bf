/*
 * Two transaction states, success and deleted, with no numeric codes attached.
 */
package daldatix.khataforbusiness.constants;

public enum TransactionStatus {
    SUCCESS, DELETED;
}
