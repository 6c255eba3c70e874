/*
 * Parses the product catalogue response into a WebResponseModel whose data is a ProductModel of
 * Product entries. getProductParser checks success and the message, then passes the products array
 * to parseProductList. That method reads each product from a positional array using the RS_KEY
 * indices and starts every product at quantity zero. RQ_KEY names the request parameters for this
 * call.
 */
package com.melretia.webserviceretailer;

import android.text.TextUtils;

import com.melretia.modelretailer.order.Product;
import com.melretia.modelretailer.order.ProductModel;
import com.melretia.modelretailer.order.WebResponseModel;
import com.melretia.webservice.WebConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h>ProductsList</h>
 */
public class ProductsList extends WebConfig {
    /**
     * <h1>getProductParser</h1>
     *
     * @param response String
     * @return WebResponseModel WebResponseModel
     */
    public static final synchronized WebResponseModel getProductParser(String response) {
        // Null is returned for a null or empty response.
        WebResponseModel mWebResponseModel = null;
        try {
            if (!TextUtils.isEmpty(response)) {
                mWebResponseModel = new WebResponseModel();
                JSONObject mResponse = new JSONObject(response);
                // optString leaves an empty message when the key is absent.
                mWebResponseModel.setMessage(mResponse.optString(RS_KEY.MESSAGE));
                // A missing or non-boolean "success" throws and is handled by the catch below.
                if (mResponse.getBoolean(RS_KEY.SUCCESS)) {
                    mWebResponseModel.setSuccess(true);
                    // Without a non-null products array the model keeps no data even when success
                    // is true.
                    if (mResponse.has(RS_KEY.PRODUCTS) && !mResponse.isNull(RS_KEY.PRODUCTS)) {
                        JSONArray mJsonArray = mResponse.getJSONArray(RS_KEY.PRODUCTS);
                        mWebResponseModel.setData(parseProductList(mJsonArray));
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
            // A parse failure after the model is built marks it unsuccessful, so one bad row fails
            // the whole response.
            if (mWebResponseModel != null) {
                mWebResponseModel.setSuccess(false);
            }
        }
        return mWebResponseModel;
    }

    /**
     * Each products element must be a ten-column array in RS_KEY order; any missing column or
     * non-array element throws and aborts the list.
     */
    private static Object parseProductList(JSONArray mJsonArray) throws JSONException {
        ProductModel mProductModel = new ProductModel();
        List<Product> mOrderList = new ArrayList<>();
        for (int i = 0; i < mJsonArray.length(); i++) {
            JSONArray jsonArray = mJsonArray.optJSONArray(i);
            Product po = new Product();
            // For a row [12,4,"Cola",40,3,"Drinks","#ff0000",7,"u1","u2"], this gives location
            // product id 12, location 4, price 40, category 3 with its colour string, and product
            // id 7.
            po.setLocationProductId(jsonArray.getInt(RS_KEY.LOCATIONPRODUCTID));
            po.setLocationId(jsonArray.getInt(RS_KEY.LOCATIONID));
            po.setProductName(jsonArray.getString(RS_KEY.PRODUCTNAME));
            po.setPrice(jsonArray.getInt(RS_KEY.PRICE));
            po.setProductCategoryId(jsonArray.getInt(RS_KEY.PRODUCTCATEGORYID));
            po.setProductCategory(jsonArray.getString(RS_KEY.PRODUCTCATEGORY));
            po.setProductCategoryColor(jsonArray.getString(RS_KEY.PRODUCTCATEGORYCOLOR));
            po.setProductId(jsonArray.getInt(RS_KEY.PRODUCTID));
            po.setProductCategoryThumbnailUrl(jsonArray.getString(RS_KEY.PRODUCTCATEGORYTHUMBNAILURL));
            po.setThumbnailUrl(jsonArray.getString(RS_KEY.THUMBNAILURL));
            // The rows carry no quantity column, so every parsed product starts at 0.
            po.setQuantity(0);
            mOrderList.add(po);
        }
        if (mOrderList != null) {
            mProductModel.setProductList(mOrderList);
        }
        return mProductModel;
    }

    /**
     * <code>RS_KEY</code>  holds values used for response parse based on api specification
     */
    public static final class RS_KEY {
        public static final String SUCCESS = "success";
        public static final String MESSAGE = "message";
        public static final String PRODUCTS = "products";
        /**
         * Column positions 0 to 9 in each product row; this layout includes location id and
         * category colour, which the order-details rows lack.
         */
        public static final int LOCATIONPRODUCTID = 0;
        public static final int LOCATIONID = 1;
        public static final int PRODUCTNAME = 2;
        public static final int PRICE = 3;
        public static final int PRODUCTCATEGORYID = 4;
        public static final int PRODUCTCATEGORY = 5;
        public static final int PRODUCTCATEGORYCOLOR = 6;
        public static final int PRODUCTID = 7;
        public static final int PRODUCTCATEGORYTHUMBNAILURL = 8;
        public static final int THUMBNAILURL = 9;
    }


    /**
     * <code>RQ_KEY</code>  holds keys based on api specification
     */
    public static final class RQ_KEY {
        public static final String AUTHTOKEN = "authToken";
        public static final String OUTLETCODE = "outletCode";
    }

    /**
     * <code>RQ_VALUE</code>  holds values based on api specification
     */
    public static final class RQ_VALUE {
    }
}
