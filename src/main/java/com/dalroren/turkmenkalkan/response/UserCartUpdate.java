package com.dalroren.turkmenkalkan.response;

/**
 * Only the reply's code is read; Gson ignores any other key.
 */
public class UserCartUpdate {
    private int code;

    public int getCode() {
        return code;
    }
}
