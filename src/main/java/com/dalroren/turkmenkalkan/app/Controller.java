/*
 * Builds Retrofit clients with a Gson converter for the shop and for the payment gateway, reading
 * each base URL from system properties at call time.
 */
package com.dalroren.turkmenkalkan.app;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Controller {
    // The settings "shop.url" and "payment.url" point the app at other servers (the stubs on 127.0.0.1 in tests).
    private static String shopUrl() {
        return System.getProperty("shop.url", "http://shop.example/api/");
    }

    public static Api getApi() {
        // A new Retrofit is built on every call, so a changed "shop.url" applies from the next
        // getApi on; a test depends on this.
        return retrofit(shopUrl()).create(Api.class);
    }

    public static PaymentApi getPaymentApi() {
        return retrofit(System.getProperty("payment.url", "https://mpi.gov.tm/payment/rest/")).create(PaymentApi.class);
    }

    public static String getUrl(String image) {
        // A relative image path is appended to the shop base URL, so it must not start with "/".
        return shopUrl() + image;
    }

    private static Retrofit retrofit(String baseUrl) {
        // Retrofit rejects a base URL that does not end in "/", and Gson maps JSON keys onto
        // same-named fields.
        return new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
    }
}
