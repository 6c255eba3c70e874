package com.melretia.modelretailer.order;

import java.util.ArrayList;
import java.util.List;

/**
 * The shopping cart, kept as Gson JSON in the shared preferences.
 */
public class AddToCartModel {

    private List<Product> cartList = new ArrayList<>();

    public List<Product> getCartList() {
        return cartList;
    }

    public void setCartList(List<Product> cartList) {
        this.cartList = cartList;
    }
}
