package com.melretia.modelretailer.order;

import java.util.List;

/**
 * Data of an order/list reply, filled by OrderList.
 */
public class OrderModel {

    private List<Order> orderList;

    public List<Order> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<Order> orderList) {
        this.orderList = orderList;
    }
}
