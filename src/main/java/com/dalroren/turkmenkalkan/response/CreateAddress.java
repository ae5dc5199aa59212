/*
 * Reply to createAddress, with a code and the new address; in the tests that address's id then
 * goes to orderCreate as address_id.
 */
package com.dalroren.turkmenkalkan.response;

public class CreateAddress {
    private int code;
    private Address address;

    public int getCode() {
        return code;
    }

    public Address getAddress() {
        return address;
    }

    public static class Address {
        private int id;

        public int getId() {
            return id;
        }
    }
}
