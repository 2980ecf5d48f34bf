/*
 * Holds one transaction-history entry: the amount and running balance as floats, a time string, a
 * remark, bill URLs and a show-remark flag, each behind a getter and setter.
 */
package daldatix.khataforbusiness.response;

import java.util.ArrayList;

public class TransactionHistoryGetSet {

    /**
     * float keeps about seven significant digits, so large amounts lose precision; for example,
     * 123456.78f is held as 123456.78125.
     */
    public float amount;
    public float xBalance;
    public String xTime;
    public String remark;
    /**
     * Starts as null, and the getter hands back the same list that was set.
     */
    public ArrayList<String> billUrls;
    public boolean showRemark;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getxBalance() {
        return xBalance;
    }

    public void setxBalance(float xBalance) {
        this.xBalance = xBalance;
    }

    public String getxTime() {
        return xTime;
    }

    public void setxTime(String xTime) {
        this.xTime = xTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<String> getBillUrls() {
        return billUrls;
    }

    public void setBillUrls(ArrayList<String> billUrls) {
        this.billUrls = billUrls;
    }

    public boolean isShowRemark() {
        return showRemark;
    }

    public void setShowRemark(boolean showRemark) {
        this.showRemark = showRemark;
    }
}
