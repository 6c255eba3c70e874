/*
 * Parses the previous-orders response into a WebResponseModel whose data is an OrderModel listing
 * Order entries. getOrderListParser checks the success flag, copies the message and hands the
 * orders array to parsePreviousOrderList. That method reads each order from a positional array
 * using the RS_KEY indices. RQ_KEY names the request parameters for this call.
 */
package com.melretia.webserviceretailer;

import android.text.TextUtils;

import com.melretia.modelretailer.order.Order;
import com.melretia.modelretailer.order.OrderModel;
import com.melretia.modelretailer.order.WebResponseModel;
import com.melretia.webservice.WebConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h>OrderList</h>
 */
public final class OrderList extends WebConfig {
    /**
     * <h1>getOrderListParser</h1>
     *
     * @param response String
     * @return WebResponseModel WebResponseModel
     */
    public static final synchronized WebResponseModel getOrderListParser(String response) {
        // Remains null for a null or empty response.
        WebResponseModel mWebResponseModel = null;
        try {
            if (!TextUtils.isEmpty(response)) {
                mWebResponseModel = new WebResponseModel();
                JSONObject mResponse = new JSONObject(response);
                // Defaults the message to an empty string when the key is missing; the failure
                // branch overwrites it only when present.
                mWebResponseModel.setMessage(mResponse.optString(RS_KEY.MESSAGE));
                // A missing or non-boolean "success" throws and lands in the catch below.
                if (mResponse.getBoolean(RS_KEY.SUCCESS)) {
                    mWebResponseModel.setSuccess(true);
                    // No orders array, or a JSON null one, leaves data unset on a successful
                    // response.
                    if (mResponse.has(RS_KEY.ORDERS) && !mResponse.isNull(RS_KEY.ORDERS)) {
                        JSONArray mJsonArray = mResponse.getJSONArray(RS_KEY.ORDERS);
                        mWebResponseModel.setData(parsePreviousOrderList(mJsonArray));
                    }
                } else {
                    mWebResponseModel.setSuccess(false);
                    if (mResponse.has(RS_KEY.MESSAGE)) {
                        String message = mResponse.getString(RS_KEY.MESSAGE);
                        mWebResponseModel.setMessage(message);
                    }
                }
            }
        } catch (Exception e) {
            // Unlike OrderDetails, a failure after the model exists forces success to false, so a
            // malformed row turns a successful response into a failed result.
            e.printStackTrace();
            if (mWebResponseModel != null) {
                mWebResponseModel.setSuccess(false);
            }
        }
        return mWebResponseModel;
    }

    /**
     * Each orders element must be an array with eight columns in RS_KEY order; a shorter row or
     * non-array element throws and aborts the whole list.
     */
    private static Object parsePreviousOrderList(JSONArray mJsonArray) throws JSONException {
        OrderModel mOrderModel = new OrderModel();
        List<Order> mOrderList = new ArrayList<>();
        for (int i = 0; i < mJsonArray.length(); i++) {
            JSONArray jsonArray = mJsonArray.optJSONArray(i);
            Order po = new Order();
            // For a row [101,4,55,"raw date","shown date","ORD-9",250,"Delivered"], this gives
            // order id 101, location 4, consumer 55, both date strings as given, number "ORD-9",
            // amount 250 and status "Delivered".
            po.setConsumerOrderId(jsonArray.getInt(RS_KEY.CONSUMERORDERID));
            po.setLocationId(jsonArray.getInt(RS_KEY.LOCATIONID));
            po.setConsumerId(jsonArray.getInt(RS_KEY.CONSUMERID));
            po.setOrderDate(jsonArray.getString(RS_KEY.ORDERDATE));
            po.setFormatedOrderDate(jsonArray.getString(RS_KEY.FORMATTEDORDERDATE));
            po.setOrderNumber(jsonArray.getString(RS_KEY.ORDERNUMBER));
            po.setAmount(jsonArray.getInt(RS_KEY.AMOUNT));
            po.setStatus(jsonArray.getString(RS_KEY.STATUS));
            mOrderList.add(po);
        }
        if (mOrderList != null) {
            mOrderModel.setOrderList(mOrderList);
        }
        return mOrderModel;

    }

    /**
     * <code>RS_KEY</code>  holds values used for response parse based on api specification
     */
    public static final class RS_KEY {
        public static final String SUCCESS = "success";
        public static final String ERROR = "error";
        public static final String MESSAGE = "message";
        public static final String ORDERS = "orders";
        public static final String ORDERKEY = "orderkey";
        /**
         * Column positions 0 to 7 in each order row; the raw and formatted order dates are
         * separate columns, both read as strings.
         */
        public static final int CONSUMERORDERID = 0;
        public static final int LOCATIONID = 1;
        public static final int CONSUMERID = 2;
        public static final int ORDERDATE = 3;
        public static final int FORMATTEDORDERDATE = 4;
        public static final int ORDERNUMBER = 5;
        public static final int AMOUNT = 6;
        public static final int STATUS = 7;
    }

    /**
     * <code>RQ_KEY</code>  holds keys based on api specification
     */
    public static final class RQ_KEY {
        public static final String OUTLETCODE = "outletCode";
        public static final String AUTHTOKEN = "authToken";
    }

    /**
     * <code>RQ_VALUE</code>  holds values based on api specification
     */
    public static final class RQ_VALUE {
    }
}
