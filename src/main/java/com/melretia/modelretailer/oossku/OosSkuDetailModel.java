/*
 * Gson-mapped reply for out-of-stock details: a success flag, a message, and one nested stock
 * detail object.
 */
package com.melretia.modelretailer.oossku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OosSkuDetailModel implements Serializable {

    /**
     * Stays false when "success" is absent.
     */
    @SerializedName("success")
    @Expose
    private Boolean success = false;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * This is a single object rather than a list, and it is null if the reply omits "stockDetail".
     */
    @SerializedName("stockDetail")
    @Expose
    private StockDetailModel stockDetail;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public StockDetailModel getStockDetail() {
        return stockDetail;
    }
}
