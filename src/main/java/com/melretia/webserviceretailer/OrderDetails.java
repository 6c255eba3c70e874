/*
 * Turns the JSON response for one order into a WebResponseModel whose data is an OrderDetailsModel
 * holding its Product entries. getOrderDetailsParser reads the success flag and message, then
 * passes the products array to parseOrderDetailsList. That method reads each product from a nested
 * array by the positional indices in RS_KEY. RQ_KEY names the request parameters for this call.
 */
package com.melretia.webserviceretailer;

import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import com.melretia.modelretailer.order.OrderDetailsModel;
import com.melretia.modelretailer.order.Product;
import com.melretia.modelretailer.order.WebResponseModel;
import com.melretia.webservice.WebConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h>OrderDetails</h>
 */
public class OrderDetails extends WebConfig {
    /**
     * Log tag for the per-product debug line written while parsing.
     */
    private static final String TAG = OrderDetails.class.getName();

    /**
     * <h1>getOrderDetailsParser</h1>
     *
     * @param response String
     * @return Object Object
     */
    public static final synchronized Object getOrderDetailsParser(String response) {
        // Stays null when the response is null or empty, so callers get null rather than a model
        // in that case.
        WebResponseModel mWebResponseModel = null;
        try {
            if (!TextUtils.isEmpty(response)) {
                mWebResponseModel = new WebResponseModel();
                JSONObject mResponse = new JSONObject(response);
                // optString yields an empty string when "message" is absent, so the model always
                // carries a non-null message once built.
                mWebResponseModel.setMessage(mResponse.optString(RS_KEY.MESSAGE));
                // getBoolean throws when "success" is missing or not a boolean; the outer catch
                // then returns the model with only its message set.
                if (mResponse.getBoolean(RS_KEY.SUCCESS)) {
                    mWebResponseModel.setSuccess(true);
                    // An absent or JSON-null products field leaves the model's data unset even on
                    // success.
                    if (mResponse.has(RS_KEY.PRODUCTS) && !mResponse.isNull(RS_KEY.PRODUCTS)) {
                        JSONArray mJsonArray = mResponse.getJSONArray(RS_KEY.PRODUCTS);
                        mWebResponseModel.setData(parseOrderDetailsList(mJsonArray));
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
            e.printStackTrace();
        }
        return mWebResponseModel;
    }

    /**
     * Each element of the products array must itself be an array whose columns follow the RS_KEY
     * index order. A non-array element makes optJSONArray return null and the following read
     * throws.
     */
    private static Object parseOrderDetailsList(JSONArray mJsonArray) throws JSONException {
        OrderDetailsModel mOrderDetailsModel = new OrderDetailsModel();
        List<Product> mOrderList = new ArrayList<>();
        for (int i = 0; i < mJsonArray.length(); i++) {
            JSONArray jsonArray = mJsonArray.optJSONArray(i);
            Product po = new Product();
            // For a row [12,"Cola",3,"Drinks",2,40,7,"u1","u2"], this gives location product id
            // 12, category id 3, quantity 2, price 40 and product id 6's value 7.
            po.setLocationProductId(jsonArray.getInt(RS_KEY.LOCATIONPRODUCTID));
            po.setProductName(jsonArray.getString(RS_KEY.PRODUCTNAME));
            po.setProductCategoryId(jsonArray.getInt(RS_KEY.PRODUCTCATEGORYID));
            po.setProductCategory(jsonArray.getString(RS_KEY.PRODUCTCATEGORY));
            po.setQuantity(jsonArray.getInt(RS_KEY.QUANTITY));
            po.setPrice(jsonArray.getInt(RS_KEY.PRICE));
            po.setProductId(jsonArray.getInt(RS_KEY.PRODUCTID));
            po.setProductCategoryThumbnailUrl(jsonArray.getString(RS_KEY.PRODUCTCATEGORYTHUMBNAILURL));
            po.setThumbnailUrl(jsonArray.getString(RS_KEY.THUMBNAILURL));
            mOrderList.add(po);
            MyBugfender.Log.d(TAG, "parsePreviousOrderDetailList: po " + po.toString());
        }
        if (mOrderList != null) {
            mOrderDetailsModel.setProductList(mOrderList);
        }
        return mOrderDetailsModel;
    }

    /**
     * <code>RS_KEY</code>  holds values used for response parse based on api specification
     */
    public static final class RS_KEY {
        public static final String SUCCESS = "success";
        public static final String ERROR = "error";
        public static final String MESSAGE = "message";
        public static final String PRODUCTS = "products";
        public static final String PRODUCTKEY = "productkey";
        /**
         * Column positions within each product row, from 0 to 8; they differ from the ProductsList
         * layout, where the name is at 2.
         */
        public static final int LOCATIONPRODUCTID = 0;
        public static final int PRODUCTNAME = 1;
        public static final int PRODUCTCATEGORYID = 2;
        public static final int PRODUCTCATEGORY = 3;
        public static final int QUANTITY = 4;
        public static final int PRICE = 5;
        public static final int PRODUCTID = 6;
        public static final int PRODUCTCATEGORYTHUMBNAILURL = 7;
        public static final int THUMBNAILURL = 8;

    }

    /**
     * <code>RQ_KEY</code>  holds keys based on api specification
     */
    public static final class RQ_KEY {
        public static final String OUTLETCODE = "outletCode";
        public static final String AUTHTOKEN = "authToken";
        public static final String CONSUMERORDERID = "consumerOrderId";
    }

    /**
     * <code>RQ_VALUE</code>  holds values based on api specification
     */
    public static final class RQ_VALUE {
    }
}
