package com.melretia.modelretailer.order;

import java.util.List;

/**
 * Data of an order/details reply, filled by OrderDetails.
 */
public class OrderDetailsModel {

    private List<Product> productList;

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }
}
