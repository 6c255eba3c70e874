package com.melretia.modelretailer.order;

import java.util.List;

/**
 * Data of a products/list reply, filled by ProductsList.
 */
public class ProductModel {

    private List<Product> productList;

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }
}
