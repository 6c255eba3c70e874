/*
 * Keeps one boolean flag in its own SharedPreferences file, handled through static methods.
 * createSharedPref must be called first, or setDataChargesScreen stores nothing and the getter
 * falls back to its default.
 */
package com.melretia.config;

import android.content.Context;
import android.content.SharedPreferences;

public class OneTimeShowSettings {

    private static final String PREF_NAME = "onetime_pref";
    private static final String DATA_CHARGES_SCREEN = "DataChargesScreen";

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

    public static void setDataChargesScreen(Boolean status) {
        if (pref != null) {
            pref.edit().putBoolean(DATA_CHARGES_SCREEN, status).commit();
        }
    }

    public static Boolean getDataChargesScreen() {
        // Defaults to true when the flag was never saved and when pref is unset, so a fresh
        // install reads true until false is stored.
        return pref != null ? pref.getBoolean(DATA_CHARGES_SCREEN, true) : true;
    }

}
