/*
 * Keeps two cached string responses, one for all products and one for the cart, in a private
 * SharedPreferences file through static methods. createSharedPref must run first: until then every
 * setter does nothing and every getter returns an empty string. Writes use commit, so each one
 * finishes before the call returns.
 */
package com.melretia.config;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalSettings {

    private static final String PREF_NAME = "product_cart_pref";
    private static final String ALL_PRODUCT_DATA = "all_product_data";
    private static final String PRODUCT_CART_DATA = "product_cart_data";
    /**
     * Shared by all the static methods; stays null until createSharedPref assigns it.
     */
    private static SharedPreferences pref;


    public static void createSharedPref(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, 0);
    }

    public static void clearAll() {
        if (pref != null) {
            SharedPreferences.Editor mEditor = pref.edit();
            mEditor.clear();
            mEditor.commit();
        }
    }

    public static void setAllProductResponse(String response) {
        if (pref != null) {
            pref.edit().putString(ALL_PRODUCT_DATA, response).commit();
        }
    }

    public static String getAllProductResponse() {
        // Gives an empty string both when nothing was stored and when pref is unset, so callers
        // can't tell the two apart.
        return pref != null ? pref.getString(ALL_PRODUCT_DATA, "") : "";
    }

    public static void setCartResponse(String response) {
        if (pref != null) {
            pref.edit().putString(PRODUCT_CART_DATA, response).commit();
        }
    }

    public static String getCartResponse() {
        return pref != null ? pref.getString(PRODUCT_CART_DATA, "") : "";
    }
}
