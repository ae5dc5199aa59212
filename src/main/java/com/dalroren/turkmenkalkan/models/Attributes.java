/*
 * One attribute of a cart product, holding only its name; in the tests it is the size, such as
 * "M".
 */
package com.dalroren.turkmenkalkan.models;

public class Attributes {
    private String name;

    public String getName() {
        return name;
    }
}
