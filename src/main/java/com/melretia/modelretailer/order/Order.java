/*
 * Plain holder for one order, populated field by field through its setters. Every field is a
 * primitive or a String, so Java serialization needs nothing beyond this class.
 */
package com.melretia.modelretailer.order;

import java.io.Serializable;

/**
 * One previous order, filled by OrderList from a positional JSON array.
 */
public class Order implements Serializable {

    /**
     * This is a primitive int, so an order never populated through setConsumerOrderId holds 0
     * rather than null.
     */
    private int consumerOrderId;
    private int locationId;
    private int consumerId;
    /**
     * The raw order date and its formatted form are stored separately. Only the formatted one has
     * a getter.
     */
    private String orderDate;
    private String formatedOrderDate;
    private String orderNumber;
    /**
     * The amount is an int, so it holds whole units only, and any fractional part in the source
     * value is dropped before it gets here.
     */
    private int amount;
    private String status;

    public int getConsumerOrderId() {
        return consumerOrderId;
    }

    public void setConsumerOrderId(int consumerOrderId) {
        this.consumerOrderId = consumerOrderId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setConsumerId(int consumerId) {
        this.consumerId = consumerId;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getFormatedOrderDate() {
        return formatedOrderDate;
    }

    public void setFormatedOrderDate(String formatedOrderDate) {
        this.formatedOrderDate = formatedOrderDate;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
