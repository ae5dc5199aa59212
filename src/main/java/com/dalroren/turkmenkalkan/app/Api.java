/*
 * Retrofit routes of the shop API, resolved against the base URL that Controller gives. Every
 * argument travels as a query parameter except in createAddress, whose AddressBody is sent as a
 * JSON body through the Gson converter.
 */
package com.dalroren.turkmenkalkan.app;

import com.dalroren.turkmenkalkan.app.Body.AddressBody;
import com.dalroren.turkmenkalkan.response.CreateAddress;
import com.dalroren.turkmenkalkan.response.OrderCreateResponse;
import com.dalroren.turkmenkalkan.response.UserCartResponse;
import com.dalroren.turkmenkalkan.response.UserCartTrash;
import com.dalroren.turkmenkalkan.response.UserCartUpdate;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {
    /**
     * CartFragment passes the stored customerId and "dil", which default to 0 and 1.
     */
    @GET("userCart")
    Call<UserCartResponse> userCart(@Query("customer_id") int customerId, @Query("dil") int dil);

    /**
     * The quantity is the new absolute count, not a step: a plus on a row holding 2 sends 3.
     */
    @POST("userCartUpdate")
    Call<UserCartUpdate> userCartUpdate(@Query("cart_id") int cartId, @Query("product_id") int productId, @Query("quantity") int quantity);

    /**
     * A row is identified by product id together with its attribute id.
     */
    @POST("userCartTrash")
    Call<UserCartTrash> userCartTrash(@Query("cart_id") int cartId, @Query("product_id") int productId, @Query("id_product_attribute") int idProductAttribute);

    @POST("createAddress")
    Call<CreateAddress> createAddress(@Body AddressBody body);

    /**
     * The float total goes out as text, so 90 arrives as "90.0"; the tests send payment as "cash"
     * or "online".
     */
    @POST("orderCreate")
    Call<OrderCreateResponse> orderCreate(@Query("customer_id") int customerId, @Query("cart_id") int cartId, @Query("address_id") int addressId,
                                          @Query("payment") String payment, @Query("total") float total);
}
