package com.melretia.modelretailer.order;

/**
 * Reply of the order web services, filled by their org.json parsers. data holds an
 * OrderModel, OrderDetailsModel or ProductModel.
 */
public class WebResponseModel {

    private boolean success;
    private String message;
    private Object data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
