package com.dalroren.turkmenkalkan.response;

/**
 * The status is an Integer so that a reply without the key gives null rather than 0.
 */
public class OrderStatus {
    private Integer orderStatus;

    public Integer getOrderStatus() {
        return orderStatus;
    }
}
