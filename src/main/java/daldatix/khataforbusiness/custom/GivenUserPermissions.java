package daldatix.khataforbusiness.custom;

public class GivenUserPermissions {

    /**
     * The permissions a shop owner gives a shop user; getParam() is the permission type the
     * server sends and takes.
     */
    public enum parameters {
        ADD_CUSTOMER, DELETE_CUSTOMER, CREDIT_TRANSACTION, DEBIT_TRANSACTION, DELETE_TRANSACTION,
        UPDATE_ACCOUNT_DETAILS, ADD_ACCOUNT_USER;

        public String getParam() {
            return name();
        }
    }
}
