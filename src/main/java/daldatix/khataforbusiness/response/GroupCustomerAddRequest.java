/*
 * Gson request body that names one group and the customers to add to it.
 */
package daldatix.khataforbusiness.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupCustomerAddRequest {

    /**
     * Despite its Java name, this field holds the group id passed to the constructor and is
     * serialized as "group_id".
     */
    @SerializedName("group_id")
    public String name;

    /**
     * Gson writes this as a JSON array under "customer_uid"; the list reference is stored as
     * given.
     */
    @SerializedName("customer_uid")
    public List<String> customerUidStringList;

    public GroupCustomerAddRequest(String id, List<String> customerUidStringList) {
        this.name = id;
        this.customerUidStringList = customerUidStringList;
    }
}
