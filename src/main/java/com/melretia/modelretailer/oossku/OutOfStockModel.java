/*
 * Gson-mapped out-of-stock entry wrapping one product; ProductModel resolves to this package's own
 * class because no import names another.
 */
package com.melretia.modelretailer.oossku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OutOfStockModel implements Serializable {

    @SerializedName("product")
    @Expose
    private ProductModel product;

    public ProductModel getProduct() {
        return product;
    }
}
