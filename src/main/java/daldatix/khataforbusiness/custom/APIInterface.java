/*
 * Retrofit service for the PUT that assigns customers to a group; the request object is sent as
 * the JSON body through the client's Gson converter.
 */
package daldatix.khataforbusiness.custom;

import daldatix.khataforbusiness.response.GroupCustomerAddRequest;
import daldatix.khataforbusiness.utility.ServiceApi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;

public interface APIInterface {

    /**
     * The same path as ServiceApi.ASSIGN_CUSTOMER_TO_GROUP.
     */
    @PUT(ServiceApi.SHOP_CUSTOMER_GROUP + "/assign-customers-to-group")
    Call<Result> assignCustomerToGroup(@Body GroupCustomerAddRequest groupCustomerAddRequest);
}
