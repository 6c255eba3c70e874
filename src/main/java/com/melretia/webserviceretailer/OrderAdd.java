/*
 * Serializes a list of cart Product objects into the JSON array string sent as the order's
 * products parameter. RQ_KEY holds the request parameter names, and its last three product keys
 * name the fields of each array element.
 */
package com.melretia.webserviceretailer;

import com.melretia.modelretailer.order.Product;
import com.melretia.webservice.WebConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <h>OrderAdd</h>
 */
public class OrderAdd extends WebConfig {


    /**
     * Each non-null product becomes one object with ConsumerOrderId fixed at 0 plus its location
     * product id and quantity. A product with id 5 and quantity 2 gives an element such as
     * {"ConsumerOrderId":0,"LocationProductId":5,"Quantity":2}.
     */
    public static final synchronized String getProductsDetails(List<Product> cartProductList) {
        JSONArray jArray = new JSONArray();


        // A null or empty list skips the loop, so the method returns "[]".
        if (cartProductList != null && cartProductList.size() > 0) {
            for (int i = 0; i < cartProductList.size(); i++) {
                Product product = cartProductList.get(i);
                // Null entries are dropped, so the array can be shorter than the list.
                if (product == null) continue;
                try {


                    JSONObject mjobj = new JSONObject();
                    mjobj.put(RQ_KEY.CONSUMERORDERID,0);
                    mjobj.put(RQ_KEY.LOCATIONPRODUCTID, product.getLocationProductId());
                    mjobj.put(RQ_KEY.QUANTITY, product.getQuantity());
                    jArray.put(mjobj);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        return jArray.toString();
    }

    /**
     * <code>RQ_KEY</code>  holds keys based on api specification
     */
    public static final class RQ_KEY {
        public static final String AUTHTOKEN = "authToken";
        public static final String AMOUNT = "amount";
        public static final String PRODUCTS = "products";
        /**
         * These three keys are capitalized, unlike the request parameter keys, because they name
         * fields inside each product object rather than top-level parameters.
         */
        public static final String CONSUMERORDERID = "ConsumerOrderId";
        public static final String LOCATIONPRODUCTID = "LocationProductId";
        public static final String QUANTITY = "Quantity";
        public static final String OUTLETCODE = "outletCode";
    }

    /**
     * <code>RQ_VALUE</code>  holds values based on api specification
     */
    public static final class RQ_VALUE {
    }
}
