/*
 * One recurring transaction: uid, type, amount, remark, start and end dates, a period, a period
 * count, a day of month, and the customer's details as raw JSON.
 */
package daldatix.khataforbusiness.response;

import org.json.JSONObject;

public class RecurringResponse {

    public String uid;
    public String transactionType;
    /**
     * The amount is a String, so it must be parsed before arithmetic.
     */
    public String transactionAmount;
    public String remark;
    /**
     * Start and end dates are Strings; nothing here parses them or checks that the end comes after
     * the start.
     */
    public String startDate;
    public String endDate;
    /**
     * recurringPeriod is setter-only and recurringPeriodCount defaults to 0; nothing here relates
     * the two.
     */
    public String recurringPeriod;
    public int recurringPeriodCount;
    /**
     * A String with only a setter; its range is not checked here.
     */
    public String dayOfMonth;
    /**
     * Kept unparsed; the setter stores the reference, so later changes to that JSONObject show
     * here.
     */
    public JSONObject customerDetailsJsonObject;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setRecurringPeriod(String recurringPeriod) {
        this.recurringPeriod = recurringPeriod;
    }

    public int getRecurringPeriodCount() {
        return recurringPeriodCount;
    }

    public void setRecurringPeriodCount(int recurringPeriodCount) {
        this.recurringPeriodCount = recurringPeriodCount;
    }

    public void setDayOfMonth(String dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public JSONObject getCustomerDetailsJsonObject() {
        return customerDetailsJsonObject;
    }

    public void setCustomerDetailsJsonObject(JSONObject customerDetailsJsonObject) {
        this.customerDetailsJsonObject = customerDetailsJsonObject;
    }
}
