package com.dalroren.turkmenkalkan.response;

import com.dalroren.turkmenkalkan.models.Attributes;

import java.util.ArrayList;

/**
 * Only the nested Products class is used; it is one cart row as Gson reads it, with field names
 * matching the JSON keys.
 */
public class ProductResponse {
    public static class Products {
        /**
         * In the tests a row of quantity 2 shows 50 and the order text lists it as "2 x …
         * 25.00TMT", so price is per unit. A missing number reads as 0.
         */
        private int id, id_product_attribute, price, quantity;
        private String title, image;
        /**
         * This stays null if the reply has no "attributes" key.
         */
        private ArrayList<Attributes> attributes;

        public int getId() {
            return id;
        }

        public int getId_product_attribute() {
            return id_product_attribute;
        }

        public String getTitle() {
            return title;
        }

        public int getPrice() {
            return price;
        }

        public int getQuantity() {
            return quantity;
        }

        public String getImage() {
            return image;
        }

        public ArrayList<Attributes> getAttributes() {
            return attributes;
        }
    }
}
