package com.dalroren.turkmenkalkan.response;

import java.util.ArrayList;

/**
 * userCart reply: the cart's id and its product rows, or null products if the key is absent.
 */
public class UserCartResponse {
    private int cartId;
    private ArrayList<ProductResponse.Products> products;

    public int getCartId() {
        return cartId;
    }

    public ArrayList<ProductResponse.Products> getProducts() {
        return products;
    }
}
