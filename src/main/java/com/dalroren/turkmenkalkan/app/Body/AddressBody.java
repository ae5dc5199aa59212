/*
 * Write-only holder that Gson turns into the createAddress body, with each field name as its JSON
 * key in declaration order. The tests expect the keys customerId, phone1, phone2, address1,
 * address2, city; Gson leaves out a string that was never set.
 */
package com.dalroren.turkmenkalkan.app.Body;

public class AddressBody {
    private int customerId;
    private String phone1, phone2, address1, address2, city;

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
