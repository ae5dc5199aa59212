/*
 * Reply to orderCreate, holding a code and a cart id read from the same-named JSON keys.
 */
package com.dalroren.turkmenkalkan.response;

public class OrderCreateResponse {
    private int code;
    private int cartId;

    public int getCode() {
        return code;
    }

    public int getCartId() {
        return cartId;
    }
}
