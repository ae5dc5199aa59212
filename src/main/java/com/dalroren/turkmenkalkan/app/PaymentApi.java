/*
 * Gateway routes: register.do registers a payment and returns its form URL, and getOrderStatus.do
 * reports its state by the gateway's orderId.
 */
package com.dalroren.turkmenkalkan.app;

import com.dalroren.turkmenkalkan.response.OrderStatus;
import com.dalroren.turkmenkalkan.response.PaymentUrl;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PaymentApi {
    @GET("register.do")
    Call<PaymentUrl> getPaymentUrl(@Query("orderNumber") String orderNumber, @Query("amount") String amount, @Query("returnUrl") String returnUrl);

    @GET("getOrderStatus.do")
    Call<OrderStatus> getOrderStatus(@Query("orderId") String orderId);
}
