/*
 * Wraps the outOfStock JSON array as a list of OutOfStockModel entries for Gson. The list stays
 * null when the key is absent, and the accessors share it without copying.
 */
package com.melretia.modelretailer.oossku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StockDetailModel implements Serializable{

    @SerializedName("outOfStock")
    @Expose
    private List<OutOfStockModel> outOfStock = null;

    public List<OutOfStockModel> getOutOfStock() {
        return outOfStock;
    }

    public void setOutOfStock(List<OutOfStockModel> outOfStock) {
        this.outOfStock = outOfStock;
    }

}
