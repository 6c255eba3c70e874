/*
 * Rebuilds the saved login and home responses by parsing JSON strings kept in private
 * SharedPreferences with Gson, returning null when nothing has been saved.
 */
package com.melretia.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melretia.model.UserHomeModel;
import com.melretia.model.UserLoginModel;
import com.google.gson.Gson;

public class GsonParserUtils {
    /**
     * Returns null for a missing or empty value; a stored string that is not valid JSON makes Gson
     * throw, and that exception reaches the caller.
     */
    public static final synchronized UserLoginModel getUserLoginModel(Context context) {
        SharedPreferences mSharedPreferences_Private = context.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        String userlogin_response = mSharedPreferences_Private.getString("sp_userlogin_response", "");

        if (!TextUtils.isEmpty(userlogin_response)) {
            Gson gson = new Gson();
            return gson.fromJson(userlogin_response, UserLoginModel.class);
        } else {
            return null;
        }
    }

    /**
     * Same steps as getUserLoginModel, using the home response key instead.
     */
    public static final synchronized UserHomeModel getUserHomeModel(Context context) {
        SharedPreferences mSharedPreferences_Private = context.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        String userhome_response = mSharedPreferences_Private.getString("sp_userhome_response", "");

        if (!TextUtils.isEmpty(userhome_response)) {
            Gson gson = new Gson();
            return gson.fromJson(userhome_response, UserHomeModel.class);
        } else {
            return null;
        }
    }
}
