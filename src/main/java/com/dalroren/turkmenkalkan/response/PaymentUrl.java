package com.dalroren.turkmenkalkan.response;

/**
 * register.do reply: an error code, the gateway's orderId and the formUrl to open, which in the
 * tests ends with "=" plus that orderId.
 */
public class PaymentUrl {
    private String errorCode, orderId, formUrl;

    public String getErrorCode() {
        return errorCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getFormUrl() {
        return formUrl;
    }
}
