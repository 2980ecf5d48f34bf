package daldatix.khataforbusiness.custom;

/**
 * Told by DeleteCustomerProcess once the server has deleted the customer.
 */
public interface DeletingInterface {
    void onSuccessDelete();
}
