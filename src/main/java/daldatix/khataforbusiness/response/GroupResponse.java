/*
 * Describes one group with its id, name, customer count, user count and a connected flag. The
 * counts are Strings, so callers must parse them before doing arithmetic.
 */
package daldatix.khataforbusiness.response;

public class GroupResponse {

    public String customerCount;
    public String groupId;
    public String groupName;
    public String userCount;
    /**
     * Primitive boolean, so it reads false until set, and an unset value cannot be told apart from
     * false.
     */
    public boolean connected;

    public String getCustomerCount() {
        return customerCount;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getUserCount() {
        return userCount;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setCustomerCount(String customerCount) {
        this.customerCount = customerCount;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }
}
