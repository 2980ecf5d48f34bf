/*
 * Carries one transaction's display data. The number, customer, mobile, amounts and time are all
 * strings; alongside them sit a remark, a status, bill and image URLs, deletion state and a raw
 * org.json object of shop-user details. Every field is public and has a getter. Every field except
 * imageUrl also has a setter, so imageUrl only changes by assigning the field directly.
 */
package daldatix.khataforbusiness.response;

import org.json.JSONObject;
import java.util.ArrayList;

public class TransactionDetails {

    public String txnNumber;
    public String customerName;
    public String mobile;
    /**
     * money and balance are plain strings; any arithmetic on them needs parsing by the caller,
     * because this class does none.
     */
    public String money;
    public String balance;
    public String time;
    public String remark;
    public String status;
    /**
     * Starts as null, not an empty list; the getter returns the stored list itself, so edits made
     * through it show here.
     */
    public ArrayList<String> billUrls;
    public String imageUrl;
    /**
     * deletable and showRemark stay false until their setters are called.
     */
    public boolean deletable;
    public String deletedOn;
    public boolean showRemark;
    /**
     * Holds whatever JSONObject reference was set, so later changes to that object are visible
     * through the getter.
     */
    public JSONObject shopUserTransactionDetails;

    public String getTxnNumber() {
        return txnNumber;
    }

    public void setTxnNumber(String txnNumber) {
        this.txnNumber = txnNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<String> getBillUrls() {
        return billUrls;
    }

    public void setBillUrls(ArrayList<String> billUrls) {
        this.billUrls = billUrls;
    }

    /**
     * Returns null unless the public field was assigned directly, since there is no matching
     * setter.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public String getDeletedOn() {
        return deletedOn;
    }

    public void setDeletedOn(String deletedOn) {
        this.deletedOn = deletedOn;
    }

    public boolean isShowRemark() {
        return showRemark;
    }

    public void setShowRemark(boolean showRemark) {
        this.showRemark = showRemark;
    }

    public JSONObject getShopUserTransactionDetails() {
        return shopUserTransactionDetails;
    }

    public void setShopUserTransactionDetails(JSONObject shopUserTransactionDetails) {
        this.shopUserTransactionDetails = shopUserTransactionDetails;
    }
}
