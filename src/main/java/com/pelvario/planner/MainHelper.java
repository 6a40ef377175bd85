/*
 * Stores one string, authFlag, in the private "main_helper" preferences file; getAuthFlag returns
 * an empty string until a value has been stored.
 */
package com.pelvario.planner;

import android.content.Context;
import android.content.SharedPreferences;

public class MainHelper {

    private static SharedPreferences preferences() {
        return MainApplication.getInstance().getSharedPreferences("main_helper", Context.MODE_PRIVATE);
    }

    public static void setAuthFlag(String value) {
        preferences().edit().putString("authFlag", value).apply();
    }

    public static String getAuthFlag() {
        return preferences().getString("authFlag", "");
    }
}
